package com.linkedin.audiencenetwork.core.internal

import android.content.Context

/**
 * Keeps the "initialized only to be shut down" flag. While it is set, the services start without
 * network work (no token fetch, no request queue, no network callback).
 */
object ServiceUtils {
    private const val PREFERENCES = "init_for_shutdown_shared_preferences"
    private const val KEY = "initialization_for_shutdown"

    fun initializeForShutdown(appContext: Context, initializeComponent: Boolean) {
        appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY, initializeComponent).commit()
    }

    fun isInitializedForShutdown(appContext: Context): Boolean =
        appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY, false)
}
