/*
 * An item with sound: setVolume(volume) sets its volume, null when the volume is not given.
 */
package io.bidmachine.rendering.internal

internal interface SoundItem {
    fun setVolume(volume: Int?)
}
