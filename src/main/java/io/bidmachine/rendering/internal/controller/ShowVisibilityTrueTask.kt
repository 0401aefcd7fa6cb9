/*
 * A task that always sets the wrapped VisibilityChanger's visibility to true when it runs.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.n
import io.bidmachine.rendering.utils.VisibilityChanger

internal class ShowVisibilityTrueTask(private val changer: VisibilityChanger) : n {
    override fun onRun() {
        changer.setVisibility(true)
    }
}
