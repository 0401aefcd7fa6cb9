/*
 * Runs the in-app purchase flow under Robolectric against the server that StandInServer starts.
 * BillingManager buys through BillingClient, whose static purchaseScreen hook the tests replace to
 * answer the purchase. PurchaseVerifier checks purchases with the server and reports each result
 * on the checks queue, while the purchase, consume and owned-purchase callbacks append to events.
 * setUp configures both singletons before each test, and tearDown resets the purchase screen and
 * the server routes, since a test may override either.
 */
package com.zenratra.auth.billing;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zenratra.auth.data.DeviceConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.BillingEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingTest {
    /**
     * Synchronized because the callbacks may arrive on a thread other than the test's.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * A blocking queue lets a test wait up to 20 seconds for each verification result with poll.
     */
    private final BlockingQueue<String> checks = new LinkedBlockingQueue<>();
    private Activity activity;
    private Purchase bought;

    @Before
    public void setUp() {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // Set up as GoogleIAPSDK.initGooglePurchaseSDK does: no auto consume, the caller consumes.
        PurchaseVerifier verifier = PurchaseVerifier.getInstance().setMode(15).setListener(new PurchaseVerifier.VerifyListener() {
            @Override
            public void onVerifyFinished(OrderRecord order) {
                checks.add("finished " + order.responseState + " " + order.purchaseState + " " + order.price);
            }

            @Override
            public void onVerifyFailed(int code, OrderRecord order) {
                checks.add("failed " + code + " " + order.purchaseToken);
            }
        }).setMode(60).setContext(activity);
        BillingManager.getInstance().setPurchaseVerifier(verifier).setInAppSkus(new String[] {"coin_1", "coin_2"})
                .setSubsSkus(new String[20]).setAutoVerify(false)
                .setPurchaseCallback(new BillingManager.PurchaseCallback() {
                    public void onError(String msg) { events.add("error " + msg); }
                    public void onPurchaseCompleted(int code, Purchase purchase) {
                        events.add("completed " + purchase.getOrderId());
                        // Consuming here is what puts the consumed event right after completed in
                        // the first test's expected list.
                        BillingManager.getInstance().consume(purchase.getPurchaseToken());
                    }
                    public void onPurchaseFailed(int code) { events.add("failed " + code); }
                    public void onPurchasePending(int code, Purchase purchase) { events.add("pending"); }
                    public void onPurchaseCancelled() { events.add("cancelled"); }
                })
                .setConsumeCallback(new BillingManager.ConsumeCallback() {
                    public void onConsumeSuccess(String token) { events.add("consumed " + token); }
                    public void onConsumeFail(int code, String token) { events.add("consume failed " + code); }
                    public void onConsumeNotFound(String token) { events.add("not owned " + token); }
                })
                .setQueryPurchasesCallback((tag, purchases) -> events.add("owned " + purchases.size()))
                .init(activity);
    }

    @After
    public void tearDown() {
        // The purchase screen and the routes are shared static state, so they are reset here for
        // the next test.
        BillingClient.purchaseScreen = (a, productId, productType) -> null;
        BillingEndpoints.register();
    }

    /**
     * Builds a Purchase from the JSON fields the tests read: an order id of GPA. plus the token,
     * one product id, the current time and the PURCHASED state.
     */
    private static Purchase purchase(String token, String productId) {
        try {
            return new Purchase(new JSONObject().put("orderId", "GPA." + token).put("purchaseToken", token)
                    .put("productIds", new JSONArray().put(productId)).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED).toString(), "signature");
        } catch (Exception e) {
            // JSONObject.put declares a checked JSONException, so any failure is rethrown
            // unchecked.
            throw new AssertionError(e);
        }
    }

    /** Test-only: the purchase screen answers paid. */
    private void payOnPurchaseScreen() {
        // The generated purchase is kept in bought so assertions can use its random token and
        // order id.
        BillingClient.purchaseScreen = (a, productId, productType) -> bought = purchase("token-" + UUID.randomUUID(), productId);
    }

    @Test
    public void paidPurchaseIsAcknowledgedConsumedAndCheckedByTheServer() throws Exception {
        payOnPurchaseScreen();
        BillingManager.getInstance().purchaseInApp(activity, "coin_1");
        // The assertion right after purchaseInApp relies on the acknowledgement having happened by
        // the time it returns, while the server check arrives later on checks.
        assertTrue(bought.isAcknowledged());
        // The three values are the verified order's responseState, purchaseState and price, in the
        // order onVerifyFinished formats them.
        assertEquals("finished 200 0 $0.99", checks.poll(20, SECONDS));
        BillingManager.getInstance().queryInAppPurchases();
        // First the completed callback, then the consume it triggers, then 0 owned purchases once
        // the purchase has been consumed.
        assertEquals(Arrays.asList("completed " + bought.getOrderId(), "consumed " + bought.getPurchaseToken(), "owned 0"), events);
        // After a successful check no unverified order is left in DeviceConfig.
        assertNull(DeviceConfig.load(activity).getUnverifiedOrder());
    }

    @Test
    public void purchaseThatWasNotSoldIsAnsweredNotPaid() throws Exception {
        // A purchase with the token forged is reported through onVerifyFailed with code 200 and
        // that token.
        PurchaseVerifier.getInstance().verifyPurchase(0, purchase("forged", "coin_1"));
        assertEquals("failed 200 forged", checks.poll(20, SECONDS));
    }

    @Test
    public void orderWhoseCheckFailsIsStoredAndRetried() throws Exception {
        // The submit route answers 503, after which the check fails with 204 and the order is kept
        // in DeviceConfig as JSON under __purchase.
        StandInServer.route("iap-server.example", "/iap/purchase/google/submit",
                exchange -> StandInServer.reply(exchange, 503, "text/plain", "down"));
        payOnPurchaseScreen();
        BillingManager.getInstance().purchaseInApp(activity, "coin_1");
        assertEquals("failed 204 " + bought.getPurchaseToken(), checks.poll(20, SECONDS));
        DeviceConfig store = DeviceConfig.load(activity);
        JSONObject stored = new JSONObject(store.getUnverifiedOrder().getString("__purchase"));
        assertEquals(bought.getPurchaseToken(), stored.getString("PurchaseToken"));
        OrderVerifier.getInstance().init(activity);
        // Polls every 200 ms, for at most 100 × 200 ms = 20 s, until the stored order is cleared
        // after OrderVerifier.init.
        for (int i = 0; i < 100 && store.getUnverifiedOrder() != null; i++) {
            Thread.sleep(200);
        }
        assertNull(store.getUnverifiedOrder());
    }
}
