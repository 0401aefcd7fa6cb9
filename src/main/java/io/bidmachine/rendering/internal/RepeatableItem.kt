/*
 * An item that can play again from its start: repeat().
 */
package io.bidmachine.rendering.internal

internal interface RepeatableItem {
    fun repeat()
}
