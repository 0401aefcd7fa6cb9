/*
 * Serializable client description: session UUID, device OS and model, and publisher app id with
 * versions.
 */
package com.linkedin.audiencenetwork.core.data

import kotlinx.serialization.Serializable

@Serializable
data class LanSdkClient(
    val sessionUUID: String,
    val device: LanSdkDevice,
    val publisher: LanSdkPublisher,
)

@Serializable
data class LanSdkDevice(
    val osVersion: String,
    val platform: String,
    val osName: String,
    val model: String,
)

/**
 * Adds one nesting level, so those fields sit under publisher.mobilePublisher.
 */
@Serializable
data class LanSdkPublisher(val mobilePublisher: MobilePublisher)

@Serializable
data class MobilePublisher(
    val clientVersion: String,
    val lanSdkVersion: String,
    val appId: String,
)
