package com.linkedin.audiencenetwork.networking.internal

import com.android.volley.Request
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sends an [HttpRequest] through Volley. The headers are read when the request is sent, so those
 * interceptors add after this object is built go out too. The answer is read into
 * [responseClass] and given to [listener] on the IO context; a 401 also goes to onSuccess (with no
 * body), so that the interceptors see it and the auth interceptor renews the token.
 */
internal class VolleyHttpRequest<T>(
    private val request: HttpRequest,
    private val listener: HttpResponseListener<T>,
    private val responseClass: Class<T>,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    private val logger: Logger,
    private val gson: Gson,
    private val ioCoroutineContext: CoroutineContext,
    @Suppress("UNUSED_PARAMETER") telemetryService: TelemetryService,
) : Request<T>(request.method.name, request.url) {
    override fun getHeaders(): Map<String, String> = request.headers

    override fun getBody(): ByteArray? = request.body?.toByteArray()

    override fun deliverResponse(statusCode: Int, data: ByteArray) {
        logger.debug(TAG, { "${request.url} answered $statusCode" })
        CoroutineScope(ioCoroutineContext).launch {
            val body = try {
                HttpURLConnectionHelper.parse(data.decodeToString(), responseClass, gson)
            } catch (e: Exception) {
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(TAG, { "Unreadable answer from ${request.url}" }, e)
                null
            }
            listener.onSuccess(HttpResponse(statusCode, body))
        }
    }

    override fun deliverError(reason: String, statusCode: Int) {
        logger.warn(TAG, { "${request.url} failed: $reason" })
        CoroutineScope(ioCoroutineContext).launch {
            if (statusCode == 401) listener.onSuccess(HttpResponse(statusCode, null)) else listener.onFailure(reason, statusCode)
        }
    }

    private companion object {
        const val TAG = "VolleyHttpRequest"
    }
}
