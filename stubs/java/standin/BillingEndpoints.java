/*
 * Stand-in for the purchase-check server (iap-server.example and xt.vendor.example,
 * /iap/{purchase|subscribe}/google/{submit|result}). The body is {"sign": Crypto.encrypt(order)}; the
 * answer is Crypto.encrypt({code, msg, data}). submit keeps the order and answers 100 with a request
 * token; result answers 200 with the data of the order sent under that token: purchase state 0 (paid) for a
 * purchase token the Play Billing stand-in sold, 1 (not paid) for any other.
 */
package standin;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpExchange;
import com.zenratra.auth.crypto.Crypto;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BillingEndpoints {
    private static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();

    private BillingEndpoints() {}

    public static void register() {
        for (String host : new String[] {"iap-server.example", "xt.vendor.example"}) {
            for (String kind : new String[] {"purchase", "subscribe"}) {
                StandInServer.route(host, "/iap/" + kind + "/google/submit", BillingEndpoints::submit);
                StandInServer.route(host, "/iap/" + kind + "/google/result", BillingEndpoints::result);
            }
        }
    }

    private static void submit(HttpExchange exchange) throws IOException {
        try {
            String token = UUID.randomUUID().toString();
            ORDERS.put(token, order(exchange));
            answer(exchange, new JSONObject().put("code", 100).put("data", token));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void result(HttpExchange exchange) throws IOException {
        try {
            JSONObject order = ORDERS.remove(order(exchange).optString("requestToken"));
            if (order == null) {
                answer(exchange, new JSONObject().put("code", 404).put("msg", "unknown requestToken"));
                return;
            }
            String purchaseToken = order.optString("purchaseToken");
            JSONObject data = new JSONObject().put("orderId", order.optString("orderId"))
                    .put("purchaseToken", purchaseToken).put("purchaseState", BillingClient.sold(purchaseToken) ? 0 : 1);
            if (order.has("subscriptionId")) {
                long start = order.optLong("purchaseTime");
                data.put("startTimeMillis", start).put("expiryTimeMillis", start + 30L * 24 * 3600 * 1000)
                        .put("serverTimeMillis", System.currentTimeMillis()).put("autoRenewing", true);
            }
            answer(exchange, new JSONObject().put("code", 200).put("msg", "ok").put("data", data));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject order(HttpExchange exchange) throws IOException, JSONException {
        String body = new String(StandInServer.body(exchange), StandardCharsets.UTF_8);
        return new JSONObject(Crypto.decrypt(new JSONObject(body).getString("sign")));
    }

    private static void answer(HttpExchange exchange, JSONObject reply) throws IOException {
        StandInServer.reply(exchange, 200, "text/plain", Crypto.encrypt(reply.toString()));
    }
}
