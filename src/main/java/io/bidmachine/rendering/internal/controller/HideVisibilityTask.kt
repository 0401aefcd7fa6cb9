/*
 * Hides a VisibilityChanger through the controller. When run, it casts the target and passes it to
 * DefaultAdPhaseController.changeVisibility with visibility false, a flag for whether a priority was given, and a
 * follow-up task that sets visibility false.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.UiTask
import io.bidmachine.rendering.utils.VisibilityChanger

internal class HideVisibilityTask(
    private val target: Any,
    private val owner: DefaultAdPhaseController,
    private val priority: Int?,
) : UiTask {
    override fun onRun() {
        val changer = target as VisibilityChanger
        DefaultAdPhaseController.changeVisibility(
            owner,
            changer,
            false,
            priority != null,
            HideVisibilityFalseTask(changer),
        )
    }

}
