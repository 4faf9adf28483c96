/*
 * Wraps one error emission as a coroutine body, so it can be launched on a scope.
 */
package com.dalnolor.leaf

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Emits one error on the controller's error flow. */
class EmitErrorBlock(private val controller: LeafController, private val error: Leaf.Error, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = controller.errorFlow.emit(error)
}
