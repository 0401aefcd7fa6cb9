/*
 * Ignores the Boolean input and calls onPhaseStateChanged() on owner.phaseListener() only when that result is non-null.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ValueListener

internal class PhaseStateListener(private val owner: DefaultAdPhaseController) : ValueListener<Boolean> {
    override fun onExecute(input: Boolean) {
        owner.phaseListener()?.onPhaseStateChanged()
    }
}
