/*
 * Immutable holder pairing a string key with a long expiry value, both fixed at construction.
 */
package com.zenratra.auth.task;

/**
 * A key paired with a timestamp.
 */
public final class TimedValue {
    public final String key;

    public final long expiry;

    public TimedValue(final String key, final long expiry) {
        super();
        this.key = key;
        this.expiry = expiry;
    }
}
