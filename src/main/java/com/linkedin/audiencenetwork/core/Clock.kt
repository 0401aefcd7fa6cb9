package com.linkedin.audiencenetwork.core

/**
 * Source of the current time for the SDK (token timestamps, cache entries).
 */
class Clock {
    val currentTimestamp: Timestamp
        get() = Timestamp(System.currentTimeMillis())
}
