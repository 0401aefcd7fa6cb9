/*
 * Both memory notices go through one private run, which logs the event name and launches the
 * callback; configuration changes are ignored, so only memory pressure reaches the callback.
 */
package com.linkedin.audiencenetwork.core.internal

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import com.linkedin.audiencenetwork.core.logging.Logger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs [callback] on the default context when the system asks the app to trim or free memory.
 */
internal class AppComponentCallback(
    private val callback: () -> Unit,
    private val logger: Logger,
    private val defaultCoroutineContext: CoroutineContext,
) : ComponentCallbacks2 {
    /**
     * Every level, light or severe, takes the same path; the value only appears in the log text.
     */
    override fun onTrimMemory(level: Int) = run("onTrimMemory($level)")

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() = run("onLowMemory()")

    override fun onConfigurationChanged(newConfig: Configuration) = Unit

    private fun run(event: String) {
        logger.debug("AppComponentCallback", { "$event called" })
        CoroutineScope(defaultCoroutineContext).launch { callback() }
    }
}
