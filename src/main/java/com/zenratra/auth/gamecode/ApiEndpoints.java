/*
 * Maps each game-code API operation to a path and joins it to one of two base hosts, chosen by
 * Environment.isChina() on every call. The client calls buildUrl for each request, so the host
 * follows the environment's setting at that moment rather than a cached choice.
 */
package com.zenratra.auth.gamecode;

import com.zenratra.auth.api.Environment;

public abstract class ApiEndpoints {
    public static String getVersion() {
        return "2.0";
    }

    public enum Endpoint {
        QUERY("/api/client/query"),
        QUERYREAW("/api/reissueReward/query"),
        ACTIVATE("/api/client/use"),
        ACTIVATERWAW("/api/reissueReward/use");
        private final String path;

        Endpoint(final String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    public static String buildUrl(final Endpoint endpoint) {
        StringBuilder sb = new StringBuilder();
        if (Environment.isChina()) {
            sb.append("https://gameops-cn.example");
        } else {
            sb.append("https://gameops.example");
        }
        sb.append(endpoint.getPath());
        return sb.toString();
    }
}
