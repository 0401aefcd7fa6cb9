/*
 * When run, casts the target to q and calls b with the stored volume, passing null through
 * unchanged.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.n
import io.bidmachine.rendering.internal.q

internal class MuteTask(
    private val target: Any,
    private val volume: Int?,
) : n {
    override fun onRun() { (target as q).b(volume) }
}
