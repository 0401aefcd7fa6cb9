/*
 * Builds the SDK's dependency-injection component, starts its services in order, and tears them
 * down again. Both initialize overloads store the default and main coroutine contexts and then
 * launch on the default context. The work ends in initCoreAndMarkCompletion, which creates the
 * component under a mutex, wires collaborators into the network service, and starts the network,
 * authentication and core services. shutdown reuses the stored contexts, falling back to
 * Dispatchers.Default and Dispatchers.Main, and forces an initialization through
 * ServiceProviderUtils if one is needed. It then shuts the services down and drops the component.
 * Every completion callback runs on the main context with true or false.
 */
package com.linkedin.audiencenetwork.core

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.linkedin.audiencenetwork.core.internal.bindings.CoreComponent
import com.linkedin.audiencenetwork.core.internal.bindings.DaggerCoreComponent
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.networking.NetworkServiceProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * [ServiceProvider] for the SDK's core service.
 */
object CoreServiceProvider : ServiceProvider<Service> {

    /**
     * Marked volatile so that a component set or cleared on one dispatcher thread is seen by
     * readers on other threads, such as isInitialized and getService. Null means the component was
     * never created or has already been shut down.
     */
    @Volatile
    private var coreComponent: CoreComponent? = null
    /**
     * Holds the network service chosen by the latest initialize call, either the custom one or the
     * default one. It is written inside the launched coroutine before the component is created.
     */
    private var networkServiceImpl: NetworkService? = null
    /**
     * Guards only the check-and-create of coreComponent, so overlapping initializations (for
     * example a host call and one forced by shutdown) create a single component.
     */
    private val mutex = Mutex()
    /**
     * Read from the component on every access, so it is null before creation and after shutdown,
     * and every log call in this object is then skipped.
     */
    private val logger: Logger?
        get() = coreComponent?.logcatLogger()
    /**
     * Set by initialize. shutdown checks isInitialized on these lateinit properties before reading
     * them, because it may run first.
     */
    private lateinit var defaultCoroutineContext: CoroutineContext
    private lateinit var mainCoroutineContext: CoroutineContext

    /**
     * Returns the dependency injection component, if it has been created.
     */
    val component: CoreComponent?
        get() = coreComponent

    /**
     * Returns the version string of this SDK.
     */
    val version: String
        get() = "0.0.6"

    /**
     * See [ServiceProvider.initialize].
     */
    override fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        complete: (Boolean) -> Unit
    ) {
        // Uses the default coroutine contexts and settings.
        initialize(
            appContext = appContext,
            clientVersion = clientVersion,
            clientApiKey = clientApiKey,
            customNetworkServiceImpl = null,
            defaultCoroutineContext = Dispatchers.Default,
            mainCoroutineContext = Dispatchers.Main,
            ioCoroutineContext = Dispatchers.IO,
            logcatLoggingLevel = LogcatLoggingLevel.DISABLED,
            handleSdkCrashesGracefully = true,
            prefixTag = "LanSdk",
            complete = complete
        )
    }

    /**
     * See [ServiceProvider.isInitialized].
     */
    override fun isInitialized(): Boolean = coreComponent?.coreService()?.isInitialized() ?: false

    /**
     * See [ServiceProvider.getService].
     */
    override fun getService(): CoreService? = if (isInitialized()) {
        // Reached only when the core service reports itself initialized.
        coreComponent?.coreService()
    } else {
        // Before the component exists the logger is null, so this message is not written in that
        // case.
        logger?.error(LOG_TAG, { "'getService()' called before 'initialize()' success!" })
        null
    }

    /**
     * See [ServiceProvider.shutdown].
     */
    override fun shutdown(appContext: Context, complete: (Boolean) -> Unit) {
        // shutdown may be called before any initialize. Without these defaults, reading the unset
        // lateinit contexts would throw UninitializedPropertyAccessException.
        if (!::defaultCoroutineContext.isInitialized) {
            defaultCoroutineContext = Dispatchers.Default
        }
        if (!::mainCoroutineContext.isInitialized) {
            mainCoroutineContext = Dispatchers.Main
        }
        CoroutineScope(defaultCoroutineContext).launch {
            logger?.info(LOG_TAG, { "shutdown() called" })

            // Make sure the core service is initialized (with fake configs if it wasn't yet),
            // so that the shutdown can run normally.
            val isInitializedForShutdown = with(ServiceProviderUtils) {
                CoreServiceProvider.initializeForShutdown(appContext, defaultCoroutineContext)
            }
            logger?.info(LOG_TAG, { "shutdown() > isInitializedForShutdown? $isInitializedForShutdown" })

            // If the forced initialization failed, nothing is torn down, the component is left as
            // it is, and the callback receives false.
            if (isInitializedForShutdown) {
                // Services stop in this fixed order: core, authentication, network, then the
                // key-value store is cleared, and telemetry is shut down last.
                coreComponent?.let { component ->
                    component.coreService().shutdown()
                    component.authenticationService().shutdown()
                    component.networkService().shutdown()
                    component.keyValueStore().clear()
                    component.telemetryService().shutdown()
                }
                // Clearing the component makes isInitialized return false and the logger null. A
                // later getService then returns null, and a new initialize creates a fresh
                // component.
                coreComponent = null
            }
            // The shutdown result is delivered on the main context, whichever branch ran.
            withContext(mainCoroutineContext) { complete(isInitializedForShutdown) }
        }
    }

    /**
     * See [ServiceProvider.initialize].
     */
    override fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        customNetworkServiceImpl: NetworkService?,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext,
        logcatLoggingLevel: LogcatLoggingLevel,
        @Suppress("SameParameterValue") handleSdkCrashesGracefully: Boolean,
        prefixTag: String,
        complete: (Boolean) -> Unit
    ) {
        // Set the default coroutine context and main coroutine context.
        this.mainCoroutineContext = mainCoroutineContext
        // Stored before launching so that a later shutdown reuses the same dispatchers. A repeated
        // initialize call overwrites them even when it then returns early.
        this.defaultCoroutineContext = defaultCoroutineContext

        CoroutineScope(defaultCoroutineContext).launch {

            // A repeated call after success reports true straight away, without replacing
            // networkServiceImpl or the component.
            if (isInitialized()) {
                logger?.info(LOG_TAG, { "initialize(): Already initialized!" })
                withContext(mainCoroutineContext) { complete(true) }
                return@launch
            }

            // Gson to use for serialization and deserialization.
            val gson: Gson = GsonBuilder().create()

            // Will use the provided `NetworkService` implementation, if provided.
            // Otherwise falls back to the default `NetworkService` implementation.
            networkServiceImpl = customNetworkServiceImpl
                ?: NetworkServiceProvider.createNetworkService(
                    appContext = appContext,
                    gson = gson,
                    defaultCoroutineContext = defaultCoroutineContext,
                    mainCoroutineContext = mainCoroutineContext,
                    ioCoroutineContext = ioCoroutineContext
                )

            // Run SDK init only if the injected network service implementation is non-null.
            networkServiceImpl?.let { network ->
                initCoreAndMarkCompletion(
                    appContext = appContext,
                    clientVersion = clientVersion,
                    clientApiKey = clientApiKey,
                    networkServiceImpl = network,
                    defaultCoroutineContext = defaultCoroutineContext,
                    mainCoroutineContext = mainCoroutineContext,
                    ioCoroutineContext = ioCoroutineContext,
                    logcatLoggingLevel = logcatLoggingLevel,
                    handleSdkCrashesGracefully = handleSdkCrashesGracefully,
                    gson = gson,
                    prefixTag = prefixTag,
                    complete = complete
                )
            } ?: run {
                // Reached only when no custom implementation was given and createNetworkService
                // returned null.
                logger?.warn(LOG_TAG, { "initialize(): Failed (reason: no implementation found for the 'NetworkService')" })
                withContext(mainCoroutineContext) { complete(false) }
            }
        }
    }

    // === Private Helpers ===

    /**
     * Create 'CoreComponent' and initialize 'CoreService'.
     */
    private suspend fun initCoreAndMarkCompletion(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        networkServiceImpl: NetworkService,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext,
        logcatLoggingLevel: LogcatLoggingLevel,
        handleSdkCrashesGracefully: Boolean,
        gson: Gson,
        prefixTag: String,
        complete: (Boolean) -> Unit
    ) = withContext(defaultCoroutineContext) {
        // Only the null check and the creation are locked. If a component already exists, it is
        // kept and the arguments of this call are not used to build a new one.
        mutex.withLock {
            // could be 1 of:
            // - initialize() called by the host app normally
            // - initialize() called via shutdown(), forcibly by the SDK
            if (coreComponent == null) {
                // Get the dependency injection component.
                coreComponent = DaggerCoreComponent.factory().create(
                    appContext,
                    clientVersion,
                    clientApiKey,
                    networkServiceImpl,
                    defaultCoroutineContext,
                    mainCoroutineContext,
                    ioCoroutineContext,
                    logcatLoggingLevel,
                    handleSdkCrashesGracefully,
                    gson,
                    prefixTag
                )
            }
        }

        // The network service receives the component's exception handler, logger, telemetry
        // service, mutex and clock before its initialize runs, so those collaborators are in place
        // when it starts. It is the component's own, which shutdown stops, even when an
        // overlapping call made another one.
        coreComponent?.let { component ->
            NetworkServiceProvider.inject(
                networkService = component.networkService(),
                liUncaughtExceptionHandler = component.liUncaughtExceptionHandler(),
                logcatLogger = component.logcatLogger(),
                telemetryService = component.telemetryService(),
                mutex = component.mutex(),
                clock = component.clock()
            )
            // The completion results of network and authentication initialization are ignored.
            // Only the core service result reaches the caller's complete.
            component.networkService().initialize { }
            component.authenticationService().initialize { }

            // Once the `CoreService` completes initialization, report the result.
            component.coreService().initialize { isInitializedSuccess ->
                CoroutineScope(defaultCoroutineContext).launch {
                    // Logging and the switch to the main context happen inside a new coroutine on
                    // the default context, because this callback is a plain lambda and cannot
                    // suspend itself.
                    if (isInitializedSuccess) {
                        logger?.info(LOG_TAG, { "initialize(): Success!" })
                    } else {
                        logger?.warn(LOG_TAG, { "initialize(): Failed (reason: 'CoreService` initialization failed)" })
                    }

                    // Hand the result to the caller on the main coroutine context.
                    withContext(mainCoroutineContext) { complete(isInitializedSuccess) }
                }
            }
        } ?: run {
            // Reached when coreComponent is null after the locked section, and the caller is then
            // told false.
            logger?.info(LOG_TAG, { "initialize(): Failed (reason: 'CoreComponent' creation failed)" })
            withContext(mainCoroutineContext) { complete(false) }
        }
    }

    /**
     * Tag passed to every logger call in this object.
     */
    private const val LOG_TAG = "CoreServiceProvider"
}
