/*
 * Stand-in for the game's geo, remote-config and image servers:
 * - geo.example and geo-cn.example /getgeo: a GeoResponse for the caller's address (or the address
 *   in the system property standin.geo.ip), from the small table below;
 * - ads-config.example and test-config.example /v3/1/<app key>/<id>/<lang>: the app's config
 *   (stubs/data/standin/config/<app key>.json) encoded with the app key (StringUtils.xor, then Base64);
 * - img.ads-config.example /res/...: the files under stubs/data/standin/img (GDPR page, icons).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.zenratra.auth.proto.GeoResponse;
import com.zenratra.auth.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

public final class BaseEndpoints {
    /** Address prefix, country, area code, address feature, EU member. */
    private static final String[][] GEO = {
            {"127.", "us", "1", "loopback", "0"},
            {"192.0.2.", "de", "49", "test-net-1", "1"},
            {"198.51.100.", "cn", "86", "test-net-2", "0"},
            {"203.0.113.", "fr", "33", "test-net-3", "1"},
    };

    private BaseEndpoints() {}

    public static void register() {
        StandInServer.route("geo.example", "/getgeo", BaseEndpoints::geo);
        StandInServer.route("geo-cn.example", "/getgeo", BaseEndpoints::geo);
        StandInServer.route("ads-config.example", "/v3/1/", BaseEndpoints::config);
        StandInServer.route("test-config.example", "/v3/1/", BaseEndpoints::config);
        StandInServer.route("img.ads-config.example", "/res/", BaseEndpoints::image);
    }

    private static void geo(HttpExchange exchange) throws IOException {
        String ip = System.getProperty("standin.geo.ip", exchange.getRemoteAddress().getAddress().getHostAddress());
        for (String[] row : GEO) {
            if (ip.startsWith(row[0])) {
                GeoResponse geo = GeoResponse.newBuilder().setCountry(row[1]).setAreaCode(row[2])
                        .setIp(ip).setIpFeature(row[3]).setIsEu(row[4]).build();
                StandInServer.reply(exchange, 200, "application/x-protobuf", geo.toByteArray());
                return;
            }
        }
        StandInServer.reply(exchange, 404, "text/plain", "unknown address " + ip);
    }

    private static void config(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/"); // "", v3, 1, key, id, lang
        byte[] json = parts.length == 6 ? data("config/" + parts[3] + ".json") : null;
        if (json == null) {
            StandInServer.reply(exchange, 404, "text/plain", "no config");
            return;
        }
        StandInServer.reply(exchange, 200, "text/plain", Base64.getEncoder().encodeToString(StringUtils.xor(json, parts[3])));
    }

    private static void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/res/".length());
        byte[] file = path.contains("..") ? null : data("img/" + path);
        if (file == null) {
            StandInServer.reply(exchange, 404, "text/plain", "no file");
        } else {
            StandInServer.reply(exchange, 200, path.endsWith(".html") ? "text/html; charset=utf-8" : "image/png", file);
        }
    }

    private static byte[] data(String name) throws IOException {
        try (InputStream in = BaseEndpoints.class.getResourceAsStream("/standin/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
