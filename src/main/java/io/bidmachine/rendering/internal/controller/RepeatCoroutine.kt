/*
 * Looks up an item by id on the controller. If it is an instance of cls, a RepeatTask is posted to
 * the UI thread. A missing item or a wrong type is instead reported through the controller's reportInvalidItem
 * overloads.
 */
package io.bidmachine.rendering.internal.controller

import kotlinx.coroutines.CoroutineScope
import io.bidmachine.rendering.utils.UiUtils

internal class RepeatCoroutine(
    private val owner: DefaultAdPhaseController,
    private val id: String,
    private val tag: String,
    private val cls: Class<*>,
    private val clsName: String,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        val item = owner.findItem(id)
        // Runs the action on the UI thread only when the looked-up item has the expected type
        when {
            item == null              -> DefaultAdPhaseController.reportInvalidItem(owner, tag, id)
            cls.isInstance(item)      -> UiUtils.onUiThread(RepeatTask(target = item))
            else                      -> DefaultAdPhaseController.reportInvalidItem(owner, tag, id, clsName)
        }
    }
}
