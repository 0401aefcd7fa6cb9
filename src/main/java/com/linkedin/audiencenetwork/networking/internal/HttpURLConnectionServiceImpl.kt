/*
 * Runs HTTP requests for the NetworkService contract with HttpURLConnection, doing the network
 * work in coroutines launched on the IO context. Every interceptor whose shouldIntercept accepts a
 * request is consulted first, and any veto ends the request with onFailure before a connection is
 * opened. Otherwise the connection is configured and its response handled by
 * HttpURLConnectionHelper. The helper reports to a wrapper listener that lets the same
 * interceptors see a successful response before the caller does. inject must run before
 * initialize, shutdown or execute, because the logger, mutex and exception handler are lateinit.
 */
package com.linkedin.audiencenetwork.networking.internal

import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.safedk.android.internal.partials.AppLovinNetworkBridge
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

class HttpURLConnectionServiceImpl(
    val gson: Gson,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT")
    private val mainCoroutineContext: CoroutineContext,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
) : NetworkService {
    /**
     * Volatile so that a write made in an IO coroutine is seen by isInitialized called from any
     * thread.
     */
    @Volatile
    private var isHttpURLConnectionServiceInitialized = false
    private lateinit var mutex: Mutex
    private lateinit var liUncaughtExceptionHandler: LiUncaughtExceptionHandler
    internal lateinit var logger: Logger

    companion object {
        private const val TAG = "HttpURLConnectionServiceImpl"
    }

    /**
     * Supplies collaborators after construction; reading logger or mutex before this call throws
     * UninitializedPropertyAccessException.
     */
    fun inject(
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        logger: Logger,
        mutex: Mutex,
    ) {
        this.liUncaughtExceptionHandler = liUncaughtExceptionHandler
        this.logger = logger
        this.mutex = mutex
    }

    override fun initialize(complete: (success: Boolean) -> Unit) {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TAG, { "initialize() called" })

            // The lock makes check-and-set atomic across concurrent initialize calls. complete
            // also runs under the lock, switched to the main context, so callbacks never overlap.
            // A repeated call logs and still reports true.
            mutex.withLock {
                if (isInitialized()) {
                    logger.debug(TAG, { "Already initialized!" })
                } else {
                    isHttpURLConnectionServiceInitialized = true
                }

                withContext(mainCoroutineContext) {
                    complete(isInitialized())
                }
            }
        }
    }

    override fun isInitialized(): Boolean {
        return isHttpURLConnectionServiceInitialized
    }

    override fun shutdown() {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TAG, { "shutdown() called" })

            // Cleared without taking the mutex, so a shutdown racing an initialize may land before
            // or after it.
            isHttpURLConnectionServiceInitialized = false
        }
    }

    /**
     * Always null, so every lookup behaves as a cache miss.
     */
    override fun <T> getCachedDataModel(key: String, deserializer: DeserializationStrategy<T>): T? {
        return null
    }

    override fun <T> putDataModelInCache(key: String, serializer: SerializationStrategy<T>, value: T, ttl: Long?) {
        return
    }

    /**
     * Returns true for any key, although nothing is stored.
     */
    override fun removeDataFromCache(key: String): Boolean {
        return true
    }

    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptor: HttpInterceptor?
    ) {
        // Turns the nullable single interceptor into a list. Null gives an empty list, so the
        // request goes straight to the connection.
        execute(
            request,
            listener,
            responseClass,
            if (httpInterceptor != null) {
                listOf(httpInterceptor)
            } else {
                emptyList()
            }
        )
    }

    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptors: List<HttpInterceptor>
    ) {
        logger.debug(TAG, { "execute(${request.url}) called" })

        CoroutineScope(ioCoroutineContext).launch {
            // Interceptors are consulted in list order, and the first whose intercept result has
            // proceed false ends the coroutine. For example, with [a, b] where a vetoes, b is
            // never asked and no connection is opened.
            httpInterceptors.forEach { httpInterceptor ->
                if (httpInterceptor.shouldIntercept(request)) {
                    if (!httpInterceptor.intercept(request).proceed) {
                        val errorMessage = "One of the HttpInterceptors doesn't want to proceed, " +
                            "returning the request"
                        logger.warn(TAG, { errorMessage })
                        listener.onFailure(errorMessage)
                        return@launch
                    }
                }
            }

            // Lets the interceptors see a successful response before the caller gets it
            val responseListener = object : HttpResponseListener<T> {
                override fun onFailure(reason: String, httpStatusCode: Int) {
                    listener.onFailure(reason, httpStatusCode)
                }

                // Each interceptor that accepted the request sees the response, in list order,
                // before listener.onSuccess runs. The return value of intercept is ignored here.
                override fun onSuccess(response: HttpResponse<T>) {
                    httpInterceptors.forEach { httpInterceptor ->
                        if (httpInterceptor.shouldIntercept(request)) {
                            httpInterceptor.intercept(response)
                        }
                    }
                    listener.onSuccess(response)
                }
            }
            // A failure anywhere, from URL parsing on, reaches the listener through the catch.
            var urlConnection: HttpURLConnection? = null
            try {
                urlConnection = URL(request.url).openConnection() as HttpURLConnection
                HttpURLConnectionHelper.addFieldsInRequest(urlConnection, request)
                urlConnection.connect()
                HttpURLConnectionHelper.handleNetworkResponse(
                    urlConnection,
                    responseClass,
                    responseListener,
                    gson,
                    logger
                )
            } catch (ex: Exception) {
                logger.error(TAG, { "Something went wrong. Reason: ${ex.message}" })
                responseListener.onFailure(ex.message ?: ex.toString())
            } finally {
                // Placed in finally so it runs whether connect and handleNetworkResponse finished
                // or threw.
                urlConnection?.let { AppLovinNetworkBridge.httpUrlConnectionDisconnect(it) }
            }
        }
    }
}
