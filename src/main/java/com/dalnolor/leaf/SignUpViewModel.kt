/*
 * Each signUp call runs on IO in viewModelScope and folds the response into a single SignUpResult.
 * Ok becomes SUCCESSFUL, and an error's status code picks a specific result. signUpState has no
 * replay or buffer, so a result emitted while no screen collects is lost.
 */
package com.dalnolor.leaf

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalnolor.root.Root
import com.dalnolor.root.model.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The sign-up screen's model: signUp creates the account with Root.createAccount, which keeps its
 * session token, and emits one SignUpResult per attempt into signUpState.
 */
class SignUpViewModel : ViewModel() {
    val signUpState = MutableSharedFlow<SignUpResult>()

    fun signUp(context: Context, email: String, password: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val response = Root.createAccount(context, email = email, password = password, verificationCode = "")
            // Status codes map as for log-in; 406 is an e-mail that has an account already.
            val result = when (response) {
                is Result.Ok -> SignUpResult.SUCCESSFUL
                is Result.Err -> when (response.value.statusCode) {
                    // Any code not listed here, for example 500, falls through to OTHERS.
                    403 -> SignUpResult.INVALID_API_KEY
                    406 -> SignUpResult.USER_EXISTS
                    418 -> SignUpResult.INVALID_REQUEST
                    429 -> SignUpResult.TOO_MANY_REQUESTS
                    else -> SignUpResult.OTHERS
                }
            }
            // emit suspends until every current collector has taken the result; the coroutine then
            // ends.
            signUpState.emit(result)
        }
    }
}
