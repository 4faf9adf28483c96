/*
 * A coroutine body that refills the captured fragment's adapter; it uses neither the scope nor the
 * completion it receives.
 */
package com.dalnolor.leaf

import com.solvator.ui.settings.SplitTunnelingFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** On each resume the split-tunneling list is loaded again: apps may have come or gone meanwhile. */
class SplitTunnelingResumeLambda(
    private val fragment: SplitTunnelingFragment,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The list loadApps returns replaces the adapter's whole list through submitList.
        fragment.adapter.submitList(SplitTunnelingFragment.loadApps(fragment))
    }
}
