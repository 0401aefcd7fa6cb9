package com.linkedin.audiencenetwork.networking.internal

import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import java.net.HttpURLConnection
import org.json.JSONObject

internal object HttpURLConnectionHelper {
    /**
     * Sets the method and headers and writes the body.
     */
    fun addFieldsInRequest(urlConnection: HttpURLConnection, request: HttpRequest) {
        urlConnection.requestMethod = request.method.name
        request.headers.forEach { (key, value) -> urlConnection.setRequestProperty(key, value) }
        request.body?.let { body ->
            urlConnection.doOutput = true
            urlConnection.outputStream.use { it.write(body.toByteArray()) }
        }
    }

    /**
     * A 2xx answer is read into [responseClass] and goes to onSuccess, and so does a 401 (with no
     * body), so that the interceptors see it and the auth interceptor renews the token; any other
     * answer goes to onFailure.
     */
    fun <T> handleNetworkResponse(
        urlConnection: HttpURLConnection,
        responseClass: Class<T>,
        listener: HttpResponseListener<T>,
        gson: Gson,
        logger: Logger,
    ) {
        val statusCode = urlConnection.responseCode
        val stream = if (statusCode >= 400) urlConnection.errorStream else urlConnection.inputStream
        val text = stream?.use { it.readBytes().decodeToString() } ?: ""
        logger.debug("HttpURLConnectionHelper", { "${urlConnection.url} answered $statusCode" })
        when (statusCode) {
            in 200..299 -> listener.onSuccess(HttpResponse(statusCode, parse(text, responseClass, gson)))
            401 -> listener.onSuccess(HttpResponse(statusCode, null))
            else -> listener.onFailure("HTTP $statusCode: $text", statusCode)
        }
    }

    /**
     * Reads a response body as JSONObject, String, or with Gson as any other class.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> parse(text: String, responseClass: Class<T>, gson: Gson): T? = when {
        text.isEmpty() -> null
        responseClass == JSONObject::class.java -> JSONObject(text) as T
        responseClass == String::class.java -> text as T
        else -> gson.fromJson(text, responseClass)
    }
}
