/*
 * Runs a coroutine body chosen by kind, with the completion argument ignored. Kind 8 collects the
 * stored token flow, and collect does not return while that flow lives, so the body runs until its
 * lifecycle scope is cancelled. Any other kind returns at once.
 */
package com.dalnolor.leaf

import com.dalnolor.root.DisconnectHandler
import com.dalnolor.root.RootManager
import com.dalnolor.root.StatusErrorMapper
import com.dalnolor.root.storage.rootToken
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine bodies launched on a lifecycle scope, one per kind. Kind 8 (RootManager.onStart)
 * watches the stored session token: once it is empty the user is logged out, and
 * DisconnectHandler disconnects and calls onLogout.
 */
class LifecycleTask(
    private val owner: Any,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            8 -> {
                val manager = owner as RootManager
                manager.context.rootToken.data.collect(StatusErrorMapper(DisconnectHandler(manager), 2))
            }
        }
    }
}
