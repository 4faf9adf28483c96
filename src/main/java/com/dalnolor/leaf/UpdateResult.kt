/*
 * Each constant holds the string resource id that the account screen shows in a toast.
 */
package com.dalnolor.leaf

import com.solvator.R

/** The outcome of an account update, as AccountUpdateTask maps the server's status code, with the message the account screen shows. */
enum class UpdateResult(val messageRes: Int) {
    /**
     * A new constant needs a matching string resource, since messageRes is required.
     */
    SUCCESSFUL(R.string.update_successful),
    INVALID_TOKEN_OR_PASSWORD(R.string.update_invalid_token_or_password),
    INVALID_API_KEY(R.string.update_invalid_api_key),
    INVALID_VALIDATION_CODE(R.string.update_invalid_validation_code),
    INVALID_REQUEST(R.string.update_invalid_request),
    TOO_MANY_REQUESTS(R.string.update_too_many_requests),
    OTHERS(R.string.update_others),
}
