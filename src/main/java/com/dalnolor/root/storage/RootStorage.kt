/*
 * Two preference DataStores hang off Context, and two suspend helpers read one string key from a
 * given store, returning the stored text as is or after Root.decrypt.
 */
package com.dalnolor.root.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import root.Root

private val rootPrefsProperty = preferencesDataStore(name = "root-prefs")

internal val Context.rootPrefs: DataStore<Preferences> by rootPrefsProperty

private val rootTokenProperty = preferencesDataStore(name = "root-token")

@get:JvmName("getRootToken")
internal val Context.rootToken: DataStore<Preferences> by rootTokenProperty

internal suspend fun readEncryptedValue(
    dataStore: DataStore<Preferences>,
    key: Preferences.Key<String>
): String? {
    // first() reads one snapshot and stops collecting, so each call returns once instead of
    // following later changes.
    val preferences = dataStore.data.first()
    val raw = preferences[key] ?: return null
    return raw
}

internal suspend fun readDecryptedValue(
    dataStore: DataStore<Preferences>,
    key: Preferences.Key<String>
): String? {
    // A missing key yields null without calling Root.decrypt.
    val raw = readEncryptedValue(dataStore, key) ?: return null
    return Root.decrypt(raw)
}
