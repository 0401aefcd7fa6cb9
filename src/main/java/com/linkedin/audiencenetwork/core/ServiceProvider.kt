/*
 * Declares the contract for an object that sets up, hands out and shuts down a single Service of
 * type T. A caller runs one of the initialize overloads, which report success through the complete
 * callback. The caller then obtains the service from getService, which is typed nullable, so
 * callers must handle null. shutdown also needs the application context and reports through a
 * callback. ServiceProviderUtils turns these callbacks into suspending calls.
 */
package com.linkedin.audiencenetwork.core

import android.content.Context
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.networking.NetworkService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

public interface ServiceProvider<T : Service> {
    /**
     * Initializes the provider and its service.
     *
     * @param appContext the application context
     * @param clientVersion the SDK client version
     * @param clientApiKey the SDK client api key
     * @param defaultCoroutineContext the default coroutine context for the SDK
     * @param mainCoroutineContext the main coroutine context for the SDK
     * @param ioCoroutineContext the IO coroutine context for the SDK
     * @param logcatLoggingLevel the logcat logging level for the application
     * @param handleSdkCrashesGracefully whether or not to handle SDK crashes gracefully
     */
    public fun initialize(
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
        complete: (Boolean) -> Unit,
    )

    /**
     * Shorter overload that takes only the client values and the callback.
     * ServiceProviderUtils.initializeForShutdown calls it with placeholder values.
     */
    public fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        complete: (Boolean) -> Unit,
    )

    /**
     * The return type is nullable, so every caller must handle a null service.
     */
    public fun getService(): T?

    public fun isInitialized(): Boolean

    public fun shutdown(
        appContext: Context,
        complete: (Boolean) -> Unit,
    )
}
