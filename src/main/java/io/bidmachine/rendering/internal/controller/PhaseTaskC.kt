/*
 * A UiTask whose onRun casts its target to PhaseItem and calls onPhase() once per run.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.PhaseItem
import io.bidmachine.rendering.internal.UiTask

internal class PhaseTaskC(private val target: Any) : UiTask {
    override fun onRun() { (target as PhaseItem).onPhase() }
}
