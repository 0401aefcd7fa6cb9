/*
 * An item that can play again from its start: k().
 */
package io.bidmachine.rendering.internal

internal interface t {
    fun k()
}
