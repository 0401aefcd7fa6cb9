/*
 * Checks Google Play purchases against a remote service and reports each outcome through one
 * listener. init fills the shared AppInfo fields and loads the local store. verifyPurchase then
 * builds an OrderRecord, saves it locally, caches it in an in-memory map keyed by purchase token
 * and posts it to the submit endpoint. Each server reply goes to updateOrderState, which either
 * ends the order (removing it from the map and calling the listener) or, on code 100, schedules
 * checkOrders three seconds later to poll the result endpoint through requestSignResult. init must
 * run before verifyPurchase, because the request builders read context, the store and AppInfo.
 */
package com.zenratra.auth.billing;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zenratra.auth.adid.AdIdFetcher;
import com.zenratra.auth.data.AppInfo;
import com.zenratra.auth.data.DeviceConfig;
import com.zenratra.auth.util.AppUtils;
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
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 *内部购买记录，订单验证类
 */
public class VerifyHelper {
    /**
     * 单例模式
     */
    private VerifyHelper(){ }
    /**
     * Created eagerly and shared by every caller, so all of them use one order map, one store and
     * one listener.
     */
    private static final VerifyHelper instance = new VerifyHelper() ;
    public static VerifyHelper getInstance(){ return instance; }

    /**
     * Set by init and used when collecting easProperties for every request.
     */
    private Context context ;
    /**
     * Local order store loaded in init; while it is null, saveOrderLocally skips saving and
     * returns false, and updateOrderState's store update throws and is caught.
     */
    private DeviceConfig database ;
    /**
     * Stamps localTime on new orders and parses it back in isWithinMaxVerifyTime, so both uses
     * depend on this one pattern: the time, a literal Z, then the numeric zone offset such as
     * +0800.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'Z");
    /**
     * Receives every final outcome; locally raised failure codes are 204 for a transport failure,
     * 203 when a reply can't be handled and 305 when no request token exists; otherwise the
     * server's code is passed on.
     */
    private PurchaseEventListener listener = null;
    /**
     * Orders still awaiting a final result, keyed by purchase token; an entry is removed whenever
     * the listener is told its outcome.
     */
    private ConcurrentHashMap orders = null ;
    /**
     * True while a delayed checkOrders is pending, so repeated code-100 replies schedule only one
     * check at a time.
     */
    private boolean checkingOrder = false;

    public interface PurchaseEventListener{
        void onVerifyFailed(int code, OrderRecord record);
        void onVerifyFinished(OrderRecord record);
    }
    //初始化设置上下文，数据库操作对象
    public void init (Context context){
        // The static AppInfo fields set below feed every request body built by sendOrderToServer
        // and requestSignResult.
        this.context = context ;
        AppInfo.platform = "1";//1:Android
        AppInfo.language = Locale.getDefault().getLanguage();
        AppInfo.country = Locale.getDefault().getCountry();
        AppInfo.osVersion = Build.VERSION.RELEASE;
        AppInfo.model = Build.MODEL;
        AppInfo.packageName = context.getPackageName();
        AppInfo.appVersion = AppUtils.getAppVersion(context);
        // The AppsFlyer ID is read only when the billing config asks for it; otherwise appsflyerId
        // keeps whatever value it already had.
        if (BillingConfig.shouldReadAppsFlyerId()) {
            AppInfo.appsflyerId = DeviceIds.getAppsFlyerId(context);
        }
        database = DeviceConfig.load(context);
        // The advertising ID arrives later through the callback, so requests sent before then
        // carry the previous gaid value.
        if (BillingConfig.shouldFetchGaid()) {
            try {
                AdIdFetcher.fetch(context.getApplicationContext(), new AdIdFetcher.AdIdCallback() {
                    @Override
                    public void onAdIdReceived(String adId) {
                        AppInfo.gaid = adId;
                    }
                });
            } catch (Exception e) {
                log(e.getLocalizedMessage());
            }
        }
        if (BillingConfig.shouldFetchAdjustId()) {
            DeviceIds.initAdjust();
        }
        OrderVerifier.getInstance().init(context);
    }

    //设置订单验证结果监听回调接口，验证成功和失败，都会有订单信息
    public void setListener(PurchaseEventListener listener){
        // Replaces any earlier listener; null is accepted, since every callback site checks for
        // null before calling.
        this.listener = listener;
    }

    /**
     * Records one purchase and submits it; the result never comes back as a return value, only
     * later through the listener from the HTTP callbacks.
     */
    public void verifyPurchase(int purchaseCode,
                               String type,
                               String productId,
                               String formattedPrice,
                               long priceAmountMicros,
                               String priceCurrencyCode,
                               String orderId,
                               String purchaseToken,
                               long purchaseTime,
                               String extraInfo,
                               String expandInfo,
                               Map mmpCondition) {
        log("[verifyPurchase] 发起订单验证purchaseCode: " + purchaseCode);
        //订单缓存列表
        if (this.orders == null || this.orders.size() == 0 ) {
            // The map is recreated only when it is missing or empty, so orders still pending from
            // earlier calls stay cached.
            this.orders = new ConcurrentHashMap();
        }
        log("[verifyPurchase] 发起订单验证 订单列表数量 " + this.orders.size());
        //处理订单
        OrderRecord order = new OrderRecord();
        // The mmp map is turned into a JSON string; if JSONObject can't convert it the error is
        // swallowed and mmpCondition stays unset.
        if (mmpCondition != null) {
            try {
                JSONObject mmp = new JSONObject(mmpCondition);
                order.mmpCondition = mmp.toString();
            } catch (Exception ignore) {
            }
        }
        log("send order mmpCondition："  + order.mmpCondition);
        order.type = type;
        order.extraInfo = extraInfo ;
        order.price = formattedPrice ;
        order.priceAmountMicros = priceAmountMicros;
        order.priceCurrencyCode = priceCurrencyCode ;
        order.productId = productId ;
        //订单信息
        order.orderId = orderId ;
        order.packageName = AppInfo.packageName ;
        order.purchaseTime = purchaseTime ;
        order.purchaseToken = purchaseToken;
        order.purchaseCode = purchaseCode;
        // localTime marks the start of verification; the timeout in isWithinMaxVerifyTime is
        // measured from it.
        order.localTime = dateFormat.format(new Date());
        // Initial consumption state follows the auto-consume setting, 1 when on and 0 when off; a
        // code-200 reply for an in-app item may overwrite it.
        order.consumptionState = BillingConfig.isAutoConsume() ? 1 : 0;
        if (!TextUtils.isEmpty(expandInfo)) {
            // expandInfo is capped at 50 characters: an 80-character value keeps its first 50,
            // while a null or empty value leaves the field unset.
            if(expandInfo.length() > 50) {
                order.expandInfo = expandInfo.substring(0,50);
            } else {
                order.expandInfo = expandInfo;
            }
        }
        //订单信息本地保存备份
        saveOrderLocally(order);
        //放入订单列表
        this.orders.put(order.purchaseToken , order) ;
        log("send order 地址："  + order.hashCode());

        // Sending comes after the order is in the map, because the reply handlers look it up there
        // by purchase token.
        sendOrderToServer(order);
    }

    //本地保存订单信息记录
    private boolean saveOrderLocally(OrderRecord order) {
        // Saves only when the store has no entry under the order key, so an order already stored
        // returns false without being overwritten; any exception is printed and also yields false.
        try {
            //数据库操作对象为空
            if(this.database == null) {
                log("数据库操作对象为空");
                return false;
            }
            if(!this.database.contains(order.getOrderKey())) {
                log("本地不存在此订单id，保存记录："+ order.getOrderKey());
                return this.database.save(order.getOrderKey(),
                        order.getPayloadKey(),
                        order);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /*
     * 发送订单到服务器验证
     */
    private void sendOrderToServer(OrderRecord record) {
        //发送订单
        try {
            //request
            JSONObject reqJsonObject = new JSONObject();
            // Body holds the order fields plus device and app data from AppInfo; requestSignResult
            // builds the same fields plus requestToken.
            reqJsonObject.put("orderId", record.orderId) ;
            reqJsonObject.put("packageName" , record.packageName) ;
            reqJsonObject.put("purchaseTime" , record.purchaseTime) ;
            reqJsonObject.put("purchaseToken" , record.purchaseToken) ;
            //区分内购和订阅
            if (BillingConfig.SKU_TYPE_INAPP.equals(record.type)) {
                // In-app items send the product as productId; every other type, subscriptions
                // included, sends it as subscriptionId.
                reqJsonObject.put("productId" , record.productId) ;
            } else {
                reqJsonObject.put("subscriptionId" , record.productId) ;
            }
            reqJsonObject.put("billingResponse" , record.purchaseCode);
            reqJsonObject.put("localTime" , record.localTime);
            reqJsonObject.put("expandInfo", record.expandInfo);
            reqJsonObject.put("appVersion", AppInfo.appVersion);
            reqJsonObject.put("sdkVersion", BillingConfig.sdkVersion());
            reqJsonObject.put("price",record.price);
            reqJsonObject.put("priceAmountMicros",record.priceAmountMicros);
            reqJsonObject.put("priceCurrencyCode",record.priceCurrencyCode);
            reqJsonObject.put("platform" , AppInfo.platform);
            reqJsonObject.put("gaid",AppInfo.gaid);
            reqJsonObject.put("appsflyerId", AppInfo.appsflyerId);
            // The Adjust ID is refreshed on each request once it is available; until then the last
            // stored value is sent.
            if (BillingConfig.shouldFetchAdjustId() && !DeviceIds.isAdjustIdMissing()) {
                AppInfo.adjustId = DeviceIds.getAdjustId();
            }
            reqJsonObject.put("adjustId",AppInfo.adjustId);
            reqJsonObject.put("zenratraId", "");
            reqJsonObject.put("osv",AppInfo.osVersion);
            reqJsonObject.put("model",AppInfo.model);
            reqJsonObject.put("language",AppInfo.language);
            reqJsonObject.put("country", AppInfo.country);
            reqJsonObject.put("mmpCondition", record.mmpCondition);
            // easProperties is optional: a failure collecting it is printed and the request goes
            // out without that key.
            try {
                reqJsonObject.put("easProperties", EasProperties.collect(context).toString());
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            String reqContent = reqJsonObject.toString();
            log("--- send request: " + reqContent) ;
            // The JSON text is passed through Crypto.encrypt and sent as the only field, "sign",
            // of the outer body.
            String sign = Crypto.encrypt(reqContent) ;

            JSONObject signJsonObject = new JSONObject();
            signJsonObject.put("sign", sign) ;
            // 根据订阅或内购使用不同接口
            String requestUrl = "https://iap-server.example/iap/purchase/google/submit";
            if (BillingConfig.SKU_TYPE_SUBS.equals(record.type)) {
                requestUrl = "https://iap-server.example/iap/subscribe/google/submit";
            }
            log("[send] requestUrl==>" + requestUrl);
            HttpClient.post(requestUrl, signJsonObject.toString(), new HttpCallback(){

                @Override
                public void onFailure(Request request, IOException e) {
                    // A transport failure ends verification for this order: it leaves the map and
                    // the listener gets 204.
                    e.printStackTrace();
                    log("[onFailure]: " + e.getMessage());
                    //移除订单对象
                    orders.remove(record.purchaseToken);
                    log("提交订单失败 "+ "移除验证订单 orderid:" + record.orderId);

                    if (listener != null) {
                        listener.onVerifyFailed(204, record);
                    }
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        // The reply body is decrypted and parsed as JSON; any exception here falls
                        // to the catch below and reports 203.
                        String respContent = Crypto.decrypt(AppLovinNetworkBridge.stringInit(response.body, "utf-8"));
                        log("[send] respContent==>" + respContent) ;
                        JSONObject resObject = new JSONObject(respContent);
                        int code = resObject.optInt("code");
                        String orderId = record.orderId ;
                        String purchaseToken = record.purchaseToken ;
                        //正常购买
                        int purchaseState = -1;
                        // Starts from the token already held on the record, so a reply that isn't
                        // code 100 keeps it.
                        String signToken = record.getSignToken() ; //重新下单获取时，保留requestToken

                        // Code 200 is final: data may replace orderId and purchaseToken and fills
                        // in-app consumption or subscription time fields; purchaseType falls back
                        // to 2 when absent.
                        if (code == 200) { //订单验证成功

                            JSONObject dataObject = resObject.optJSONObject("data");

                            if (dataObject != null) {
                                orderId = dataObject.optString("orderId", orderId);
                                purchaseToken = dataObject.optString("purchaseToken", purchaseToken);
                                purchaseState = dataObject.optInt("purchaseState") ;
                                record.purchaseType = dataObject.optInt("purchaseType", 2);
                                if (BillingConfig.SKU_TYPE_INAPP.equals(record.type)) {
                                    //默认消耗状态取决于配置
                                    int consumeDefault = BillingConfig.isAutoConsume() ? 1 : 0;
                                    record.consumptionState = dataObject.optInt("consumptionState", consumeDefault);
                                }
                                else {
                                    record.startTimeMillis = dataObject.optLong("startTimeMillis");
                                    record.expiryTimeMillis = dataObject.optLong("expiryTimeMillis");
                                    record.serverTimeMillis = dataObject.optLong("serverTimeMillis");
                                    record.autoRenewing = dataObject.optBoolean("autoRenewing");
                                }
                            }
                        }
                        else if (code == 100) {
                            // Code 100 means still in progress, and data carries the request token
                            // used later to poll the result endpoint.
                            signToken = resObject.optString("data") ;
                            if (signToken != null && !TextUtils.isEmpty(signToken)) {
                                //缓存地址
                                record.setRequestToken(signToken);
                                log("VERIFY requestToken order 地址："  + record.hashCode() + " requestToken:"+ signToken );
                            }
                        }
                        else {
                            // Any other code is passed on unchanged, and updateOrderState treats
                            // it as final.
                            String msg = resObject.optString("msg");
                            log("[onResponse] code==>" + code + " , msg==>" + msg + ", next will check order again with google");
                        }
                        // The lookup in updateOrderState uses the token from the reply data when
                        // present, else the record's own token.
                        updateOrderState(purchaseToken, code,purchaseState, signToken) ;
                    }
                    catch (Exception e) {
                        // Any parsing or handling error ends the order with 203 after removing it
                        // from the map.
                        e.printStackTrace() ;
                        //移除订单对象
                        orders.remove(record.purchaseToken);
                        log("订单结果处理异常 "+ "移除验证订单 orderid:" + record.orderId + " " + e.getMessage());
                        if (listener != null) {
                            listener.onVerifyFailed(203, record) ;
                        }
                    }
                }
            });

        }
        catch (Exception e) {
            e.printStackTrace() ;
        }
    }

    /**
     * Runs on the scheduler three seconds after scheduleCheckOrder and polls every cached order
     * whose purchaseCode matches expectedPurchaseCode and whose state is still 100.
     */
    private void checkOrders(){
        log("[checkOrder] ");
        if(orders == null){
            log("[checkOrder] orders == null");
            return ;
        }
        Iterator iterator = orders.entrySet().iterator() ;
        while (iterator.hasNext()) {
            Map.Entry entity = (Map.Entry) iterator.next();
            OrderRecord order = (OrderRecord)orders.get(entity.getKey());

            if (order.purchaseCode == expectedPurchaseCode && order.responseState == 100) {
                log("[checkOrder] -> signResult - orderId: " + order.orderId);
                requestSignResult(order);
            }
        }

        // Clearing the flag lets the next code-100 reply schedule another check.
        checkingOrder = false;
    }

    /**
     * Starts at most one delayed check; a call while one is pending returns at once.
     */
    private void scheduleCheckOrder() {

        if (checkingOrder) {
            log("[startCheckOrder] onCheckingOrder is true, return");
            return;
        }

        checkingOrder = true ;

        log("[startCheckOrder]");

        // This 3000 ms delay is the same 3000 ms that isWithinMaxVerifyTime adds to the elapsed
        // time.
        TaskScheduler.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                log("[scheduleTask] to checkOrder -->");
                checkOrders();
            }
        }, 3000);
    }
    /**
     * Orders are acted on only when their purchaseCode equals this value, both in checkOrders and
     * in updateOrderState; being a static int, it is 0 until set.
     */
    public static int expectedPurchaseCode;
    /**
     * 获取订单验证结果
     *
     * @param purchaseToken
     */
    private void updateOrderState(String purchaseToken, int responseState,int purchaseState,String signToken){
        // Applies one server reply to the cached order and decides whether verification ends or
        // continues; both reply handlers call it.
        log("[updateOrderState] purchaseToken: " + purchaseToken + "; responseState: " + responseState + "; purchaseState: " + purchaseState + " requestToken:" + signToken);

        if(orders == null) {
            log("[updateOrderState] orders == null");
            return ;
        }
        OrderRecord order = (OrderRecord)orders.get(purchaseToken) ;
        if (order.purchaseCode == expectedPurchaseCode && purchaseToken.equals(order.purchaseToken)) {

            // A non-empty request token replaces the stored one; an empty one leaves it as it is.
            if (!TextUtils.isEmpty(signToken)) {
                order.requestToken = signToken;
            }
            order.responseState = responseState;
            //更新购买状态，有可能是订阅失效需要重置订单
            boolean hasNotChecked  = order.purchaseState == -1;
            if (hasNotChecked) {
                order.purchaseState = purchaseState;
            }
            //更新最后验证时间
            order.lastCheckTime = System.currentTimeMillis();
            //更新本地记录
            if (order.responseState != 100) {
                // Only final codes are written to the store; an order in state 100 is kept in
                // memory only.
                try {
                    boolean result = this.database.update(order.getOrderKey(), order);
                    log("[updateOrderState] " + (result ? "验证完成，更新验证状态成功" : "验证完成，更新验证状态失败") + " state：" + responseState + " purchaseState:" + purchaseState);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                log("[updateOrderState] " + "验证中" + " state" + responseState + " purchaseState:" + purchaseState + " orderId:" + order.orderId + order.orderId);
            }

            // With code 200, purchaseState 0 reports success; any other purchase state, including
            // -1 when data was missing, reports failure with code 200.
            if (order.responseState == 200) { // 验证完成
                if (!hasNotChecked) {
                    log("[updateOrderState] hasNotChecked: " + hasNotChecked + " or mVerifyPurchaseListener == null");
                    return ;
                }
                //正常结束的时候将订单移除验证队列
                this.orders.remove(order.purchaseToken) ;
                if (purchaseState == 0) {//验证成功
                    log("[updateOrderState] onVerifyFinish" + "移除当前订单对象 - 验证成功，结果成功：" + order.responseState + " orderid:" + order.orderId);
                    log("[updateOrderState] onVerifyFinish - " + order.orderId);
                    if (this.listener != null) {
                        this.listener.onVerifyFinished(order);
                    }
                }else {//验证失败
                    log("[updateOrderState] onVerifyError" + "移除当前订单对象 - 验证成功，结果失败" + order.responseState + " orderid:" + order.orderId);
                    log("[updateOrderState] onVerifyError - " + order.orderId);
                    if (this.listener != null) {
                        this.listener.onVerifyFailed(order.responseState, order);
                    }
                }
            } else if (order.responseState == 100){ // 验证中，需要判断最大验证时间
                boolean isNotMax = isWithinMaxVerifyTime(order);
                log("[updateOrderState] hasNotChecked: " + hasNotChecked + "; maxVerifyTime= " + BillingConfig.getMaxVerifyTime() + "; isNotMax= " + isNotMax);
                if (!hasNotChecked) {
                    return;
                }
                // Example with a 60000 ms limit: a reply 50 s after localTime gives 53000 and
                // schedules another poll, while one 58 s after gives 61000 and ends the order.
                if (isNotMax) { //未超过最大验证时间
                    scheduleCheckOrder();
                } else {
                    log("[updateOrderState] verify purchase time out, finish verify action!");
                    //随便设置为验证结束
                    order.responseState = 200;
                    //订单不执行消耗
                    order.purchaseState = 2 ;
                    // On timeout the order is closed as code 200 with purchaseState 2 and reported
                    // through onVerifyFinished, not onVerifyFailed; in-app items are marked
                    // consumed only when auto-consume is on.
                    if (BillingConfig.SKU_TYPE_INAPP.equals(order.type) && BillingConfig.isAutoConsume()) {
                        //订单消耗
                        order.consumptionState = 1 ;
                    }
                    //超时结束的时候将订单移除验证队列
                    orders.remove(order.purchaseToken) ;
                    log("[updateOrderState] onVerifyError" + "移除当前订单对象 - 超时时伪验证" + order.responseState + " orderid:" + order.orderId);
                    if (this.listener != null) {
                        this.listener.onVerifyFinished(order);
                    }
                }
            } else if (order.responseState == 500) {
                //正常结束的时候将订单移除验证队列
                orders.remove(order.purchaseToken) ;
                // Code 500 removes the order and reports it through onVerifyFinished.
                log("[updateOrderState] onVerifyError" + "移除当前订单对象 - 验证失败，服务器错误" + order.responseState + " orderid:" + order.orderId);
                if (this.listener != null) {
                    this.listener.onVerifyFinished(order);
                }
            }
            else {
                //正常结束的时候将订单移除验证队列
                orders.remove(order.purchaseToken) ;
                // Any other code removes the order and reports onVerifyFailed with that code.
                log("[updateOrderState] onVerifyError" + "移除当前订单对象 - 验证失败，服务器其他错误" + order.responseState + " orderid:" + order.orderId);
                if (this.listener != null) {
                    this.listener.onVerifyFailed(order.responseState, order);
                }
            }
        }
    }

    /**
     * Returns true while the time since localTime plus 3000 ms stays within the configured limit,
     * compared directly as milliseconds; a localTime that can't be parsed counts as within the
     * limit.
     */
    private boolean isWithinMaxVerifyTime(OrderRecord record) {
        try {
            long start = this.dateFormat.parse(record.localTime).getTime();
            long diff = System.currentTimeMillis() - start + 3000; //延时3秒
            int maxVerifyTime = BillingConfig.getMaxVerifyTime();
            return  diff <= maxVerifyTime ;
        }catch (ParseException e){
            e.printStackTrace();
        }
        return true ;
    }

    //结果查询
    private void requestSignResult(OrderRecord record){
        // Polls the result endpoint for an order still in state 100; a null record does nothing.
        if(record == null) {
            return ;
        }
        String signToken = record.getSignToken();

        log("signResult requestToken order 地址："  + record.hashCode() + " requestToken:"+ signToken);

        // Without a request token there is nothing to poll, so the order is removed and reported
        // with 305.
        if(signToken == null) {
            //移除订单对象
            orders.remove(record.purchaseToken) ;
            log("获取验证结果失败 requestToken is null " + "移除验证订单 orderid:" + record.orderId);
            log("[signResult] - requestToken is null");
            if (this.listener != null) {
                this.listener.onVerifyFailed(305, record);
            }
            return ;
        }
        try {
            //request
            JSONObject reqJsonObject = new JSONObject();
            // Same body as the submit request, with the token from the earlier code-100 reply
            // added.
            reqJsonObject.put("requestToken", signToken);
            reqJsonObject.put("orderId", record.orderId);
            reqJsonObject.put("packageName" , record.packageName);
            reqJsonObject.put("purchaseTime" , record.purchaseTime) ;
            reqJsonObject.put("purchaseToken" , record.purchaseToken) ;
            //区分app内支付和订阅性消费 productId subscriptionId参数
            if (BillingConfig.SKU_TYPE_INAPP.equals(record.type)) {
                reqJsonObject.put("productId" , record.productId) ;
            } else {
                reqJsonObject.put("subscriptionId" , record.productId) ;
            }
            reqJsonObject.put("billingResponse" , record.purchaseCode);
            reqJsonObject.put("localTime" , record.localTime);
            reqJsonObject.put("expandInfo", record.expandInfo);
            reqJsonObject.put("appVersion", AppInfo.appVersion);
            reqJsonObject.put("sdkVersion", BillingConfig.sdkVersion());
            reqJsonObject.put("price",record.price);
            reqJsonObject.put("priceAmountMicros",record.priceAmountMicros);
            reqJsonObject.put("priceCurrencyCode",record.priceCurrencyCode);
            reqJsonObject.put("platform" , AppInfo.platform);
            reqJsonObject.put("gaid",AppInfo.gaid);
            reqJsonObject.put("appsflyerId", AppInfo.appsflyerId);
            if (BillingConfig.shouldFetchAdjustId() && !DeviceIds.isAdjustIdMissing()) {
                AppInfo.adjustId = DeviceIds.getAdjustId();
            }
            reqJsonObject.put("adjustId", AppInfo.adjustId);
            reqJsonObject.put("zenratraId", "");
            reqJsonObject.put("osv", AppInfo.osVersion);
            reqJsonObject.put("model", AppInfo.model);
            reqJsonObject.put("language", AppInfo.language);
            reqJsonObject.put("country", AppInfo.country);
            reqJsonObject.put("mmpCondition", record.mmpCondition);
            try{
                reqJsonObject.put("easProperties", EasProperties.collect(context).toString());
            }catch (Exception ignore){
                ignore.printStackTrace();
            }

            String reqContent = reqJsonObject.toString();
            log("--- [signResult] request: " + reqContent) ;

            String sign = Crypto.encrypt(reqContent) ;

            JSONObject signJsonObject = new JSONObject();
            signJsonObject.put("sign", sign) ;
            // 区分app内购订阅 查询结果接口
            String requestUrl = "https://iap-server.example/iap/purchase/google/result";
            if (BillingConfig.SKU_TYPE_SUBS.equals(record.type)) {
                requestUrl = "https://iap-server.example/iap/subscribe/google/result";
            }
            log("[signResult] requestUrl==>" + requestUrl);
            HttpClient.post(requestUrl, signJsonObject.toString(), new HttpCallback(){

                @Override
                public void onFailure(Request request, IOException e) {
                    // A transport failure here ends the order exactly as on submit, with code 204.
                    e.printStackTrace();
                    log("[onFailure]: " + e.getMessage());
                    //移除订单对象
                    orders.remove(record.purchaseToken);
                    log("订单结果获取失败 "+ "移除验证订单 orderid:" + record.orderId);
                    if (listener != null) {
                        listener.onVerifyFailed(204, record);
                    }
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        // The reply is decrypted and parsed the same way as the submit reply, and
                        // errors end in 203 below.
                        String respContent = Crypto.decrypt(AppLovinNetworkBridge.stringInit(response.body, "utf-8"));
                        log("[signResult] respContent==>" + respContent) ;


                        JSONObject resObject = new JSONObject(respContent);
                        int code = resObject.optInt("code");
                        String orderId = record.orderId ;
                        int purchaseState = -1;
                        String newSignToken = record.getSignToken() ; //重新下单获取时，保留requestToken
                        String purchaseToken = record.purchaseToken ;

                        if (code == 200) { //订单验证成功
                            JSONObject dataObject = resObject.optJSONObject("data");
                            if (dataObject != null) {
                                orderId = dataObject.optString("orderId", orderId);
                                purchaseToken = dataObject.optString("purchaseToken", purchaseToken);
                                purchaseState = dataObject.optInt("purchaseState");
                                record.purchaseType = dataObject.optInt("purchaseType", 2);
                                if (BillingConfig.SKU_TYPE_INAPP.equals(record.type)) {
                                    //默认消耗状态取决于配置
                                    int consumeDefault = BillingConfig.isAutoConsume() ? 1 : 0;
                                    record.consumptionState = dataObject.optInt("consumptionState", consumeDefault);
                                }
                                else {
                                    record.startTimeMillis = dataObject.optLong("startTimeMillis");
                                    record.expiryTimeMillis = dataObject.optLong("expiryTimeMillis");
                                    record.serverTimeMillis = dataObject.optLong("serverTimeMillis");
                                    record.autoRenewing = dataObject.optBoolean("autoRenewing");
                                }
                            }
                        } else if (code == 100) {
                            // Another code-100 reply stores the new token, and updateOrderState
                            // then schedules yet another check, so polling repeats until a final
                            // code or the timeout.
                            newSignToken = resObject.optString("data") ;
                            if (newSignToken != null && !TextUtils.isEmpty(newSignToken)) {
                                //缓存地址
                                record.setRequestToken(newSignToken);
                                log("VERIFY signResult  requestToken order 地址："  + record.hashCode() + " requestToken:"+ signToken );
                            }
                        }
                        else {
                            String msg = resObject.optString("msg");
                            log("[onResponse] code==>" + code + " , msg==>" + msg + ", next will check order again with google");
                        }

                        // Hands the outcome to the same state machine the submit reply uses.
                        updateOrderState(purchaseToken, code,purchaseState,newSignToken) ;
                    }
                    catch (Exception e) {
                        e.printStackTrace() ;
                        //移除订单对象
                        orders.remove(record.purchaseToken);
                        log("订单结果处理异常 "+ "移除验证订单 orderid:" + record.orderId + " " + e.getMessage());
                        if (listener != null) {
                            listener.onVerifyFailed(203, record) ;
                        }
                    }
                }
            });

        }
        catch (Exception e) {
            e.printStackTrace() ;
        }
    }

    /**
     * All messages go to Logger2 under one fixed tag.
     */
    private void log(String text) {
        Logger2.log("SDK_Northwind_VerifyHelper", text) ;
    }
}
