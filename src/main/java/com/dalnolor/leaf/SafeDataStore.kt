package com.dalnolor.leaf

class SafeDataStore(val dataStore: UpdateLock, val initializer: DataStoreInitState, val data: DataStoreData, val writer: AuthRepository) {
    suspend fun updateData(transform: MigrationRunner): Any? {
        dataStore.lock()
        try {
            val initialized = initializer.isInitialized
            // Calling this after initialization throws IllegalStateException.
            check(!initialized) { "InitializerApi.updateData should not be called after initialization is complete." }
            val internalDataFlow = data.value
            val newData = transform.invoke(internalDataFlow)
            // Data is persisted before data.value changes, and only when the transform produced
            // different data.
            val changed = newData != data.value
            if (changed) {
                writer.write(newData, false)
                data.value = newData
            }
            return data.value
        } finally {
            // The unlock runs in finally, so a failing transform or write never leaves the lock
            // held.
            dataStore.unlock(null)
        }
    }
}
