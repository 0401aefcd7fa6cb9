/*
 * An item that shows progress: setProgress(position, duration, ratio).
 */
package io.bidmachine.rendering.internal

internal interface ProgressItem {
    fun setProgress(position: Long, duration: Long, ratio: Float)
}
