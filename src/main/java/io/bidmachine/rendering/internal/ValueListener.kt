/*
 * A listener that receives one value.
 */
package io.bidmachine.rendering.internal

internal interface ValueListener<T> {
    fun onExecute(input: T)
}
