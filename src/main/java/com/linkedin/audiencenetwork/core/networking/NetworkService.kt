package com.linkedin.audiencenetwork.core.networking

import com.linkedin.audiencenetwork.core.Service
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

/**
 * Runs the SDK's HTTP requests and keeps a cache of data models.
 */
interface NetworkService : Service {
    /**
     * Sends the request once every applicable interceptor lets it proceed; a 2xx response body is
     * read into [deserializer] and handed to [HttpResponseListener.onSuccess].
     */
    fun <T> execute(
        request: HttpRequest,
        responseListener: HttpResponseListener<T>,
        deserializer: Class<T>,
        httpInterceptor: HttpInterceptor? = null,
    )

    fun <T> execute(
        request: HttpRequest,
        responseListener: HttpResponseListener<T>,
        deserializer: Class<T>,
        httpInterceptors: List<HttpInterceptor>,
    )

    fun <T> getCachedDataModel(key: String, deserializer: DeserializationStrategy<T>): T?

    /**
     * [ttl] is the absolute time in milliseconds at which the entry expires; null never expires.
     */
    fun <T> putDataModelInCache(key: String, serializer: SerializationStrategy<T>, value: T, ttl: Long?)

    fun removeDataFromCache(key: String): Boolean
}
