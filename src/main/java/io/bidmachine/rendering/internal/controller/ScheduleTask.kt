/*
 * When run, casts the target to SchedulableItem and passes the stored delay to schedule() unchanged.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.UiTask
import io.bidmachine.rendering.internal.SchedulableItem

internal class ScheduleTask(
    private val target: Any,
    private val delay: Long,
) : UiTask {
    override fun onRun() { (target as SchedulableItem).schedule(delay) }
}
