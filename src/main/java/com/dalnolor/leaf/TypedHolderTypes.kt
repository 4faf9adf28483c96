/*
 * Gives TypedHolder the types it compiles against. Most are bare interfaces or small classes that
 * only keep their constructor values. Three pieces hold logic: DD.j, UH.e and the swipe-direction
 * getter, which reads the field by reflection on every call and throws NoSuchFieldException if
 * SwipeDismissBehavior declares no such field.
 */
package com.dalnolor.leaf

import android.view.View
import android.widget.TextView
import com.google.android.material.behavior.SwipeDismissBehavior
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

// The names TypedHolder uses for the library types it implements and calls (view binding, flows,
// DataStore, profile installer, Material, Play services). Their real classes are internal or
// obfuscated, so each name here has only the members TypedHolder calls; each member sits in one
// of its supertypes.

interface Uz { fun getRoot(): View }
/**
 * Same members as kh, yet a distinct type: an object of one is not accepted where the other is
 * expected.
 */
interface lm { fun b(i: Int); fun c() }
/**
 * h suspends, so only coroutine code can call it; k hands back an se, whose f also suspends.
 */
interface s9 { suspend fun h(block: Gg): Any?; fun k(): se }
interface ar { fun a() }
interface se { suspend fun f(collector: ue) }
interface d0 { fun d(v: View?): Boolean }
interface i4 { fun e(w: S7?) }
interface j4 { fun g(result: Any?) }
interface Tp { fun i(); fun j(i: Int, u: Any?) }
interface Qp

/** A flow's collector. */
interface ue

/** The safe collector that wraps a [ue] while a flow body runs; o() releases it. */
class xt(val collector: ue, val context: CoroutineContext) { fun o() {} }

/** A DataStore transform block. */
interface Gg

/** The block that runs a [Gg] for a preference store. */
class zq(val block: Gg, val completion: Continuation<*>?, val kind: Int) : Gg

interface kh { fun b(i: Int); fun c() }
interface lh { fun e(w: S7?) }
interface S7

/** Wraps the text view TypedHolder is built from. */
class Tc(val textView: TextView)

/** Consent types: the keys of the policy map. */
enum class SH

/** Consent sources; j is the code toString writes. */
enum class DD {
    UNSET, TCF, API, MANIFEST, INITIALIZATION;

    /**
     * Codes follow declaration order: UNSET gives '0', TCF '1' and INITIALIZATION '4', so
     * reordering the constants changes every code.
     */
    val j: Char get() = '0' + ordinal
}

/** Consent statuses. */
enum class OH { UNINITIALIZED }

/**
 * Ignores its argument and always returns UNINITIALIZED, the only OH constant.
 */
object UH { fun e(c: Char): OH = OH.UNINITIALIZED }

/** Settings that refreshSettings reloads through G. */
interface sf { val G: sf; fun O() }

/** An event source whose j holds the logger. */
interface XG { val j: Any? }

/** A logger; o is its event channel. l checks it before use. */
interface kH {
    val o: lG

    companion object { fun l(log: lG) {} }
}

/** An event channel at one level; its fields are the channels of the other levels. */
interface lG {
    /**
     * Each field is another lG, so any level is one property read away from any channel.
     */
    val v: lG; val p: lG; val q: lG; val o: lG; val w: lG; val s: lG; val t: lG; val r: lG; val u: lG
    fun a(key: String)
    fun b(value: Any?, key: String)
    fun c(first: Any?, second: Any?, key: String)
    /**
     * a to d take zero to three values; the key comes last in each, except in d, where it comes
     * first.
     */
    fun d(key: String, first: Any?, second: Any?, third: Any?)
}

/** SwipeDismissBehavior's package-private swipe direction, which has no getter. */
val SwipeDismissBehavior<*>.n: Int
    get() = SwipeDismissBehavior::class.java.getDeclaredField("swipeDirection")
        .apply { isAccessible = true }.getInt(this)
