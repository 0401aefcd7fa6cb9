/*
 * Pairs an epoch millisecond value with a time-zone ID so it can be serialized, shifted and
 * compared. Plus and minus keep the zone. Every comparison looks only at the milliseconds, so
 * timestamps in different zones compare by instant.
 */
package com.linkedin.audiencenetwork.core

import com.linkedin.audiencenetwork.core.data.DataModel
import java.util.TimeZone
import kotlin.math.abs
import kotlinx.serialization.Serializable

/**
 * A point in time in milliseconds, together with the ID of its time zone.
 */
@Serializable
public data class Timestamp(
    public val timestampInMillis: Long,
    public val timeZone: String = TimeZone.getDefault().id,
) : DataModel {
    /**
     * Keeps the zone. For example, 10_000 minus 3_000 gives 7_000 in the same zone.
     */
    public operator fun minus(millis: Long): Timestamp {
        return Timestamp(this.timestampInMillis - millis, this.timeZone)
    }

    public operator fun plus(millis: Long): Timestamp {
        return Timestamp(this.timestampInMillis + millis, this.timeZone)
    }

    public fun isGreaterThanOrEqualsTo(other: Timestamp): Boolean {
        return this.timestampInMillis >= other.timestampInMillis
    }

    public fun isGreaterThan(other: Timestamp): Boolean {
        return this.timestampInMillis > other.timestampInMillis
    }

    public fun isLessThan(other: Timestamp): Boolean {
        return this.timestampInMillis < other.timestampInMillis
    }

    public fun isLessThanOrEqualsTo(other: Timestamp): Boolean {
        return this.timestampInMillis <= other.timestampInMillis
    }

    /**
     * Adds the zone's UTC offset at that instant, daylight saving included. For example, with an
     * offset of UTC+2, 0 becomes 7_200_000. An unknown ID makes getTimeZone fall back to GMT,
     * which leaves the value unchanged.
     */
    public fun toLocal(): Long = this.timestampInMillis + TimeZone.getTimeZone(this.timeZone).getOffset(this.timestampInMillis)

    /**
     * Order does not matter: 5_000 and 8_000 give 3_000 either way.
     */
    public fun getAbsoluteDifferenceInMillis(anotherTimestamp: Timestamp): Long {
        return abs(this.timestampInMillis - anotherTimestamp.timestampInMillis)
    }
}
