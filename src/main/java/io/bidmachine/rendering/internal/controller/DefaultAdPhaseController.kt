/*
 * Holds the items of one ad phase by id. The phase coroutines look their item up here and report a
 * missing item or a wrong type through it (a warning under the caller's tag); the visibility tasks
 * change an item's visibility through it. phaseListener() hands out the listener told of the phase's state.
 */
package io.bidmachine.rendering.internal.controller

import android.util.Log
import io.bidmachine.rendering.internal.UiTask
import io.bidmachine.rendering.utils.VisibilityChanger

internal class DefaultAdPhaseController(
    private val items: Map<String, Any>,
    private val listener: Listener? = null,
) {
    interface Listener {
        fun onPhaseStateChanged()
    }

    fun findItem(id: String): Any? = items[id]

    fun phaseListener(): Listener? = listener

    companion object {
        @JvmStatic
        fun reportInvalidItem(owner: DefaultAdPhaseController, tag: String, id: String) {
            Log.w(tag, "No item with id $id")
        }

        @JvmStatic
        fun reportInvalidItem(owner: DefaultAdPhaseController, tag: String, id: String, clsName: String) {
            Log.w(tag, "Item $id is not a $clsName")
        }

        @JvmStatic
        fun changeVisibility(owner: DefaultAdPhaseController, changer: VisibilityChanger, visible: Boolean, hasPriority: Boolean, task: UiTask) {
            task.onRun()
        }
    }
}
