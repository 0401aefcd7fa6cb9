/*
 * An n task whose onRun casts its target to g and calls b() once per run.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.g
import io.bidmachine.rendering.internal.n

internal class PhaseTaskC(private val target: Any) : n {
    override fun onRun() { (target as g).b() }
}
