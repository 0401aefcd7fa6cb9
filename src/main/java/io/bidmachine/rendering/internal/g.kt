/*
 * An item that takes part in the ad's phases; b() is called when a phase task runs on it.
 */
package io.bidmachine.rendering.internal

internal interface g {
    fun b()
}
