/* The account server's URLs (placeholder host, answered by the stand-in server) and the key sent as X-Version. */
package com.zenratra.auth.cache;

public abstract class ApiUrls {
    public static final String HOST = "https://account.example";

    public enum ApiType {
        REG("/auth/device/reg"),
        LOGIN_V("/auth/user/login"),
        SREG("/auth/social/reg"),
        MOVE("/auth/user/move"),
        ABNORMAL("/auth/user/abnormal"),
        DESTROY_VTWO("/auth/v2/user/destroy");

        public final String path;

        ApiType(String path) {
            this.path = path;
        }
    }

    public static String getUrl(ApiType type) {
        return HOST + type.path;
    }

    /** The APP_KEY that RequestHelper.init reads from the manifest (the package name without one). */
    public static String getSignKey() {
        return RequestHelper.appKey;
    }
}
