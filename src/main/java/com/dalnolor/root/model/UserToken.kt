package com.dalnolor.root.model

import kotlinx.serialization.Serializable

/**
 * Only token is required; every other field defaults, so payloads carrying just a token decode.
 */
@Serializable
data class UserToken(
    val expireDate: String = "",
    val referralCode: String = "",
    val referralLink: String = "",
    val successfulReferral: Int = 0,
    val token: String,
    val totalInvitees: Int = 0,
    val userEmail: String = ""
) {
    companion object
}
