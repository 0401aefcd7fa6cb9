/*
 * Session id plus access token: read the held one, revoke it, or suspend to fetch another.
 */
package com.linkedin.audiencenetwork.core.auth

import com.linkedin.audiencenetwork.core.Service

interface AuthenticationService : Service {
    fun getClientSessionUUID(): String

    fun getAccessToken(): AccessToken?

    fun revokeAccessToken(): Boolean

    suspend fun fetchAccessToken(): AccessToken?
}
