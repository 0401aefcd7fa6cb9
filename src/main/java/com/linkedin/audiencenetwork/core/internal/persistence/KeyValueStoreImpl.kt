/*
 * Implements an asynchronous key-value store that splits values between a SharedPreferences-backed
 * storage and a file storage, and keeps a separate directory that maps each key to the storage
 * holding it. Every read first asks the directory where the key lives and then reads only from
 * that storage, so a key with no directory entry reads as null or false. Writes remove any
 * previous entry, write the value, and then record its storage in the directory, undoing the value
 * write if that record fails. Only JSONObject, ByteArray and InputStream values can go to files,
 * when dataIsLarge flags them; every other type goes to SharedPreferences. All work runs in the
 * injected IO coroutine context.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * This key-value store is asynchronous.
 *
 * KeyValueStoreImpl logic:
 *
 * - First it checks the directory storage(internal) to identify which storage the value is in
 * - Then it fetches the data from the identified Key Value store
 *       - SharedPreferences
 *       - File storage
 *           - Used when the data is too large
 *
 * - KeyValueStoreImpl logic for PUT operations:
 *      - Any existing entry for the given key is removed first
 *      - Data object that is too large is stored in file storage
 *      - Otherwise the data is put in the sharedPreferences Map
 */
internal class KeyValueStoreImpl(
    appContext: Context,
    moduleName: String,
    @ModuleType(ModuleType.CORE_MODULE)
    private val logger: Logger,
    @CoroutineContextType(CoroutineContextType.IO_COROUTINE_CONTEXT)
    private val ioCoroutineContext: CoroutineContext,
    liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    private val mutex: Mutex,
    gson: Gson,
) : KeyValueStore {
    /**
     * Holds small values of every supported type; each value written here gets a
     * SHARED_PREFERENCES directory entry.
     */
    private val sharedPreferencesStorage: SharedPreferencesStorage
    /**
     * Receives only the JSONObject, ByteArray and InputStream values that dataIsLarge flags, so
     * only the getters for those three types ever read from it.
     */
    private val fileStorage: FileStorage

    /**
     * Maps each key to a DataStorageType. Reads, contains and remove consult it before touching
     * either storage, so it decides both whether a key exists and where it lives.
     */
    private val directorySharedPreferences: DirectorySharedPreferences

    /**
     * The three stores are built synchronously, but file-store initialization is launched in the
     * background, so the constructor returns before initializeAll has finished.
     */
    init {
        // Both storages receive the same context, moduleName, logger, IO context and exception
        // handler; only the SharedPreferences storage also takes gson.
        fileStorage =
            FileStorage(
                appContext,
                moduleName,
                logger,
                ioCoroutineContext,
                liUncaughtExceptionHandler,
            )
        sharedPreferencesStorage =
            SharedPreferencesStorage(
                appContext,
                moduleName,
                logger,
                ioCoroutineContext,
                liUncaughtExceptionHandler,
                gson,
            )
        directorySharedPreferences = DirectorySharedPreferences(appContext, ioCoroutineContext)

        // launch a coroutine, inside the Scope(ioCoroutineContext), to initialize the internal stores
        CoroutineScope(ioCoroutineContext).launch {
            // The initialization holds the injected mutex, so it is serialized with any other code
            // that locks the same Mutex instance.
            mutex.withLock { initializeStores() }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Private Functions
    // ---------------------------------------------------------------------------------------------

    private suspend fun <T : Any> getFromSharedPreferencesStorage(
        key: String,
        valueType: KClass<T>,
    ): T? =
        withContext(ioCoroutineContext) {
            @Suppress("UNCHECKED_CAST")
            sharedPreferencesStorage.get(key, valueType) as T?
        }

    /**
     * Same as getFromSharedPreferencesStorage but for sets, passing elementClass through to
     * getSet.
     */
    private suspend fun <T : Any> getSetFromSharedPreferencesStorage(key: String, elementClass: KClass<T>): Set<T>? {
        return withContext(ioCoroutineContext) {
            @Suppress("UNCHECKED_CAST")
            sharedPreferencesStorage.getSet(key, elementClass) as Set<T>?
        }
    }

    /**
     * Gets the storage type (Shared Preferences or File storage) of the value stored for the given key,
     * or null if there is none.
     */
    private suspend fun getStorageInformation(key: String): DataStorageType? =
        withContext(ioCoroutineContext) {
            directorySharedPreferences.getFromDirectory(key)
        }

    private suspend fun initializeStores() =
        withContext(ioCoroutineContext) {
            fileStorage.initializeAll()
        }

    /**
     * Used only for values that dataIsLarge flags. On a successful file write the result is
     * storeInDirectory's result for a FILE entry; otherwise it is false.
     */
    private suspend fun <T : Any> putInFile(key: String, data: T): Boolean? =
        withContext(ioCoroutineContext) {
            // As for SharedPreferences, remove reports false for a new key, which must still be written.
            remove(key)
            if (fileStorage.put(key, data)) {
                return@withContext storeInDirectory(key, DataStorageType.FILE)
            }
            return@withContext false
        }

    /**
     * Shared write path for every value not sent to files. Returns false if the storage write
     * fails, otherwise the result of recording SHARED_PREFERENCES in the directory.
     */
    private suspend fun <T : Any> putInSharedPreferencesStorage(key: String, value: T): Boolean? =
        withContext(ioCoroutineContext) {
            // The result is ignored because remove reports false for a key with no directory
            // entry, and a new key must still be written. Removing first drops an earlier value,
            // which may sit in file storage, before the new one is written.
            remove(key)
            if (sharedPreferencesStorage.put(key, value)) {
                return@withContext storeInDirectory(key, DataStorageType.SHARED_PREFERENCES)
            }
            return@withContext false
        }

    private suspend fun <T : Any> putSetInSharedPreferencesStorage(
        key: String,
        value: Set<T>,
        elementClass: KClass<T>,
    ): Boolean? =
        withContext(ioCoroutineContext) {
            // Same remove, write, record order as putInSharedPreferencesStorage, but through
            // putSet so the element class reaches the storage.
            remove(key)
            if (sharedPreferencesStorage.putSet(key, value, elementClass)) {
                return@withContext storeInDirectory(key, DataStorageType.SHARED_PREFERENCES)
            }
            return@withContext false
        }

    /**
     * Updates the directory shared preferences with the storage details of the data object of the given key.
     * If that fails, the stored value for the key is removed from its storage.
     */
    private suspend fun storeInDirectory(key: String, dataStorageType: DataStorageType): Boolean {
        return withContext(ioCoroutineContext) {
            if (directorySharedPreferences.storeInDirectory(key, dataStorageType)) {
                true
            } else {
                // if there is failure in storing the mapping, the stored value is removed and the put fails
                remove(key, dataStorageType)
                false
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Override Functions
    // ---------------------------------------------------------------------------------------------

    override suspend fun clear(): Boolean? =
        withContext(ioCoroutineContext) {
            // && short-circuits: if the SharedPreferences clear returns false, file storage is not
            // cleared and false is returned. The directory is cleared once both storages are.
            sharedPreferencesStorage.clearAll() && fileStorage.clearAll() && directorySharedPreferences.clear()
        }

    override suspend fun contains(key: String): Boolean? =
        withContext(ioCoroutineContext) {
            // A directory entry alone does not count; the named storage is asked too, so an entry
            // whose value is gone reports false.
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES -> sharedPreferencesStorage.contains(key)
                DataStorageType.FILE -> fileStorage.contains(key)
                null -> false
            }
        }

    override suspend fun getBoolean(key: String): Boolean? =
        withContext(ioCoroutineContext) {
            // Booleans are written only to SharedPreferences by put(key, Boolean), so a FILE entry
            // means the key holds another type and null is returned. The Float, Int, Long, String
            // and Set getters follow the same rule.
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, Boolean::class)
                DataStorageType.FILE -> null
                null -> null
            }
        }

    /**
     * ByteArray can live in either storage because put(key, ByteArray) sends large arrays to
     * files; the directory entry decides which one is read.
     */
    override suspend fun getByteArray(key: String): ByteArray? =
        withContext(ioCoroutineContext) {
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, ByteArray::class)
                DataStorageType.FILE -> fileStorage.get(key, ByteArray::class)
                null -> null
            }
        }

    /**
     * Returns DataModel rather than T, so callers cast to modelClass themselves. FILE gives null
     * because put(key, DataModel) always writes to SharedPreferences.
     */
    override suspend fun <T : DataModel> getDataModel(key: String, modelClass: KClass<T>): DataModel? =
        withContext(ioCoroutineContext) {
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES -> sharedPreferencesStorage.getDataModel(key, modelClass)
                DataStorageType.FILE -> null
                null -> null
            }
        }

    override suspend fun getFloat(key: String): Float? =
        withContext(ioCoroutineContext) {
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, Float::class)
                DataStorageType.FILE -> null
                null -> null
            }
        }

    /**
     * Like getByteArray, either storage may hold the value, since put(key, InputStream) can route
     * it to a file.
     */
    override suspend fun getInputStream(key: String): InputStream? =
        withContext(ioCoroutineContext) {
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, InputStream::class)
                DataStorageType.FILE -> fileStorage.get(key, InputStream::class)
                null -> null
            }
        }

    override suspend fun getInt(key: String): Int? =
        withContext(ioCoroutineContext) {
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, Int::class)
                DataStorageType.FILE -> null
                null -> null
            }
        }

    /**
     * Either storage may hold a JSONObject, depending on the size check made when it was put.
     */
    override suspend fun getJSONObject(key: String): JSONObject? =
        withContext(ioCoroutineContext) {
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, JSONObject::class)
                DataStorageType.FILE -> fileStorage.get(key, JSONObject::class)
                null -> null
            }
        }

    override suspend fun getLong(key: String): Long? =
        withContext(ioCoroutineContext) {
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, Long::class)
                DataStorageType.FILE -> null
                null -> null
            }
        }

    /**
     * Sets are written only through putSet into SharedPreferences, so a FILE entry yields null.
     */
    override suspend fun <T : Any> getSet(key: String, elementClass: KClass<T>): Set<T>? =
        withContext(ioCoroutineContext) {
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES -> getSetFromSharedPreferencesStorage(key, elementClass)
                DataStorageType.FILE -> null
                null -> null
            }
        }

    override suspend fun getString(key: String): String? =
        withContext(ioCoroutineContext) {
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, String::class)
                DataStorageType.FILE -> null
                null -> null
            }
        }

    override suspend fun put(key: String, value: String): Boolean? =
        withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value)
        }

    /**
     * Returns false without touching either storage when the directory has no entry. The directory
     * entry is removed before the value, so a failed directory removal leaves the value in place
     * and returns false; otherwise the result is the storage's removal result.
     */
    override suspend fun remove(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            val storageInformation = getStorageInformation(key) ?: return@withContext false

            if (directorySharedPreferences.containsInDirectory(key)) {
                if (directorySharedPreferences.removeFromDirectory(key)) {
                    remove(key, storageInformation)
                } else {
                    false
                }
            } else {
                false
            }
        }
    }

    /**
     * Clears the key value pair for the given key from the given storage, sharedPreferences or File storage
     */
    private suspend fun remove(key: String, storage: DataStorageType): Boolean {
        return withContext(ioCoroutineContext) {
            // The when is exhaustive over DataStorageType, so a new storage type needs a branch
            // here.
            when (storage) {
                DataStorageType.SHARED_PREFERENCES -> sharedPreferencesStorage.remove(key)
                DataStorageType.FILE -> fileStorage.remove(key)
            }
        }
    }

    /**
     * Primitive puts never consult dataIsLarge; Boolean, Int, Long and Float always go to
     * SharedPreferences.
     */
    override suspend fun put(key: String, value: Boolean): Boolean? =
        withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value)
        }

    override suspend fun put(key: String, value: Int): Boolean? =
        withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value)
        }

    override suspend fun put(key: String, value: Long): Boolean? =
        withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value)
        }

    override suspend fun put(key: String, value: Float): Boolean? =
        withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value)
        }

    override suspend fun <T : Any> put(key: String, value: Set<T>, elementClass: KClass<T>): Boolean? =
        withContext(ioCoroutineContext) {
            return@withContext putSetInSharedPreferencesStorage(key, value, elementClass)
        }

    /**
     * Only JSONObject, ByteArray and InputStream are size-checked; small ones take the same
     * SharedPreferences path as primitives.
     */
    override suspend fun put(key: String, data: JSONObject): Boolean? =
        withContext(ioCoroutineContext) {
            if (dataIsLarge(data)) {
                putInFile(key, data)
            } else {
                putInSharedPreferencesStorage(key, data)
            }
        }

    override suspend fun put(key: String, data: ByteArray): Boolean? =
        withContext(ioCoroutineContext) {
            if (dataIsLarge(data)) {
                putInFile(key, data)
            } else {
                putInSharedPreferencesStorage(key, data)
            }
        }

    override suspend fun put(key: String, stream: InputStream): Boolean? =
        withContext(ioCoroutineContext) {
            // Buffered, so that any stream can be rewound to the mark dataIsLarge sets.
            val data = stream.buffered()
            if (dataIsLarge(data)) {
                putInFile(key, data)
            } else {
                putInSharedPreferencesStorage(key, data)
            }
        }

    /**
     * DataModel values are never size-checked and always go to SharedPreferences, which is why
     * getDataModel returns null for FILE entries.
     */
    override suspend fun put(key: String, model: DataModel): Boolean? =
        withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, model)
        }

    /**
     * This function calculates the expected size of data being stored in "mb".
     * The size is then used to determine where the data is stored.
     */
    private fun <T : Any> dataIsLarge(data: T): Boolean {
        // Integer division truncates, so mb counts whole mebibytes: 1,572,864 bytes gives 1 and is
        // not large, while 2,097,152 bytes gives 2 and is large. The effective threshold is
        // therefore 2 MiB, not just over 1. A JSONObject is measured by the UTF-8 bytes of its
        // string form.
        val mb = when (data) {
            is JSONObject -> data.toString().toByteArray().size / BytesInMb
            is ByteArray -> data.size / BytesInMb
            is InputStream -> {
                // The stream has no known length, so it is read to the end and its byte count is
                // used. It is marked first and left open, so the storage's reset rewinds it for
                // the write.
                data.mark(Int.MAX_VALUE)
                data.readBytes().size / BytesInMb
            }
            else -> 1 / BytesInMb
        }
        // The else branch yields 1 / 1,048,576 = 0, so any other type is never large.
        return mb > 1
    }

    companion object {
        /**
         * 1,048,576 bytes. It is used as an integer divisor, so sizes round down to whole
         * mebibytes.
         */
        private const val BytesInMb = 1024 * 1024
    }
}
