/*
 * Exposes the SDK-wide entry points that start up, shut down and hand out a bidder token,
 * delegating the real work to CoreServiceProvider and ServiceUtils. Each public call stores or
 * repairs the shared coroutine contexts, launches work on the default context and reports a
 * Boolean through a callback rather than a return value. The initialize path bridges the core
 * service's callback into a suspend result, fetches the bidder token on success and then calls
 * back on the main context. The shutdown path first makes sure the core is set up, starting it
 * with placeholder credentials if needed, before asking CoreServiceProvider to shut down.
 */
package com.linkedin.audiencenetwork

import android.content.Context
import androidx.annotation.MainThread
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.NetworkService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The [LinkedInAudienceNetwork] object is responsible for initializing and other sdk-wide operations
 */
object LinkedInAudienceNetwork {
    /**
     * Log tag for every message written from this object.
     */
    private const val TAG = "LinkedInAudienceNetwork"

    /**
     * To specify a context that should be used as the default [CoroutineDispatcher]
     */
    @get:VisibleForTesting
    lateinit var defaultCoroutineContext: CoroutineContext

    /**
     * To specify a context that should be used as the [CoroutineDispatcher] for doing I/O
     * operations
     */
    private lateinit var ioCoroutineContext: CoroutineContext

    /**
     * To specify a context that should be used as the main [CoroutineDispatcher]. This context
     * is used to invoke the callbacks of the public operations in this sdk
     */
    @get:VisibleForTesting
    lateinit var mainCoroutineContext: CoroutineContext

    /**
     * The version of the Audience-Network-SDK
     */
    val version: String get() = CoreServiceProvider.version

    /**
     * A flag that indicates if [initialize] has been called successfully
     */
    val isInitialized: Boolean get() = CoreServiceProvider.isInitialized()

    /**
     * Volatile so a token written from the default context is visible to callers reading it on
     * other threads.
     */
    @Volatile
    var bidderToken: String? = null
        /**
         * Written only by initialize after the core reports success, so it stays null until then
         * and keeps its old value after a failed attempt.
         */
        private set

    /**
     * Returns null when CoreServiceProvider has no service yet; otherwise delegates to the core
     * service on defaultCoroutineContext, so it requires initialize to have set that lateinit
     * field first.
     */
    @WorkerThread
    internal suspend fun fetchBidderToken(): String? =
        withContext(defaultCoroutineContext) {
            val coreService = CoreServiceProvider.getService() ?: run {
                getLogger()?.warn(TAG, {
                    "getBidderToken(): CoreService is not available!"
                })
                return@withContext null
            }
            coreService.fetchBidderToken()
        }

    /**
     * Initialize the LinkedIn Audience Network sdk with the default settings
     *
     * @param appContext the application context
     * @param clientVersion the version of the client sdk
     * @param clientApiKey the key that identifies the client
     * @param complete the callback to invoke when the operation is complete and contains the
     *        [Boolean] result of whether or not it was success or failure
     */
    @MainThread
    fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        complete: ((Boolean) -> Unit),
    ) {
        // Delegates to the full overload with the standard dispatchers, logcat logging disabled,
        // graceful crash handling on and "LanSdk" as the log prefix.
        initialize(
            appContext,
            clientVersion,
            clientApiKey,
            null,
            Dispatchers.Default,
            Dispatchers.Main,
            Dispatchers.IO,
            LogcatLoggingLevel.DISABLED,
            true,
            "LanSdk",
            complete
        )
    }

    /**
     * Initialize the LinkedIn Audience Network sdk
     *
     * @param appContext the application context
     * @param clientVersion the version of the client sdk
     * @param clientApiKey the key that identifies the client
     * @param customNetworkServiceImpl to provide a custom implementation of the [NetworkService]
     *        that this sdk uses for making network calls
     * @param defaultCoroutineContext the default dispatcher context to use
     * @param mainCoroutineContext the main dispatcher context to use
     * @param ioCoroutineContext the dispatcher context to use for I/O operations
     * @param logcatLoggingLevel the logcat logging level to use
     * @param handleSdkCrashesGracefully whether uncaught exceptions in this sdk should be handled
     *        without crashing the hosting app/sdk
     * @param prefixTag the logcat tag to prefix all log messages with
     * @param complete the callback to invoke when the operation is complete and contains the
     *        [Boolean] result of whether or not it was success or failure
     */
    @MainThread
    fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        customNetworkServiceImpl: NetworkService? = null,
        defaultCoroutineContext: CoroutineContext = Dispatchers.Default,
        mainCoroutineContext: CoroutineContext = Dispatchers.Main,
        ioCoroutineContext: CoroutineContext = Dispatchers.IO,
        logcatLoggingLevel: LogcatLoggingLevel = LogcatLoggingLevel.DISABLED,
        handleSdkCrashesGracefully: Boolean = true,
        prefixTag: String,
        complete: ((Boolean) -> Unit),
    ) {
        // Save the CoroutineContexts to use across the sdk
        this.defaultCoroutineContext = defaultCoroutineContext
        // The contexts are stored before the already-initialized check, so a repeat call still
        // replaces them even though no setup is redone.
        this.ioCoroutineContext = ioCoroutineContext
        this.mainCoroutineContext = mainCoroutineContext

        // The work runs in a new scope not tied to any lifecycle; this method returns at once and
        // the outcome only reaches the caller through complete.
        CoroutineScope(defaultCoroutineContext).launch {
            // First thing to do is to check if already initialized
            if (isInitialized) {
                getLogger()?.info(TAG, {
                    "initialize(): Already initialized!"
                })

                // Even when nothing is done, complete runs on the main context, so callers always
                // get the result asynchronously.
                withContext(mainCoroutineContext) {
                    complete.invoke(true)
                }
                return@launch
            }

            // Suspends until the core's completion callback delivers its Boolean, turning that
            // callback into a plain value for the steps below.
            val isLANSDKInitialized = suspendCancellableCoroutine<Boolean> { cont ->
                CoreServiceProvider.initialize(
                    appContext = appContext,
                    clientVersion = clientVersion,
                    clientApiKey = clientApiKey,
                    customNetworkServiceImpl = customNetworkServiceImpl,
                    defaultCoroutineContext = defaultCoroutineContext,
                    mainCoroutineContext = mainCoroutineContext,
                    ioCoroutineContext = ioCoroutineContext,
                    logcatLoggingLevel = logcatLoggingLevel,
                    handleSdkCrashesGracefully = handleSdkCrashesGracefully,
                    prefixTag = prefixTag
                ) { isSuccessful ->
                    CoroutineScope(defaultCoroutineContext).launch {
                        // Resumes only while the wait is still active, so a cancelled wait or a
                        // repeated callback does not try to resume the continuation again.
                        if (cont.isActive) {
                            cont.resume(isSuccessful, null)
                        }
                    }
                }
            }

            // On success the bidder token is fetched before complete runs, so a caller reading
            // bidderToken inside the callback sees the fetched value, which may still be null.
            if (!isLANSDKInitialized) {
                getLogger()?.warn(TAG, {
                    "initialize(): Failed (reason: 'isLANSDKInitialized' " +
                            "is false)"
                })
            } else {
                // Save bidderToken
                bidderToken = fetchBidderToken()

                getLogger()?.info(TAG, {
                    "initialize(): Success!"
                })
            }

            withContext(mainCoroutineContext) {
                complete.invoke(isLANSDKInitialized)
            }
        }
    }

    /**
     * Shutdown the LinkedIn Audience Network sdk
     *
     * @param appContext the application context
     * @param complete the callback to invoke when the operation is complete and contains the
     *        [Boolean] result of whether or not it was success or failure
     */
    @MainThread
    fun shutdown(
        appContext: Context,
        complete: ((Boolean) -> Unit)
    ) {
        // Shutdown may run before initialize ever set these lateinit fields, and reading an unset
        // lateinit property throws UninitializedPropertyAccessException; the standard dispatchers
        // fill the gap.
        if (!LinkedInAudienceNetwork::defaultCoroutineContext.isInitialized) {
            defaultCoroutineContext = Dispatchers.Default // Just in case it's not initialized
        }
        if (!LinkedInAudienceNetwork::mainCoroutineContext.isInitialized) {
            mainCoroutineContext = Dispatchers.Main // Just in case it's not initialized
        }
        // This returns at once; the result only reaches the caller through complete.
        CoroutineScope(defaultCoroutineContext).launch {
            getLogger()?.info(TAG, {
                "shutdown() called"
            })

            // Call [initializeForShutdown] so that the sdk is in a state that can be shut down
            val isInitializedForShutdown = initializeForShutdown(appContext)

            getLogger()?.info(TAG, {
                "shutdown() > isInitializedForShutdown? $isInitializedForShutdown"
            })

            // Only a prepared core is asked to shut down; otherwise the caller gets false without
            // CoreServiceProvider.shutdown being called.
            if (isInitializedForShutdown) {
                // On this path complete is passed straight to the core's shutdown callback instead
                // of being wrapped in mainCoroutineContext here.
                CoreServiceProvider.shutdown(
                    appContext = appContext
                ) { isSuccessful ->
                    complete.invoke(isSuccessful)
                }
            } else {
                // This will always be false here if [initializeForShutdown] returned false
                withContext(mainCoroutineContext) {
                    complete.invoke(false)
                }
            }
        }
    }

    /**
     * Null until the core component exists, so every log call in this object is skipped before
     * setup.
     */
    private fun getLogger(): Logger? = CoreServiceProvider.component?.logcatLogger()

    /**
     * Prepares the sdk for [shutdown] and returns whether that was successful.
     *
     * If the sdk is already initialized, [ServiceUtils.initializeForShutdown] is called without
     * initializing the component. Otherwise the following steps are taken:
     * 1. [ServiceUtils.initializeForShutdown] will be called to initialize the component
     * 2. Initialize the sdk by calling [initialize] with fake values for the client version and
     *    the client api key
     * 3. Then call [ServiceUtils.initializeForShutdown] again once the initialization is complete
     */
    @WorkerThread
    private suspend fun initializeForShutdown(appContext: Context) = suspendCancellableCoroutine<Boolean> { cont ->
        if (isInitialized) {
            // With the SDK already running, the component exists, so this call is told not to
            // create it and the wait resumes with true right away.
            ServiceUtils.initializeForShutdown(
                appContext = appContext,
                initializeComponent = false
            )

            if (cont.isActive) {
                cont.resume(true, null)
            }
        } else {
            // With the SDK not running, the component is created first, before initialize below
            // starts the core.
            ServiceUtils.initializeForShutdown(
                appContext = appContext,
                initializeComponent = true
            )
            // The named arguments plus the trailing lambda select the four-argument overload, so
            // this also resets the three stored contexts to Dispatchers.Default, Main and IO and
            // uses the "LanSdk" prefix with logging disabled.
            initialize(
                appContext = appContext,
                clientVersion = "fakeClientVersion",
                clientApiKey = "fakeClientApiKey"
            ) { isSuccess: Boolean ->
                CoroutineScope(defaultCoroutineContext).launch {
                    // Runs again once initialize has finished, now without creating the component,
                    // so the shutdown setup applies to the core that was just started.
                    ServiceUtils.initializeForShutdown(
                        appContext = appContext,
                        initializeComponent = false
                    )

                    // Passes on initialize's result, so a failed start makes shutdown report false
                    // without calling CoreServiceProvider.shutdown.
                    if (cont.isActive) {
                        cont.resume(isSuccess, null)
                    }
                }
            }
        }
    }
}
