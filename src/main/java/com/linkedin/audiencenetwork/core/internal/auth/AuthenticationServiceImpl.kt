/*
 * Obtains, holds and revokes the SDK access token and a per-session UUID. initialize() runs on the
 * IO context under the shared mutex, loads or creates the session UUID, then fetches a token and
 * reports the result on the main context. fetchAccessToken() turns the network service's callback
 * listener into a suspending call. On success it keeps the token both in memory and in the network
 * cache under "x-li-access-token". getAccessToken() reads memory first and then that cache, while
 * revokeAccessToken() and shutdown() clear both and rotate the session UUID.
 */
package com.linkedin.audiencenetwork.core.internal.auth

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import org.json.JSONObject

/**
 * The mutex is injected, so initialize() is only serialised against other code holding the same
 * Mutex instance.
 */
internal class AuthenticationServiceImpl(
    private val appContext: Context,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT")
    private val mainCoroutineContext: CoroutineContext,
    private val mutex: Mutex,
    @ModuleType("CORE_MODULE")
    private val keyValueStore: KeyValueStore,
    @SdkProperty("CLIENT_API_KEY")
    private val clientApiKey: String,
    private val networkService: NetworkService,
    private val accessTokenBuilder: AccessTokenBuilder,
    private val lanSdkDataProvider: dagger.Lazy<LanSdkDataProvider>,
    private val telemetryService: TelemetryService,
    private val clock: Clock
) : AuthenticationService {
    /**
     * Volatile so that values written by the IO coroutines in initialize() and shutdown() are seen
     * by other threads. It becomes true only after a successful token fetch, or when ServiceUtils
     * reports the for-shutdown state.
     */
    @Volatile
    private var isAuthenticationServiceInitialized = false
    /**
     * Set only by a successful fetch and cleared by revokeAccessToken(). While it is null,
     * getAccessToken() falls back to the network cache.
     */
    private var accessTokenInMemory: AccessToken? = null

    // Set in `initialize()` from the key-value store, or generated if not present there.
    private var clientSessionUUID = ""

    /**
     * Returns an empty string until initialize() has read or generated a UUID.
     */
    override fun getClientSessionUUID() = clientSessionUUID

    /**
     * The new UUID is visible in memory at once. The store write is launched on the IO context and
     * not awaited, so a store read right after this call may still see the previous value.
     */
    private fun refreshClientSessionUUID() {
        clientSessionUUID = UUID.randomUUID().toString()
        CoroutineScope(ioCoroutineContext).launch {
            keyValueStore.put("CLIENT_SESSION_UUID", clientSessionUUID)
        }
    }

    override fun initialize(complete: (Boolean) -> Unit) {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(
                LOG_TAG,
                {
                    "initialize() called"
                }
            )

            mutex.withLock {
                // A repeated call does no new work and only reports the current flag through the
                // callback below.
                if (isAuthenticationServiceInitialized) {
                    logger.debug(
                        LOG_TAG,
                        {
                            "Already initialized!"
                        }
                    )
                } else {
                    var initializeScenario = ""

                    // In the for-shutdown state the service counts as initialized without loading
                    // a UUID or fetching a token.
                    if (ServiceUtils.isInitializedForShutdown(appContext)) {
                        isAuthenticationServiceInitialized = true
                        initializeScenario = "for_shutdown"
                    } else {
                        // Read a valid session UUID from key-value store, or generate a new one
                        // and write to key-value store.
                        val clientSessionUUID =
                            keyValueStore.getString("CLIENT_SESSION_UUID")
                        // A null and an empty stored value both count as absent, and either one
                        // leads to a freshly generated UUID.
                        if (clientSessionUUID.isNullOrEmpty()) {
                            refreshClientSessionUUID()
                        } else {
                            // Qualified with this@ because the local val of the same name shadows
                            // the field.
                            this@AuthenticationServiceImpl.clientSessionUUID = clientSessionUUID
                        }

                        val accessToken = fetchAccessToken()
                        // Success depends only on whether a token came back. A null result leaves
                        // the flag false, so a later initialize() call will try again.
                        isAuthenticationServiceInitialized = accessToken != null
                    }

                    logger.debug(
                        LOG_TAG,
                        {
                            "initialize($initializeScenario) success? $isAuthenticationServiceInitialized"
                        }
                    )
                }

                // The callback runs on the main context while the mutex is still held, so a second
                // initialize() waits until the first caller's callback has returned.
                withContext(mainCoroutineContext) {
                    complete.invoke(isAuthenticationServiceInitialized)
                }
            }
        }
    }

    /**
     * Does not look at the initialized flag. It returns true only when a token can be read and
     * that token has not expired at the clock's current time in milliseconds.
     */
    override fun isInitialized(): Boolean {
        val accessToken = getAccessToken()
        return accessToken != null && !accessToken.hasExpired(clock.currentTimestamp.timestampInMillis)
    }

    override fun getAccessToken(): AccessToken? {
        // Read access token from memory first; if memory is empty, read access token from network
        // cache.
        var accessToken = accessTokenInMemory
        if (accessToken == null) {
            accessToken = networkService.getCachedDataModel("x-li-access-token", AccessToken.serializer())
        }
        // This warning is reported whenever both memory and the cache are empty, which includes
        // the state before any fetch has succeeded.
        if (accessToken == null) {
            telemetryService.reportEvent(
                TelemetryEvent(
                    TelemetryEventType.ACCESS_TOKEN_READ_FROM_CACHE_FAILED,
                    TelemetryEventSeverity.WARNING,
                    clock.currentTimestamp.timestampInMillis,
                    "Couldn't read 'AccessToken' from network cache"
                )
            )
        }
        return accessToken
    }

    /**
     * The session UUID is rotated and memory is cleared whatever happens next. The returned
     * Boolean is the network service's result for removing the cached entry.
     */
    override fun revokeAccessToken(): Boolean {
        refreshClientSessionUUID()
        accessTokenInMemory = null
        return networkService.removeDataFromCache("x-li-access-token")
    }

    /**
     * Suspends until the listener resumes the continuation with either a token or null. Network
     * and HTTP failures therefore reach the caller as null, not as exceptions.
     */
    override suspend fun fetchAccessToken(): AccessToken? = withContext(ioCoroutineContext) {
        suspendCancellableCoroutine { continuation ->
            // First, generate the access token request.
            val httpRequest = HttpRequestGenerator.generate(
                HttpRequest.Method.POST,
                "/lanSdkAccessTokens",
                mapOf(
                    Pair("X-RestLi-Method", "action")
                ),
                "text/plain",
                "application/json",
                mapOf(
                    Pair("action", "create")
                ),
                mapOf(
                    Pair(
                        "lanSdkClient",
                        lanSdkDataProvider.get().getLanSdkClientInJSONFormat()
                    ),
                    Pair("clientSecret", clientApiKey)
                ),
                null,
                liUncaughtExceptionHandler,
                null,
                true
            )

            // Second, listen for the access token response; cache the access token if the fetch
            // succeeds.
            networkService.execute(
                httpRequest,
                object : HttpResponseListener<JSONObject> {
                    override fun onSuccess(response: HttpResponse<JSONObject>) {
                        logger.debug(
                            LOG_TAG,
                            {
                                "onSuccess(response: $response)"
                            }
                        )
                        // The body is expected to hold the token JSON under "value", which
                        // accessTokenBuilder turns into an AccessToken. The token is stored in
                        // memory and then cached with its expiration time as the cache lifetime,
                        // before the caller is resumed.
                        // A body without a valid token under "value" is treated like a missing body.
                        response.body?.optJSONObject("value")?.let { value ->
                            accessTokenBuilder.build(value) as? AccessToken
                        }?.let { accessTokenFromServer ->

                            // Keep the access token in memory.
                            accessTokenInMemory = accessTokenFromServer

                            // Cache the access token in the network cache until it expires.
                            networkService.putDataModelInCache(
                                "x-li-access-token",
                                AccessToken.serializer(),
                                accessTokenFromServer,
                                accessTokenFromServer.expirationTimeInMillis()
                            )

                            // isActive is false once the caller has been cancelled, and the resume
                            // is then skipped.
                            if (continuation.isActive) {
                                continuation.resume(accessTokenFromServer, null)
                            }
                        } ?: run {
                            // A success response with no body is treated as a failed fetch,
                            // reported as CRITICAL, and resumes the caller with null.
                            telemetryService.reportEvent(
                                TelemetryEvent(
                                    TelemetryEventType.ACCESS_TOKEN_FETCH_FAILED,
                                    TelemetryEventSeverity.CRITICAL,
                                    clock.currentTimestamp.timestampInMillis,
                                    "Failed to fetch 'AccessToken' " +
                                        "from server; reason: Response body is null"
                                )
                            )
                            if (continuation.isActive) {
                                continuation.resume(null, null)
                            }
                        }
                    }

                    // Reports the server's reason and HTTP status code as CRITICAL telemetry and
                    // then resumes the caller with null.
                    override fun onFailure(reason: String, httpStatusCode: Int) {
                        telemetryService.reportEvent(
                            TelemetryEvent(
                                TelemetryEventType.ACCESS_TOKEN_FETCH_FAILED,
                                TelemetryEventSeverity.CRITICAL,
                                clock.currentTimestamp.timestampInMillis,
                                "Failed to fetch 'AccessToken' from " +
                                    "server; reason: $reason, " +
                                    "httpStatusCode: $httpStatusCode"
                            )
                        )
                        if (continuation.isActive) {
                            continuation.resume(null, null)
                        }
                    }
                },
                JSONObject::class.java
            )
        }
    }

    /**
     * Returns before the work is done, and runs on the IO context without taking the mutex. It
     * clears the flag and then revokes the token, which also rotates the session UUID.
     */
    override fun shutdown() {
        CoroutineScope(ioCoroutineContext).launch {
            logger.info(
                LOG_TAG,
                {
                    "shutdown() called"
                }
            )
            isAuthenticationServiceInitialized = false
            revokeAccessToken()
        }
    }

    companion object {
        private const val LOG_TAG = "AuthenticationServiceImpl"
    }
}
