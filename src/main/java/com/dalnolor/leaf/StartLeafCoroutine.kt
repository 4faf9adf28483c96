package com.dalnolor.leaf

class StartLeafCoroutine(private val service: LeafService, private val config: String) {
    suspend fun invokeSuspend() {
        // A nonzero result from prepare means leaf failed to start.
        if (LeafService.prepare(service, config) != 0) {
            service.errors.emit(Leaf.Error.START_LEAF_FAILED)
            service.stop()
        }
    }
}
