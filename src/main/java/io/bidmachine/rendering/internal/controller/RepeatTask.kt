/*
 * When run, casts the target to t and calls k() with no arguments.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.n
import io.bidmachine.rendering.internal.t

internal class RepeatTask(private val target: Any) : n {
    override fun onRun() { (target as t).k() }
}
