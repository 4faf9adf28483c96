/*
 * Bridges a bound LeafService to LeafController: errors are re-emitted one by one, while traffic
 * counts and status overwrite their state flows' values, so collectors of those see only the
 * latest.
 */
package com.dalnolor.leaf

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Forwards the bound service's status, errors and traffic into the controller's flows. */
class CollectBlock(
    private val service: LeafService,
    private val controller: LeafController,
    completion: Continuation<*>?,
    kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch { service.errors.collect { controller.errorFlow.emit(it) } }
        service.trafficMonitor?.let { monitor ->
            scope.launch { monitor.rx.collect { controller.usageRxFlow.value = it } }
            scope.launch { monitor.tx.collect { controller.usageTxFlow.value = it } }
        }
        // Collected last and in this coroutine, so the other collectors are launched before the
        // block suspends here until the status flow completes or the scope is cancelled.
        service.status.collect { controller.statusFlow.value = it }
    }
}
