/*
 * Declares the types that InstallCallbackStub and LeafBase refer to; only BinderStub has
 * behaviour, and the rest carry no members.
 */
package com.dalnolor.leaf

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

// The names the library-copied Play app-update files (InstallCallbackStub, LeafBase) use for the
// library's obfuscated internals, with only the members they call.

/** A binder that is its own interface, as an AIDL stub is. */
abstract class BinderStub : Binder(), IInterface {
    /**
     * Returning itself lets a local binder serve as its own IInterface without a proxy.
     */
    override fun asBinder(): IBinder = this
}

/** The app-update service's callback interface. */
interface RemoteCallback

/** A logger that tags its lines. */
class TagLogger(val tag: String)

/** The app-update service connection. */
class UpdateService
