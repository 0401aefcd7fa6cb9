/*
 * When run, casts the target to ProgressItem and forwards the stored position, duration and ratio to setProgress(), in
 * that order.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.UiTask
import io.bidmachine.rendering.internal.ProgressItem

internal class ProgressTask(
    private val target: Any,
    private val position: Long,
    private val duration: Long,
    private val ratio: Float,
) : UiTask {
    override fun onRun() { (target as ProgressItem).setProgress(position, duration, ratio) }
}
