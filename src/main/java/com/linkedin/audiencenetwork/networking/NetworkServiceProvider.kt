package com.linkedin.audiencenetwork.networking

import android.content.Context
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import com.linkedin.audiencenetwork.networking.internal.HttpURLConnectionServiceImpl
import com.linkedin.audiencenetwork.networking.internal.VolleyNetworkServiceImpl
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.sync.Mutex

/**
 * Creates the SDK's default [NetworkService]: the Volley one when Volley is in the app, otherwise
 * the HttpURLConnection one (which has no cache). Null when it cannot be created.
 */
object NetworkServiceProvider {
    fun createNetworkService(
        appContext: Context,
        gson: Gson,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext,
    ): NetworkService? = try {
        if (runCatching { Class.forName("com.android.volley.toolbox.Volley") }.isSuccess) {
            VolleyNetworkServiceImpl(appContext, gson, defaultCoroutineContext, ioCoroutineContext, mainCoroutineContext)
        } else {
            HttpURLConnectionServiceImpl(gson, mainCoroutineContext, ioCoroutineContext)
        }
    } catch (e: Exception) {
        null
    }

    /**
     * Hands the component's collaborators to a network service this provider created; a custom
     * implementation gets nothing.
     */
    fun inject(
        networkService: NetworkService,
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        logcatLogger: Logger,
        telemetryService: TelemetryService,
        mutex: Mutex,
        clock: Clock,
    ) {
        when (networkService) {
            is VolleyNetworkServiceImpl ->
                networkService.inject(liUncaughtExceptionHandler, logcatLogger, telemetryService, mutex, clock)
            is HttpURLConnectionServiceImpl -> networkService.inject(liUncaughtExceptionHandler, logcatLogger, mutex)
        }
    }
}
