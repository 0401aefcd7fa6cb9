package com.linkedin.audiencenetwork.core.networking

/**
 * A request to an absolute [url]; interceptors may add [headers].
 */
data class HttpRequest(
    val method: Method,
    val url: String,
    val headers: MutableMap<String, String>,
    val body: String?,
) {
    enum class Method { POST }
}

data class HttpResponse<T>(val statusCode: Int, val body: T?)

interface HttpResponseListener<T> {
    fun onSuccess(response: HttpResponse<T>)

    /**
     * [httpStatusCode] is -1 when no HTTP answer was received.
     */
    fun onFailure(reason: String, httpStatusCode: Int = -1)
}

/**
 * Sees each request it applies to before it is sent, and its successful (or 401) response.
 */
interface HttpInterceptor {
    fun shouldIntercept(httpRequest: HttpRequest): Boolean

    fun intercept(httpRequest: HttpRequest): HttpInterceptResult

    fun <T> intercept(httpResponse: HttpResponse<T>)
}

data class HttpInterceptResult(val proceed: Boolean, val message: String?)
