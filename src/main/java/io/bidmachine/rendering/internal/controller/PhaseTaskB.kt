/*
 * When run, casts the held target to PhaseItem and invokes onPhase(); any other target type throws.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.PhaseItem
import io.bidmachine.rendering.internal.UiTask

internal class PhaseTaskB(private val target: Any) : UiTask {
    override fun onRun() { (target as PhaseItem).onPhase() }
}
