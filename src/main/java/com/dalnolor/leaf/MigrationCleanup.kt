/*
 * Runs one of two suspend actions chosen by caseIndex on an untyped receiver. Case 0 finishes a
 * SharedPrefsMigration: it removes the migrated keys, or every key when keysToMigrate is null, and
 * commits synchronously. It then deletes the preferences file once it is empty and a context and
 * name exist, and empties the key set. Any other index returns MigrationStep.migrate's result.
 */
package com.dalnolor.leaf

import java.io.IOException

class MigrationCleanup(private val receiver: Any?, private val caseIndex: Int) {
    suspend fun invokeSuspend(): Any? {
        when (caseIndex) {
            0 -> {
                val migration = receiver as SharedPrefsMigration
                val sharedPrefs1 = migration.sharedPrefs.value
                val editor = sharedPrefs1.edit()
                val keysToMigrate1 = migration.keysToMigrate
                if (keysToMigrate1 == null) {
                    editor.clear()
                } else {
                    for (str in keysToMigrate1) {
                        editor.remove(str)
                    }
                }
                // A false commit means the removal was not persisted, so it is raised as
                // IOException instead of continuing to delete the file.
                if (!editor.commit()) {
                    throw IOException("Unable to delete migrated keys from SharedPreferences.")
                }
                val sharedPrefs2 = migration.sharedPrefs.value
                val map = sharedPrefs2.all
                if (map.isEmpty()) {
                    val context1 = migration.context
                    if (context1 != null) {
                        val sharedPrefsName1 = migration.sharedPrefsName
                        if (sharedPrefsName1 != null) {
                            SharedPrefsUtils.deleteSharedPrefs(context1, sharedPrefsName1)
                        }
                    }
                }
                if (keysToMigrate1 != null) {
                    keysToMigrate1.clear()
                }
            }

            else -> return (receiver as MigrationStep).migrate()
        }
        return Unit
    }
}
