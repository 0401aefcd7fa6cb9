/*
 * Assembles the client description the SDK reports. It combines the authentication service's
 * session UUID, device details read from android.os.Build, and publisher details built from the
 * injected version and application id values. getLanSdkClient rebuilds the device and publisher
 * parts on every call. The JSON variant serializes that freshly built client with
 * kotlinx.serialization.
 */
package com.linkedin.audiencenetwork.core.internal.auth

import android.os.Build
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.data.LanSdkClient
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.data.LanSdkDevice
import com.linkedin.audiencenetwork.core.data.LanSdkPublisher
import com.linkedin.audiencenetwork.core.data.MobilePublisher
import kotlinx.serialization.json.Json

/**
 * Implementation of [LanSdkDataProvider] interface to generate the client, device and publisher fields.
 */
internal class LanSdkDataProviderImpl(
    @SdkProperty("CLIENT_APPLICATION_ID") private val clientAppId: String,
    @SdkProperty("CLIENT_VERSION") private val clientVersion: String,
    @SdkProperty("LAN_SDK_VERSION") private val lanSdkVersion: String,
    private val authenticationService: AuthenticationService,
) : LanSdkDataProvider {

    /**
     * @inheritdoc
     */
    override fun getLanSdkClient(): LanSdkClient =
        LanSdkClient(
            authenticationService.getClientSessionUUID(),
            getLanSdkDevice(),
            getLanSdkPublisher()
        )

    /**
     * @inheritdoc
     */
    override fun getLanSdkClientInJSONFormat(): String = Json.encodeToString(LanSdkClient.serializer(), getLanSdkClient())

    /**
     * @inheritdoc
     */
    override fun getLanSdkDevice(): LanSdkDevice {
        // Device model, prefixed with the capitalized brand unless the model already contains it
        var model: String = Build.MODEL
        // Build reports "UNKNOWN" when a value is unavailable. An unknown model or an unknown
        // brand reduces the whole value to lowercase "unknown".
        if (model == "UNKNOWN") {
            model = "unknown"
        } else {
            val brand: String = Build.BRAND
            if (brand == "UNKNOWN") {
                model = "unknown"
            } else if (!model.contains(brand, ignoreCase = true)) {
                // For example, brand samsung and model SM-G991B give "Samsung SM-G991B". Brand
                // Google with model "Pixel 7" stays unchanged because the check ignores case.
                model = brand.replaceFirstChar { it.titlecase() } + " " + model
            }
        }
        // The OS version is the numeric API level, such as "34", not the release name.
        return LanSdkDevice(
            Build.VERSION.SDK_INT.toString(),
            "ANDROID",
            "Android OS",
            model
        )
    }

    /**
     * @inheritdoc
     */
    override fun getLanSdkPublisher(): LanSdkPublisher = LanSdkPublisher(getMobilePublisher())

    /**
     * @inheritdoc
     */
    override fun getMobilePublisher(): MobilePublisher =
        MobilePublisher(
            clientVersion,
            lanSdkVersion.split("-")[0],
            clientAppId
        )
}
