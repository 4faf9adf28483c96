/*
 * Gives kotlinx-serialization's types the short names the Java serializers call. vu and ak wrap a
 * descriptor and a serializer by delegation and answer exactly as the wrapped one. T9 and C7
 * decode a structure, and gd and D7 encode one. bh routes a plugin serializer's KSerializer
 * methods to its T9 and gd forms. The file-wide OptIn covers the internal, experimental and sealed
 * APIs used here.
 */
@file:OptIn(InternalSerializationApi::class, SealedSerializationApi::class, ExperimentalSerializationApi::class)

package com.dalnolor.leaf

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

// The names the Java serializers of com.dalnolor.root.model (compiler output of the model classes
// beside them) give kotlinx-serialization's plugin API. Each one is the real type under that name,
// with only the members those files call.

/** A descriptor; h() tells whether it is nullable. */
interface vu : SerialDescriptor {
    /**
     * For example, h() is true for the descriptor of a qp-wrapped serializer and false for tw.a's.
     */
    fun h(): Boolean = isNullable
}

/**
 * Delegation forwards every SerialDescriptor member to the wrapped descriptor; vu adds only h.
 */
private class DescriptorView(descriptor: SerialDescriptor) : vu, SerialDescriptor by descriptor

/** A serializer whose descriptor is a [vu]. */
interface ak<T> : KSerializer<T> {
    /**
     * Narrowed to vu so callers can call h() on any ak's descriptor.
     */
    override val descriptor: vu
}

/**
 * Wraps any KSerializer as an ak; the descriptor view is built once when the wrapper is
 * constructed.
 */
internal class SerializerView<T>(private val serializer: KSerializer<T>) : ak<T> {
    override val descriptor: vu = DescriptorView(serializer.descriptor)
    override fun serialize(encoder: Encoder, value: T) = serializer.serialize(encoder, value)
    override fun deserialize(decoder: Decoder): T = serializer.deserialize(decoder)
}

/** The String serializer. */
class tw private constructor() : ak<String> by SerializerView(String.serializer()) {
    companion object {
        /**
         * The only instance, since the constructor is private; Java reaches it as tw.a.
         */
        @JvmField val a = tw()
    }
}

/** The Int serializer. */
object Hi {
    /**
     * Shared Int serializer reached from Java as Hi.a.
     */
    @JvmField val a: ak<Int> = SerializerView(Int.serializer())
}

/** The Boolean serializer. */
object N4 {
    @JvmField val a: ak<Boolean> = SerializerView(Boolean.serializer())
}

/** The nullable form of a serializer. */
class qp<T : Any>(serializer: ak<T>) : ak<T?> by SerializerView(serializer.nullable)

/** The decoder a serializer is given; c() begins its structure. */
class T9(decoder: Decoder) : Decoder by decoder {
    /**
     * Starts decoding the structure described by descriptor; the returned C7 must be closed with
     * its a() after the last element.
     */
    fun c(descriptor: SerialDescriptor) = C7(beginStructure(descriptor))
}

/** The decoder of one structure's elements. */
class C7(decoder: CompositeDecoder) : CompositeDecoder by decoder {
    /**
     * Returns the next element's index. A decoding loop calls it until it returns
     * CompositeDecoder.DECODE_DONE (-1).
     */
    fun i(descriptor: SerialDescriptor) = decodeElementIndex(descriptor)
    fun k(descriptor: SerialDescriptor, index: Int) = decodeBooleanElement(descriptor, index)
    fun y(descriptor: SerialDescriptor, index: Int) = decodeStringElement(descriptor, index)
    fun A(descriptor: SerialDescriptor, index: Int) = decodeIntElement(descriptor, index)
    /**
     * previous is the value already decoded for this element, if any, handed on so the
     * deserializer can merge into it.
     */
    fun <T> n(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T>, previous: T?) =
        decodeSerializableElement(descriptor, index, deserializer, previous)

    /** Its one caller decodes Response's data, element 2. */
    fun <T : Any> s(descriptor: SerialDescriptor, deserializer: DeserializationStrategy<T?>, previous: T?) =
        decodeNullableSerializableElement(descriptor, 2, deserializer, previous)

    /**
     * Ends the structure; the element loop must have finished first.
     */
    fun a(descriptor: SerialDescriptor) = endStructure(descriptor)
}

/** The encoder a serializer is given; c() begins its structure. */
class gd(encoder: Encoder) : Encoder by encoder {
    fun c(descriptor: SerialDescriptor) = D7(beginStructure(descriptor))
}

/** The encoder of one structure's elements. */
class D7(encoder: CompositeEncoder) : CompositeEncoder by encoder {
    fun a(descriptor: SerialDescriptor) = endStructure(descriptor)
}

/** A plugin-made serializer, decoding through [T9] and encoding through [gd]. */
interface bh<T> : GeneratedSerializer<T>, ak<T> {
    /**
     * Implementers write only this and the gd form below. The KSerializer overrides route through
     * them, and childSerializers still comes from GeneratedSerializer.
     */
    fun deserialize(t9: T9): Any?
    fun serialize(encoder: gd, value: Any?)

    /**
     * Erasure makes this cast unchecked, so a value of another type fails only where it is later
     * used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): T = deserialize(T9(decoder)) as T
    /**
     * Wraps the encoder in gd and passes the value on as Any? unchanged.
     */
    override fun serialize(encoder: Encoder, value: T) = serialize(gd(encoder), value as Any?)
}

/** An element index that the structure doesn't have. */
class Bj(index: Int) : SerializationException("An unknown field for index $index")

/** Checks of arguments. */
object Li {
    /** Throws if a parameter that may not be null is. */
    @JvmStatic fun j(value: Any?, name: String) {
        // For example, j(null, "email") throws with the message "Parameter specified as non-null
        // is null: email".
        if (value == null) throw NullPointerException("Parameter specified as non-null is null: $name")
    }
}
