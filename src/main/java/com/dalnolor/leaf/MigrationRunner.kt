/*
 * Folds currentData through each SharedPrefsMigration whose shouldMigrate accepts it, in list
 * order, so each sees the previous output. Each applied migration also gets a case-0
 * MigrationCleanup queued for later key removal.
 */
package com.dalnolor.leaf

class MigrationRunner(private val migrations: List<SharedPrefsMigration>, private val collectedResults: MutableList<MigrationCleanup>) {
    suspend fun invoke(currentData: Any?): Any? {
        var currentData = currentData
        for (migration in migrations) {
            val shouldMigrate = migration.shouldMigrate(currentData)
            if (shouldMigrate) {
                collectedResults.add(MigrationCleanup(migration, 0))
                currentData = migration.dataStoreInitState.migrate(
                    SharedPrefsDataStore(
                        migration.sharedPrefs.value,
                        migration.keysToMigrate
                    ), currentData
                )
            }
        }
        return currentData
    }
}
