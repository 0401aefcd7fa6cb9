/*
 * Buffers telemetry events in three queues, one per severity, and posts a queue to the telemetry
 * endpoint when it reaches its size threshold (unless the last send failed), when a caller sets
 * forceSend, or when the core service fires its app-component callback. reportEvent logs the event, encodes it as a JsonObject
 * and appends it to the matching queue. sendEvents builds a POST request on the IO coroutine
 * context and hands it to the network service. Each queue is used under its own lock; a send takes
 * the events out of it, and a failed send puts them back in front, so they go out with the next
 * dispatch. shutdown empties the queues.
 */
package com.linkedin.audiencenetwork.core.internal.telemetry

import com.linkedin.audiencenetwork.core.CoreService
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

internal class TelemetryServiceImpl(
    @ModuleType("CORE_MODULE") private val logger: Logger,
    coreService: CoreService,
    private val networkService: NetworkService,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    private val lanSdkDataProvider: dagger.Lazy<LanSdkDataProvider>,
    private val authHttpInterceptor: HttpInterceptor,
) : TelemetryService {
    /**
     * Initial capacity 15 equals the INFO send threshold in reportEvent; it is not a cap, and the
     * deque grows if events keep arriving.
     */
    private val infoEventsBufferQueue: ArrayDeque<JsonObject> =
        ArrayDeque(15)

    /**
     * Buffers WARNING events; capacity 10 matches the WARNING threshold.
     */
    private val warningEventsBufferQueue: ArrayDeque<JsonObject> =
        ArrayDeque(10)

    /**
     * Buffers CRITICAL events; capacity 5 matches the CRITICAL threshold, so the most severe
     * events are flushed after the fewest arrivals.
     */
    private val criticalEventsBufferQueue: ArrayDeque<JsonObject> =
        ArrayDeque(5)

    /**
     * Set by a failed send, cleared by a successful one. While set, only forced sends go out: a send
     * without an access token reports a token-read warning and starts a token fetch (whose failure
     * reports a critical event), so threshold sends would otherwise feed themselves.
     */
    @Volatile
    private var lastSendFailed = false

    init {
        // Registers forceSendEvents so every buffered event is flushed whenever coreService
        // invokes its app-component callbacks.
        coreService.addAppComponentCallback(::forceSendEvents)
    }

    private fun logEvent(event: TelemetryEvent, forceSend: Boolean) {
        // The message is a lambda so the string is built only if the logger uses it.
        val msg = { "reportEvent(forceSend: $forceSend) called for $event" }

        when (event.severity) {
            TelemetryEventSeverity.INFO -> logger.info("TelemetryServiceImpl", msg)

            TelemetryEventSeverity.WARNING -> logger.warn("TelemetryServiceImpl", msg)

            TelemetryEventSeverity.CRITICAL -> logger.error("TelemetryServiceImpl", msg)

            else -> Unit // do nothing
        }
    }

    private fun sendEvents(eventsBufferQueue: ArrayDeque<JsonObject>) {
        // The events leave the queue as this batch, so those reported meanwhile wait for the next
        // one and none goes out twice. An empty queue makes no request, so forceSendEvents never
        // posts an empty batch.
        val events = synchronized(eventsBufferQueue) { eventsBufferQueue.toList().also { eventsBufferQueue.clear() } }
        if (events.isEmpty()) return

        // Each call starts a new coroutine on the IO context, so sendEvents returns at once and
        // the request is built and sent off the caller's thread.
        CoroutineScope(ioCoroutineContext).launch {
            val lanSdkClientInJSONFormat = lanSdkDataProvider.get().getLanSdkClientInJSONFormat()
            // The X-RestLi-Method header and the action=submit query select the submit action. The
            // body carries the client JSON and the batch's string form as events.
            val request = HttpRequestGenerator.generate(
                method = HttpRequest.Method.POST,
                path = "/lanSdkTelemetryEvents",
                headers = mapOf("X-RestLi-Method" to "action"),
                contentType = "application/json",
                queryParams = mapOf("action" to "submit"),
                bodyParams = mapOf(
                    "lanSdkClient" to lanSdkClientInJSONFormat,
                    "events" to events.toString()
                ),
                liUncaughtExceptionHandler = liUncaughtExceptionHandler
            )

            networkService.execute<JSONObject>(
                request = request,
                responseListener = object : HttpResponseListener<JSONObject> {
                    override fun onSuccess(response: com.linkedin.audiencenetwork.core.networking.HttpResponse<JSONObject>) {
                        logger.debug("TelemetryServiceImpl") { "onSuccess(response: $response)" }

                        lastSendFailed = false
                    }

                    override fun onFailure(reason: String, httpStatusCode: Int) {
                        lastSendFailed = true
                        // The events go back in front of the queue, so they go out again with the
                        // next batch.
                        synchronized(eventsBufferQueue) { eventsBufferQueue.addAll(0, events) }
                        logger.warn("TelemetryServiceImpl") { "Failed to send events to the server; reason: $reason, httpStatusCode: $httpStatusCode" }
                    }
                },
                deserializer = JSONObject::class.java,
                httpInterceptor = authHttpInterceptor
            )
        }
    }

    /**
     * The following function forces the sending of all events in
     * the [infoEventsBufferQueue], [warningEventsBufferQueue]
     * and [criticalEventsBufferQueue] to the server.
     */
    override fun forceSendEvents() {
        logger.debug("TelemetryServiceImpl") { "forceSendEvents() called" }

        logger.debug("TelemetryServiceImpl") { "Dispatching ${infoEventsBufferQueue.size} INFO events to the server" }
        sendEvents(infoEventsBufferQueue)

        logger.debug("TelemetryServiceImpl") { "Dispatching ${warningEventsBufferQueue.size} WARNING events to the server" }
        sendEvents(warningEventsBufferQueue)

        logger.debug("TelemetryServiceImpl") { "Dispatching ${criticalEventsBufferQueue.size} CRITICAL events to the server" }
        sendEvents(criticalEventsBufferQueue)
    }

    /**
     * The following function logs the event using the
     * logger and adds the event to the buffer queue. If
     * the buffer queue has INFO, WARNING or CRITICAL
     * events greater than equal to the event specific
     * threshold or if forceSend is true, the events will
     * be sent to the server for processing.
     *
     * @param event the [TelemetryEvent] object.
     * @param forceSend **true** if we want to immediately
     * send the event to the server
     */
    override fun reportEvent(event: TelemetryEvent, forceSend: Boolean) {
        logEvent(event, forceSend)

        // The event is encoded with its generated serializer, so the queue holds JSON objects
        // ready for the request body.
        val eventJson = Json.encodeToJsonElement(TelemetryEvent.serializer(), event).jsonObject

        when (event.severity) {
            TelemetryEventSeverity.INFO -> {
                synchronized(infoEventsBufferQueue) { infoEventsBufferQueue.add(eventJson) }

                // Example: with 14 INFO events buffered, the 15th brings the size to 15 and
                // triggers a send. With forceSend true, even a single event is sent at once. The
                // whole queue is sent each time, not just the new event.
                if (infoEventsBufferQueue.size >= 15 && !lastSendFailed || forceSend) {
                    logger.debug("TelemetryServiceImpl") { "Dispatching ${infoEventsBufferQueue.size} INFO events to the server" }
                    sendEvents(infoEventsBufferQueue)
                }
            }

            TelemetryEventSeverity.WARNING -> {
                synchronized(warningEventsBufferQueue) { warningEventsBufferQueue.add(eventJson) }

                // WARNING events follow the same rule with a threshold of 10.
                if (warningEventsBufferQueue.size >= 10 && !lastSendFailed || forceSend) {
                    logger.debug("TelemetryServiceImpl") { "Dispatching ${warningEventsBufferQueue.size} WARNING events to the server" }
                    sendEvents(warningEventsBufferQueue)
                }
            }

            TelemetryEventSeverity.CRITICAL -> {
                synchronized(criticalEventsBufferQueue) { criticalEventsBufferQueue.add(eventJson) }

                // CRITICAL events flush at 5, or immediately when forceSend is true.
                if (criticalEventsBufferQueue.size >= 5 && !lastSendFailed || forceSend) {
                    logger.debug("TelemetryServiceImpl") { "Dispatching ${criticalEventsBufferQueue.size} CRITICAL events to the server" }
                    sendEvents(criticalEventsBufferQueue)
                }
            }

            else -> Unit // do nothing
        }
    }

    override fun shutdown() {
        // The queues are cleared on the IO context, and their events are discarded without being
        // sent.
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug("TelemetryServiceImpl") { "shutdown() called" }

            synchronized(infoEventsBufferQueue) { infoEventsBufferQueue.clear() }
            synchronized(warningEventsBufferQueue) { warningEventsBufferQueue.clear() }
            synchronized(criticalEventsBufferQueue) { criticalEventsBufferQueue.clear() }
        }
    }
}
