/*
 * Runs as an n task by casting the stored target to g and calling b() on it.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.g
import io.bidmachine.rendering.internal.n

internal class PhaseTaskA(private val target: Any) : n {
    override fun onRun() { (target as g).b() }
}
