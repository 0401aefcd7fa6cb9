/*
 * Exposes a Volley RequestQueue as a NetworkService, covering startup and shutdown, request
 * execution through optional interceptors, and a JSON data-model cache stored in the queue's own
 * cache. The logger, mutex, exception handler, telemetry service and clock are lateinit fields
 * filled only by inject(), so inject() must run before initialize, shutdown, execute or any cache
 * method. initialize() and shutdown() work asynchronously on the IO context and share the volatile
 * initialized flag. execute() wraps the caller's listener so that interceptors see successful
 * responses first, and it enqueues a request only when every applicable interceptor lets it
 * proceed.
 */
package com.linkedin.audiencenetwork.networking.internal

import android.content.Context
import com.android.volley.Cache
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlin.coroutines.CoroutineContext

/**
 * Implementation of [NetworkService] interface using Volley as netstack
 */
internal open class VolleyNetworkServiceImpl(
    private val appContext: Context,
    private val gson: Gson,
    @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT") private val defaultCoroutineContext: CoroutineContext,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT") private val mainCoroutineContext: CoroutineContext,
) : NetworkService {
    /**
     * Created at construction but started only in initialize(); requests added before the queue
     * starts wait there without being dispatched.
     */
    private val queue: RequestQueue = Volley.newRequestQueue(appContext)
    private lateinit var logger: Logger
    private lateinit var mutex: Mutex

    /**
     * Volatile because shutdown() writes this flag without the mutex, on a different coroutine
     * than the readers of isInitialized().
     */
    @Volatile
    internal var isVolleyNetworkServiceInitialized: Boolean = false
    private lateinit var liUncaughtExceptionHandler: LiUncaughtExceptionHandler
    private lateinit var telemetryService: TelemetryService
    private lateinit var clock: Clock

    override fun isInitialized(): Boolean = isVolleyNetworkServiceInitialized

    /**
     * Returns at once; complete is later called on the main context with the flag's value, so a
     * repeated call reports true without starting the queue again.
     */
    override fun initialize(complete: (Boolean) -> Unit) {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug("VolleyNetworkServiceImpl", { "initialize() called" })

            mutex.withLock {
                if (isVolleyNetworkServiceInitialized) {
                    logger.debug("VolleyNetworkServiceImpl", { "Already initialized!" })
                } else {
                    var initializationScenario = ""

                    // Check if service is being initialized for shutdown
                    val sharedPreferences = appContext.getSharedPreferences(
                        "init_for_shutdown_shared_preferences",
                        Context.MODE_PRIVATE,
                    )
                    // When this stored flag is true, the queue is never started but the service is
                    // still marked initialized, so requests passed to execute() are queued and not
                    // sent.
                    val isForShutdown =
                        sharedPreferences.getBoolean("initialization_for_shutdown", false)
                    if (isForShutdown) {
                        initializationScenario = "for_shutdown"
                        // Do Nothing (don't work on thread pool, queue etc.)
                    } else {
                        // Start event-pump Loop
                        queue.start()
                    }
                    // Set while holding the mutex, so a concurrent initialize() waiting on the
                    // lock sees true and skips the startup branch.
                    isVolleyNetworkServiceInitialized = true

                    logger.debug("VolleyNetworkServiceImpl", {
                        "initialize($initializationScenario) success? $isVolleyNetworkServiceInitialized"
                    })
                }

                // The callback runs while the mutex is still held, so another initialize() call
                // waits until complete returns.
                withContext(mainCoroutineContext) {
                    complete(isVolleyNetworkServiceInitialized)
                }
            }
        }
    }

    /**
     * Not guarded by the mutex and launched asynchronously, so isInitialized() can still return
     * true for a short time after this call returns.
     */
    override fun shutdown() {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug("VolleyNetworkServiceImpl", { "shutdown() called" })

            // Mark NetworkService uninitialized
            isVolleyNetworkServiceInitialized = false
            queue.stop()
        }
    }

    // Dependencies injected after construction
    fun inject(
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        logger: Logger,
        telemetryService: TelemetryService,
        mutex: Mutex,
        clock: Clock,
    ) {
        // Every lateinit field used elsewhere is assigned here; reading any of them before
        // inject() throws UninitializedPropertyAccessException.
        this.liUncaughtExceptionHandler = liUncaughtExceptionHandler
        this.logger = logger
        this.telemetryService = telemetryService
        this.mutex = mutex
        this.clock = clock
    }

    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptor: HttpInterceptor?,
    ) {
        // A null interceptor becomes an empty list, so both overloads share the list-based path
        // below.
        execute(
            request,
            listener,
            responseClass,
            if (httpInterceptor != null) listOf(httpInterceptor) else emptyList(),
        )
    }

    override fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T>,
        responseClass: Class<T>,
        httpInterceptors: List<HttpInterceptor>,
    ) {
        logger.debug("VolleyNetworkServiceImpl", { "execute(${request.url}) called" })
        // On success, each interceptor whose shouldIntercept(request) holds gets the response, in
        // list order, before the caller's listener; failures go straight to the caller.
        val responseListener = object : HttpResponseListener<T> {
            override fun onSuccess(response: HttpResponse<T>) {
                // Invoke interceptor's post processor
                httpInterceptors.forEach { interceptor ->
                    if (interceptor.shouldIntercept(request)) {
                        interceptor.intercept(response)
                    }
                }
                listener.onSuccess(response)
            }

            override fun onFailure(reason: String, httpStatusCode: Int) {
                listener.onFailure(reason, httpStatusCode)
            }
        }
        // Built before any interceptor is consulted, and it carries the wrapping listener, not the
        // caller's listener.
        val volleyHttpRequest = VolleyHttpRequest(
            request,
            responseListener,
            responseClass,
            liUncaughtExceptionHandler,
            logger,
            gson,
            ioCoroutineContext,
            telemetryService,
        )

        // Enqueue the request ONLY if no interceptor or
        // all the http-interceptors want request to proceed
        if (httpInterceptors.isEmpty()) {
            logger.debug("VolleyNetworkServiceImpl", {
                "No HttpInterceptor for the request, adding it directly to RequestQueue"
            })
            logger.debug("VolleyNetworkServiceImpl", { "Executing network request: $request" })
            // With no interceptors there is nothing to veto, so the request goes straight to the
            // queue.
            queue.add(volleyHttpRequest)
            return
        }

        // Check whether any interceptor applies to this request
        val satisfiedCondition = httpInterceptors.any { interceptor ->
            interceptor.shouldIntercept(request)
        }
        // Example: with interceptors A and B where only A applies, B is skipped. If A returns
        // proceed = false, the caller gets onFailure and nothing is queued. If A returns true, the
        // request is queued. If neither applies, the request is queued without calling intercept
        // at all.
        when (satisfiedCondition) {
            false -> {
                logger.debug("VolleyNetworkServiceImpl", {
                    "HttpInterceptors doesn't require interception, adding the request to RequestQueue"
                })
                logger.debug("VolleyNetworkServiceImpl", { "Executing network request: $request" })
                queue.add(volleyHttpRequest)
            }

            else -> {
                // Make sure EACH(ALL) interceptor wants request to proceed
                httpInterceptors
                    .forEach { interceptor ->
                        if (interceptor.shouldIntercept(request)) {
                            // shouldIntercept is evaluated again here, so each interceptor may be
                            // asked up to three times per request: in the any() check, in this
                            // loop and in onSuccess.
                            val resultData = interceptor.intercept(request)
                            if (!resultData.proceed) {
                                logger.warn("VolleyNetworkServiceImpl", {
                                    "One of the HttpInterceptors doesn't want to proceed, returning the request"
                                })
                                listener.onFailure(
                                    "One of the HttpInterceptors doesn't want to proceed, request is returned",
                                )
                                // A non-local return from the inline forEach that leaves execute()
                                // entirely, so later interceptors are not consulted and the
                                // request is never added to the queue.
                                return // Return from the loop and actual request, and go back.
                            }
                        }
                    }
                logger.debug("VolleyNetworkServiceImpl", {
                    "All of the HttpInterceptors want to proceed, adding the request to RequestQueue with headers: " +
                        "${request.headers}"
                })
                logger.debug("VolleyNetworkServiceImpl", { "Executing network request: $request" })
                queue.add(volleyHttpRequest)
            }
        }
    }

    override fun <T> getCachedDataModel(
        key: String,
        deserializer: DeserializationStrategy<T>,
    ): T? = try {
        // Reads the raw bytes stored under key; a missing entry or null data gives null without
        // parsing.
        val cacheEntry = queue.cache.get(key)
        val json = cacheEntry?.data?.decodeToString()

        if (json != null) {
            Json.decodeFromString(deserializer, json)
        } else {
            null
        }
    } catch (e: SerializationException) {
        // Only SerializationException is caught, so malformed or mismatched JSON is reported here
        // and the getter then yields null.
        liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
            "VolleyNetworkServiceImpl",
            throwable = e,
        )
        null
    }

    @Throws(SerializationException::class)
    override fun <T> putDataModelInCache(
        key: String,
        serializer: SerializationStrategy<T>,
        value: T,
        ttl: Long?,
    ) {
        val entry = Cache.Entry()
        // Stored as UTF-8 JSON bytes, the same form getCachedDataModel decodes back.
        entry.data = Json.encodeToString(serializer, value).encodeToByteArray()

        // Takes the timestamp from the injected clock, not from the system clock.
        entry.lastModified = clock.currentTimestamp.timestampInMillis
        // Volley compares ttl with the current time in milliseconds, so a non-null value acts as
        // an absolute expiry time; null means the entry never expires. getCachedDataModel does not
        // check expiry itself.
        entry.ttl = ttl ?: Long.MAX_VALUE

        queue.cache.put(key, entry)
    }

    /**
     * Returns true only when an entry existed at lookup time; the lookup and the removal are
     * separate cache calls.
     */
    override fun removeDataFromCache(key: String): Boolean =
        if (queue.cache.get(key) != null) {
            queue.cache.remove(key)
            true
        } else {
            false
        }
}
