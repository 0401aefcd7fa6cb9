/*
 * Defines the serializable telemetry record, which TelemetryService.reportEvent takes: an event
 * type and severity, a millisecond timestamp and a free-text message.
 */
package com.linkedin.audiencenetwork.core.telemetry

import kotlinx.serialization.Serializable

@Serializable
data class TelemetryEvent(
    val type: TelemetryEventType,
    val severity: TelemetryEventSeverity,
    val timestampMillis: Long,
    val message: String,
)

enum class TelemetryEventSeverity { INFO, WARNING, CRITICAL }

enum class TelemetryEventType {
    BIDDER_TOKEN_GENERATION_COMPLETE,
    ACCESS_TOKEN_READ_FROM_CACHE_FAILED,
    ACCESS_TOKEN_FETCH_FAILED,
}
