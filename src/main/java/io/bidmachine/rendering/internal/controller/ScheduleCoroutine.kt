/*
 * Resolves an item by id through the controller. When it matches cls, a ScheduleTask carrying the
 * delay is posted to the UI thread. A null lookup or a type mismatch is reported with tag and id,
 * adding clsName for a mismatch.
 */
package io.bidmachine.rendering.internal.controller

import kotlinx.coroutines.CoroutineScope
import io.bidmachine.rendering.utils.UiUtils

internal class ScheduleCoroutine(
    private val owner: DefaultAdPhaseController,
    private val id: String,
    private val tag: String,
    private val cls: Class<*>,
    private val clsName: String,
    private val delay: Long,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        val item = owner.findItem(id)
        // Runs the action on the UI thread only when the looked-up item has the expected type
        when {
            item == null              -> DefaultAdPhaseController.reportInvalidItem(owner, tag, id)
            // The delay is captured when this coroutine is built and reaches the task unchanged.
            cls.isInstance(item)      -> UiUtils.onUiThread(ScheduleTask(target = item, delay = delay))
            else                      -> DefaultAdPhaseController.reportInvalidItem(owner, tag, id, clsName)
        }
    }
}
