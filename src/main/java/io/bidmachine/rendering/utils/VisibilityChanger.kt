/*
 * Shows or hides a view. While its visibility is locked, visibility changes are ignored.
 */
package io.bidmachine.rendering.utils

import android.view.View

class VisibilityChanger(private val view: View) {
    private var locked = false

    fun setVisibility(visible: Boolean) {
        if (!locked) view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun lockVisibility(locked: Boolean) {
        this.locked = locked
    }
}
