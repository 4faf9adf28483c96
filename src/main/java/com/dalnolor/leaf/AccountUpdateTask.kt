/*
 * Runs an account update as a suspend block that takes a CoroutineScope, and reports the outcome
 * through the request's results. It calls Root.updateAccount with the stored credentials and reset
 * token, then turns the returned Result into one UpdateResult.
 */
package com.dalnolor.leaf

import android.content.Context
import com.dalnolor.root.Root
import com.dalnolor.root.model.ApiErr
import com.dalnolor.root.model.Result
import kotlinx.coroutines.CoroutineScope

class AccountUpdateTask(
    val context: Context,
    val username: String,
    val password: String,
    val token: String,
    val updateRequest: AccountUpdateModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // Each path reports exactly one UpdateResult through results.postValue.
        val errOf = updateRequest.results
        val result = Root.updateAccount(
            context,
            username,
            password = password,
            resetToken = token
        )

        // Result.Ok posts SUCCESSFUL. For Result.Err the status code picks the value: for example,
        // 429 gives TOO_MANY_REQUESTS, while 500 or any other unlisted code gives OTHERS.
        when (result) {
            is Result.Ok -> {
                errOf.postValue(UpdateResult.SUCCESSFUL)
            }

            is Result.Err -> {
                // An Err whose value is not an ApiErr throws ClassCastException here, so nothing
                // is posted.
                val value = result.value as ApiErr
                errOf.postValue(
                    when (value.statusCode) {
                        401 -> UpdateResult.INVALID_TOKEN_OR_PASSWORD
                        403 -> UpdateResult.INVALID_API_KEY
                        406 -> UpdateResult.INVALID_VALIDATION_CODE
                        418 -> UpdateResult.INVALID_REQUEST
                        429 -> UpdateResult.TOO_MANY_REQUESTS
                        else -> UpdateResult.OTHERS
                    }
                )
            }
        }
    }
}
