/*
 * When run, casts the target to SoundItem and calls setVolume with the stored volume, passing null through
 * unchanged.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.UiTask
import io.bidmachine.rendering.internal.SoundItem

internal class MuteTask(
    private val target: Any,
    private val volume: Int?,
) : UiTask {
    override fun onRun() { (target as SoundItem).setVolume(volume) }
}
