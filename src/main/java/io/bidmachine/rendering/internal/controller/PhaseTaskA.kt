/*
 * Runs as a UiTask by casting the stored target to PhaseItem and calling onPhase() on it.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.PhaseItem
import io.bidmachine.rendering.internal.UiTask

internal class PhaseTaskA(private val target: Any) : UiTask {
    override fun onRun() { (target as PhaseItem).onPhase() }
}
