/*
 * Names the internal coroutine types that the event-loop and flow-filtering code refers to, and
 * gives them only what that code uses. threadContextElements folds the context into a count of its
 * ThreadContextElement entries, so a context with none yields 0. withContextUndispatched runs its
 * block through an ordinary withContext.
 */
package com.dalnolor.leaf

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

// The names the library-copied coroutine files (DelayedTask, FilteringFlowCollector) use for
// kotlinx-coroutines internals, with only the members they call.

/** kotlinx's FlowCollector of any value, the one FilteringFlowCollector names FlowCollector. */
typealias AnyFlowCollector = FlowCollector<Any?>

/** The predicate of the dropWhile that FilteringFlowCollector's kind 0 serves. */
typealias PredicateLambda = suspend (Any?) -> Boolean

/** An event loop's delayed task: time is when it runs, heapIndex its place in the loop's queue. */
abstract class ScheduledTask : Runnable {
    @JvmField var time = 0L
    /**
     * -1 is never a valid heap index, so a new task counts as not queued.
     */
    @JvmField var heapIndex = -1
}

/** The event loop that runs [ScheduledTask]s. */
abstract class TaskDispatcher : CoroutineDispatcher()

/** How many thread context elements [context] holds. */
fun threadContextElements(context: CoroutineContext): Any =
    context.fold(0) { count, element -> if (element is ThreadContextElement<*>) count + 1 else count }

/** Runs [block] with [value] in [newContext]. */
suspend fun <V> withContextUndispatched(newContext: CoroutineContext, value: V, countOrElement: Any?, block: suspend (V) -> Unit) =
    withContext(newContext) { block(value) }
