package com.linkedin.audiencenetwork.core.auth

import com.linkedin.audiencenetwork.core.data.DataModel
import kotlinx.serialization.Serializable

/**
 * A token the access-token server issued at [timestampMillis], valid for [expiresInSeconds].
 */
@Serializable
data class AccessToken(
    val token: String,
    val expiresInSeconds: Long,
    val timestampMillis: Long,
) : DataModel {
    fun expirationTimeInMillis(): Long = timestampMillis + expiresInSeconds * 1000

    fun hasExpired(nowMillis: Long): Boolean = nowMillis >= expirationTimeInMillis()
}
