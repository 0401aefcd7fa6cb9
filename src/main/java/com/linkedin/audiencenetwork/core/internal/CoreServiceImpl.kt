/*
 * Keeps one system network callback and forwards its events to any number of callbacks supplied by
 * callers. It also registers component callbacks on the application context, produces bidder
 * tokens, and tracks an initialized flag. initialize() and shutdown() each launch a coroutine on
 * the default context and take the shared mutex, so their bodies never overlap. addNetworkCallback
 * and removeNetworkCallback register the system callback when the caller set goes from empty to
 * one entry, and unregister it when the set becomes empty. Results of initialize are delivered on
 * the main context.
 */
package com.linkedin.audiencenetwork.core.internal

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission
import com.linkedin.audiencenetwork.core.CapabilitiesHelper
import com.linkedin.audiencenetwork.core.CoreService
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.internal.data.BidderTokenProvider
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import java.util.Collections
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

private const val CORE_SERVICE_IMPL_TAG = "CoreServiceImpl"

private const val ACCESS_NETWORK_STATE = Manifest.permission.ACCESS_NETWORK_STATE

/**
 * Root level impl class for core service
 */
internal class CoreServiceImpl(
    private val appContext: Context,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT") private val defaultCoroutineContext: CoroutineContext,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT") private val mainCoroutineContext: CoroutineContext,
    // Guards initialize() and shutdown()
    private val mutex: Mutex,
    private val connectivityManager: ConnectivityManager,
    private val capabilitiesHelper: CapabilitiesHelper
) : CoreService {

    /**
     * Holds the component callbacks from every addAppComponentCallback call so shutdown() can
     * unregister them from the application context.
     */
    private val appComponentCallbacks = mutableListOf<AppComponentCallback>()

    /**
     * The single callback actually registered with ConnectivityManager. It is set by
     * registerNetworkCallback and reset to null by unregisterNetworkCallback, which uses its
     * presence to decide whether there is anything to unregister.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Return whether or not the core service is initialized.
     */
    @Volatile
    internal var isCoreServiceInitialized = false
        private set

    // Iteration must be done while holding the set's own lock
    private val networkCallbackUsers: MutableSet<ConnectivityManager.NetworkCallback> =
        Collections.synchronizedSet(mutableSetOf())

    /**
     * The annotation only informs lint, so the permission is checked again at runtime. Once it
     * passes, this builds the forwarding callback, tries to track the default network on API 24+,
     * and falls back to a Wi-Fi-only request if that fails or the device is older.
     */
    @RequiresPermission(ACCESS_NETWORK_STATE)
    private fun registerNetworkCallback() {
        logger.debug(CORE_SERVICE_IMPL_TAG, { "registerNetworkCallback() called" })

        // One system callback forwards to every caller. A second one would deliver each event
        // twice, and the first, no longer held in the field, could never be unregistered.
        if (networkCallback != null) return

        val accessNetworkStateAvailable: Boolean? = capabilitiesHelper.isPermissionGranted(ACCESS_NETWORK_STATE)
        // A null answer from capabilitiesHelper counts as missing permission, because only true
        // gets past this check.
        if (accessNetworkStateAvailable != true) {
            logger.debug(CORE_SERVICE_IMPL_TAG, {
                "Missing permission '$ACCESS_NETWORK_STATE', returning..."
            })
            return
        }

        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                logger.debug(CORE_SERVICE_IMPL_TAG, {
                    "NetworkCallback#onAvailable(network: $network) called"
                })
                // Every override follows the same pattern: log, then forward to each caller
                // callback while holding the set's monitor. This lock stops add, remove or clear
                // from changing the set during the forEach. Caller callbacks therefore run while
                // that lock is held.
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach { callback ->
                        callback.onAvailable(network)
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.Q)
            override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
                super.onBlockedStatusChanged(network, blocked)
                logger.debug(CORE_SERVICE_IMPL_TAG, {
                    "NetworkCallback#onBlockedStatusChanged(network: $network, blocked: $blocked) called"
                })
                // Below Q, the event is logged but not forwarded to callers.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach { callback ->
                        callback.onBlockedStatusChanged(network, blocked)
                    }
                }
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                logger.debug(CORE_SERVICE_IMPL_TAG, {
                    "NetworkCallback#onCapabilitiesChanged(" +
                        "network: $network, networkCapabilities: $networkCapabilities" +
                    ") called"
                })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach { callback ->
                        callback.onCapabilitiesChanged(network, networkCapabilities)
                    }
                }
            }

            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties)
                logger.debug(CORE_SERVICE_IMPL_TAG, {
                    "NetworkCallback#onLinkPropertiesChanged(" +
                        "network: $network, linkProperties: $linkProperties" +
                    ") called"
                })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach { callback ->
                        callback.onLinkPropertiesChanged(network, linkProperties)
                    }
                }
            }

            override fun onLosing(network: Network, maxMsToLive: Int) {
                super.onLosing(network, maxMsToLive)
                logger.debug(CORE_SERVICE_IMPL_TAG, {
                    "NetworkCallback#onLosing(network: $network, maxMsToLive: $maxMsToLive) called"
                })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach { callback ->
                        callback.onLosing(network, maxMsToLive)
                    }
                }
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                logger.debug(CORE_SERVICE_IMPL_TAG, {
                    "NetworkCallback#onLost(network: $network) called"
                })
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach { callback ->
                        callback.onLost(network)
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.O)
            override fun onUnavailable() {
                super.onUnavailable()
                logger.debug(CORE_SERVICE_IMPL_TAG, {
                    "NetworkCallback#onUnavailable() called"
                })
                // Below O, the event is logged but not forwarded to callers.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
                synchronized(networkCallbackUsers) {
                    networkCallbackUsers.forEach { callback ->
                        callback.onUnavailable()
                    }
                }
            }
        }
        // The Boolean result lets a failed default-network registration fall through to the API 21
        // path instead of leaving no callback registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (registerNetworkCallbackForApi24Plus()) return
        }
        registerNetworkCallbackForApi21Plus()
    }

    @RequiresApi(Build.VERSION_CODES.N)
    @RequiresPermission(ACCESS_NETWORK_STATE)
    private fun registerNetworkCallbackForApi24Plus(): Boolean {
        try {
            // The return true inside run exits the whole function, because run is inline. The
            // function returns false when networkCallback is null or when any exception was
            // caught.
            networkCallback?.run {
                connectivityManager.registerDefaultNetworkCallback(this)
                return true
            }
            return false
        } catch (se: SecurityException) {
            // Android 11 has a bug here
            logger.warn(CORE_SERVICE_IMPL_TAG, { "Android 11 Security exception bug when calling 'connectivityManager.registerDefaultNetworkCallback'" }, se)
        } catch (e: Exception) {
            logger.warn(CORE_SERVICE_IMPL_TAG, { "Exception when calling 'connectivityManager.registerDefaultNetworkCallback'" }, e)
        }
        return false
    }

    /**
     * This path requests only networks with the Wi-Fi transport, so callers see only Wi-Fi events
     * here. A failure is logged and swallowed.
     */
    @RequiresPermission(ACCESS_NETWORK_STATE)
    private fun registerNetworkCallbackForApi21Plus() {
        try {
            networkCallback?.run {
                connectivityManager.registerNetworkCallback(
                    NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(),
                    this
                )
            }
        } catch (e: Exception) {
            logger.warn(CORE_SERVICE_IMPL_TAG, { "Exception when calling 'connectivityManager.registerNetworkCallback'" }, e)
        }
    }

    private fun unregisterNetworkCallback() {
        // Does nothing when no system callback exists. The field is cleared even if unregistering
        // throws, so the next registerNetworkCallback builds a fresh object.
        networkCallback?.let {
            try {
                connectivityManager.unregisterNetworkCallback(it)
            } catch (e: Exception) {
                logger.warn(CORE_SERVICE_IMPL_TAG, { "Exception when calling 'connectivityManager.unregisterNetworkCallback()'" }, e)
            }
            networkCallback = null
        }
    }

    override fun addAppComponentCallback(
        callback: () -> Unit
    ) {
        // Wraps the caller's lambda with the logger and the default context. It registers on the
        // application context rather than the given context, and keeps the reference for
        // shutdown().
        AppComponentCallback(
            callback,
            logger,
            defaultCoroutineContext
        ).let { componentCallback ->
            appComponentCallbacks.add(componentCallback)
            appContext.applicationContext.registerComponentCallbacks(componentCallback)
        }
    }

    @RequiresPermission(ACCESS_NETWORK_STATE)
    override fun addNetworkCallback(
        callback: ConnectivityManager.NetworkCallback
    ) {
        logger.debug(CORE_SERVICE_IMPL_TAG, { "addNetworkCallback(callback: $callback) called" })
        // Set semantics apply: adding the same callback twice leaves the size unchanged. The add
        // and the size check hold the set's lock, so of two concurrent first adds one registers.
        synchronized(networkCallbackUsers) {
            networkCallbackUsers.add(callback)
            // Registration happens only on the transition to exactly one caller. For example,
            // adding A makes the size 1 and registers; adding B makes it 2 and does nothing more.
            if (networkCallbackUsers.size == 1) {
                registerNetworkCallback()
            }
        }
    }

    /**
     * Fetch Base64 encoded bidder token.
     *
     * A new token is generated on each call and its completion is reported to telemetry.
     */
    override suspend fun fetchBidderToken(): String? {
        // Runs on the IO context. A new BidderTokenProvider is built on every call, so no provider
        // state carries over between calls.
        return withContext(ioCoroutineContext) {
            val provider = BidderTokenProvider(
                logger,
                appContext,
                ioCoroutineContext
            )

            val bidderToken = provider.fetchBase64EncodedBidderToken()

            // Telemetry is sent only when both the component and its telemetry service are
            // non-null. The message embeds the token value as returned.
            CoreServiceProvider.component?.telemetryService()?.reportEvent(
                TelemetryEvent(
                    TelemetryEventType.BIDDER_TOKEN_GENERATION_COMPLETE,
                    TelemetryEventSeverity.INFO,
                    System.currentTimeMillis(),
                    "Successfully generated Base64 encoded bidder token: $bidderToken"
                ),
                true
            )

            bidderToken
        }
    }

    /**
     * Returns at once; the work runs in a new scope on the default context, so the result arrives
     * only through complete.
     */
    override fun initialize(complete: (Boolean) -> Unit) {
        logger.debug(CORE_SERVICE_IMPL_TAG, { "initialize() called" })

        CoroutineScope(defaultCoroutineContext).launch {
            logger.debug(CORE_SERVICE_IMPL_TAG, { "initialize() called" })
            // The mutex serializes this work with shutdown(). A second initialize after a
            // successful one only logs and reports the current flag.
            mutex.withLock {
                if (isCoreServiceInitialized) {
                    logger.debug(CORE_SERVICE_IMPL_TAG, { "Already initialized!" })
                } else {
                    // The scenario string only changes the log text.
                    var initializeScenario = ""

                    // When ServiceUtils reports the context as initialized for shutdown, no
                    // network callback is registered, but the service is still marked initialized.
                    if (ServiceUtils.isInitializedForShutdown(appContext)) {
                        initializeScenario = "for_shutdown"
                    } else {
                        // Called on each initialize so the callback is registered again after shutdown()
                        registerNetworkCallback()
                    }

                    isCoreServiceInitialized = true

                    logger.debug(CORE_SERVICE_IMPL_TAG, {
                        "initialize($initializeScenario) success? $isCoreServiceInitialized"
                    })
                }
                // complete runs on the main context while the mutex is still held, so a pending
                // shutdown() waits until it returns. With the code shown, the value passed is
                // always true, because both branches leave the flag set.
                withContext(mainCoroutineContext) {
                    complete(isCoreServiceInitialized)
                }
            }
        }
    }

    /**
     * @return true if the core service has been initialized. False otherwise.
     */
    override fun isInitialized() = isCoreServiceInitialized

    /**
     * Callers without a system callback can still be removed safely, because
     * unregisterNetworkCallback is a no-op when the field is null. For example, with {A, B},
     * removing B leaves {A} and keeps the registration; removing A empties the set and
     * unregisters.
     */
    override fun removeNetworkCallback(callback: ConnectivityManager.NetworkCallback) {
        logger.debug(CORE_SERVICE_IMPL_TAG, { "removeNetworkCallback(callback: $callback) called" })
        synchronized(networkCallbackUsers) {
            networkCallbackUsers.remove(callback)
            if (networkCallbackUsers.isEmpty()) {
                unregisterNetworkCallback()
            }
        }
    }

    /**
     * Asynchronous with no completion signal. The flag and callbacks change only once the launched
     * coroutine acquires the mutex.
     */
    override fun shutdown() {
        CoroutineScope(defaultCoroutineContext).launch {
            logger.debug(CORE_SERVICE_IMPL_TAG, { "shutdown() called" })
            mutex.withLock {
                isCoreServiceInitialized = false
                // The set is emptied before unregistering, so a later addNetworkCallback sees a
                // size of 1 and registers a new system callback.
                networkCallbackUsers.clear()
                unregisterNetworkCallback()
                appComponentCallbacks.forEach {
                    appContext.applicationContext.unregisterComponentCallbacks(it)
                }
            }
        }
    }

}
