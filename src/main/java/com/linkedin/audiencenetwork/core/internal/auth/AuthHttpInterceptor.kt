/*
 * Attaches a bearer token to every outgoing request and reacts to 401 responses. For a request,
 * the current token is read from the authentication service. If a token exists, it is written into
 * the Authorization header and the request may proceed. If not, a fetch is launched on the IO
 * context and the request is reported as not ready. For a 401 response, the token is revoked first
 * and then a new fetch is launched.
 */
package com.linkedin.audiencenetwork.core.internal.auth

import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptResult
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Implementation of [HttpInterceptor] interface to intercept authentication specific requests. This uses the
 * [AuthenticationService] to set the [AccessToken] value in each of the outgoing requests
 * and revokes the [AccessToken] when the server answers with 401.
 */
internal class AuthHttpInterceptor(
    @ModuleType("CORE_MODULE") private val logger: Logger,
    private val authenticationService: dagger.Lazy<AuthenticationService>,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext
) : HttpInterceptor {

    /**
     * Returning true sends every request through intercept, with no filtering by URL.
     */
    override fun shouldIntercept(httpRequest: HttpRequest): Boolean {
        return true
    }

    /**
     * @inheritdoc
     */
    override fun intercept(httpRequest: HttpRequest): HttpInterceptResult {
        val accessToken = authenticationService.get().getAccessToken()

        logger.debug(LOGGER_TAG, { "Intercepting network request: ${httpRequest.url} to add accessToken: ${if (accessToken != null) "***" else null}" })

        if (accessToken == null) {
            // The fetch is fire-and-forget and intercept does not wait for it. This request is
            // refused now, and only a later retry can pick up the new token.
            CoroutineScope(ioCoroutineContext).launch {
                authenticationService.get().fetchAccessToken()
            }
            return HttpInterceptResult(
                false,
                "Failed to fetch 'AccessToken' from cache. " +
                    "Triggered the request to fetch 'AccessToken' from server, so retry this network request again after some time."
            )
        }

        // The header value is the prefix followed by the raw token. For example, token abc gives
        // "Bearer abc".
        httpRequest.headers[AUTH_KEY] = "$AUTH_VALUE_PREFIX${accessToken.token}"
        logger.debug(LOGGER_TAG, { "httpRequest: $httpRequest" })

        return HttpInterceptResult(true, null)
    }

    /**
     * @inheritdoc
     */
    override fun <T> intercept(httpResponse: HttpResponse<T>) {
        if (httpResponse.statusCode == 401) {
            logger.debug(LOGGER_TAG, { "Intercepting network response: $httpResponse to revoke accessToken" })
            // The revoke happens synchronously, before the refetch is started in the background.
            authenticationService.get().revokeAccessToken()

            CoroutineScope(ioCoroutineContext).launch {
                authenticationService.get().fetchAccessToken()
            }
        }
    }

    private companion object {
        const val LOGGER_TAG = "AuthHttpInterceptor"
        const val AUTH_KEY = "Authorization"
        const val AUTH_VALUE_PREFIX = "Bearer "
    }
}
