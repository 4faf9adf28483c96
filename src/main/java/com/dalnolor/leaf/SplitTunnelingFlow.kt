/*
 * A coroutine body that a scope can launch. invoke picks its step by the kind fixed at
 * construction and acts on the captured fragment; it uses neither the scope nor the completion.
 */
package com.dalnolor.leaf

import com.solvator.ui.settings.SplitTunnelingFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Main-thread steps of the split-tunneling screen by kind. Kind 1: once the blacklist is saved, the message tells when it applies. */
class SplitTunnelingFlow(
    private val fragment: SplitTunnelingFragment,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Kinds other than 1 match no branch and do nothing.
        when (kind) {
            1 -> fragment.tunnelingMessage.show()
        }
    }
}
