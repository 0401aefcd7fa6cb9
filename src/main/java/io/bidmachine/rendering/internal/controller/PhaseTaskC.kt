/*
 * An n task whose onRun casts its target to PhaseItem and calls onPhase() once per run.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.PhaseItem
import io.bidmachine.rendering.internal.n

internal class PhaseTaskC(private val target: Any) : n {
    override fun onRun() { (target as PhaseItem).onPhase() }
}
