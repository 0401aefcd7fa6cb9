/*
 * Uploads purchase records to a verification server and polls until each gets a final verdict,
 * then reports it through one shared listener. A record enters through verifyPurchase, or through
 * the 5-second timer that reads unverified records from DeviceConfig. sendOrderToServer encrypts
 * the record and posts it to the submit endpoint. A code-100 reply stores a request token;
 * updateOrderState then calls startCheckOrder, which runs checkOrders 3 seconds later, and
 * checkOrders calls signResult to ask the result endpoint again. The in-memory orders map, keyed
 * by purchase token, is shared state: every branch that ends verification removes the record from
 * it. init must run first, because updateOrderState and tryVerifySend both dereference config.
 */
package com.zenratra.auth.billing;

import android.content.Context;
import android.text.TextUtils;

import com.zenratra.auth.data.AppInfo;
import com.zenratra.auth.data.DeviceConfig;
import com.zenratra.auth.util.DeviceIds;
import com.zenratra.auth.crypto.Crypto;
import com.zenratra.auth.http.HttpCallback;
import com.zenratra.auth.http.HttpClient;
import com.zenratra.auth.net.Request;
import com.zenratra.auth.net.Response;
import com.zenratra.auth.common.EasProperties;
import com.zenratra.auth.util.Logger2;
import com.zenratra.auth.util.TaskScheduler;
import com.safedk.android.internal.partials.AppLovinNetworkBridge;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 票据原始信息上传到服务端验证
 */
public class OrderVerifier {

    /**
     * Set by init and passed to EasProperties.collect when building both request payloads.
     */
    private Context context;

    /**
     * One shared formatter both writes localTime in verifyPurchase and parses it back in
     * isWithinVerifyTime, so the two must keep the same pattern; the quoted 'Z' is a literal
     * letter followed by a numeric zone offset.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'Z");

    /**
     * Eagerly created singleton; the private constructor makes getInstance the only way in.
     */
    private final static OrderVerifier INSTANCE = new OrderVerifier();

    /**
     * Only records whose purchaseCode equals this value are polled by checkOrders or updated by
     * updateOrderState; records started through verifyPurchase with another code are sent once and
     * their replies are then ignored.
     */
    public static int defaultPurchaseCode = 0;

    /**
     * 整个验证过程使用异步+回调，最后的结果通过一个接口回调出去
     */
    public interface VerifyListener {

        /**
         * Called for a verified purchase with purchaseState 0, for the timeout fallback that marks
         * the record purchaseState 2, and also for a server code 500.
         */
        public void onVerifySuccess(OrderRecord order);

        /**
         * 订单验证失败
         *
         * @param error  错误代码
         * @param order  错误订单
         */
        public void onVerifyError(int error, OrderRecord order);
    }

    /**
     * A single slot: each setVerifyListener call replaces the previous listener, and tryVerifySend
     * installs its own listener before every timer-driven verification.
     */
    private VerifyListener verifyListener = null;

    /**
     * 订单列表，key=PurchaseToken
     */
    private ConcurrentHashMap orders = null;

    /**
     * Loaded in init; it supplies unverified records to tryVerifySend and persists every non-100
     * result in updateOrderState.
     */
    DeviceConfig config = null;

    /**
     * 用于控制验证频率，启动时生成了定时任务，
     * 在上一次的验证数据没发送到服务端之前，
     * 不启动下次循环验证
     */
    private static volatile boolean canSendVerify = true;

    /**
     * 启动间隔固定为5s的定时任务
     */
    private Timer timer = null;

    /**
     * 是否正在检查订单
     */
    private boolean onCheckingOrder = false;

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private OrderVerifier() {
    }

    /**
     * 检查订单的验证信息
     */
    private void checkOrders() {

        log("[checkOrder] ");

        // orders stays null until the first verifyPurchase call creates it.
        if(orders == null) {

            log("[checkOrder] orders == null");
            return;
        }

        // Entries removed by a concurrent reply may still show up here, because the map's iterator
        // is weakly consistent.
        for(Map.Entry entry : (Set<Map.Entry>) orders.entrySet()) {
            OrderRecord checkOrder = (OrderRecord)orders.get(entry.getKey());

            // A record goes back to the result endpoint only if it uses the default purchase code
            // and its last reply was 100 (still verifying); records with any other state are left
            // for their own callbacks to finish.
            if(checkOrder.purchaseCode == defaultPurchaseCode) {

                if(checkOrder.responseState == 100) {//处于验证中的订单再次请求
                    log("[checkOrder] -> signResult - orderId: " + checkOrder.orderId);
                    signResult(checkOrder);
                }
            }
        }

        //重置状态
        onCheckingOrder = false;

    }

    /**
     * Every message from this class goes through this one tag, so filtering the log on it shows a
     * record's whole verification trail.
     */
    private void log(String content) {

        Logger2.log("SDK_Vendor_VerifyTryHelper", content);

    }

    /**
     * 修改当前订单对象的状态
     * @param orderId 订单的PurchaseToken，对应订单的唯一标示
     * @param responseState result验证结果
     */
    private void updateOrderState(String orderId, int responseState, int purchaseState, String requestToken) {

        log("[updateOrderState] purchaseToken: " + orderId
                + "; responseState: " + responseState
                + "; purchaseState: " + purchaseState + " requestToken:" + requestToken);

        if(orders == null) {
            log("[updateOrderState] orders == null");
            return;
        }


        // orderId is the purchase token taken from the server reply (or the record's own token if
        // the reply has none), so the lookup finds the record only if the server echoes the same
        // token.
        OrderRecord order = (OrderRecord)orders.get(orderId);
        boolean hasNotChecked;

        // Stops a reply from changing a record whose purchase code is not the default, or whose
        // stored token differs from the lookup key.
        if(order.purchaseCode != defaultPurchaseCode || !orderId.equals(order.purchaseToken))
            return;

        // Code-100 replies carry the token that signResult sends later; an empty token keeps the
        // previous one.
        if (!TextUtils.isEmpty(requestToken))
            order.requestToken = requestToken;
        order.responseState = responseState;
        // purchaseState -1 means no final state has been recorded yet. Only the first non-negative
        // state is kept, so a later reply cannot overwrite it. Code-100 replies always pass -1, so
        // a record that is still polling keeps hasNotChecked true on each round.
        hasNotChecked = order.purchaseState == -1 ? true : false;

        if(hasNotChecked)
            order.purchaseState = purchaseState;
        order.lastCheckTime = System.currentTimeMillis();

        // Only final (non-100) results are written to DeviceConfig under the record's key; a
        // failed or throwing write is only logged, and the listener below is still notified.
        if (order.responseState != 100) {
            try {
                if (config.update(order.getOrderKey(), order)) {
                    log("[updateOrderState] 验证完成，更新验证状态成功 state："
                            + responseState + " purchaseState:" + purchaseState);
                } else {
                    log("[updateOrderState] 验证完成，更新验证状态失败 state："
                            + responseState + " purchaseState:" + purchaseState);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            log("[updateOrderState] 验证中 state"
            + responseState + " purchaseState:" + purchaseState + " orderId:" + order.orderId + order.orderId);
        }

        // Code 200 is final: the record leaves the map, and purchaseState 0 is reported as success
        // while any other value is reported as an error with code 200. Because optInt defaults to
        // 0, a 200 reply whose data has no purchaseState counts as success.
        if (order.responseState == 200) {
            // When hasNotChecked is false, a state was already recorded, so this reply is only
            // logged and the map is left unchanged.
            if (hasNotChecked) {
                orders.remove(order.purchaseToken);
                if (purchaseState == 0) { //purchase state=0 代表购买成功
                    log("[updateOrderState] onVerifyFinish移除当前订单对象 - 验证成功，结果成功：" + order.responseState + " orderid:" + order.orderId);
                    log("[updateOrderState] onVerifyFinish - " + order.orderId);
                    if( verifyListener == null){
                        return;
                    }
                    verifyListener.onVerifySuccess(order);
                } else {
                    log("[updateOrderState] onVerifyError移除当前订单对象 - 验证成功，结果失败" + order.responseState + " orderid:" + order.orderId);
                    log("[updateOrderState] onVerifyError - " + order.orderId);
                    if( verifyListener == null){
                        return;
                    }
                    verifyListener.onVerifyError(order.responseState, order);
                }

            } else {
                log("[updateOrderState] " + "hasNotChecked: " + hasNotChecked
                        + " or mVerifyPurchaseListener == null");
            }

        } else if (order.responseState == 100) {
            // Computed before the hasNotChecked check so that the log line always shows whether
            // the time window is still open.
            boolean isNotMax = isWithinVerifyTime(order);
            log("[updateOrderState] " + "hasNotChecked: " + hasNotChecked
                    + "; maxVerifyTime= " + (BillingConfig.getMaxVerifyTime()) + "; isNotMax= " + isNotMax);
            // A still-verifying reply for a record that already has a final state changes nothing
            // more.
            if (!hasNotChecked) {
                return;
            }
            //超时失败处理
            if (isNotMax) {
                // Schedules the next poll. startCheckOrder's flag collapses replies that arrive
                // while a poll is pending into that single scheduled run.
                startCheckOrder();
            }else {
                log("[updateOrderState] verify purchase time out, finish verify action!");
                // Timeout fallback: once the window from localTime has passed, the record is
                // closed as if the server had answered 200 with purchaseState 2, consumption is
                // marked for auto-consumed in-app items, and the listener gets onVerifySuccess
                // rather than onVerifyError.
                order.responseState = 200;
                order.purchaseState = 2;
                if (BillingConfig.SKU_TYPE_INAPP.equals(order.type) && BillingConfig.isAutoConsume()) //inapp
                    order.consumptionState = 1;

                orders.remove(order.purchaseToken);

                log("[updateOrderState] onVerifyError移除当前订单对象 - 超时时伪验证"
                        + order.responseState + " orderid:" + order.orderId);
                if (verifyListener == null) {
                    return;
                }
                verifyListener.onVerifySuccess(order);

            }
        } else if(order.responseState == 500) {
            // Code 500 removes the record and, like a verified purchase, is reported through
            // onVerifySuccess.
            orders.remove(order.purchaseToken);

            log("[updateOrderState] onVerifyError移除当前订单对象 - 验证失败，服务器错误"
                    + order.responseState + " orderid:" + order.orderId);
            if( verifyListener == null){
                return;
            }
            verifyListener.onVerifySuccess(order);
        } else {
            // Any other code, such as 400, removes the record and passes that code to
            // onVerifyError.
            orders.remove(order.purchaseToken);

            log("[updateOrderState] onVerifyError移除当前订单对象 - 验证失败，服务器其他错误"
                    + order.responseState + " orderid:" + order.orderId);
            if( verifyListener == null){
                return;
            }
            verifyListener.onVerifyError(order.responseState, order);
        }

    }

    /**
     * Measures time from localTime, the moment verifyPurchase created the record, not from the
     * store's purchaseTime. The 3 s margin ends the window early: with a 60000 ms maximum, 57000
     * ms elapsed gives 60000 <= 60000 (keep polling), while 57001 ms gives false (time out).
     */
    private boolean isWithinVerifyTime(OrderRecord order) {

        try {
            // If localTime cannot be parsed, the method returns true, so polling continues.
            long purchaseTime = dateFormat.parse(order.localTime).getTime();
            //留3秒误差
            return  System.currentTimeMillis() - purchaseTime + 3 * 1000 <= BillingConfig.getMaxVerifyTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }

    }

    /**
     * Callers must call init on this instance before any verification, because config is null
     * until then.
     */
    public static OrderVerifier getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the first verification request. The record must already be in orders, because both
     * callbacks and updateOrderState find and remove it there by purchase token.
     */
    private void sendOrderToServer(final OrderRecord order) {

        try {
            JSONObject object = new JSONObject();
            object.put("orderId", order.orderId);
            object.put("packageName", order.packageName);
            object.put("purchaseTime", order.purchaseTime);
            object.put("purchaseToken", order.purchaseToken);
            // The server tells in-app products from subscriptions by which key carries the product
            // id.
            object.put(BillingConfig.SKU_TYPE_INAPP.equals(order.type) ? "productId" : "subscriptionId", order.productId);
            object.put("billingResponse", order.purchaseCode);
            object.put("localTime", order.localTime);
            object.put("expandInfo", order.expandInfo);
            //sdk信息
            object.put("appVersion", AppInfo.appVersion);
            object.put("sdkVersion", BillingConfig.sdkVersion());

            object.put("price", order.price);
            object.put("priceAmountMicros", order.priceAmountMicros);
            object.put("priceCurrencyCode", order.priceCurrencyCode);

            object.put("mmpCondition", order.mmpCondition);

            //easProperties数据
            try {
                // Failure to collect these properties only drops the easProperties field; the
                // request is still sent.
                JSONObject object2 = EasProperties.collect(context);
                object.put("easProperties", object2.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            //设备信息
            object.put("platform", AppInfo.platform);
            object.put("gaid", AppInfo.gaid);
            object.put("appsflyerId", AppInfo.appsflyerId);
            // The shared AppInfo.adjustId is refreshed here, before it is read, only when fetching
            // is enabled and an id is available; otherwise its last value is sent.
            if (BillingConfig.shouldFetchAdjustId() == true && !DeviceIds.isAdjustIdMissing()) {
                AppInfo.adjustId = DeviceIds.getAdjustId();
            }
            object.put("adjustId", AppInfo.adjustId);
            // The zenratraId field is always sent with an empty value.
            object.put("zenratraId", "");
            object.put("osv", AppInfo.osVersion);
            object.put("model", AppInfo.model);
            object.put("language", AppInfo.language);
            object.put("country", AppInfo.country);

            String reqContent = object.toString();

            log("--- send request: " + reqContent);

            //加密
            reqContent = Crypto.encrypt(reqContent);

            // The server receives only the encrypted payload, wrapped as the single "sign" field
            // of the outer JSON object.
            JSONObject job = new JSONObject();
            job.put("sign", reqContent);

            // For onetime purchase
            String requestUrl = "https://xt.vendor.example/iap/purchase/google/submit";
            // For Subscription
            if(BillingConfig.SKU_TYPE_SUBS.equals(order.type)) {
                // Subscriptions are submitted to a separate endpoint; any type other than the
                // subscription type goes to the one-time purchase endpoint.
                requestUrl = "https://xt.vendor.example/iap/subscribe/google/submit";
            }

            log("[send] requestUrl==>" + requestUrl);

            // Both callbacks run on whatever thread HttpClient uses, so they touch orders and the
            // listener from that thread.
            HttpClient.post(requestUrl, job.toString(), new HttpCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    e.printStackTrace();

                    log("[onFailure]: " + e.getMessage());

                    // A transport failure ends verification at once, with no retry: the record is
                    // removed and error 204 is reported.
                    orders.remove(order.purchaseToken);

                    log("提交订单失败 移除验证订单 orderid:" + order.orderId);
                    if( verifyListener == null){
                        return;
                    }
                    verifyListener.onVerifyError(204, order);

                }

                @Override
                public void onResponse(Response response) {
                    // 防范异常
                    try {
                        byte[] data = response.body;
                        String respContent;
                        // The reply body is decoded as UTF-8 and then decrypted, mirroring how the
                        // request was encrypted.
                        respContent = AppLovinNetworkBridge.stringInit(data, "utf-8");

                        //解密
                        respContent = Crypto.decrypt(respContent);

                        log("[send] respContent==>" + respContent);

                        JSONObject result = new JSONObject(respContent);

                        int code = result.optInt("code");

                        // These defaults are sent to updateOrderState when the reply has no data:
                        // the record's own token, its current sign token, and purchaseState -1,
                        // which means the state is not known yet.
                        String name = order.orderId, id = order.purchaseToken, requestToken = order.getSignToken();
                        int purchaseState = -1;

                        if (code == 200) {

                            JSONObject data2 = result.optJSONObject("data");

                            // A 200 reply without a data object still reaches updateOrderState
                            // with purchaseState -1, so the record is removed but neither listener
                            // method is called.
                            if (data2 != null) {
                                name = data2.optString("orderId", name);
                                id = data2.optString("purchaseToken", id);
                                purchaseState = data2.optInt("purchaseState");
                                // purchaseType defaults to 2 when the server leaves it out.
                                order.purchaseType = data2.optInt("purchaseType", 2);

                                if (BillingConfig.SKU_TYPE_INAPP.equals(order.type)) {
                                    // In-app records take the server's consumption state; if it is
                                    // missing, the state follows the auto-consume setting (1 when
                                    // enabled, 0 otherwise).
                                    order.consumptionState = data2.optInt("consumptionState", BillingConfig.isAutoConsume() ? 1 : 0);
                                } else {
                                    //解析subscription 信息
                                    long startTimeMillis = data2.optLong("startTimeMillis");
                                    long expiryTimeMillis = data2.optLong("expiryTimeMillis");
                                    long serverTimeMillis = data2.optLong("serverTimeMillis");
                                    boolean autoRenewing = data2.optBoolean("autoRenewing");

                                    order.startTimeMillis = startTimeMillis;
                                    order.expiryTimeMillis = expiryTimeMillis;
                                    order.serverTimeMillis = serverTimeMillis;
                                    order.autoRenewing = autoRenewing;

                                }
                            }
                        } else if (code == 100) {
                            // For code 100, data holds the request token as a plain string; an
                            // empty value leaves the stored token in place.
                            requestToken = result.optString("data");
                            if(requestToken != null && !TextUtils.isEmpty(requestToken)){
                                order.setRequestToken(requestToken);
                                log("VERIFY requestToken order 地址：" + order.hashCode() + " requestToken:" + requestToken);
                            }
                        } else{
                            String msg = result.optString("msg");
                            log("[onResponse] code==>" + code + " , msg==>" + msg + ", next will check order again with google");
                        }

                        //订单状态更新
                        updateOrderState(id, code, purchaseState, requestToken);
                    }catch (Exception e){
                        // Any exception while decoding, decrypting or parsing the reply, or thrown
                        // from updateOrderState or the listener, removes the record and reports
                        // error 203.
                        e.printStackTrace();
                        orders.remove(order.purchaseToken);

                        log("订单结果处理异常 移除验证订单 orderid:" + order.orderId + " " + e.getMessage());
                        if( verifyListener == null){
                            return;
                        }
                        verifyListener.onVerifyError(203, order);
                    }
                }
            });

        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    /**
     * onCheckingOrder keeps at most one checkOrders run pending; checkOrders clears it after its
     * loop, so the next code-100 reply can schedule another run.
     */
    private void startCheckOrder() {

        if(onCheckingOrder) {
            log("[startCheckOrder] onCheckingOrder is true, return");
            return;
        }

        onCheckingOrder = true;
        log("[startCheckOrder]");

        // The 3-second delay sets the pace of polling the result endpoint while the server keeps
        // answering 100.
        TaskScheduler.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                log("[scheduleTask] to checkOrder -->");
                checkOrders();
            }
        }, 3 * 1000L);

    }

    /**
     * 报告服务器订单状态,服务器执行验证结果详情
     *
     * @param order 订单详情
     */
    private void signResult(final OrderRecord order) {

        // Follow-up request for a record that got code 100. It needs the request token stored from
        // that reply, and it feeds its own reply back into updateOrderState, so polling continues
        // until a final code arrives or the time window closes.
        if (order != null) {
            String signToken = order.getSignToken();
            log("signResult requestToken order 地址：" + order.hashCode() + " requestToken:" + signToken);
            // A record with no sign token cannot be polled, so it is removed and error 305 is
            // reported without any request.
            if(signToken == null){
                orders.remove(order.purchaseToken);

                log("获取验证结果失败 requestToken is null 移除验证订单 orderid:" + order.orderId);

                log("[signResult] - requestToken is null");

                if (verifyListener != null) {
                    verifyListener.onVerifyError(305, order);
                }
                return;
            }

            // The payload matches the submit request plus the requestToken field, and it goes to
            // the result endpoint instead of the submit endpoint.
            try {
                JSONObject object = new JSONObject();
                object.put("requestToken", signToken);
                object.put("orderId", order.orderId);
                object.put("packageName",order.packageName);
                object.put("purchaseTime", order.purchaseTime);
                object.put("purchaseToken", order.purchaseToken);
                object.put(BillingConfig.SKU_TYPE_INAPP.equals(order.type) ? "productId" : "subscriptionId", order.productId);
                object.put("billingResponse", order.purchaseCode);
                object.put("localTime", order.localTime);
                object.put("expandInfo", order.expandInfo);
                //sdk信息
                object.put("appVersion", AppInfo.appVersion);
                object.put("sdkVersion", BillingConfig.sdkVersion());

                object.put("price", order.price);
                object.put("priceAmountMicros", order.priceAmountMicros);
                object.put("priceCurrencyCode", order.priceCurrencyCode);

                //设备信息
                object.put("platform", AppInfo.platform);
                object.put("gaid", AppInfo.gaid);
                object.put("appsflyerId", AppInfo.appsflyerId);
                if (BillingConfig.shouldFetchAdjustId() == true && !DeviceIds.isAdjustIdMissing()) {
                    AppInfo.adjustId = DeviceIds.getAdjustId();
                }
                object.put("adjustId", AppInfo.adjustId);
                object.put("zenratraId", "");
                object.put("osv", AppInfo.osVersion);
                object.put("model", AppInfo.model);
                object.put("language", AppInfo.language);
                object.put("country", AppInfo.country);

                object.put("mmpCondition", order.mmpCondition);

                //easProperties数据
                try {
                    JSONObject object2 = EasProperties.collect(context);
                    object.put("easProperties", object2.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String reqContent = object.toString();

                log("--- [signResult] request: " + reqContent);

                //加密
                reqContent = Crypto.encrypt(reqContent);

                JSONObject job = new JSONObject();
                job.put("sign", reqContent);

                // As with submit, only the subscription type changes the endpoint.
                String requestUrl = "https://xt.vendor.example/iap/purchase/google/result";
                // For Subscription
                if(BillingConfig.SKU_TYPE_SUBS.equals(order.type)) {
                    requestUrl = "https://xt.vendor.example/iap/subscribe/google/result";
                }

                log("[signResult] requestUrl==>" + requestUrl);

                // Failure handling matches the submit callbacks: a transport failure gives 204 and
                // a bad reply gives 203, and either one removes the record.
                HttpClient.post(requestUrl, job.toString(), new HttpCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        e.printStackTrace();

                        log("[onFailure]: " + e.getMessage());

                        orders.remove(order.purchaseToken);

                        log("订单结果获取失败 移除验证订单 orderid:" + order.orderId);
                        if( verifyListener == null){
                            return;
                        }
                        verifyListener.onVerifyError(204, order);

                    }

                    @Override
                    public void onResponse(Response response) {
                        //防范异常
                        try {
                            byte[] data = response.body;
                            String respContent;
                            respContent = AppLovinNetworkBridge.stringInit(data, "utf-8");

                            //解密
                            respContent = Crypto.decrypt(respContent);

                            log("[signResult] respContent==>" + respContent);

                            JSONObject result = new JSONObject(respContent);

                            // A missing code parses as 0, which updateOrderState treats as a final
                            // error code.
                            int code = result.optInt("code");
                            String name = order.orderId, requestToken = order.getSignToken(), id = order.purchaseToken;
                            int purchaseState = -1;

                            if (code == 200) {
                                JSONObject data2 = result.optJSONObject("data");

                                if (data2 != null) {
                                    name = data2.optString("orderId", name);
                                    id = data2.optString("purchaseToken", id);
                                    purchaseState = data2.optInt("purchaseState");

                                    order.purchaseType = data2.optInt("purchaseType", 2);
                                    if (BillingConfig.SKU_TYPE_INAPP.equals(order.type)) {
                                        order.consumptionState = data2.optInt("consumptionState", BillingConfig.isAutoConsume() ? 1 : 0);
                                    } else {
                                        long startTimeMillis = data2.optLong("startTimeMillis");
                                        long expiryTimeMillis = data2.optLong("expiryTimeMillis");
                                        long serverTimeMillis = data2.optLong("serverTimeMillis");
                                        boolean autoRenewing = data2.optBoolean("autoRenewing");

                                        order.startTimeMillis = startTimeMillis;
                                        order.expiryTimeMillis = expiryTimeMillis;
                                        order.serverTimeMillis = serverTimeMillis;
                                        order.autoRenewing = autoRenewing;

                                    }
                                }
                            } else if (code == 100) {
                                // A repeated code 100 can replace the request token used by the
                                // next poll.
                                requestToken = result.optString("data");
                                if(requestToken != null && !TextUtils.isEmpty(requestToken)){
                                    order.setRequestToken(requestToken);
                                    log("VERIFY signResult  requestToken order 地址：" + order.hashCode() + " requestToken:" + signToken);
                                }
                            } else{
                                String msg = result.optString("msg");
                                log("[onResponse] code==>" + code + " , msg==>" + msg + ", next will check order again with google");
                            }

                            //订单状态更新
                            updateOrderState(id, code, purchaseState, requestToken);
                        }catch (Exception e){
                            e.printStackTrace();
                            orders.remove(order.purchaseToken);

                            log("订单结果处理异常 移除验证订单 orderid:" + order.orderId + " " + e.getMessage());
                            if( verifyListener == null){
                                return;
                            }
                            verifyListener.onVerifyError(203, order);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }




    /**
     * Runs on the Timer thread every 5 seconds. canSendVerify keeps a new stored record from being
     * sent until the listener installed below reports that the current one has finished.
     */
    private void tryVerifySend(){
        if (canSendVerify) {
            // The flag is cleared before any work. Every exit path sets it back: the empty-store
            // branch, the catch block, and either listener method once verification ends.
            canSendVerify = false;

            try {
                // Each tick takes one stored record; when none is left, the timer is stopped and
                // set to null so that startVerifyTimer can start a new one later.
                JSONObject object = config.getUnverifiedOrder();
                if (object == null) {

                    log("tryVerifySend 未查到未验证的订单");
                    timer.cancel();
                    timer = null;

                    canSendVerify = true;
                    return;
                }

                String orderid = object.optString("__orderid");
                String purchase = object.optString("__purchase");
                String creattime = object.optString("__creattime");

                log("tryVerifySend orderid:"+orderid +" purchase:"+purchase + " time:"+creattime);

                // The stored record is itself a JSON string. Missing fields become empty strings
                // or 0 through the opt getters rather than causing an error.
                JSONObject json = new JSONObject(purchase);
                String skuType = json.optString("SkuType"), productId = json.optString("ProductId"), price = json.optString("Price");
                long priceAmountMicros = json.optLong("PriceAmountMicros");
                String priceCurrencyCode = json.optString("PriceCurrencyCode"), orderId = json.optString("OrderId");
                String purchaseToken = json.optString("PurchaseToken"), expandInfo = json.optString("Notes");
                long pTime = json.optLong("PurchaseTime");
                String mmpCondition = json.optString("MmpCondition");
                String signature = json.optString("Signature");
                log("tryVerifySend MmpCondition：" + mmpCondition + " signature:" + signature);

                // This replaces any listener set by the app, so from then on results for
                // app-started verifications also reach only this flag-resetting listener.
                setVerifyListener(new VerifyListener() {
                    @Override
                    public void onVerifySuccess(OrderRecord order) {

                        canSendVerify = true;

                    }

                    @Override
                    public void onVerifyError(int error, OrderRecord order) {
                        canSendVerify = true;

                    }

                });
                // The stored record is verified with the default purchase code, so it takes part
                // in polling.
                verifyPurchaseRecord(skuType, productId, price, priceAmountMicros, priceCurrencyCode, orderId, purchaseToken, pTime, expandInfo, mmpCondition, signature);

            }catch (Exception e){
                log("error:"+ e.getLocalizedMessage());
                canSendVerify = true;
            }

        }
    }

    /**
     * Loads the persisted store and starts the retry timer. It must run before any verification,
     * because config is used when results are saved.
     */
    public void init(Context context) {

        config = DeviceConfig.load(context);

        this.context = context;

        startVerifyTimer();

    }

    /**
     * Any later call, including the one in tryVerifySend, replaces this listener.
     */
    public void setVerifyListener(VerifyListener listener) {

        this.verifyListener = listener;

    }



    /**
     * 以默认purchaseCode发起订单验证
     */
    public void verifyPurchaseRecord(String skuType, String productId, String price, long priceAmountMicros, String priceCurrencyCode, String orderId, String purchaseToken, long pTime, String expandInfo, String mmpCondition, String signature) {
    	
    	// Uses defaultPurchaseCode, the only code that updateOrderState and checkOrders act on.
    	verifyPurchase(defaultPurchaseCode, skuType, productId, price, priceAmountMicros, priceCurrencyCode, orderId, purchaseToken, pTime, expandInfo, mmpCondition, signature);
    	   
    }

    /**
     * 发起订单验证
     */
    public void verifyPurchase(int purchaseCode, String skuType, String productId, String price, long priceAmountMicros, String priceCurrencyCode, String orderId, String purchaseToken, long pTime, String expandInfo, String mmpCondition, String signature) {
        // Builds a record, adds it to the map and submits it at once; the result arrives later
        // through the listener.
        log("[verifyPurchase] 发起订单验证purchaseCode: " +purchaseCode);

        // An empty map is replaced as well as a null one, so a new map appears only when no other
        // verification is in progress.
        if (this.orders == null || this.orders.size() == 0) {
            this.orders = new ConcurrentHashMap();
        }

        log("[verifyPurchase] 发起订单验证 订单列表数量 " + this.orders.size());

        // purchaseState is not set here; the follow-up logic relies on its starting value being -1
        // (not yet known) for hasNotChecked to be true on the first reply.
        final OrderRecord order = new OrderRecord();
        order.type = skuType;
        order.price = price;
        order.priceAmountMicros = priceAmountMicros;
        order.priceCurrencyCode = priceCurrencyCode;
        order.productId = productId;
        order.orderId = orderId;
        order.packageName = AppInfo.packageName;
        order.purchaseTime = pTime;
        order.purchaseToken = purchaseToken;
        order.mmpCondition = mmpCondition;
        order.extraInfo = signature;
        order.purchaseCode = purchaseCode;
        // This timestamp starts the verification window that isWithinVerifyTime checks.
        order.localTime = dateFormat.format(new Date());

        order.consumptionState = BillingConfig.isAutoConsume() ? 1 : 0;
        if (!TextUtils.isEmpty(expandInfo)) {
            // Notes longer than 50 characters are cut to their first 50, so an 80-character note
            // is sent as characters 0 to 49; an empty note leaves expandInfo unset.
            if (expandInfo.length() > 50) {
                order.expandInfo = expandInfo.substring(0, 50);
            } else {
                order.expandInfo = expandInfo;
            }
        }

        // Records are keyed by purchase token, so verifying the same token again replaces the
        // earlier record, and only the newest one receives replies.
        this.orders.put(order.purchaseToken, order);
        this.sendOrderToServer(order);

    }

    /**
     * Does nothing while a timer exists, so repeated init calls do not stack timers; after
     * tryVerifySend clears the timer, another call starts a fresh one.
     */
    public void startVerifyTimer() {
        try {
            if(timer != null){
                log("当前定时对象不为空，不再重复启动任务");
                return;
            }
            log("当前定时对象为空，创建对象再启动定时任务");

            //开启定时服务
            timer = new Timer();

            // The task only calls tryVerifySend; it is scheduled to first run after 1 s and then
            // every 5 s, and the canSendVerify flag skips ticks while a record is still being
            // verified.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    tryVerifySend();
                }
            };
            //开启服务，延时1s后开始启动，并间隔5s执行
            timer.schedule(task, 1000,5000);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
