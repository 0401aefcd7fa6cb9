/*
 * Interface of the SDK's core graph and of its factory. The factory takes everything the graph
 * cannot build itself: the app context, the client version and API key, an already built network
 * service, the default, main and IO coroutine contexts, the logcat level, the crash-handling flag,
 * a Gson instance and the log tag prefix.
 */
package com.linkedin.audiencenetwork.core.internal.bindings

import android.content.Context
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.CoreService
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.sync.Mutex

/**
 * The SDK's dependency graph. Every object it hands out is one instance per component, except
 * [mutex], which is a new lock on each call.
 */
interface CoreComponent {
    fun logcatLogger(): Logger

    fun coreService(): CoreService

    fun authenticationService(): AuthenticationService

    fun networkService(): NetworkService

    fun keyValueStore(): KeyValueStore

    fun telemetryService(): TelemetryService

    fun liUncaughtExceptionHandler(): LiUncaughtExceptionHandler

    /**
     * Callers that must share a lock have to keep the Mutex they got; a second call returns a lock
     * that excludes nothing held on the first.
     */
    fun mutex(): Mutex

    fun clock(): Clock

    fun interface Factory {
        fun create(
            appContext: Context,
            clientVersion: String,
            clientApiKey: String,
            networkService: NetworkService,
            defaultCoroutineContext: CoroutineContext,
            mainCoroutineContext: CoroutineContext,
            ioCoroutineContext: CoroutineContext,
            logcatLoggingLevel: LogcatLoggingLevel,
            handleSdkCrashesGracefully: Boolean,
            gson: Gson,
            prefixTag: String,
        ): CoreComponent
    }
}
