/*
 * Turns a JSON response holding a token string and a lifetime in seconds into an AccessToken,
 * stamped with the clock's current time in milliseconds. Only the JSONObject overload does any
 * work. The other build variants return null. A missing or mistyped field is logged as a warning
 * and also yields null, so the caller never sees an exception.
 */
package com.linkedin.audiencenetwork.core.internal.auth

import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.data.DataModelBuilder
import com.linkedin.audiencenetwork.core.logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 *  A class to build a valid [AccessToken] instance from network response.
 */
internal open class AccessTokenBuilder(
    @ModuleType("CORE_MODULE") private val logger: Logger,
    private val clock: Clock
) : DataModelBuilder {

    override suspend fun build(): AccessToken? {
        return null
    }

    /**
     *  @inheritdoc
     */
    override fun build(response: JSONObject): DataModel? {
        return try {
            val token = response.getString(TOKEN)
            val expiresInSeconds = response.getLong(EXPIRES_IN_SECONDS)
            // The timestamp is read when the response is mapped, so any expiry derived from it
            // counts from parse time.
            val timestamp = clock.currentTimestamp.timestampInMillis
            AccessToken(token, expiresInSeconds, timestamp)
        } catch (ex: JSONException) {
            logger.warn(LOGGER_TAG, { "Failed to map JSON element for response: $response while building 'AccessToken'" }, ex)
            null
        }
    }

    override fun build(response: JSONArray): DataModel? {
        return null
    }

    override suspend fun buildWithRestLiEncoding(): AccessToken? {
        return null
    }

    private companion object {
        private const val LOGGER_TAG = "AccessTokenBuilder"
        private const val TOKEN = "token"
        private const val EXPIRES_IN_SECONDS = "expiresInSeconds"
    }
}
