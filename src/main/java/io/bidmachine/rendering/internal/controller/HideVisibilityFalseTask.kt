/*
 * A task that always sets the wrapped VisibilityChanger's visibility to false when it runs.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.n
import io.bidmachine.rendering.utils.VisibilityChanger

internal class HideVisibilityFalseTask(private val changer: VisibilityChanger) : n {
    override fun onRun() {
        changer.setVisibility(false)
    }
}
