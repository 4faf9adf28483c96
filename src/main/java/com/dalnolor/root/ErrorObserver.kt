package com.dalnolor.root

// 收集 Leaf 的错误流，映射为 Root.Error 后交给 ErrorHandler
class ErrorObserver(private val owner: ProxyConnector) {
    suspend fun observe() {
        // Suspends while the flow emits; cancel the calling coroutine to stop.
        owner.leaf.errorFlow.collect(StatusErrorMapper(ErrorHandler(owner), 1))
    }
}
