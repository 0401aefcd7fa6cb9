package com.linkedin.audiencenetwork

import android.app.Application
import android.os.Looper
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.internal.bindings.CoreComponent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import com.linkedin.audiencenetwork.networking.internal.HttpURLConnectionServiceImpl
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.LinkedInEndpoints
import standin.StandInServer

/** Runs the main looper (where the SDK calls back) until [done] holds, for at most 20 s. */
fun waitOnMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Starts [call] and waits on the main looper for the Boolean it reports. */
fun awaitResult(call: ((Boolean) -> Unit) -> Unit): Boolean {
    var result: Boolean? = null
    call { result = it }
    waitOnMain { result != null }
    return result!!
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LinkedInAudienceNetworkTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() = StandInServer.start()

    @After
    fun shutDown() {
        if (LinkedInAudienceNetwork.isInitialized) awaitResult { LinkedInAudienceNetwork.shutdown(context, it) }
    }

    private fun initialize(): CoreComponent {
        assertTrue(awaitResult { LinkedInAudienceNetwork.initialize(context, "1.0", "client-key", it) })
        val component = CoreServiceProvider.component!!
        waitOnMain { component.authenticationService().getAccessToken() != null }
        return component
    }

    private fun sendEvent(component: CoreComponent) = component.telemetryService().reportEvent(
        TelemetryEvent(TelemetryEventType.BIDDER_TOKEN_GENERATION_COMPLETE, TelemetryEventSeverity.INFO, 0, "test"),
        true,
    )

    @Test
    fun initializeThenShutdown() {
        // Shutting down a SDK that never started initializes it for shutdown only; that state must
        // not outlive the shutdown, or the next start would skip its network work.
        assertTrue(awaitResult { LinkedInAudienceNetwork.shutdown(context, it) })
        assertFalse(LinkedInAudienceNetwork.isInitialized)

        val component = initialize()
        assertTrue(LinkedInAudienceNetwork.isInitialized)
        val bidderToken = JSONObject(String(android.util.Base64.decode(LinkedInAudienceNetwork.bidderToken, 0)))
        assertEquals(context.packageName, bidderToken.getString("appId"))
        // Telemetry goes out with the access token the server issued.
        val accepted = LinkedInEndpoints.EVENTS_ACCEPTED.get()
        sendEvent(component)
        waitOnMain { LinkedInEndpoints.EVENTS_ACCEPTED.get() > accepted }

        assertTrue(awaitResult { LinkedInAudienceNetwork.shutdown(context, it) })
        assertFalse(LinkedInAudienceNetwork.isInitialized)
        assertNull(CoreServiceProvider.component)
    }

    @Test
    fun expiredCachedTokenIsFetchedAgain() {
        val component = initialize()
        val auth = component.authenticationService()
        val stale = AccessToken("stale", 60, System.currentTimeMillis() - 120_000)
        do {
            // As after a restart: nothing in memory, and the cache still holds a token that has expired.
            auth.revokeAccessToken()
            component.networkService()
                .putDataModelInCache("x-li-access-token", AccessToken.serializer(), stale, stale.expirationTimeInMillis())
            val session = auth.getClientSessionUUID()
            val accepted = LinkedInEndpoints.EVENTS_ACCEPTED.get()
            sendEvent(component)
            // The server answers the stale token with 401; the interceptor then revokes it (a new
            // session) and fetches a new one. A fetch still running from the start may replace the
            // stale token before the event goes out: the event is then accepted, and we try again.
            waitOnMain {
                auth.getClientSessionUUID() != session && auth.getAccessToken()?.token.let { it != null && it != "stale" } ||
                    LinkedInEndpoints.EVENTS_ACCEPTED.get() > accepted
            }
        } while (auth.getClientSessionUUID() == session)
        assertFalse(auth.getAccessToken()!!.hasExpired(System.currentTimeMillis()))
        // Events go out again with the new token.
        val accepted = LinkedInEndpoints.EVENTS_ACCEPTED.get()
        sendEvent(component)
        waitOnMain { LinkedInEndpoints.EVENTS_ACCEPTED.get() > accepted }
    }

    @Test
    fun refusedTokenFetchThroughHttpURLConnection() {
        // The token server refuses an empty client api key. Only the core service's result reaches
        // complete, so the start still reports true; the refused fetch must reach the caller as a failure.
        val network = HttpURLConnectionServiceImpl(Gson(), Dispatchers.Main, Dispatchers.IO)
        assertTrue(awaitResult { LinkedInAudienceNetwork.initialize(context, "1.0", "", network, prefixTag = "LanSdk", complete = it) })
        val auth = CoreServiceProvider.component!!.authenticationService()
        assertFalse(awaitResult { auth.initialize(it) })
        assertNull(auth.getAccessToken())
    }

    @Test
    fun largeValueGoesToFileAndReadsBack() = runBlocking {
        val store = initialize().keyValueStore()
        val large = JSONObject().put("blob", "x".repeat(2 * 1024 * 1024))
        assertEquals(true, store.put("large", large))
        assertTrue(File(context.filesDir, "CORE_MODULE/large.json").exists())
        assertEquals(large.toString(), store.getJSONObject("large").toString())
        // A later small value under the same key replaces the file.
        assertEquals(true, store.put("large", JSONObject().put("small", 1)))
        assertFalse(File(context.filesDir, "CORE_MODULE/large.json").exists())
        assertEquals(1, store.getJSONObject("large")!!.getInt("small"))
    }
}
