/*
 * Checks that the hide and mute coroutines leave their item unchanged until the main looper runs
 * and then apply the change there, and that an unknown item id or an item of the wrong type is
 * logged under the given tag and changes nothing. Both tests share one controller built over a
 * View wrapped in a VisibilityChanger and a recording SoundItem.
 */
package io.bidmachine.rendering.internal.controller

import android.app.Application
import android.os.Looper
import android.view.View
import io.bidmachine.rendering.internal.SoundItem
import io.bidmachine.rendering.utils.VisibilityChanger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DefaultAdPhaseControllerTest {
    private val view = View(RuntimeEnvironment.getApplication())
    /**
     * Each entry records the volume that was set and whether the call ran on the main looper.
     */
    private val volumes = mutableListOf<Pair<Int?, Boolean>>()
    private val player = object : SoundItem {
        override fun setVolume(volume: Int?) {
            volumes += volume to (Looper.myLooper() == Looper.getMainLooper())
        }
    }
    private val controller = DefaultAdPhaseController(mapOf("banner" to VisibilityChanger(view), "player" to player))

    @Test
    fun coroutinesChangeTheirItemOnTheUiThread() {
        runBlocking {
            HideEventCoroutine(controller, "banner", "T", VisibilityChanger::class.java, "VisibilityChanger", controller, null).runSuspend(this)
            MuteCoroutine(controller, "player", "T", SoundItem::class.java, "SoundItem", 30).runSuspend(this)
        }
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(0, volumes.size)
        // Running the queued main-looper tasks applies both changes; the single pair 30 to true
        // shows the mute volume arrived once, on the main thread.
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, view.visibility)
        assertEquals(listOf<Pair<Int?, Boolean>>(30 to true), volumes)
    }

    @Test
    fun unknownIdAndWrongTypeAreReported() {
        runBlocking {
            MuteCoroutine(controller, "video", "T", SoundItem::class.java, "SoundItem", 0).runSuspend(this)
            MuteCoroutine(controller, "banner", "T", SoundItem::class.java, "SoundItem", 0).runSuspend(this)
        }
        ShadowLooper.idleMainLooper()
        // Both failures are logged under tag T, the tag passed to each coroutine, in the order the
        // coroutines ran.
        assertEquals(listOf("No item with id video", "Item banner is not a SoundItem"), ShadowLog.getLogsForTag("T").map { it.msg })
        assertEquals(0, volumes.size)
        assertEquals(View.VISIBLE, view.visibility)
    }
}
