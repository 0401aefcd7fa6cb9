/*
 * When run, casts the target to RepeatableItem and calls repeat() with no arguments.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.UiTask
import io.bidmachine.rendering.internal.RepeatableItem

internal class RepeatTask(private val target: Any) : UiTask {
    override fun onRun() { (target as RepeatableItem).repeat() }
}
