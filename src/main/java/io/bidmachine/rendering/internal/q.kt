/*
 * An item with sound: b(volume) sets its volume, null when the volume is not given.
 */
package io.bidmachine.rendering.internal

internal interface q {
    fun b(volume: Int?)
}
