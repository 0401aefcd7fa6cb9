/*
 * Keeps, in its own private SharedPreferences file, a directory that maps each key of the
 * key-value store to the DataStorageType holding its value, stored as the enum constant's name.
 * Every call switches to the IO context given at construction. Each write uses commit, so it runs
 * synchronously and returns whether the change reached disk.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

/**
 * Where a key-value store entry is kept.
 */
internal enum class DataStorageType { SHARED_PREFERENCES, FILE }

/**
 * Records, per key, which storage of the key-value store holds its value.
 */
internal class DirectorySharedPreferences(
    appContext: Context,
    private val ioCoroutineContext: CoroutineContext,
) {
    private val sharedPreferences =
        appContext.getSharedPreferences("linkedinAudienceNetworkKeyValueStoreDirectory", Context.MODE_PRIVATE)

    suspend fun getFromDirectory(key: String): DataStorageType? = withContext(ioCoroutineContext) {
        // A stored name that matches no current enum constant yields null, just as a missing key
        // does.
        sharedPreferences.getString(key, null)?.let { name -> DataStorageType.values().firstOrNull { it.name == name } }
    }

    suspend fun storeInDirectory(key: String, type: DataStorageType): Boolean = withContext(ioCoroutineContext) {
        sharedPreferences.edit().putString(key, type.name).commit()
    }

    suspend fun containsInDirectory(key: String): Boolean = withContext(ioCoroutineContext) {
        sharedPreferences.contains(key)
    }

    suspend fun removeFromDirectory(key: String): Boolean = withContext(ioCoroutineContext) {
        sharedPreferences.edit().remove(key).commit()
    }

    suspend fun clear(): Boolean = withContext(ioCoroutineContext) {
        sharedPreferences.edit().clear().commit()
    }
}
