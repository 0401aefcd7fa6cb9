/*
 * Resolves an item by id. When it matches cls, a ProgressTask holding position, duration and ratio
 * is posted to the UI thread. A null lookup is reported with tag and id, and a wrong type is
 * reported with clsName as well.
 */
package io.bidmachine.rendering.internal.controller

import kotlinx.coroutines.CoroutineScope
import io.bidmachine.rendering.utils.UiUtils

internal class ProgressCoroutine(
    private val owner: DefaultAdPhaseController,
    private val id: String,
    private val tag: String,
    private val cls: Class<*>,
    private val clsName: String,
    private val position: Long,
    private val duration: Long,
    private val ratio: Float,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        val item = owner.findItem(id)
        // Runs the action on the UI thread only when the looked-up item has the expected type
        when {
            item == null              -> DefaultAdPhaseController.reportInvalidItem(owner, tag, id)
            // All three values are captured at construction. For example, position 5000 and
            // duration 10000 reach the UI thread exactly as given, even if playback moves on
            // before the task runs.
            cls.isInstance(item)      -> UiUtils.onUiThread(ProgressTask(target = item, position = position, duration = duration, ratio = ratio))
            else                      -> DefaultAdPhaseController.reportInvalidItem(owner, tag, id, clsName)
        }
    }
}
