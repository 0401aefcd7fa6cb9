/*
 * When run, casts the target to VisibilityChanger and passes the stored locked flag to
 * lockVisibility. A target of any other type throws ClassCastException.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.UiTask
import io.bidmachine.rendering.utils.VisibilityChanger

internal class LockVisibilityTask(
    private val target: Any,
    private val locked: Boolean,
) : UiTask {
    override fun onRun() { (target as VisibilityChanger).lockVisibility(locked) }
}
