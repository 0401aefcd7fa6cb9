/*
 * Casts the stored target to g and calls b() each time onRun is invoked.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.g
import io.bidmachine.rendering.internal.n

internal class PhaseTaskD(private val target: Any) : n {
    override fun onRun() { (target as g).b() }
}
