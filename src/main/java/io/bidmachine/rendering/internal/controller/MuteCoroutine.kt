/*
 * Finds an item by id on the controller. If the item matches cls, a MuteTask carrying the nullable
 * volume is posted to the UI thread. Otherwise the missing or mismatched item is reported with
 * tag, id and clsName.
 */
package io.bidmachine.rendering.internal.controller

import kotlinx.coroutines.CoroutineScope
import io.bidmachine.rendering.utils.UiUtils

internal class MuteCoroutine(
    private val owner: DefaultAdPhaseController,
    private val id: String,
    private val tag: String,
    private val cls: Class<*>,
    private val clsName: String,
    private val volume: Int?,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        val item = owner.findItem(id)
        // Runs the action on the UI thread only when the looked-up item has the expected type
        when {
            item == null              -> DefaultAdPhaseController.reportInvalidItem(owner, tag, id)
            // The volume is fixed when this coroutine is built, so later changes never reach the
            // posted task.
            cls.isInstance(item)      -> UiUtils.onUiThread(MuteTask(target = item, volume = volume))
            else                      -> DefaultAdPhaseController.reportInvalidItem(owner, tag, id, clsName)
        }
    }
}
