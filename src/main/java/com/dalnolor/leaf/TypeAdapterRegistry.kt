/*
 * Builds ADAPTERS, one shared table keyed by KClass that pairs primitive, array, unsigned, Unit
 * and Void classes with values such as String.serializer(). The table is filled once, when the
 * companion is initialised, by a chain of put calls, and is then finished and published by the
 * final let. The seven entries inside try blocks are optional: a NoClassDefFoundError or
 * ClassNotFoundException drops only that entry, and the rest still load. The file-level OptIn lets
 * the experimental uuid, time and unsigned-array types be named.
 */
@file:OptIn(kotlin.uuid.ExperimentalUuidApi::class, kotlin.time.ExperimentalTime::class, ExperimentalUnsignedTypes::class)

package com.dalnolor.leaf

import kotlin.reflect.KClass
import kotlin.ULong as Oy
import kotlin.UInt as Jy
import kotlin.UShort as Ty
import kotlin.UByte as Ey
import kotlin.time.Duration as cc
import kotlin.ULongArray as Py
import kotlin.UIntArray as Ky
import kotlin.UShortArray as Uy
import kotlin.UByteArray as Fy
import kotlin.uuid.Uuid as Bz
import kotlin.time.Instant as vi
import kotlinx.serialization.builtins.serializer

/**
 * Abstract and holding only a companion, so ADAPTERS is read through the class name rather than
 * through an instance.
 */
abstract class TypeAdapterRegistry {
    companion object {
        @JvmField
        val ADAPTERS: Tl<*, *> = Tl<KClass<*>, Any>(8).apply {
            put(String::class, String.serializer())
            put(Char::class, e6.a)
            put(CharArray::class, c6.c)
            put(Double::class, xb.a)
            put(DoubleArray::class, wb.c)
            put(Float::class, pe.a)
            put(FloatArray::class, oe.c)
            put(Long::class, Fl.a)
            put(LongArray::class, El.c)
            put(Oy::class, Sy.a)
            put(Int::class, Int.serializer())
            put(IntArray::class, Ci.c)
            put(Jy::class, Ny.a)
            put(Short::class, iv.a)
            put(ShortArray::class, hv.c)
            put(Ty::class, Xy.a)
            put(Byte::class, d5.a)
            put(ByteArray::class, c5.c)
            put(Ey::class, Iy.a)
            put(Boolean::class, Boolean.serializer())
            put(BooleanArray::class, M4.c)
            put(Unit::class, gz.b)
            put(Void::class, hp.a)
            // Each of these types may be missing at runtime; skip only the missing one.
            try {
                put(cc::class, ec.a)
            } catch (_: NoClassDefFoundError) {
            } catch (_: ClassNotFoundException) {
            }
            try {
                put(Py::class, Ry.c)
            } catch (_: NoClassDefFoundError) {
            } catch (_: ClassNotFoundException) {
            }
            try {
                put(Ky::class, My.c)
            } catch (_: NoClassDefFoundError) {
            } catch (_: ClassNotFoundException) {
            }
            try {
                put(Uy::class, Wy.c)
            } catch (_: NoClassDefFoundError) {
            } catch (_: ClassNotFoundException) {
            }
            try {
                put(Fy::class, Hy.c)
            } catch (_: NoClassDefFoundError) {
            } catch (_: ClassNotFoundException) {
            }
            try {
                put(Bz::class, Cz.a)
            } catch (_: NoClassDefFoundError) {
            } catch (_: ClassNotFoundException) {
            }
            try {
                put(vi::class, Ai.a)
            } catch (_: NoClassDefFoundError) {
            } catch (_: ClassNotFoundException) {
            }
        }.let {
            // After every put has run, b() is called and v is set to true. If r is zero or less,
            // the shared Tl.w is published in place of this filled table.
            it.b()
            it.v = true
            if (it.r <= 0) Tl.w else it
        }
    }
}
