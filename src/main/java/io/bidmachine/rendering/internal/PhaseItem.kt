/*
 * An item that takes part in the ad's phases; onPhase() is called when a phase task runs on it.
 */
package io.bidmachine.rendering.internal

internal interface PhaseItem {
    fun onPhase()
}
