/*
 * Declares the DataStore types that the migration, retry and collection code works against.
 * DataStoreImpl ties reads and writes to a cache whose current state is one of four StoreState
 * values. SharedPrefsMigration exposes a migration's inputs together with its shouldMigrate test
 * and its migrate step. SharedPrefsUtils turns a failed SharedPreferences deletion into an
 * exception.
 */
package com.dalnolor.leaf

import android.content.Context
import android.content.SharedPreferences
import java.io.IOException

// The names the library-copied DataStore files (SafeDataStore, MigrationRunner, MigrationCleanup,
// RetryingSuspendLambda, UiStateCollector kinds 0-1) use for DataStore's own classes. Those are
// internal or keep these members private, so each name here has only the members the files call.

/**
 * DataStore's store: write persists new data; handleCompletion runs when a collector of its data
 * stops; cache holds the last state read, and updateCache reads the data into it again.
 */
interface DataStoreImpl {
    val cache: StateCache

    suspend fun write(newData: Any?, updateCache: Boolean)

    suspend fun updateCache(requireLock: Boolean)

    fun handleCompletion()

    /** The store's in-memory state. */
    interface StateCache {
        val currentState: StoreState
    }

    companion object {
        /**
         * These companion forwarders let callers write DataStoreImpl.handleCompletion(store) in a
         * static style.
         */
        fun handleCompletion(store: DataStoreImpl) = store.handleCompletion()

        suspend fun updateCache(store: DataStoreImpl, requireLock: Boolean) = store.updateCache(requireLock)
    }
}

/** The states of a store's data: not read yet, read, failed to read, or closed for good. */
sealed class StoreState

/**
 * The two object states are singletons, so they are matched by identity or with is, while
 * DataState and ReadErrorState carry a payload.
 */
object UninitializedState : StoreState()

class DataState(val value: Any?) : StoreState()

class ReadErrorState(val error: Throwable) : StoreState()

object FinalState : StoreState()

/** A migration from SharedPreferences, with the members that DataStore's migration keeps private. */
interface SharedPrefsMigration {
    val context: Context?
    val sharedPrefsName: String?
    val sharedPrefs: Lazy<SharedPreferences>

    /** The keys to migrate; null means all of them. */
    val keysToMigrate: MutableSet<String>?
    val dataStoreInitState: Migration

    suspend fun shouldMigrate(data: Any?): Boolean

    /**
     * A fun interface, so a suspending lambda can be passed wherever a Migration is expected.
     */
    fun interface Migration {
        suspend fun migrate(view: SharedPrefsDataStore, data: Any?): Any?
    }
}

/** The view of the migrated SharedPreferences that a migration reads. */
class SharedPrefsDataStore(val prefs: SharedPreferences, val keys: Set<String>?)

object SharedPrefsUtils {
    fun deleteSharedPrefs(context: Context, name: String) {
        // deleteSharedPreferences reports failure as false; the name goes into the exception
        // message so the failing file can be found.
        if (!context.deleteSharedPreferences(name)) {
            throw IOException("Unable to delete SharedPreferences: $name")
        }
    }
}

/** Another step of a migration. */
fun interface MigrationStep {
    suspend fun migrate(): Any?
}
