/*
 * Gives TypeAdapterRegistry each of kotlinx-serialization's built-in serializers as a property of
 * a short-named object, plus Tl as its map builder with a read-only flag. The member name follows
 * the kind of serializer: a holds a single value's serializer, c an array's, and b Unit's. The
 * file-level opt-ins are needed to reference the experimental Uuid, Instant, unsigned-array and
 * Nothing serializers.
 */
@file:OptIn(ExperimentalUuidApi::class, ExperimentalTime::class, ExperimentalUnsignedTypes::class, ExperimentalSerializationApi::class)

package com.dalnolor.leaf

import kotlin.time.Duration
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.builtins.BooleanArraySerializer
import kotlinx.serialization.builtins.ByteArraySerializer
import kotlinx.serialization.builtins.CharArraySerializer
import kotlinx.serialization.builtins.DoubleArraySerializer
import kotlinx.serialization.builtins.FloatArraySerializer
import kotlinx.serialization.builtins.IntArraySerializer
import kotlinx.serialization.builtins.LongArraySerializer
import kotlinx.serialization.builtins.NothingSerializer
import kotlinx.serialization.builtins.ShortArraySerializer
import kotlinx.serialization.builtins.UByteArraySerializer
import kotlinx.serialization.builtins.UIntArraySerializer
import kotlinx.serialization.builtins.ULongArraySerializer
import kotlinx.serialization.builtins.UShortArraySerializer
import kotlinx.serialization.builtins.serializer

// The names TypeAdapterRegistry gives kotlinx-serialization's built-in serializers. The real
// objects are internal to kotlinx-serialization, so each name here holds the public serializer
// under the member the registry reads.

/**
 * The standard library's internal MapBuilder as TypeAdapterRegistry uses it: b() checks that the
 * map may still change, v marks it read-only, r is its size and w the shared empty map.
 */
class Tl<K, V>(initialCapacity: Int) : LinkedHashMap<K, V>(initialCapacity) {
    /**
     * v starts false, so a new map may still change until v is set.
     */
    var v = false
    val r: Int get() = size

    /**
     * check throws IllegalStateException with this message once v is true, as it is for w.
     */
    fun b() = check(!v) { "The map is read-only." }

    companion object {
        /**
         * One shared instance with capacity 0 and v already true, created when the companion is
         * first used; it is typed Any?, Any?, so other map types need a cast to use it.
         */
        val w = Tl<Any?, Any?>(0).apply { v = true }
    }
}

/**
 * Each a below holds the serializer of one value type; e6.a, for example, is Char's.
 */
object e6 { val a = Char.serializer() }
/**
 * Each c below is an array serializer, so c6.c encodes a whole CharArray as a list of its chars.
 */
object c6 { val c = CharArraySerializer() }
object xb { val a = Double.serializer() }
object wb { val c = DoubleArraySerializer() }
object pe { val a = Float.serializer() }
object oe { val c = FloatArraySerializer() }
object Fl { val a = Long.serializer() }
object El { val c = LongArraySerializer() }
object Sy { val a = ULong.serializer() }
object Ci { val c = IntArraySerializer() }
object Ny { val a = UInt.serializer() }
object iv { val a = Short.serializer() }
object hv { val c = ShortArraySerializer() }
object Xy { val a = UShort.serializer() }
object d5 { val a = Byte.serializer() }
object c5 { val c = ByteArraySerializer() }
object Iy { val a = UByte.serializer() }
object M4 { val c = BooleanArraySerializer() }
/**
 * Unit is encoded as an empty structure.
 */
object gz { val b = Unit.serializer() }
/**
 * Both encoding and decoding throw, as Nothing has no values.
 */
object hp { val a = NothingSerializer() }
/**
 * A Duration is encoded as an ISO-8601 duration string.
 */
object ec { val a = Duration.serializer() }
object Ry { val c = ULongArraySerializer() }
object My { val c = UIntArraySerializer() }
object Wy { val c = UShortArraySerializer() }
object Hy { val c = UByteArraySerializer() }
/**
 * Uuid uses its standard hyphenated string form, and Instant below an ISO-8601 timestamp string.
 */
object Cz { val a = Uuid.serializer() }
object Ai { val a = Instant.serializer() }
