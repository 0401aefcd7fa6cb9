/*
 * Token building: one suspend call on the IO context collects the package name, API level, device
 * model, default locale tag, current time and a random UUID into a JSON object and Base64-encodes
 * its text.
 */
package com.linkedin.audiencenetwork.core.internal.data

import android.content.Context
import android.os.Build
import android.util.Base64
import com.linkedin.audiencenetwork.core.logging.Logger
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Produces the bidder token: the app and device signals an ad auction reads, as Base64 JSON.
 */
internal class BidderTokenProvider(
    private val logger: Logger,
    private val appContext: Context,
    private val ioCoroutineContext: CoroutineContext,
) {
    suspend fun fetchBase64EncodedBidderToken(): String? = withContext(ioCoroutineContext) {
        try {
            val signals = JSONObject()
                .put("appId", appContext.packageName)
                .put("osVersion", Build.VERSION.SDK_INT)
                .put("model", Build.MODEL)
                .put("locale", Locale.getDefault().toLanguageTag())
                .put("timestampMillis", System.currentTimeMillis())
                .put("nonce", UUID.randomUUID().toString())
            // toByteArray uses UTF-8 and NO_WRAP leaves out line breaks; the nonce makes each
            // call's token differ.
            Base64.encodeToString(signals.toString().toByteArray(), Base64.NO_WRAP)
        } catch (e: Exception) {
            // Any failure is only logged as a warning, and the caller gets null instead of an
            // exception.
            logger.warn("BidderTokenProvider", { "Failed to build the bidder token" }, e)
            null
        }
    }
}
