/*
 * Wraps a server reply: a success flag, a message, an optional payload of type T, and a status
 * code serialized as status_code. Decoding requires elements 0, 1 and 3 and leaves data optional.
 * Encoding writes them in index order, with the caller supplying the serializer for T.
 */
package com.dalnolor.root.model

import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable
data class Response<T>(
    val status: Boolean,
    val message: String,
    val data: T? = null,
    @SerialName("status_code")
    val statusCode: Int
) {
    /** What ResponseSerializer, this class's Java serializer, reads: bit n of [seen] is element n. */
    @OptIn(InternalSerializationApi::class)
    constructor(seen: Int, status: Boolean, message: String?, data: T?, statusCode: Int, marker: Any?) :
        this(
            status,
            message.also { if (seen and 11 != 11) throwMissingFieldException(seen, 11, serializer(String.serializer()).descriptor) }!!,
            data,
            statusCode
        )

    /**
     * The constructor's mask 11 (bits 0, 1 and 3) matches the required elements. For example, seen
     * = 7 lacks bit 3, so 7 and 11 is 3, not 11, and decoding throws for the missing status_code.
     */
    companion object {
        @JvmStatic
        fun <T> `write$Self$root_4_0_5_release`(self: Response<T>, output: CompositeEncoder, descriptor: SerialDescriptor, dataSerializer: KSerializer<T>) {
            output.encodeBooleanElement(descriptor, 0, self.status)
            output.encodeStringElement(descriptor, 1, self.message)
            // A null payload equals its default, so it is left out of the output unless the
            // encoder asks for defaults. The other three elements are always written.
            if (output.shouldEncodeElementDefault(descriptor, 2) || self.data != null) {
                output.encodeNullableSerializableElement(descriptor, 2, dataSerializer, self.data)
            }
            output.encodeIntElement(descriptor, 3, self.statusCode)
        }
    }
}
