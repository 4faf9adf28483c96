/*
 * Runs one login attempt through Root with an empty verification code and publishes the outcome to
 * the view model's loginState flow. invoke builds a fresh copy with create and runs that copy's
 * invokeSuspend, so each call starts from a new instance holding the same credentials.
 */
package com.dalnolor.leaf

import android.content.Context
import com.dalnolor.root.Root
import com.dalnolor.root.model.Result
import kotlinx.coroutines.CoroutineScope

/**
 * Async login function that calls Root.login()
 */
class LoginSuspendLambda(
    val context: Context, val email: String, val password: String, val viewModel: LoginViewModel,
) : SuspendLambda(2), suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(p1: CoroutineScope): Any? =
        (create(p1) as LoginSuspendLambda).invokeSuspend(Unit)

    override fun create(value: Any?): SuspendLambda =
        LoginSuspendLambda(context, email, password, viewModel)

    override suspend fun invokeSuspend(result: Any?): Any? {
        val loginState = viewModel.loginState
        val response = Root.login(context, email = email, password = password, verificationCode = "")
        when (response) {
            is Result.Ok -> loginState.emit(LoginResult.SUCCESSFUL)
            is Result.Err -> {
                // Only these five status codes get their own result; any other code, for example
                // 500, maps to OTHERS.
                val loginResult = when (response.value.statusCode) {
                    401 -> LoginResult.WRONG_CREDENTIALS
                    403 -> LoginResult.INVALID_API_KEY
                    406 -> LoginResult.INVALID_USER
                    418 -> LoginResult.INVALID_REQUEST
                    429 -> LoginResult.TOO_MANY_REQUESTS
                    else -> LoginResult.OTHERS
                }
                loginState.emit(loginResult)
            }
        }
        // Callers see the outcome only through loginState; the returned Unit carries nothing.
        return Unit
    }
}
