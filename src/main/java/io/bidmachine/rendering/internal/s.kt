/*
 * An item that shows progress: a(position, duration, ratio).
 */
package io.bidmachine.rendering.internal

internal interface s {
    fun a(position: Long, duration: Long, ratio: Float)
}
