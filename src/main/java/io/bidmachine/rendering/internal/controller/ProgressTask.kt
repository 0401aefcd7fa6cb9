/*
 * When run, casts the target to s and forwards the stored position, duration and ratio to a(), in
 * that order.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.n
import io.bidmachine.rendering.internal.s

internal class ProgressTask(
    private val target: Any,
    private val position: Long,
    private val duration: Long,
    private val ratio: Float,
) : n {
    override fun onRun() { (target as s).a(position, duration, ratio) }
}
