/* The archive server's URLs (placeholder host, answered by the stand-in server) and the key sent as X-Version. */
package com.zenratra.auth.archive;

public abstract class ArchiveEndpoint {
    public static final String HOST = "https://archive.example";

    public enum Type {
        GETVER("/archive/version"),
        UPDATE("/archive/update"),
        FETCH_V("/archive/fetch"),
        SETLABEL("/archive/label");

        public final String path;

        Type(String path) {
            this.path = path;
        }
    }

    public static String url(Type type) {
        return HOST + type.path;
    }

    /** The APP_KEY that CloudArchiveClient.init reads from the manifest (the package name without one). */
    public static String apiKey() {
        return CloudArchiveClient.appKey;
    }
}
