/*
 * When run, casts the target to v and passes the stored delay to a() unchanged.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.n
import io.bidmachine.rendering.internal.v

internal class ScheduleTask(
    private val target: Any,
    private val delay: Long,
) : n {
    override fun onRun() { (target as v).a(delay) }
}
