/*
 * Wraps a downstream collector in one of two behaviours picked by kind. Kind 0 drops leading
 * values while a predicate holds, using a BooleanRef switch that flips once and then lets every
 * later value through unchecked. Kind 1 sends each value through withContextUndispatched with the
 * captured context, its thread-context elements and the downstream emit.
 */
package com.dalnolor.leaf

import com.dalnolor.leaf.AnyFlowCollector as FlowCollector
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref.BooleanRef

class FilteringFlowCollector : FlowCollector {
    val kind: Int
    val stateOrContext: Any
    val collectorOrElements: Any?
    val lambda: Function<*>

    /**
     * The BooleanRef is held by reference, so collectors built on the same ref share one switch;
     * nothing here ever resets it to false.
     */
    constructor(passing: BooleanRef, downstream: FlowCollector, predicate: PredicateLambda) {
        kind = 0
        stateOrContext = passing
        collectorOrElements = downstream
        lambda = predicate
    }

    constructor(downstream: FlowCollector, context: CoroutineContext) {
        kind = 1
        stateOrContext = context
        collectorOrElements = threadContextElements(context)
        lambda = downstream::emit
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // Values are dropped while the predicate holds; from the first miss on, all pass through
                val passing = stateOrContext as BooleanRef
                val downstream = collectorOrElements as FlowCollector
                if (passing.element) {
                    downstream.emit(value)
                    return
                }
                val matches = (lambda as PredicateLambda)(value)
                if (!matches) {
                    passing.element = true
                    downstream.emit(value)
                }
            }
            else -> withContextUndispatched(
                stateOrContext as CoroutineContext,
                value,
                collectorOrElements,
                lambda as suspend (Any?) -> Unit
            )
        }
    }
}
