/*
 * An item that runs its action after a delay: a(delay).
 */
package io.bidmachine.rendering.internal

internal interface v {
    fun a(delay: Long)
}
