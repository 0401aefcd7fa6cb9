package com.linkedin.audiencenetwork

import android.Manifest
import android.app.Application
import android.net.ConnectivityManager
import android.os.Looper
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.auth.AuthHttpInterceptor
import com.linkedin.audiencenetwork.core.internal.auth.LanSdkDataProviderImpl
import com.linkedin.audiencenetwork.core.internal.bindings.CoreComponent
import com.linkedin.audiencenetwork.core.internal.persistence.FileStorage
import com.linkedin.audiencenetwork.core.internal.telemetry.TelemetryServiceImpl
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import com.linkedin.audiencenetwork.networking.internal.HttpURLConnectionServiceImpl
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.util.Collections
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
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

    private fun event(message: String) =
        TelemetryEvent(TelemetryEventType.BIDDER_TOKEN_GENERATION_COMPLETE, TelemetryEventSeverity.INFO, 0, message)

    private fun sendEvent(component: CoreComponent) = component.telemetryService().reportEvent(event("test"), true)

    private val logger = Logger(LogcatLoggingLevel.DISABLED, "test")

    /** A telemetry service whose network records each request with its listener and, if [answer], answers success. */
    private fun recordingTelemetry(
        sent: MutableList<Pair<HttpRequest, HttpResponseListener<*>>>,
        answer: Boolean,
    ): TelemetryServiceImpl {
        val component = initialize()
        val network = object : NetworkService by component.networkService() {
            override fun <T> execute(
                request: HttpRequest,
                responseListener: HttpResponseListener<T>,
                deserializer: Class<T>,
                httpInterceptor: HttpInterceptor?,
            ) {
                sent.add(request to responseListener)
                if (answer) responseListener.onSuccess(HttpResponse(200, null))
            }
        }
        val auth = component.authenticationService()
        val client = LanSdkDataProviderImpl(context.packageName, "1.0", CoreServiceProvider.version, auth)
        return TelemetryServiceImpl(
            logger, component.coreService(), network, component.liUncaughtExceptionHandler(), Dispatchers.IO, { client },
            AuthHttpInterceptor(logger, { auth }, Dispatchers.IO),
        )
    }

    private fun messages(request: HttpRequest) = JSONObject(request.body!!).getJSONArray("events")
        .let { events -> List(events.length()) { events.getJSONObject(it).getString("message") } }

    @Test
    fun initializeThenShutdown() {
        // Shutting down a SDK that never started initializes it for shutdown only; that state must
        // not outlive the shutdown, or the next start would skip its network work.
        assertTrue(awaitResult { LinkedInAudienceNetwork.shutdown(context, it) })
        assertFalse(LinkedInAudienceNetwork.isInitialized)

        val component = initialize()
        assertTrue(LinkedInAudienceNetwork.isInitialized)
        val bidderToken = JSONObject(String(android.util.Base64.decode(LinkedInAudienceNetwork.bidderToken, android.util.Base64.DEFAULT)))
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

    @Test
    fun storedValuesReadBackAsPut() = runBlocking {
        val files = FileStorage(context, "test", logger, Dispatchers.IO, LiUncaughtExceptionHandler(logger, true))
        val bytes = byteArrayOf(-1, 10, 0, -61, 10) // not UTF-8 text, with line ends
        assertTrue(files.put("text", "a\nb\n") && files.put("bytes", bytes) && files.put("stream", ByteArrayInputStream(bytes)))
        assertEquals("a\nb\n", files.get("text", String::class))
        assertArrayEquals(bytes, files.get("bytes", ByteArray::class))
        assertArrayEquals(bytes, files.get("stream", InputStream::class)!!.readBytes())
        // The key-value store measures a stream before it stores it; a file's stream is stored whole.
        val file = File(context.filesDir, "value").apply { writeText("value") }
        val store = initialize().keyValueStore()
        assertEquals(true, store.put("stream", file.inputStream()))
        assertEquals("value", store.getInputStream("stream")!!.reader().readText())
    }

    @Test
    fun networkCallbackAddedAfterStartIsRegisteredOnce() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val core = initialize().coreService()
        core.addNetworkCallback(object : ConnectivityManager.NetworkCallback() {})
        assertEquals(1, shadowOf(context.getSystemService(ConnectivityManager::class.java)).networkCallbacks.size)
    }

    @Test
    fun eventReportedDuringASendGoesOutNext() {
        val sent = Collections.synchronizedList(mutableListOf<Pair<HttpRequest, HttpResponseListener<*>>>())
        val telemetry = recordingTelemetry(sent, answer = false)
        telemetry.reportEvent(event("first"), true)
        waitOnMain { sent.size == 1 }
        // Reported once the first batch has gone out, before the server's answer to it.
        telemetry.reportEvent(event("second"), false)
        sent[0].second.onSuccess(HttpResponse(200, null))
        telemetry.forceSendEvents()
        waitOnMain { sent.size == 2 }
        assertEquals(listOf("second"), messages(sent[1].first))
    }

    @Test
    fun eventsFromManyThreadsGoOutOnceEach() {
        val sent = Collections.synchronizedList(mutableListOf<Pair<HttpRequest, HttpResponseListener<*>>>())
        val telemetry = recordingTelemetry(sent, answer = true)
        val reported = (1..4).map { t -> (1..250).map { "$t-$it" } }
        reported.map { messages -> thread { messages.forEach { telemetry.reportEvent(event(it), false) } } }.forEach { it.join() }
        telemetry.forceSendEvents()
        val received = { synchronized(sent) { sent.flatMap { messages(it.first) } } }
        waitOnMain { received().size >= 1000 }
        assertEquals(reported.flatten().sorted(), received().sorted())
    }

    @Test
    fun failedRequestsReachTheListener() {
        val network = HttpURLConnectionServiceImpl(Gson(), Dispatchers.Main, Dispatchers.IO)
        network.inject(LiUncaughtExceptionHandler(logger, true), logger, Mutex())
        // Refused connection, then a text that is no URL.
        for (url in listOf("https://127.0.0.1:1/", "no url")) {
            var failed = false
            network.execute(HttpRequest(HttpRequest.Method.POST, url, mutableMapOf(), null), object : HttpResponseListener<JSONObject> {
                override fun onSuccess(response: HttpResponse<JSONObject>) = Unit

                override fun onFailure(reason: String, httpStatusCode: Int) {
                    failed = true
                }
            }, JSONObject::class.java)
            waitOnMain { failed }
        }
    }
}
