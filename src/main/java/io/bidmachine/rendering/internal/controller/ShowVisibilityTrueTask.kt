/*
 * A task that always sets the wrapped VisibilityChanger's visibility to true when it runs.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.UiTask
import io.bidmachine.rendering.utils.VisibilityChanger

internal class ShowVisibilityTrueTask(private val changer: VisibilityChanger) : UiTask {
    override fun onRun() {
        changer.setVisibility(true)
    }
}
