/*
 * When run, casts the held target to g and invokes b(); any other target type throws.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.g
import io.bidmachine.rendering.internal.n

internal class PhaseTaskB(private val target: Any) : n {
    override fun onRun() { (target as g).b() }
}
