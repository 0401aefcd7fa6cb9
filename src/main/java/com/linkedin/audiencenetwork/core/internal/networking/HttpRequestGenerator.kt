package com.linkedin.audiencenetwork.core.internal.networking

import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds the SDK's requests to its server: the absolute URL with the query, the content headers
 * and a JSON body made from the body parameters.
 */
internal object HttpRequestGenerator {
    private const val BASE_URL = "https://lan-api.example"

    /**
     * @param body sent as it is instead of a body built from [bodyParams]
     * @param baseUrl replaces the SDK server's base URL
     * @param embedJsonValues whether body values holding JSON text ({...} or [...]) go into the
     *        body as JSON rather than as strings
     */
    fun generate(
        method: HttpRequest.Method,
        path: String,
        headers: Map<String, String> = emptyMap(),
        contentType: String = "application/json",
        accept: String = "application/json",
        queryParams: Map<String, String> = emptyMap(),
        bodyParams: Map<String, String> = emptyMap(),
        body: String? = null,
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        baseUrl: String? = null,
        embedJsonValues: Boolean = true,
    ): HttpRequest {
        val query = queryParams.entries.joinToString("&") { (key, value) ->
            URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
        }
        val url = (baseUrl ?: BASE_URL) + path + if (query.isEmpty()) "" else "?$query"
        val allHeaders = headers.toMutableMap()
        allHeaders["Content-Type"] = contentType
        allHeaders["Accept"] = accept
        val json = JSONObject()
        bodyParams.forEach { (key, value) ->
            json.put(key, if (embedJsonValues) jsonValue(value, liUncaughtExceptionHandler) else value)
        }
        return HttpRequest(method, url, allHeaders, body ?: json.toString())
    }

    private fun jsonValue(value: String, liUncaughtExceptionHandler: LiUncaughtExceptionHandler): Any = try {
        when (value.trimStart().firstOrNull()) {
            '{' -> JSONObject(value)
            '[' -> JSONArray(value)
            else -> value
        }
    } catch (e: JSONException) {
        liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug("HttpRequestGenerator", throwable = e)
        value
    }
}
