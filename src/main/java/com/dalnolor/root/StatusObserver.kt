package com.dalnolor.root

// 收集 Leaf 的状态流，映射为 Root.Status 后交给 StatusHandler
class StatusObserver(private val owner: ProxyConnector) {
    suspend fun observe() {
        // Suspends while the flow emits; cancel the calling coroutine to stop.
        owner.leaf.statusFlow.collect(StatusErrorMapper(StatusHandler(owner), 0))
    }
}
