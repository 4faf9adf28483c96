/*
 * Reads and creates values kept in the root DataStores. The client id is created on its first
 * read, and the other getters return an empty string when nothing is stored.
 */
package com.dalnolor.root.storage

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import root.Root
import java.util.UUID

/**
 * The key names are what is stored on disk; renaming one leaves the earlier values unread.
 */
internal val domainKeysKey = stringPreferencesKey("domainKeys")

private val clientIdKey = stringPreferencesKey("clientId")

internal val disallowedPackageNamesKey = stringPreferencesKey("disallowedPackageNames")

internal val sessionTokenKey = stringPreferencesKey("sessionToken")

internal suspend fun getOrCreateClientId(context: Context): String {
    val existing = readDecryptedValue(context.rootPrefs, clientIdKey)
    if (existing != null) {
        return existing
    }

    // Only reached when nothing is stored. The id is saved encrypted but returned plain, matching
    // what readDecryptedValue yields on later calls.
    val id = UUID.randomUUID().toString()
    // edit returns only after the change is saved, so a later call finds the id.
    context.rootPrefs.edit { preferences ->
        preferences[clientIdKey] = Root.encrypt(id)
    }

    return id
}

internal suspend fun getDisallowedPackageNames(context: Context): String {
    // Returns the stored string as is, without decrypting; empty when the key is absent.
    return readEncryptedValue(context.rootPrefs, disallowedPackageNamesKey).orEmpty()
}

internal suspend fun getDomainKeys(context: Context): String {
    return readDecryptedValue(context.rootPrefs, domainKeysKey).orEmpty()
}

internal suspend fun getSessionToken(context: Context): String {
    // Unlike the other getters, this reads rootToken, a separate store from rootPrefs.
    return readEncryptedValue(context.rootToken, sessionTokenKey).orEmpty()
}
