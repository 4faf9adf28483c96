/*
 * Supplies the message interface MessageActionBuilder casts to, with its four mutators, and the
 * choice of UTF-8 path for Utf8Util. Utf8Policy's kind selects Unsafe (1) or plain access (0).
 * UnsafeSupport reports neither kind of Unsafe access, and AndroidCheck tests for the Android
 * runtime.
 */
package com.dalnolor.leaf

// The names the library-copied protobuf-lite files (MessageActionBuilder, Utf8Util) use for
// protobuf's package-private internals, with only the members they call.

/** The message MessageActionBuilder changes, with its four mutators. */
interface LeafMessage {
    fun firstAction()
    fun secondAction()
    fun thirdAction()
    fun fourthAction()
}

/** How UTF-8 is processed. */
abstract class Utf8PolicyHolder

/** Policy 1 processes through Unsafe, policy 0 through plain array and buffer access. */
class Utf8Policy(@JvmField val kind: Int) : Utf8PolicyHolder()

/** Whether Unsafe offers array and buffer access; this build uses none. */
object UnsafeSupport {
    @JvmField val hasArrayAccess = false
    @JvmField val hasBufferAccess = false
}

/**
 * Class.forName throws when the class is absent, and runCatching turns that into false instead of
 * an exception.
 */
object AndroidCheck {
    /** Whether the code runs on an Android device's runtime. */
    @JvmStatic fun isDetected(): Boolean = runCatching { Class.forName("libcore.io.Memory") }.isSuccess
}
