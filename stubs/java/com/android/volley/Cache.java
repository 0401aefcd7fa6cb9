/*
 * Stand-in for Volley's Cache (Volley is not on Maven Central): entries by key, each with its
 * data, when it was written and the absolute time (ttl, milliseconds) after which it is expired.
 */
package com.android.volley;

public interface Cache {
    /** Null when there is no entry; an expired entry is returned too. */
    Entry get(String key);

    void put(String key, Entry entry);

    void remove(String key);

    class Entry {
        public byte[] data;
        public long lastModified;
        public long ttl;
    }
}
