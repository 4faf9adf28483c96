/*
 * Each invoke builds a fresh StartVpnCoroutine from the captured service, blacklist and config,
 * and runs its body with the launching scope passed as the result argument; the completion is not
 * kept.
 */
package com.dalnolor.leaf

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Runs StartVpnCoroutine on the service's scope. */
class StartTunnelBlock(
    private val service: LeafService,
    private val blacklist: Collection<String>,
    private val config: String,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = StartVpnCoroutine(service, blacklist, config).invokeSuspend(scope)
}
