/*
 * Stand-in for the game's servers (geo, config, account, archive, purchase check, game codes...),
 * which are not here. One HttpsServer on 127.0.0.1:443 and one HttpServer on 127.0.0.1:80 answer the
 * code's own URLs: stubs/hosts points every host the code names at this machine
 * (-Djdk.net.hosts.file) and the key pair made by the build (-Dstandin.keystore) names each of them.
 * Each area adds its endpoints with route(); start() runs once per JVM.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static final Map<String, HttpHandler> ROUTES = new ConcurrentHashMap<>();
    private static boolean started;

    private StandInServer() {}

    /** Starts both listeners once per JVM; each call (re)registers every area's endpoints. */
    public static synchronized void start() {
        BaseEndpoints.register();
        AccountEndpoints.register();
        ArchiveEndpoints.register();
        BillingEndpoints.register();
        GameCodeEndpoints.register();
        LinkedInEndpoints.register();
        WeChatEndpoints.register();
        if (started) {
            return;
        }
        try {
            HttpHandler dispatch = StandInServer::dispatch;
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", dispatch);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", dispatch);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /**
     * Answers requests for host (without port) and path; an empty host matches every host. A path
     * ending in "/" also answers every path under it.
     */
    public static void route(String host, String path, HttpHandler handler) {
        ROUTES.put(host + path, handler);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        HttpHandler handler = ROUTES.get(host + path);
        if (handler == null) {
            handler = ROUTES.get(path);
        }
        for (String p = path; handler == null && p.lastIndexOf('/') >= 0; ) {
            p = p.substring(0, p.lastIndexOf('/'));
            handler = ROUTES.get(host + p + "/");
        }
        try {
            if (handler == null) {
                reply(exchange, 404, "text/plain", "no stand-in for " + host + path);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    public static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        reply(exchange, status, contentType, body.getBytes("UTF-8"));
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("standin.storepass", "standin").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
