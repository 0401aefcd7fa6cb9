/*
 * Declares the suspending contract of the SDK's key-value store: typed getters, one put overload
 * per kind of value, and contains, remove and clear. Generic element and model types are passed as
 * KClass arguments because type parameters are erased at run time. getDataModel returns the
 * DataModel supertype, so the caller casts it to modelClass's type. Only remove returns a non-null
 * Boolean.
 */
package com.linkedin.audiencenetwork.core.persistence

import com.linkedin.audiencenetwork.core.data.DataModel
import java.io.InputStream
import kotlin.reflect.KClass
import org.json.JSONObject

/**
 * An asynchronous key-value store; large values go to files. A null result means the operation
 * could not be done.
 */
interface KeyValueStore {
    /**
     * Like the other writes, this returns true or false for the outcome, or null when the store
     * could not act.
     */
    suspend fun clear(): Boolean?

    suspend fun contains(key: String): Boolean?

    suspend fun getBoolean(key: String): Boolean?

    suspend fun getByteArray(key: String): ByteArray?

    suspend fun <T : DataModel> getDataModel(key: String, modelClass: KClass<T>): DataModel?

    suspend fun getFloat(key: String): Float?

    suspend fun getInputStream(key: String): InputStream?

    suspend fun getInt(key: String): Int?

    suspend fun getJSONObject(key: String): JSONObject?

    suspend fun getLong(key: String): Long?

    suspend fun <T : Any> getSet(key: String, elementClass: KClass<T>): Set<T>?

    suspend fun getString(key: String): String?

    suspend fun put(key: String, value: String): Boolean?

    suspend fun put(key: String, value: Boolean): Boolean?

    suspend fun put(key: String, value: Int): Boolean?

    suspend fun put(key: String, value: Long): Boolean?

    suspend fun put(key: String, value: Float): Boolean?

    suspend fun <T : Any> put(key: String, value: Set<T>, elementClass: KClass<T>): Boolean?

    suspend fun put(key: String, data: JSONObject): Boolean?

    suspend fun put(key: String, data: ByteArray): Boolean?

    suspend fun put(key: String, stream: InputStream): Boolean?

    suspend fun put(key: String, model: DataModel): Boolean?

    suspend fun remove(key: String): Boolean
}
