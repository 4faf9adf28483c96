/*
 * Ties attach and detach to a lifecycle: an implementer added as an observer gets attach on
 * ON_CREATE and detach on ON_DESTROY, with the same owner.
 */
package com.dalnolor.leaf

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** A lifecycle observer that attaches when its owner is created and detaches when it is destroyed. */
interface LifecycleListener : DefaultLifecycleObserver {
    fun attach(owner: LifecycleOwner)

    fun detach(owner: LifecycleOwner)

    override fun onCreate(owner: LifecycleOwner) = attach(owner)

    override fun onDestroy(owner: LifecycleOwner) = detach(owner)
}
