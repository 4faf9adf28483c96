/*
 * Holds a token string together with referral details, counts and a user email, and only the token
 * is required. Decoding takes a bit set of the elements read: each unread optional element falls
 * back to its empty or zero default, and a missing token (bit 16, element 4) throws. Encoding
 * mirrors this by omitting any optional element that equals its default, unless the encoder asks
 * for defaults.
 */
package com.dalnolor.root.model

import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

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
    /**
     * What UserTokenSerializer, this class's Java serializer, reads: bit n of [seen] is element n,
     * and an element that wasn't read keeps its default.
     */
    @OptIn(InternalSerializationApi::class)
    constructor(
        seen: Int, expireDate: String?, referralCode: String?, referralLink: String?, successfulReferral: Int,
        token: String?, totalInvitees: Int, userEmail: String?, marker: Any?
    ) : this(
        if (seen and 1 != 0) expireDate!! else "",
        if (seen and 2 != 0) referralCode!! else "",
        if (seen and 4 != 0) referralLink!! else "",
        if (seen and 8 != 0) successfulReferral else 0,
        token.also { if (seen and 16 == 0) throwMissingFieldException(seen, 16, serializer().descriptor) }!!,
        if (seen and 32 != 0) totalInvitees else 0,
        if (seen and 64 != 0) userEmail!! else ""
    )

    companion object {
        @JvmStatic
        fun `write$Self$root_4_0_5_release`(self: UserToken, output: CompositeEncoder, descriptor: SerialDescriptor) {
            // Take seen = 17, which is bits 0 and 4. The constructor keeps expireDate and token
            // and defaults the rest. Encoding that object without defaults writes only elements 0
            // and 4, plus any other element that is not empty or zero.
            if (output.shouldEncodeElementDefault(descriptor, 0) || self.expireDate != "") {
                output.encodeStringElement(descriptor, 0, self.expireDate)
            }
            if (output.shouldEncodeElementDefault(descriptor, 1) || self.referralCode != "") {
                output.encodeStringElement(descriptor, 1, self.referralCode)
            }
            if (output.shouldEncodeElementDefault(descriptor, 2) || self.referralLink != "") {
                output.encodeStringElement(descriptor, 2, self.referralLink)
            }
            if (output.shouldEncodeElementDefault(descriptor, 3) || self.successfulReferral != 0) {
                output.encodeIntElement(descriptor, 3, self.successfulReferral)
            }
            // The token has no default, so it is written every time. Decoding output that lacked
            // it would fail on bit 16.
            output.encodeStringElement(descriptor, 4, self.token)
            if (output.shouldEncodeElementDefault(descriptor, 5) || self.totalInvitees != 0) {
                output.encodeIntElement(descriptor, 5, self.totalInvitees)
            }
            if (output.shouldEncodeElementDefault(descriptor, 6) || self.userEmail != "") {
                output.encodeStringElement(descriptor, 6, self.userEmail)
            }
        }
    }
}
