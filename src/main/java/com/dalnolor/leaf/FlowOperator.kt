package com.dalnolor.leaf

import com.dalnolor.root.ErrorObserver
import com.dalnolor.root.ProxyConnector
import com.dalnolor.root.StatusObserver
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Coroutine bodies that collect flows, one per kind. Kind 6 (ProxyConnector.onCreate) passes the
 * engine's status and errors on to Root's flows for as long as the scope lives.
 */
class FlowOperator(
    private val owner: Any,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> kotlin.Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            6 -> {
                val connector = owner as ProxyConnector
                scope.launch { StatusObserver(connector).observe() }
                scope.launch { ErrorObserver(connector).observe() }
            }
        }
    }
}
