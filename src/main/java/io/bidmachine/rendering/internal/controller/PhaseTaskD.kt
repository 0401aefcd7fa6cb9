/*
 * Casts the stored target to PhaseItem and calls onPhase() each time onRun is invoked.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.PhaseItem
import io.bidmachine.rendering.internal.UiTask

internal class PhaseTaskD(private val target: Any) : UiTask {
    override fun onRun() { (target as PhaseItem).onPhase() }
}
