/*
 * A task the controller posts to the UI thread; running it runs onRun.
 */
package io.bidmachine.rendering.internal

internal interface UiTask : Runnable {
    fun onRun()

    override fun run() = onRun()
}
