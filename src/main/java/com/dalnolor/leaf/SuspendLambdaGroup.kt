/*
 * Switches on kind and casts its one untyped capture to what that kind needs; the scope and
 * completion go unused.
 */
package com.dalnolor.leaf

import android.view.View
import com.solvator.ui.settings.SplitTunnelingFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Coroutine bodies by kind. Kind 6: the split-tunneling screen's first load of its app list. */
class SuspendLambdaGroup(
    private val capture: Any,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            6 -> {
                // Throws ClassCastException unless kind 6 was given a SplitTunnelingFragment.
                val fragment = capture as SplitTunnelingFragment
                fragment.adapter.submitList(SplitTunnelingFragment.loadApps(fragment))
                // The safe calls skip hiding the spinner when no binding is held.
                fragment.binding?.progressBar?.visibility = View.GONE
            }
        }
    }
}
