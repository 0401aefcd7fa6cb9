/*
 * Resolves an item by id through the controller. If the item is an instance of cls, a
 * LockVisibilityTask carrying the locked flag is posted to the UI thread. A missing item or a
 * wrong type is reported through the controller's reportInvalidItem overloads instead.
 */
package io.bidmachine.rendering.internal.controller

import kotlinx.coroutines.CoroutineScope
import io.bidmachine.rendering.utils.UiUtils

internal class LockVisibilityCoroutine(
    private val owner: DefaultAdPhaseController,
    private val id: String,
    private val tag: String,
    private val cls: Class<*>,
    private val clsName: String,
    private val locked: Boolean,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        val item = owner.findItem(id)
        // Runs the action on the UI thread only when the looked-up item has the expected type
        when {
            item == null              -> DefaultAdPhaseController.reportInvalidItem(owner, tag, id)
            // The cast inside LockVisibilityTask can still fail if cls is not VisibilityChanger or
            // one of its subtypes.
            cls.isInstance(item)      -> UiUtils.onUiThread(LockVisibilityTask(target = item, locked = locked))
            else                      -> DefaultAdPhaseController.reportInvalidItem(owner, tag, id, clsName)
        }
    }
}
