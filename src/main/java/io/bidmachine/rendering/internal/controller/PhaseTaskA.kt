/*
 * Runs as an n task by casting the stored target to PhaseItem and calling onPhase() on it.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.PhaseItem
import io.bidmachine.rendering.internal.n

internal class PhaseTaskA(private val target: Any) : n {
    override fun onRun() { (target as PhaseItem).onPhase() }
}
