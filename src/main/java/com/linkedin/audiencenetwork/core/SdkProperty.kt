package com.linkedin.audiencenetwork.core

/**
 * Names the SDK property a String parameter holds (CLIENT_API_KEY, CLIENT_APPLICATION_ID,
 * CLIENT_VERSION, LAN_SDK_VERSION).
 */
annotation class SdkProperty(val value: String)
