package com.dalnolor.leaf

import com.dalnolor.leaf.DataStoreImpl as AuthRepository
import kotlin.jvm.internal.Ref.BooleanRef as DataStoreInitState
import kotlin.jvm.internal.Ref.ObjectRef as DataStoreData
import kotlinx.coroutines.sync.Mutex as UpdateLock

class SafeDataStore(val dataStore: UpdateLock, val initializer: DataStoreInitState, val data: DataStoreData<Any?>, val writer: AuthRepository) {
    suspend fun updateData(transform: MigrationRunner): Any? {
        dataStore.lock()
        try {
            val initialized = initializer.element
            // Calling this after initialization throws IllegalStateException.
            check(!initialized) { "InitializerApi.updateData should not be called after initialization is complete." }
            val internalDataFlow = data.element
            val newData = transform.invoke(internalDataFlow)
            // Data is persisted before data.value changes, and only when the transform produced
            // different data.
            val changed = newData != data.element
            if (changed) {
                writer.write(newData, false)
                data.element = newData
            }
            return data.element
        } finally {
            // The unlock runs in finally, so a failing transform or write never leaves the lock
            // held.
            dataStore.unlock(null)
        }
    }
}
