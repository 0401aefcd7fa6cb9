/*
 * Shows a VisibilityChanger through the controller. When run, it casts the target and passes it to
 * DefaultAdPhaseController.changeVisibility with visibility true, a flag for whether a priority was given, and a
 * ShowVisibilityTrueTask built on the same changer.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.UiTask
import io.bidmachine.rendering.utils.VisibilityChanger

internal class ShowVisibilityTask(
    private val target: Any,
    private val owner: DefaultAdPhaseController,
    private val priority: Int?,
) : UiTask {
    override fun onRun() {
        val changer = target as VisibilityChanger
        DefaultAdPhaseController.changeVisibility(
            owner,
            changer,
            true,
            priority != null,
            ShowVisibilityTrueTask(changer),
        )
    }

}
