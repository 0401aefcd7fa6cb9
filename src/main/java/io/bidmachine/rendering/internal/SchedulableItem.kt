/*
 * An item that runs its action after a delay: schedule(delay).
 */
package io.bidmachine.rendering.internal

internal interface SchedulableItem {
    fun schedule(delay: Long)
}
