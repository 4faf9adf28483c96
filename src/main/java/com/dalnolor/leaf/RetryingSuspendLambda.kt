package com.dalnolor.leaf

import androidx.datastore.core.ReadScope

/**
 * Suspend lambdas of arity 3; [kind] picks the behaviour.
 */
class RetryingSuspendLambda : suspend (Any?, Any?) -> Any? {
    val kind: Int
    var target: Any? = null

    constructor(arity: Int) {
        kind = 1
    }

    constructor(store: DataStoreImpl) {
        kind = 0
        target = store
    }

    /**
     * invoke never runs this instance's own state. Kind 0 reruns on the stored store. Otherwise p1
     * must be a ReadScope. p2 is ignored.
     */
    override suspend fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> RetryingSuspendLambda(target as DataStoreImpl).invokeSuspend(Unit)
            else -> {
                val lambda = RetryingSuspendLambda(3)
                lambda.target = p1 as ReadScope<*>
                lambda.invokeSuspend(Unit)
            }
        }
    }

    /**
     * Kind 0 returns Unit after completion handling. Other kinds return readData's result.
     */
    suspend fun invokeSuspend(result: Any?): Any? {
        return when (kind) {
            0 -> {
                DataStoreImpl.handleCompletion(target as DataStoreImpl)
                Unit
            }
            else -> (target as ReadScope<*>).readData()
        }
    }
}
