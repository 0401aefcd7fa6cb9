package com.linkedin.audiencenetwork.core.data

/**
 * Describes this SDK's client (session, device, publisher) to the servers.
 */
interface LanSdkDataProvider {
    fun getLanSdkClient(): LanSdkClient

    fun getLanSdkClientInJSONFormat(): String

    fun getLanSdkDevice(): LanSdkDevice

    fun getLanSdkPublisher(): LanSdkPublisher

    fun getMobilePublisher(): MobilePublisher
}
