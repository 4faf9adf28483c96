/*
 * Runs the migration transform under a mutex and fails once initializationComplete is set. It
 * writes and stores the result only when it differs, by equals, from the held data. The lock is
 * released in finally even if the transform or write throws.
 */
package com.dalnolor.leaf

import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef
import kotlinx.coroutines.sync.Mutex

class SafeDataStore(val dataStore: Mutex, val initializationComplete: BooleanRef, val data: ObjectRef<Any?>, val writer: DataStoreImpl) {
    suspend fun updateData(transform: MigrationRunner): Any? {
        dataStore.lock()
        try {
            val initialized = initializationComplete.element
            check(!initialized) { "InitializerApi.updateData should not be called after initialization is complete." }
            val internalDataFlow = data.element
            val newData = transform.invoke(internalDataFlow)
            val changed = newData != data.element
            if (changed) {
                writer.write(newData, false)
                data.element = newData
            }
            return data.element
        } finally {
            dataStore.unlock(null)
        }
    }
}
