/*
 * Turns ServiceProvider's callback-based initialization into suspending calls. Each function
 * suspends in suspendCancellableCoroutine, starts initialization and resumes with the Boolean the
 * provider reports. The resume runs in a new scope on the given default coroutine context, and an
 * isActive check guards every resume. initializeForShutdown also calls
 * ServiceUtils.initializeForShutdown with true before a placeholder initialization and with false
 * afterwards.
 */
package com.linkedin.audiencenetwork.core

import android.content.Context
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.networking.NetworkService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

public object ServiceProviderUtils {
    public suspend fun <T : Service> ServiceProvider<T>.initializeProvider(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        customNetworkServiceImpl: NetworkService?,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext,
        logcatLoggingLevel: LogcatLoggingLevel,
        handleSdkCrashesGracefully: Boolean,
        prefixTag: String,
    ) = suspendCancellableCoroutine<Boolean> { continuation ->
        initialize(
            appContext,
            clientVersion,
            clientApiKey,
            customNetworkServiceImpl,
            defaultCoroutineContext,
            mainCoroutineContext,
            ioCoroutineContext,
            logcatLoggingLevel,
            handleSdkCrashesGracefully,
            prefixTag,
        ) { result ->
            CoroutineScope(defaultCoroutineContext).launch {
                // Skips resuming when the awaiting coroutine was cancelled. This also makes a
                // repeated call of complete do nothing, since a continuation is no longer active
                // once it has been resumed.
                if (continuation.isActive) {
                    continuation.resume(result, null)
                }
            }
        }
    }

    /**
     * Makes sure the provider is initialized so that it can be shut down, initializing it with placeholder
     * client values if it isn't yet.
     */
    public suspend fun <T : Service> ServiceProvider<T>.initializeForShutdown(
        appContext: Context,
        defaultCoroutineContext: CoroutineContext,
    ) = suspendCancellableCoroutine<Boolean> { continuation ->
        if (isInitialized()) {
            // Already initialized: the helper is called only with false, and the function returns
            // true at once without initializing again.
            ServiceUtils.initializeForShutdown(appContext, false)
            if (continuation.isActive) {
                continuation.resume(true, null)
            }
        } else {
            // Passes true before the placeholder initialization. The matching false call happens
            // in the callback, whatever the result.
            ServiceUtils.initializeForShutdown(appContext, true)
            // The placeholder version and key only fill the required parameters. The Boolean the
            // provider passes to complete becomes this function's result.
            initialize(
                appContext,
                "fakeClientVersion",
                "fakeClientApiKey",
            ) { result ->
                CoroutineScope(defaultCoroutineContext).launch {
                    // Runs before resuming, so the reset has happened by the time the caller's
                    // await returns.
                    ServiceUtils.initializeForShutdown(appContext, false)
                    if (continuation.isActive) {
                        continuation.resume(result, null)
                    }
                }
            }
        }
    }
}
