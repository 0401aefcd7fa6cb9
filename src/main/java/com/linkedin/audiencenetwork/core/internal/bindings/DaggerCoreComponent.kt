/*
 * Each create call returns a fresh component whose bindings are private lazy properties read by
 * the overrides below. Two components therefore share nothing except the network service, Gson and
 * contexts passed in. Telemetry and authentication depend on each other, and the data provider
 * depends on authentication. The cycle holds because the back edges are dagger.Lazy wrappers, read
 * only when the services ask for them.
 */
package com.linkedin.audiencenetwork.core.internal.bindings

import android.content.Context
import android.net.ConnectivityManager
import com.linkedin.audiencenetwork.core.CapabilitiesHelper
import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.CoreServiceImpl
import com.linkedin.audiencenetwork.core.internal.auth.AccessTokenBuilder
import com.linkedin.audiencenetwork.core.internal.auth.AuthHttpInterceptor
import com.linkedin.audiencenetwork.core.internal.auth.AuthenticationServiceImpl
import com.linkedin.audiencenetwork.core.internal.auth.LanSdkDataProviderImpl
import com.linkedin.audiencenetwork.core.internal.persistence.KeyValueStoreImpl
import com.linkedin.audiencenetwork.core.internal.telemetry.TelemetryServiceImpl
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import kotlinx.coroutines.sync.Mutex

/**
 * Builds the [CoreComponent] by hand: each binding is created on first use and kept.
 */
object DaggerCoreComponent {
    fun factory(): CoreComponent.Factory =
        CoreComponent.Factory { appContext, clientVersion, clientApiKey, networkService, defaultContext, mainContext,
                                ioContext, logcatLoggingLevel, handleSdkCrashesGracefully, gson, prefixTag ->
            object : CoreComponent {
                // One logger for every object built here, tagged with the given prefix.
                private val logger by lazy { Logger(logcatLoggingLevel, prefixTag) }
                private val exceptionHandler by lazy { LiUncaughtExceptionHandler(logger, handleSdkCrashesGracefully) }
                private val clock by lazy { Clock() }
                private val coreService by lazy {
                    // The connectivity manager is fetched from the app context when coreService is
                    // first read.
                    CoreServiceImpl(
                        appContext, logger, defaultContext, ioContext, mainContext, mutex(),
                        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
                        CapabilitiesHelper(appContext),
                    )
                }
                private val keyValueStore by lazy {
                    // Gets its own mutex() call, so this store's lock is separate from the ones
                    // coreService and authentication receive.
                    KeyValueStoreImpl(appContext, ModuleType.CORE_MODULE, logger, ioContext, exceptionHandler, mutex(), gson)
                }
                private val lanSdkDataProvider: LanSdkDataProvider by lazy {
                    // Reads authenticationService directly, so building the data provider first
                    // builds authentication if it is not built yet.
                    LanSdkDataProviderImpl(appContext.packageName, clientVersion, CoreServiceProvider.version, authenticationService)
                }
                private val telemetryService: TelemetryService by lazy {
                    // Both back edges are dagger.Lazy. If they were read directly here, building
                    // telemetry during authentication's build would re-enter authentication's
                    // still-running lazy initializer and recurse.
                    TelemetryServiceImpl(
                        logger, coreService, networkService, exceptionHandler, ioContext, dagger.Lazy { lanSdkDataProvider },
                        AuthHttpInterceptor(logger, dagger.Lazy { authenticationService }, ioContext),
                    )
                }
                private val authenticationService: AuthenticationService by lazy {
                    // Reading telemetryService here builds telemetry (and coreService) at once,
                    // whereas the data provider stays behind dagger.Lazy because its own build
                    // reads this property.
                    AuthenticationServiceImpl(
                        appContext, logger, exceptionHandler, ioContext, mainContext, mutex(), keyValueStore, clientApiKey,
                        networkService, AccessTokenBuilder(logger, clock), dagger.Lazy { lanSdkDataProvider },
                        telemetryService, clock,
                    )
                }

                override fun logcatLogger() = logger
                override fun coreService() = coreService
                override fun authenticationService() = authenticationService
                override fun networkService() = networkService
                override fun keyValueStore() = keyValueStore
                override fun telemetryService() = telemetryService
                override fun liUncaughtExceptionHandler() = exceptionHandler
                // Not lazy: every call makes a new lock, so nothing shares a lock through this
                // method.
                override fun mutex() = Mutex()
                override fun clock() = clock
            }
        }
}
