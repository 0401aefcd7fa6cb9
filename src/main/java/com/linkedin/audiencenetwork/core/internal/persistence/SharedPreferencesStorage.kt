/*
 * Persists per-module key-value data in a private Android SharedPreferences file, with every read
 * and write run on an injected IO coroutine context. Most values, including Boolean and numeric
 * ones, are stored as strings and converted back in get according to the requested KClass.
 * ByteArray values go through Base64, and JSONObject, DataModel and Collection values are stored
 * as JSON text. DataModel values are read back with Gson through getDataModel. Only string sets
 * use the native string-set storage, through putSet and getSet.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass

/**
 * Each instance owns the preferences file named after its moduleName, so two instances built with
 * the same module name share one file.
 */
class SharedPreferencesStorage(
    private val appContext: Context,
    moduleName: String,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    private val gson: Gson
) {
    /**
     * Name of the SharedPreferences file for the specified module.
     */
    private val linkedinAudienceNetworkKeyValueStoreSharedPreferences =
        "linkedinAudienceNetworkKeyValueStoreSharedPreferencesFor" + moduleName

    /**
     * SharedPreferences instance associated with specified module name.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        // The file is opened lazily on first access, which happens inside an IO-context call, so
        // building the storage does no disk work.
        appContext.getSharedPreferences(
            linkedinAudienceNetworkKeyValueStoreSharedPreferences,
            Context.MODE_PRIVATE
        )
    }

    /**
     * Clears every key in this module's file and returns the synchronous commit result.
     */
    suspend fun clearAll(): Boolean = withContext(ioCoroutineContext) {
        return@withContext sharedPreferences.edit().clear().commit()
    }

    /**
     * Checks if a value exists in the SharedPreferences.
     */
    suspend fun contains(key: String): Boolean = withContext(ioCoroutineContext) {
        return@withContext sharedPreferences.contains(key)
    }

    /**
     * Retrieves a specified object from the SharedPreferences.
     */
    suspend fun <T : Any> get(key: String, valueType: KClass<T>): Any? =
        withContext(ioCoroutineContext) {
            // Strongly typed objects must be explicitly deserialized when retrieved from SharedPreferences.
            return@withContext when (valueType) {
                String::class -> sharedPreferences.getString(key, null)
                // Values are stored as "true" or "false" by put. Lowercasing first means "TRUE"
                // still reads as true, while any other text such as "yes" gives null.
                Boolean::class -> sharedPreferences.getString(key, null)?.lowercase()?.toBooleanStrictOrNull()
                // A missing key or non-numeric text, for example "12a", gives null instead of
                // throwing.
                Int::class -> sharedPreferences.getString(key, null)?.toIntOrNull()
                Long::class -> sharedPreferences.getString(key, null)?.toLongOrNull()
                Float::class -> sharedPreferences.getString(key, null)?.toFloatOrNull()
                // Invalid JSON text is logged with the raw stored string and yields null, so
                // callers cannot tell it apart from a missing key.
                JSONObject::class -> try {
                    sharedPreferences.getString(key, null)?.let {
                        JSONObject(it)
                    }
                } catch (e: JSONException) {
                    logger.warn(TAG, {
                        "Error parsing JSONObject: ${sharedPreferences.getString(key, null)}"
                    }, e)
                    null
                }
                // Reverses the Base64.DEFAULT encoding used by put for ByteArray values.
                ByteArray::class -> sharedPreferences.getString(key, null)?.let {
                    Base64.decode(it, Base64.DEFAULT)
                }
                // Returns a fresh in-memory stream over the stored text's UTF-8 bytes. Such a
                // stream supports reset, which put calls before reading.
                InputStream::class -> sharedPreferences.getString(key, null)?.let {
                    ByteArrayInputStream(it.toByteArray(Charsets.UTF_8))
                }
                else -> {
                    // Any other requested type logs a warning and returns null, even when the key
                    // exists.
                    logger.warn(TAG) { "Can't retrieve value for key: $key (with valueType: $valueType) as no matching type exists" }
                    null
                }
            }
        }

    /**
     * Retrieves a specified object from the SharedPreferences.
     */
    suspend fun <T : DataModel> getDataModel(key: String, valueType: KClass<T>): DataModel? =
        withContext(ioCoroutineContext) {
            // Gson rebuilds the model from the JSON written by put, so the stored value must have
            // been a DataModel of a compatible shape.
            return@withContext sharedPreferences.getString(key, null)?.let {
                gson.fromJson(it, valueType.java)
            }
        }

    /**
     * Retrieves a specified set from the SharedPreferences.
     */
    suspend fun <T : Any> getSet(key: String, elementClass: KClass<T>): Set<String>? =
        withContext(ioCoroutineContext) {
            return@withContext when (elementClass) {
                // Only String elements are supported, and they are read from the native string-set
                // entry written by putSet.
                String::class -> sharedPreferences.getStringSet(key, null)
                else -> {
                    logger.warn(TAG) { "Can't retrieve value for key: $key as no matching type exists" }
                    null
                }
            }
        }

    /**
     * Stores a value to the SharedPreferences.
     */
    suspend fun <T> put(key: String, value: T): Boolean =
        withContext(ioCoroutineContext) {
            // Strongly typed objects must be explicitly serialized before being stored in SharedPreferences.
            return@withContext when (value) {
                is String -> {
                    // Each branch with a matching type returns the Boolean from commit, so a
                    // value that did not reach the disk is reported as not stored.
                    sharedPreferences.edit().putString(key, value).commit()
                }
                is Boolean -> {
                    // Booleans and numbers are written as their toString text, for example 42L
                    // becomes "42", so get can parse them back.
                    sharedPreferences.edit().putString(key, value.toString()).commit()
                }
                is Int -> {
                    sharedPreferences.edit().putString(key, value.toString()).commit()
                }
                is Long -> {
                    sharedPreferences.edit().putString(key, value.toString()).commit()
                }
                is Float -> {
                    sharedPreferences.edit().putString(key, value.toString()).commit()
                }
                is JSONObject -> {
                    sharedPreferences.edit().putString(key, value.toString()).commit()
                }
                is ByteArray -> {
                    sharedPreferences.edit().putString(key, Base64.encodeToString(value, Base64.DEFAULT)).commit()
                }
                is InputStream -> {
                    // The stream is rewound before reading, so the stream must support reset. The
                    // use block then closes it after its full text is read.
                    withContext(ioCoroutineContext) {
                        value.reset()
                    }
                    val text = value.bufferedReader().use {
                        it.readText()
                    }
                    sharedPreferences.edit().putString(key, text).commit()
                }
                is DataModel -> {
                    // DataModel objects are serialized to JSON with Gson, the form that
                    // getDataModel expects.
                    sharedPreferences.edit().putString(key, gson.toJson(value)).commit()
                }
                is Collection<*> -> {
                    // Collections are stored as a JSON array string, not as a native string set.
                    sharedPreferences.edit().putString(key, gson.toJson(value)).commit()
                }
                else -> {
                    // Unsupported values write nothing and return false.
                    logger.debug(TAG) { "Can't store value: $value (for key: $key) as no matching type exists" }
                    false
                }
            }
        }

    /**
     * Stores a set to the SharedPreferences.
     */
    suspend fun <T : Any> putSet(key: String, value: Set<T>, elementClass: KClass<T>): Boolean =
        withContext(ioCoroutineContext) {
            return@withContext when (elementClass) {
                String::class -> {
                    sharedPreferences.edit().run {
                        // Elements are copied into a new set of their string forms before being
                        // written as a native string set.
                        putStringSet(key, value.map { it.toString() }.toSet()).commit()
                    }
                }
                else -> {
                    logger.debug(TAG) { "Can't store value: $value as no matching type exists" }
                    false
                }
            }
        }

    /**
     * Removes a stored value from SharedPreferences.
     */
    suspend fun remove(key: String): Boolean =
        withContext(ioCoroutineContext) {
            // Removing an absent key writes nothing and still reports true.
            if (sharedPreferences.contains(key)) {
                return@withContext sharedPreferences.edit().remove(key).commit()
            }
            return@withContext true
        }

    companion object {
        /**
         * Tag attached to this class's warning and debug log messages.
         */
        private const val TAG = "SharedPreferencesStorage"
    }
}
