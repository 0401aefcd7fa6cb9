/*
 * A listener that receives one value.
 */
package io.bidmachine.rendering.internal

internal interface m<T> {
    fun onExecute(input: T)
}
