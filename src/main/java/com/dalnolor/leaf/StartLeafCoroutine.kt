package com.dalnolor.leaf

class StartLeafCoroutine(private val service: LeafService, private val config: String) {
    suspend fun invokeSuspend() {
        // A nonzero result from runEngine means leaf failed to start.
        if (LeafService.runEngine(service, config) != 0) {
            service.errors.emit(Leaf.Error.START_LEAF_FAILED)
            service.stop()
        }
    }
}
