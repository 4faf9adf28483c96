/*
 * Carries a client id and a list of EventParam records, with hooks for serializing them. Decoding
 * goes through the secondary constructor, which needs both elements present. Encoding goes through
 * write$Self, which writes the client id as element 0 and the events as element 1.
 */
package com.dalnolor.root.model

import kotlinx.serialization.encoding.CompositeEncoder
import com.dalnolor.leaf.SerializerView
import com.dalnolor.leaf.ak
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable
data class ReportParam(
    val clientId: String,
    val events: List<EventParam>
) {
    /** What ReportParamSerializer, this class's Java serializer, reads: bit n of [seen] is element n. */
    @OptIn(InternalSerializationApi::class)
    constructor(seen: Int, clientId: String?, events: List<EventParam>?, marker: Any?) :
        this(clientId.also { if (seen and 3 != 3) throwMissingFieldException(seen, 3, serializer().descriptor) }!!, events!!)

    companion object {
        /** The serializers of the elements that need one made: only events, element 1. */
        @JvmField
        val `$childSerializers`: Array<Lazy<ak<*>>?> =
            arrayOf(null, lazy { SerializerView(ListSerializer(EventParam.serializer())) })

        // Neither element has a default, so both are always written. Their indices must match the
        // bits the decoding constructor checks: mask 3 covers both, so seen = 1 (only clientId
        // read) throws.
        @JvmStatic
        fun `write$Self$root_4_0_5_release`(self: ReportParam, output: CompositeEncoder, descriptor: SerialDescriptor) {
            output.encodeStringElement(descriptor, 0, self.clientId)
            output.encodeSerializableElement(descriptor, 1, ListSerializer(EventParam.serializer()), self.events)
        }
    }
}
