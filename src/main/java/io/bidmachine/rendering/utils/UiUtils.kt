/*
 * Posts work to the UI (main) thread.
 */
package io.bidmachine.rendering.utils

import android.os.Handler
import android.os.Looper

object UiUtils {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun onUiThread(task: Runnable) {
        handler.post(task)
    }
}
