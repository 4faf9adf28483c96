/*
 * Gives each sign-in request its own set of outcomes, each tied to a string resource. The sets
 * differ by what each request can end in, and several outcomes share one string, so the same
 * message can close different requests.
 */
package com.dalnolor.leaf

import androidx.annotation.StringRes
import com.solvator.R

// The results of the sign-in screens' requests, each with the message that UiStateCollector shows
// when it is not SUCCESSFUL. The server's status codes map to them in the screens' view models.

enum class LoginResult(@StringRes val messageRes: Int) {
    SUCCESSFUL(R.string.auth_successful),
    WRONG_CREDENTIALS(R.string.auth_wrong_credentials),
    INVALID_API_KEY(R.string.auth_invalid_api_key),
    INVALID_USER(R.string.auth_invalid_user),
    INVALID_REQUEST(R.string.auth_invalid_request),
    TOO_MANY_REQUESTS(R.string.auth_too_many_requests),
    OTHERS(R.string.auth_others),
}

enum class SignUpResult(@StringRes val messageRes: Int) {
    SUCCESSFUL(R.string.auth_successful),
    INVALID_API_KEY(R.string.auth_invalid_api_key),
    /**
     * USER_EXISTS is found only in this set.
     */
    USER_EXISTS(R.string.auth_user_exists),
    INVALID_REQUEST(R.string.auth_invalid_request),
    TOO_MANY_REQUESTS(R.string.auth_too_many_requests),
    OTHERS(R.string.auth_others),
}

enum class ForgetPasswordResult(@StringRes val messageRes: Int) {
    /**
     * SUCCESSFUL carries auth_code_sent instead of auth_successful, the only success with its own
     * string.
     */
    SUCCESSFUL(R.string.auth_code_sent),
    INVALID_API_KEY(R.string.auth_invalid_api_key),
    INVALID_REQUEST(R.string.auth_invalid_request),
    TOO_MANY_REQUESTS(R.string.auth_too_many_requests),
    OTHERS(R.string.auth_others),
}

/**
 * The only set with INVALID_CODE, and the only one without TOO_MANY_REQUESTS.
 */
enum class ResetPasswordResult(@StringRes val messageRes: Int) {
    SUCCESSFUL(R.string.auth_successful),
    INVALID_USER(R.string.auth_invalid_user),
    INVALID_API_KEY(R.string.auth_invalid_api_key),
    INVALID_CODE(R.string.auth_invalid_code),
    INVALID_REQUEST(R.string.auth_invalid_request),
    OTHERS(R.string.auth_others),
}
