/*
 * Example: a controller holding two items, a banner view and a player; a hide and a mute coroutine
 * run on them, then a mute coroutine with an id the controller does not hold.
 * Run: mvn -o -q test -Dtest=ControllerExample
 */
package examples

import android.app.Application
import android.util.Log
import android.view.View
import io.bidmachine.rendering.internal.controller.DefaultAdPhaseController
import io.bidmachine.rendering.internal.controller.HideEventCoroutine
import io.bidmachine.rendering.internal.controller.MuteCoroutine
import io.bidmachine.rendering.internal.SoundItem
import io.bidmachine.rendering.utils.VisibilityChanger
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ControllerExample {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val banner = View(RuntimeEnvironment.getApplication())
        val player = object : SoundItem {
            override fun setVolume(volume: Int?) = println("player: volume set to $volume")
        }
        val controller = DefaultAdPhaseController(mapOf("banner" to VisibilityChanger(banner), "player" to player))
        runBlocking {
            HideEventCoroutine(controller, "banner", "Example", VisibilityChanger::class.java, "VisibilityChanger", controller, null).runSuspend(this)
            MuteCoroutine(controller, "player", "Example", SoundItem::class.java, "SoundItem", 0).runSuspend(this)
            MuteCoroutine(controller, "video", "Example", SoundItem::class.java, "SoundItem", 0).runSuspend(this)
        }
        println("banner visible before the UI thread runs: ${banner.visibility == View.VISIBLE}")
        ShadowLooper.idleMainLooper()
        println("banner visible after: ${banner.visibility == View.VISIBLE}")
    }
}
