/*
 * Looks up an item by id on the controller and takes one of three paths. A null result is reported
 * with tag and id. An item of type cls gets a HideVisibilityTask posted to the UI thread. Any
 * other item is reported with clsName as well.
 */
package io.bidmachine.rendering.internal.controller

import kotlinx.coroutines.CoroutineScope
import io.bidmachine.rendering.utils.UiUtils

internal class HideEventCoroutine(
    private val owner: DefaultAdPhaseController,
    private val id: String,
    private val tag: String,
    private val cls: Class<*>,
    private val clsName: String,
    private val taskOwner: DefaultAdPhaseController,
    private val priority: Int?,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        val item = owner.findItem(id)
        // Runs the action on the UI thread only when the looked-up item has the expected type
        when {
            // The three-argument overload covers a missing item, and the four-argument one adds
            // clsName for a wrong type.
            item == null              -> DefaultAdPhaseController.reportInvalidItem(owner, tag, id)
            cls.isInstance(item)      -> UiUtils.onUiThread(HideVisibilityTask(target = item, owner = taskOwner, priority = priority))
            else                      -> DefaultAdPhaseController.reportInvalidItem(owner, tag, id, clsName)
        }
    }
}
