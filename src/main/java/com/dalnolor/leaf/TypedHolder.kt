/*
 * Holds an integer tag and an untyped payload, and implements many small interfaces by casting the
 * payload to what each method needs, so a call works only on an instance built with the matching
 * payload. Latch payloads are released by a() or g(). EnumMap payloads are filled by the setPolicy
 * methods and rendered by toString. The remaining methods forward to the payload or act on it for
 * swipe dismissal, profile-install results and event logging.
 */
package com.dalnolor.leaf

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.profileinstaller.ProfileInstallReceiver
import com.google.android.material.behavior.SwipeDismissBehavior
import java.util.EnumMap
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.coroutineContext

// A type tag plus a payload; each implemented callback reads the payload in its own way.
class TypedHolder : Uz, lm, s9, ar, se, d0, i4, j4, Tp, Qp {
    /**
     * payload starts null here, so it must be assigned before any method that casts it is called.
     */
    constructor(t: Int, fi: Boolean) { type = t; payload = null }

    /**
     * Copies source into a new map, so later setPolicy calls on this holder leave the caller's map
     * unchanged.
     */
    constructor(source: EnumMap<SH, DD>) {
        type = 25
        val dest = EnumMap<SH, DD>(SH::class.java)
        dest.putAll(source)
        payload = dest
    }

    override fun getRoot(): View = payload as ConstraintLayout

    val type: Int
    var payload: Any? = null

    constructor(type: Int, payload: Any?) { this.type = type; this.payload = payload }

    constructor(type: Int) {
        this.type = type
        // Tag 25 gets an empty EnumMap and tag 29 a HashMap. Every other tag gets a one-count
        // latch, so for example TypedHolder(3) is released by a single a() or g().
        this.payload = when (type) {
            25 -> EnumMap<SH, DD>(SH::class.java)
            29 -> HashMap<Any, Any>()
            else -> CountDownLatch(1)
        }
    }

    constructor(tv: TextView) {
        this.type = 0
        this.payload = Tc(tv)
    }

    constructor(block: Gg) {
        this.type = 15
        this.payload = block
    }

    /**
     * The latch has a count of one, so the first call here or in g() releases any waiters and
     * later calls do nothing.
     */
    override fun a() { (payload as CountDownLatch).countDown() }

    companion object {
        @JvmStatic
        fun ofSingleChar(text: String?): TypedHolder {
            // Only text of exactly one character is converted: "a" gives UH.e('a'), while null, ""
            // or "ab" give OH.UNINITIALIZED.
            val ot: OH = if (!TextUtils.isEmpty(text) && text!!.length <= 1) UH.e(text[0])
                              else OH.UNINITIALIZED
            return TypedHolder(26, ot)
        }
    }

    override fun b(i: Int) { (payload as kh).b(i) }
    override fun c() { (payload as kh).c() }

    // Slides the view out towards its swipe direction and hides it.
    override fun d(v: View?): Boolean {
        val rc = payload as SwipeDismissBehavior<*>
        return if (rc.canSwipeDismissView(v!!)) {
            val lv = v!!.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val sv = rc.n
            // An n of 0 in a right-to-left layout, or of 1 in a left-to-right one, moves the view
            // by minus its width. For example, with width 300 in a left-to-right layout, n 1 gives
            // -300 and n 0 gives 300.
            val swipingLeftward = (sv == 0 && lv) || (sv == 1 && !lv)
            val offset = if (swipingLeftward) -v.width else v.width
            v.offsetLeftAndRight(offset)
            v.alpha = 0f
            (rc.listener ?: return true).onDismiss(v)
            true
        } else false
    }

    override fun e(w: S7?) { (payload as lh).e(w) }

    override fun g(result: Any?) { (payload as CountDownLatch).countDown() }

    override suspend fun f(collector: ue) {
        val safeCollector = xt(collector, coroutineContext)
        try {
            @Suppress("UNCHECKED_CAST")
            (payload as suspend (xt) -> Unit)(safeCollector)
        } finally {
            safeCollector.o()
        }
    }

    override suspend fun h(block: Gg) = (payload as s9).h(zq(block, null, 0))

    override fun i() { Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED") }
    override fun k(): se = (payload as s9).k()

    fun refreshSettings() { (payload as sf).G.O() }
    fun dispatchEvent(index: Int, key: String, vals: List<*>, success: Boolean, fromThirdParty: Boolean) {
        val hi = payload as XG
        val log = (hi.j as kH).o
        kH.l(log)
        // index is read as one-based: 1 picks v, 2 and 5 choose by success and fromThirdParty, 4
        // picks w, and 3 or any other index falls through to u.
        val ev: lG = when (index - 1) {
            0 -> log.v
            1 -> if (success)           log.p
                  else if (!fromThirdParty) log.q
                  else                    log.o
            3 -> log.w
            4 -> if (success)           log.s
                  else if (!fromThirdParty) log.t
                  else                    log.r
            else -> log.u
        }
        // The number of values chooses the call. d takes key first, and an empty list or more than
        // three values sends only key to a.
        when (vals.size) {
            1 -> ev.b(vals[0], key)
            2 -> ev.c(vals[0], vals[1], key)
            3 -> ev.d(key, vals[0], vals[1], vals[2])
            else -> ev.a(key)
        }
    }


    fun setPolicy(key: SH, policy: DD) {
        @Suppress("UNCHECKED_CAST")
        val sos = payload as EnumMap<SH, DD>
        sos[key] = policy
    }

    fun setPolicyFromCode(key: SH, code: Int) {
        @Suppress("UNCHECKED_CAST")
        val sos = payload as EnumMap<SH, DD>
        // Both -20 and 0 map to API. An unlisted code such as 5 stores UNSET rather than keeping
        // the old entry.
        sos[key] = when (code) {
            -30 -> DD.TCF
            -20 -> DD.API
            -10 -> DD.MANIFEST
            0 -> DD.API
            30 -> DD.INITIALIZATION
            else -> DD.UNSET
        }
    }

    /**
     * Unlisted codes such as 9 get an empty name. Codes 6 to 8 are logged as errors with u, which
     * must be a Throwable or null. Every code, listed or not, is stored as the broadcast result
     * code.
     */
    override fun j(i: Int, u: Any?) {
        val name = when (i) {
            1 -> "RESULT_INSTALL_SUCCESS"; 2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"; 4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"; 6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"; 8 -> "RESULT_PARSE_EXCEPTION"
            10   -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11   -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (i == 6 || i == 7 || i == 8) Log.e("ProfileInstaller", name, u as Throwable?)
        else                             Log.d("ProfileInstaller", name)
        (payload as ProfileInstallReceiver).resultCode = i
    }

    override fun toString(): String {
        if (type == 25) {
            // "1" followed by the code of each entry's source, unset entries included
            val sb = StringBuilder("1")
            for (p in SH.values()) {
                @Suppress("UNCHECKED_CAST")
                val p1 = payload as EnumMap<SH, DD>
                sb.append((p1[p] ?: DD.UNSET).j)
            }
            return sb.toString()
        }
        return super.toString()
    }
}
