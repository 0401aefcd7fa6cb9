/*
 * Wraps the Play Billing client in one shared instance that loads product details, launches
 * one-time and subscription purchases, then acknowledges and consumes what was bought. Callers set
 * the product id lists and callbacks, then call init, which builds the client and connects through
 * ensureConnected. On a successful setup the client picks the v5 (ProductDetails) or v4
 * (SkuDetails) path into useV5, fills the matching details cache, and after a delay sweeps up
 * unconsumed one-time purchases. Purchase calls need that cache to be filled, and every purchase
 * result flows through PurchasesUpdateListener into handlePurchase and then the caller's
 * callbacks.
 */
package com.zenratra.auth.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.zenratra.auth.adid.AdIdFetcher;
import com.zenratra.auth.util.Logger2;
import com.zenratra.auth.util.TaskScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BillingManager {
    private Context appContext;

    /**
     * Membership in this list is what makes handlePurchase consume a product, and it is the id set
     * sent by the one-time inventory query; setInAppSkus replaces it rather than merging.
     */
    private List inAppSkus = new ArrayList();//内购SKU集合

    private List subsSkus = new ArrayList();//订阅SKU集合

    private BillingClient billingClient;
    private BillingClient.Builder clientBuilder;

    /**
     * Filled only by v5 query responses, for one-time and subscription products alike, keyed by
     * product id; purchase and subscribe calls on the v5 path look products up here.
     */
    HashMap productDetailsMap = new HashMap();
    /**
     * Same role as productDetailsMap for the v4 path, keyed by SkuDetails.getSku().
     */
    HashMap skuDetailsMap = new HashMap();//v4版本商品信息

    /**
     * Created eagerly; every setter returns this same instance so calls can be chained before
     * init.
     */
    private static final BillingManager INSTANCE = new BillingManager();

    private PurchaseVerifier purchaseVerifier;
    private ReadyCallback readyCallback;

    int connectRetryCount = 0;

    /**
     * Reassigned on every finished setup from AdIdFetcher.isFeatureSupported, before the response
     * code is checked; static, so all callers share the choice between the v5 and v4 query and
     * purchase paths.
     */
    public static boolean useV5 = false;//是否使用的是v5版本销售流程

    /**
     * onSetupSuccess and onSetupError come from the connection listener in ensureConnected;
     * onDisconnected is also used by init when Play services are unavailable, so it must be set
     * before init to be seen.
     */
    public interface InitCallback {
        void onSetupSuccess();

        void onSetupError(int code);

        void onDisconnected();
    }

    private InitCallback initCallback;

    /**
     * Registered as the client's listener in init, so it receives the result of every
     * launchBillingFlow, whichever path started it.
     */
    private class PurchasesUpdateListener implements PurchasesUpdatedListener {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            // Only a warning: processing goes on, so purchases are still acknowledged and consumed
            // even with no callback set.
            if (purchaseCallback == null) {
                logError("警告:接收到购买回调，但购买商品接口为Null，请设置购买接口。" +
                        "eg:setOnPurchaseFinishedListener()");
            }
            int code = result.getResponseCode();
            // An OK code with a null list does not match here and falls into the last branch,
            // where onPurchaseFailed receives the OK code.
            if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    // handlePurchase starts acknowledge and consume first, then the caller is
                    // told, then the verifier runs; purchase states other than PURCHASED and
                    // PENDING produce no callback at all.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        handlePurchase(purchase);

                        if (purchaseCallback != null) {
                            purchaseCallback.onPurchaseCompleted(code, purchase);
                        }

                        if (purchaseVerifier != null) {
                            logInfo("onPurchaseCompleted -> AutoVerifyPurchase");
                            purchaseVerifier.verifyPurchase(code, purchase);
                        }

                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        logInfo("[onPurchasePending] responseCode: " + code);
                        if (purchaseCallback != null) {
                            purchaseCallback.onPurchasePending(code, purchase);
                        }
                    }
                }
            } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (purchaseCallback != null) {
                    purchaseCallback.onPurchaseCancelled();
                }
            } else {
                logError("[onPurchaseFailed] responseCode: " + code);
                // When the item is already owned, owned one-time purchases are queried again with
                // callback false, so handlePurchase consumes leftovers quietly; the failure is
                // still reported afterwards.
                if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                        && BillingConfig.isEnabled()) {
                    //重新查询一次没有消耗的商品，进行消耗
                    if (useV5) {
                        queryPurchasesV5(BillingClient.ProductType.INAPP, false);
                    } else {
                        queryPurchasesV4(BillingClient.SkuType.INAPP, false);
                    }
                }
                if (purchaseCallback != null) {
                    purchaseCallback.onPurchaseFailed(code);
                }
            }
        }
    }

    /**
     * 启动v5版本购买流程
     */
    private void launchV5Purchase(Activity activity, ProductDetails detail, String oaid, String oaidProfileId) {
        // When the client is not ready a reconnect is started and onError is reported, but the
        // purchase is not replayed once connected; the caller has to call again.
        if (!isReady()) {
            logError("[purchase v5] error: BillingClient is null or is not ready, try connect again!");
            ensureConnected();
            if (purchaseCallback != null) {
                purchaseCallback.onError("SDK unavailable, " +
                        "BillingClient is null or disconnected google play services!");
            }
            return;
        }

        logInfo("start [purchase v5] type: " + detail.getProductType() + "  sku: " + detail.getProductId());

        //区分商品及订阅套餐
        List productDetailsParamsList = new ArrayList();
        // Builds a single-entry product list, so each billing flow buys exactly one product.
        BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        paramsBuilder.setProductDetails(detail);

        // Only the first subscription offer's token is used; any exception, such as an
        // IndexOutOfBoundsException from an empty offer list, is swallowed and the flow goes on
        // without an offer token.
        if (BillingClient.ProductType.SUBS.equals(detail.getProductType())) {//当前products为订阅类型
            //获取OfferToken并进行设置
            try {
                String offerToken = detail.getSubscriptionOfferDetails().get(0).getOfferToken();
                if (!TextUtils.isEmpty(offerToken)) {
                    logInfo("[purchase v5] 当前offerToken不为空 offerToken: " + offerToken);
                    paramsBuilder.setOfferToken(offerToken);
                } else {
                    logInfo("[purchase v5] 当前offerToken为空 不设置");
                }
            } catch (Exception e) {
            }
        }
        productDetailsParamsList.add(paramsBuilder.build());

        // The account and profile ids are passed through unchecked, including the nulls sent by
        // purchaseInApp and subscribe; the v4 path filters them instead.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(oaid).setObfuscatedProfileId(oaidProfileId).build();

        // Returns at once; the outcome arrives later in
        // PurchasesUpdateListener.onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, flowParams);

    }

    /**
     * 启动v4版本购买流程
     */
    private void launchV4Purchase(Activity activity, SkuDetails type, String skuId, String skuId2) {
        if (!isReady()) {
            logError("[purchase v4] error: BillingClient is null or is not ready, try connect again!");
            ensureConnected();
            if (purchaseCallback != null) {
                purchaseCallback.onError("SDK unavailable, " +
                        "BillingClient is null or disconnected google play services!");
            }
            return;
        }
        
        // Same readiness guard as the v5 path: reconnect, onError, return.
        logInfo("start [purchase v4] type: " + type.getType() + "  sku: " + type.getSku());

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(type);
        //字符长度限制
        logInfo("start [purchase] obfuscatedAccountid: " + skuId);
        if (!TextUtils.isEmpty(skuId) && skuId.length() <= 64) {
            builder.setObfuscatedAccountId(skuId);
        }
        logInfo("start [purchase] obfuscatedProfileId: " + skuId2);
        if (!TextUtils.isEmpty(skuId2) && skuId2.length() <= 64) {
            builder.setObfuscatedProfileId(skuId2);
        }
        
        BillingFlowParams flowParams = builder.build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    /**
     * 购买后对商品处理逻辑（确认购买，消耗型商品进行消耗）
     */
    private void handlePurchase(Purchase purchase) {
        // Guards calls from the purchase query listeners, whose list entries are not checked.
        if (purchase == null) {
            logInfo("purchase is null");
            return;
        }

        logInfo(purchase.toString());

        //确认商品购买
        if (!purchase.isAcknowledged()) {
            // Acknowledges only once per purchase; the response listener just logs the code, so a
            // failed acknowledge is neither retried nor reported to any callback.
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            logInfo(purchase.getProducts().toString() + "_[acknowledgePurchase]: " + billingResult.getResponseCode());
                            billingResult.getResponseCode();
                        }
                    };
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        } else {
            logInfo("purchase is Acknowledged ");
        }

        // Consumes the token at most once, thanks to the break, even when the purchase covers
        // several products, and only when one of them is in inAppSkus and
        // BillingConfig.isEnabled(); subscriptions and unlisted ids are only acknowledged.
        for (String sku : purchase.getProducts()) {
            //消耗性商品进行消耗
            if (BillingClient.SkuType.INAPP.equals(getSkuType(sku))
                    && BillingConfig.isEnabled()) {
                consume(purchase.getPurchaseToken());
                break;
            }
        }

    }

    /**
     * 重试对一条购买记录进行消耗
     *
     * @param purchaseToken
     */
    private void retryConsume(String purchaseToken) {
        // Schedules consumePurchase with auto false after 3000 (3 seconds, per the log text), so a
        // failing token gets one retry and then a failure report, never a loop.
        logInfo("[consumeRetry] 3 seconds later try consume purchase again!");
        TaskScheduler.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                consumePurchase(purchaseToken, false);
            }
        }, 1000 * 3);
    }

    /**
     * 商品消耗
     *
     * @param purchaseToken
     * @param auto          失败时是否在3秒后重试消耗
     */
    private void consumePurchase(String purchaseToken, boolean auto) {
        // Not-ready case: with auto true one retry is scheduled; on the retry (auto false) a
        // still-unready client reports onConsumeFail with the fixed code 204 instead of a
        // BillingClient response code.
        if (!isReady()) {
            logError("[consumeAsync] error: BillingClient is null or is not ready, try connect again!");
            ensureConnected();
            if (auto) {
                logError("[consumeAsync] error: BillingClient is null or is not ready, 3 seconds later will consume again!");
                retryConsume(purchaseToken);
            } else {
                if (consumeCallback != null) {
                    consumeCallback.onConsumeFail(204, purchaseToken);
                }
            }

            return;
        }

        logInfo("[consumeAsync] purchaseToken: " + purchaseToken);
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        // The listener carries the auto flag, so a failed consume response can also trigger the
        // single retry.
        ConsumeResponseListener listener = new ConsumeCallbackListener(auto);
        billingClient.consumeAsync(consumeParams, listener);
    }

    private void logInfo(String str) {
        Logger2.info("SDK_Nimbus_Billing", str);
    }

    /**
     * v5版本商品重复查询方法
     *
     * @param tag
     * @param callback 是否需要走回调流程
     */
    private void queryPurchasesV5(String tag, boolean callback) {
        // callback is false for the internal sweeps (after setup and after ITEM_ALREADY_OWNED) and
        // true for queryInAppPurchases and querySubsPurchases; when not ready, the callback gets a
        // null list.
        logInfo("[queryPurchases v5] " + tag);
        if (!isReady()) {
            logError("[queryPurchases v5] error: BillingClient is null or is not ready, try connect again!");
            ensureConnected();
            if (queryPurchasesCallback != null && callback) {
                queryPurchasesCallback.onPurchasesQueried(tag, null);
            }
            return;
        }
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(tag)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
                        // Every returned purchase goes through handlePurchase without checking its
                        // state, so acknowledge and consume are attempted for all of them.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (purchases != null) {
                                logInfo("[queryPurchases v5] size= " + purchases.size());
                                for (Purchase purchase : (List<Purchase>) purchases) {
                                    handlePurchase(purchase);
                                }
                            } else {
                                logInfo("[queryPurchases v5] size is " + (purchases != null ? purchases.size() : null));
                            }
                        }
                        // Reached whatever the response code, so a failed query still calls
                        // onPurchasesQueried with whatever list the client supplied.
                        if (queryPurchasesCallback != null && callback) {
                            queryPurchasesCallback.onPurchasesQueried(tag, purchases);
                        }
                    }
                }
        );
    }

    private void logError(String str) {
        Logger2.error("SDK_Nimbus_Billing", str);
    }

    /**
     * v4版本商品重复查询方法
     *
     * @param tag
     * @param callback 是否需要走回调流程
     */
    private void queryPurchasesV4(String tag, boolean callback) {
        // v4 twin of queryPurchasesV5, using the overload that takes the product type string
        // directly; the flow and callback rules are the same.
        logInfo("[queryPurchases v4] " + tag);
        if (!isReady()) {
            logError("[queryPurchases v4] error: BillingClient is null or is not ready, try connect again!");
            ensureConnected();
            if (queryPurchasesCallback != null && callback) {
                queryPurchasesCallback.onPurchasesQueried(tag, null);
            }
            return;
        }
        billingClient.queryPurchasesAsync(tag, new
                PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (purchases != null) {
                                logInfo("[queryPurchases v4] size= " + purchases.size());
                                for (Purchase purchase : (List<Purchase>) purchases) {
                                    handlePurchase(purchase);
                                }
                            } else {
                                logInfo("[queryPurchases v4] size is " + (purchases != null ? purchases.size() : null));
                            }
                        }
                        if (queryPurchasesCallback != null && callback) {
                            queryPurchasesCallback.onPurchasesQueried(tag, purchases);
                        }
                    }
                }
        );
    }

    public interface QueryPurchasesCallback {
        void onPurchasesQueried(String tag, List purchases);
    }

    private QueryPurchasesCallback queryPurchasesCallback;

    private ConsumeCallback consumeCallback;

    /**
     * Maps a consume response to the ConsumeCallback, retrying once only when created with retry
     * true.
     */
    private class ConsumeCallbackListener implements ConsumeResponseListener {
        boolean retryWhenFail;

        public ConsumeCallbackListener(boolean retry) {
            retryWhenFail = retry;
        }

        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (consumeCallback == null) {
                logError("警告:接收到消耗商品回调，但消耗商品接口为Null，请设置消耗商品回调接口。" +
                        "eg:setOnConsumeFinishedListener()");
            }
            //Consume商品反馈
            int code = billingResult.getResponseCode();
            logInfo("[onConsumeResponse] responseCode: " + code);
            // OK means success; ITEM_NOT_OWNED goes to onConsumeNotFound with no retry; any other
            // code retries once when retryWhenFail is set, otherwise goes to onConsumeFail with
            // the real code.
            if (code == BillingClient.BillingResponseCode.OK) {
                if (consumeCallback != null) {
                    consumeCallback.onConsumeSuccess(purchaseToken);
                }
            } else {
                // Any failure while the client is disconnected also starts a reconnect, so the
                // scheduled retry has a chance to find it ready.
                if (!isReady()) ensureConnected();
                if (code == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    if (consumeCallback != null) {
                        consumeCallback.onConsumeNotFound(purchaseToken);
                    }
                } else {
                    if (code != BillingClient.BillingResponseCode.ITEM_NOT_OWNED
                            && retryWhenFail) {
                        retryConsume(purchaseToken);
                    } else {
                        if (consumeCallback != null) {
                            consumeCallback.onConsumeFail(code, purchaseToken);
                        }
                    }
                }
            }
        }
    }

    public interface ConsumeCallback {
        void onConsumeSuccess(String pToken);

        void onConsumeFail(int code, String pToken);

        void onConsumeNotFound(String pToken);
    }

    /**
     * Holds the inventory callback as it was when the query started, so replacing the callback
     * later does not redirect a query already in flight; productType is echoed back to it.
     */
    private class ProductDetailsCallbackListener implements ProductDetailsResponseListener {
        private QueryInventoryCallback listener;

        private String productType;

        public ProductDetailsCallbackListener(QueryInventoryCallback listener, String productType) {
            this.listener = listener;
            this.productType = productType;
        }

        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
            int responseCode = billingResult.getResponseCode();
            List<ProductInfo> infoList = new ArrayList();
            try {
                // Recreates the cache if it has been set to null, so the loop below can always
                // store into it.
                if (productDetailsMap == null) productDetailsMap = new
                        HashMap();
                if (productDetailsList != null) {
                    for (int i = 0; i < productDetailsList.size(); i++) {
                        ProductDetails details = (ProductDetails) productDetailsList.get(i);
                        // The first cached details for an id win; a later query for the same id
                        // still reports fresh info but leaves the cached ProductDetails, which
                        // purchases use, unchanged.
                        if (!productDetailsMap.containsKey(details.getProductId())) {
                            productDetailsMap.put(details.getProductId(), details);
                        }
                        ProductInfo li = new ProductInfo();
                        li.fromProductDetails(details);
                        infoList.add(li);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cache is filled even with no listener, so purchases can work without a query
            // callback.
            if (listener == null) {
                logError("警告:接收到查询商品回调，但查询商品接口为Null，请设置购买接口。" +
                        "eg:setOnQueryFinishedListener()");
                return;
            }
            // Success needs both an OK code and a non-null list; on failure the caller still gets
            // the possibly partial infoList.
            if (responseCode == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                listener.onQuerySuccess(productType, infoList);
            } else {
                logInfo("[onQueryFail  v5] responseCode: " + responseCode + "\n" + billingResult.getDebugMessage());
                listener.onQueryFail(responseCode, productType, infoList);
            }
        }
    }

    /**
     * v4 twin of ProductDetailsCallbackListener, caching SkuDetails by getSku() with the same
     * first-entry-wins and partial-list rules.
     */
    private class SkuDetailsCallbackListener implements SkuDetailsResponseListener {
        private QueryInventoryCallback listener;

        private String skuType;

        public SkuDetailsCallbackListener(QueryInventoryCallback listener, String type) {
            this.listener = listener;
            this.skuType = type;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult,
                                         List skuDetailsList) {
            int responseCode = billingResult.getResponseCode();
            List<ProductInfo> infoList = new ArrayList();
            try {
                // Same null recovery as the v5 cache before storing entries.
                if (skuDetailsMap == null) skuDetailsMap = new HashMap();
                if (skuDetailsList != null) {
                    for (int i = 0; i < skuDetailsList.size(); i++) {
                        SkuDetails details = (SkuDetails) skuDetailsList.get(i);
                        if (!skuDetailsMap.containsKey(details.getSku())) {
                            skuDetailsMap.put(details.getSku(), details);
                        }
                        ProductInfo li = new ProductInfo();
                        li.fromSkuDetails(details);
                        infoList.add(li);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener == null) {
                logError("警告:接收到查询商品回调，但查询商品接口为Null，请设置购买接口。" +
                        "eg:setOnQueryFinishedListener()");
                return;
            }
            // Same OK-and-non-null rule as the v5 listener for choosing onQuerySuccess over
            // onQueryFail.
            if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                listener.onQuerySuccess(skuType, infoList);
            } else {
                logInfo("[onQueryFail v4] responseCode: " + responseCode + "\n" + billingResult.getDebugMessage());
                listener.onQueryFail(responseCode, skuType, infoList);
            }
        }
    }

    /**
     * 商品信息查询完成的回调接口
     */
    public interface QueryInventoryCallback {

        /**
         * skuType is the type string the query was started with, letting one callback tell
         * one-time and subscription results apart.
         */
        void onQuerySuccess(String skuType, List<ProductInfo> infoList);

        /**
         * Called only when the client was not ready before a query was sent, and carries neither
         * code nor type.
         */
        void onQueryFailed();

        /**
         * Called when the client answered with a non-OK code or a null list.
         */
        void onQueryFail(int code, String skuType, List<ProductInfo> infoList);
    }

    /**
     * 商品购买结果的回调
     */
    public interface PurchaseCallback {
        /**
         * Receives the local checks made before any billing flow starts: empty id, empty cache,
         * unknown id, wrong product type, or client not ready.
         */
        void onError(String msg);

        void onPurchaseCompleted(int code, Purchase purchase);

        void onPurchaseFailed(int code);

        void onPurchasePending(int code, Purchase purchase);

        void onPurchaseCancelled();
    }

    private QueryInventoryCallback queryInventoryCallback;
    private PurchaseCallback purchaseCallback;
    private PurchaseRetryCallback retryPurchasesCallback;

    public interface PurchaseRetryCallback {

    }

    public interface ReadyCallback {

    }

    /**
     * Returns null both when the id is unknown and when no v5 query has filled the cache yet.
     */
    public ProductDetails getProductDetails(String id) {
        if (productDetailsMap == null) return null;
        try {
            ProductDetails details = (ProductDetails) productDetailsMap.get(id);
            return details;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * v4 counterpart: null until a v4 query has cached the id.
     */
    public SkuDetails getSkuDetails(String id) {
        if (skuDetailsMap == null) return null;
        try {
            SkuDetails details = (SkuDetails) skuDetailsMap.get(id);
            return details;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据商品id返回查询类型
     *
     * @param id
     * @return
     */
    public String getSkuType(String id) {
        // The one-time list is checked first, so an id in both lists counts as INAPP; an unlisted
        // id gives null, which keeps handlePurchase from consuming it.
        if (inAppSkus != null && inAppSkus.contains(id)) {
            return BillingClient.SkuType.INAPP;
        }
        if (subsSkus != null && subsSkus.contains(id)) {
            return BillingClient.SkuType.SUBS;
        }
        return null;
    }

    /**
     * BillingClient是否已连接可用
     */
    public boolean isReady() {
        // False before init, when Play services were unavailable at init, and while disconnected;
        // every billing call here checks it first.
        return billingClient != null && billingClient.isReady();
    }

    private BillingManager() {
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public static BillingManager getInstance() {
        return INSTANCE;
    }


    /**
     * 兼容新旧版本查询一次性产品商品信息
     */
    public void queryInAppInventory() {
        // Needs a non-empty one-time list; runs after a successful setup and again when a one-time
        // purchase finds the cache empty.
        if (inAppSkus != null && inAppSkus.size() > 0) {
            if (useV5) {
                queryProductDetails(BillingClient.ProductType.INAPP);
            } else {
                querySkuDetails(BillingClient.SkuType.INAPP);
            }
        } else {
            logError("Please set inAppSKUS config first!");
        }
    }

    /**
     * 兼容新旧版本查询订阅商品信息
     */
    public void querySubsInventory() {
        // Same rule for the subscription list, run once after a successful setup.
        if (subsSkus != null && subsSkus.size() > 0) {
            if (useV5) {
                queryProductDetails(BillingClient.ProductType.SUBS);
            } else {
                querySkuDetails(BillingClient.SkuType.SUBS);
            }
        } else {
            logError("Please set subsSKUS config first!");
        }
    }

    /**
     * v5版本查询商品信息
     *
     * @param query 查询类型 BillingClient.SkuType.INAPP BillingClient.SkuType.SUBS
     */
    private void queryProductDetails(String query) {
        try {
            // Unlike the purchase and consume paths, no reconnect is started here; the caller only
            // gets onQueryFailed.
            if (!isReady()) {
                logError(query + " [queryInventory v5] error: BillingClient is null or " +
                        "is not ready, try connect again!");
                if (queryInventoryCallback != null) {
                    queryInventoryCallback.onQueryFailed();
                }
                return;
            }

            List productList = new ArrayList();

            // A type that is neither constant leaves productList empty, and the query is still
            // sent.
            if (query.equals(BillingClient.ProductType.INAPP)) {
                for (String id : (List<String>) inAppSkus) {
                    logError("queryInventory v5  当前需要查询的商品id:" + id);
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
                }
            } else if (query.equals(BillingClient.ProductType.SUBS)) {
                for (String id : (List<String>) subsSkus) {
                    logError("queryInventory v5 当前需要查询的订阅id:" + id);
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
                }
            }
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
            // The callback stored now is bound to this query's response.
            ProductDetailsResponseListener listener = new
                    ProductDetailsCallbackListener(queryInventoryCallback, query);
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * v4版本查询商品信息
     *
     * @param query 查询类型 BillingClient.SkuType.INAPP BillingClient.SkuType.SUBS
     */
    private void querySkuDetails(String query) {
        try {
            if (!isReady()) {
                logError(query + " [queryInventory v4] error: BillingClient is null or " +
                        "is not ready, try connect again!");
                if (queryInventoryCallback != null) {
                    queryInventoryCallback.onQueryFailed();
                }
                return;
            }

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

            // The configured id list is handed over as is; a type that is neither constant leaves
            // the builder without a list or type, and build may then throw into the catch below.
            if (query.equals(BillingClient.SkuType.INAPP)) {
                params.setSkusList(inAppSkus).setType(BillingClient.SkuType.INAPP);
            } else if (query.equals(BillingClient.SkuType.SUBS)) {
                params.setSkusList(subsSkus).setType(BillingClient.SkuType.SUBS);
            }

            SkuDetailsResponseListener listener = new SkuDetailsCallbackListener(queryInventoryCallback, query);
            SkuDetailsParams skuDetailsParams = params.build();
            billingClient.querySkuDetailsAsync(skuDetailsParams, listener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * v5版本发起购买请求
     *
     * @param activity      上下文
     * @param skuID         商品ID
     * @param userOAID      混淆的账户ID
     * @param oaidProfileId 混淆的用户资料ID
     */
    public void purchaseInAppWithIds(Activity activity, String skuID, String userOAID, String oaidProfileId) {
        // Checks run in order and each stops with onError: empty id, empty cache, id not cached,
        // product not one-time. For example, a call made right after init, before the query
        // answers, gets the empty-cache error.
        if (TextUtils.isEmpty(skuID)) {
            if (purchaseCallback == null) {
                return;
            }
            purchaseCallback.onError("skuid is null!");
            return;
        }

        if (productDetailsMap == null || productDetailsMap.isEmpty()) {
            if (purchaseCallback != null) {
                purchaseCallback.onError("SDK init fail or SDK is initing!");
            }
            //如果当前商品信息为空，则进行查询
            queryInAppInventory();
            return;
        }

        ProductDetails details = (ProductDetails) productDetailsMap.get(skuID);
        if (details == null) {
            if (purchaseCallback == null) {
                return;
            }
            purchaseCallback.onError("This skuid was't seted when sdk init!");
            return;
        }

        // Stops a subscription product from being bought through the one-time path.
        if (BillingClient.ProductType.INAPP.equals(details.getProductType())) {
            launchV5Purchase(activity, details, userOAID, oaidProfileId);
        } else {
            if (purchaseCallback == null) {
                return;
            }
            purchaseCallback.onError("This skuid's type is not 'inapp'!");
        }
    }

    /**
     * v4版本 购买
     *
     * @param skuID
     */
    public void purchaseInAppV4(Activity activity, String skuID, String userOAID, String oaidProfileId) {
        // v4 version of purchaseInAppWithIds with the same check order, including the inventory
        // query on an empty cache.
        if (TextUtils.isEmpty(skuID)) {
            if (purchaseCallback == null) {
                return;
            }
            purchaseCallback.onError("skuid is null!");
            return;
        }

        if (skuDetailsMap == null || skuDetailsMap.isEmpty()) {
            if (purchaseCallback != null) {
                purchaseCallback.onError("SDK init fail or SDK is initing!");
            }
            queryInAppInventory();
            return;
        }

        SkuDetails details = (SkuDetails) skuDetailsMap.get(skuID);
        if (details == null) {
            if (purchaseCallback == null) {
                return;
            }
            purchaseCallback.onError("This skuid was't seted when sdk init!");
            return;
        }

        // Compares against the type the details were cached with, so only one-time SKUs pass.
        if (BillingClient.SkuType.INAPP.equals(details.getType())) {
            launchV4Purchase(activity, details, userOAID, oaidProfileId);
        } else {
            if (purchaseCallback == null) {
                return;
            }
            purchaseCallback.onError("This skuid's type is not 'inapp'!");
        }
    }

    /**
     * 默认不带OAID购买一次性商品
     *
     * @param skuID
     */
    public void purchaseInApp(Activity activity, String skuID) {
        if (useV5) {
            purchaseInAppWithIds(activity, skuID, null, null);
        } else {
            purchaseInAppV4(activity, skuID, null, null);
        }
    }

    /**
     * 发起订阅请求v5
     *
     * @param activity
     * @param skuID         商品ID
     * @param oaid          混淆的账户ID
     * @param oaidProfileId 混淆的用户资料ID
     */
    public void subscribeWithIds(Activity activity, String skuID, String oaid, String oaidProfileId) {
        if (TextUtils.isEmpty(skuID)) {
            if (purchaseCallback == null) {
                return;
            }
            purchaseCallback.onError("skuid is null!");
            return;
        }

        // An empty cache only reports an error here; no inventory query is started, so callers
        // rely on the query made during setup.
        if (productDetailsMap == null || productDetailsMap.isEmpty()) {
            if (purchaseCallback != null) {
                purchaseCallback.onError("SDK init fail or SDK is initing!");
            }
            return;
        }

        ProductDetails details = (ProductDetails) productDetailsMap.get(skuID);
        if (details == null) {
            if (purchaseCallback == null) {
                return;
            }
            purchaseCallback.onError("This skuid was not seted when sdk init!");
            return;
        }
        // Stops a one-time product from being bought through the subscription path.
        if (BillingClient.ProductType.SUBS.equals(details.getProductType())) {
            launchV5Purchase(activity, details, oaid, oaidProfileId);
        } else {
            if (purchaseCallback == null) {
                return;
            }
            purchaseCallback.onError("This skuid's type is not 'subs'!");
        }

    }

    /**
     * 发起订阅请求v4
     *
     * @param activity
     * @param skuID         商品ID
     * @param oaid          混淆的账户ID
     * @param oaidProfileId 混淆的用户资料ID
     */
    public void subscribeV4(Activity activity, String skuID, String oaid, String oaidProfileId) {
        if (TextUtils.isEmpty(skuID)) {
            if (purchaseCallback == null) {
                return;
            }
            purchaseCallback.onError("skuid is null!");
            return;
        }

        // Same empty-cache handling as subscribeWithIds: error only, no query.
        if (skuDetailsMap == null || skuDetailsMap.isEmpty()) {
            if (purchaseCallback != null) {
                purchaseCallback.onError("SDK init fail or SDK is initing!");
            }
            return;
        }

        SkuDetails details = (SkuDetails) skuDetailsMap.get(skuID);
        if (details == null) {
            if (purchaseCallback == null) {
                return;
            }
            purchaseCallback.onError("This skuid was not seted when sdk init!");
            return;
        }
        // Only SKUs cached with the subscription type pass.
        if (BillingClient.SkuType.SUBS.equals(details.getType())) {
            launchV4Purchase(activity, details, oaid, oaidProfileId);
        } else {
            if (purchaseCallback == null) {
                return;
            }
            purchaseCallback.onError("This skuid's type is not 'subs'!");
        }
    }

    /**
     * 不带OAID订阅
     *
     * @param activity
     * @param skuID
     */
    public void subscribe(Activity activity, String skuID) {
        if (useV5) {
            subscribeWithIds(activity, skuID, null, null);
        } else {
            subscribeV4(activity, skuID, null, null);
        }
    }

    /**
     * Public query: owned purchases are acknowledged or consumed as usual and also passed to
     * onPurchasesQueried.
     */
    public void queryInAppPurchases() {
        if (useV5) {
            queryPurchasesV5(BillingClient.ProductType.INAPP, true);
        } else {
            queryPurchasesV4(BillingClient.SkuType.INAPP, true);
        }
    }

    /**
     * Owned subscriptions are only acknowledged by handlePurchase, since they are not in
     * inAppSkus, then reported to onPurchasesQueried.
     */
    public void querySubsPurchases() {
        if (useV5) {
            queryPurchasesV5(BillingClient.ProductType.SUBS, true);
        } else {
            queryPurchasesV4(BillingClient.SkuType.SUBS, true);
        }
    }


    /**
     * 设置是否开启日志打印
     *
     * @param enable
     * @return 为了可以链式调用设置监听
     */
    public BillingManager setLogEnabled(boolean enable) {
        // The flag is kept in BillingConfig, so it applies to everything sharing that config.
        BillingConfig.setLogEnabled(enable);
        return INSTANCE;
    }

    /**
     * @param verifier 支付时 支付二次校验的回调接口
     */
    public BillingManager setPurchaseVerifier(PurchaseVerifier verifier) {
        // The verifier runs only for PURCHASED results from a billing flow, after
        // onPurchaseCompleted, and not for purchases found by queries.
        purchaseVerifier = verifier;
        return INSTANCE;
    }

    /**
     * This class only forwards the flag to BillingConfig.
     */
    public BillingManager setAutoVerify(boolean enable) {
        BillingConfig.setAutoVerify(enable);
        return INSTANCE;
    }

    /**
     * 设置内购的商品
     */
    public BillingManager setInAppSkus(String[] inApps) {
        // A null or empty array keeps the previous list; Arrays.asList gives a fixed-size view
        // backed by the array, so later writes to that array show up here. Set this before init,
        // because setup queries this list.
        if (inApps != null && inApps.length > 0) {
            inAppSkus = Arrays.asList(inApps);
        }
        return INSTANCE;
    }

    /**
     * 设置订阅的商品
     */
    public BillingManager setSubsSkus(String[] subsSkus) {
        // Same replacement rules as setInAppSkus, for the subscription list.
        if (subsSkus != null && subsSkus.length > 0) {
            this.subsSkus = Arrays.asList(subsSkus);
        }
        return INSTANCE;
    }

    /**
     * 设置商品消耗回调
     */
    public BillingManager setConsumeCallback(ConsumeCallback callback) {
        // Callers receive success, not-found or failure for every consume started by
        // handlePurchase or consume.
        consumeCallback = callback;
        return INSTANCE;
    }

    /**
     * 设置商品购买回调
     */
    public BillingManager setPurchaseCallback(PurchaseCallback callback) {
        // Without it purchases are still acknowledged and consumed, but the caller learns nothing
        // and a warning is logged.
        purchaseCallback = callback;
        return INSTANCE;
    }

    /**
     * 设置商品查询回调
     */
    public BillingManager setQueryInventoryCallback(QueryInventoryCallback callback) {
        // Query listeners capture this value when a query starts, so set it before init to receive
        // the results of the setup queries.
        queryInventoryCallback = callback;
        return INSTANCE;
    }

    public BillingManager setRetryPurchaseCallback(PurchaseRetryCallback callback) {
        retryPurchasesCallback = callback;
        return INSTANCE;
    }

    public BillingManager setQueryPurchasesCallback(QueryPurchasesCallback callback) {
        // Only purchase queries started with callback true reach this callback.
        queryPurchasesCallback = callback;
        return INSTANCE;
    }

    public BillingManager setReadyCallback(ReadyCallback callback) {
        readyCallback = callback;
        return INSTANCE;
    }

    public BillingManager setInitCallback(InitCallback initListener) {
        initCallback = initListener;
        return INSTANCE;
    }

    /**
     * 保证初始化
     */
    public boolean ensureConnected() {

        // Null here means init was never called or Play services were unavailable; no connection
        // is attempted.
        if (billingClient == null) {
            logError("初始化失败:mBillingClient==null");
            return false;
        }
        // Returns false after starting a connection, since the result arrives later in the
        // listener; true means already ready. Each call made while disconnected starts another
        // connection attempt.
        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    // No reconnect is scheduled here; the next operation that finds the client not
                    // ready calls ensureConnected again.
                    logError("初始化失败:onBillingServiceDisconnected");
                    if (initCallback != null) {
                        initCallback.onDisconnected();
                    }
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Stored before the response code is checked, so even a failed setup changes
                    // which path later calls take.
                    useV5 = AdIdFetcher.isFeatureSupported(billingClient);
                    logError("[初始化成功] isFeatureSupported 检查是否支持v5版本:" + useV5);
                    connectRetryCount = 0;
                    int code = billingResult.getResponseCode();
                    if (code == BillingClient.BillingResponseCode.OK) {
                        // On OK the caches are filled, and after 3000 (3 seconds) owned one-time
                        // purchases are swept with callback false. onSetupSuccess fires before the
                        // query responses arrive, so the caches may still be empty when it runs.
                        queryInAppInventory();
                        querySubsInventory();
                        TaskScheduler.getInstance().schedule(new Runnable() {
                            @Override
                            public void run() {
                                if (useV5) {
                                    queryPurchasesV5(BillingClient.ProductType.INAPP, false);
                                } else {
                                    queryPurchasesV4(BillingClient.SkuType.INAPP, false);
                                }
                            }
                        }, 1000 * 3);
                        if (initCallback != null) {
                            initCallback.onSetupSuccess();
                        }
                    } else {
                        // The setup error code goes to initCallback, and nothing is retried here.
                        logError("初始化失败:onError:code=" + code);
                        if (initCallback != null) {
                            initCallback.onSetupError(code);
                        }
                    }
                }
            });
            return false;
        }
        return true;
    }

    /**
     * 初始化程序 主要包括链接GooglePlay客户端
     *
     * @param context
     */
    public BillingManager init(Context context) {
        logInfo("Nimbus Google Purchase SDK Version: " + BillingConfig.sdkVersion());
        // Only the first call builds a client, keeping the application context; later calls just
        // log the version and return.
        if (billingClient == null) {
            appContext = context.getApplicationContext();
            if(AdIdFetcher.isGooglePlayAvailable(appContext)) {
                clientBuilder = BillingClient.newBuilder(appContext);
                PendingPurchasesParams.Builder builder = PendingPurchasesParams.newBuilder();
                // Pending purchases are enabled for one-time products and prepaid plans, so
                // PENDING results reach onPurchasePending.
                builder.enableOneTimeProducts();
                builder.enablePrepaidPlans();
                // The update listener is set before build, so all purchase results go to
                // PurchasesUpdateListener.
                billingClient = clientBuilder.setListener(new PurchasesUpdateListener()).enablePendingPurchases(builder.build()).build();
                ensureConnected();
            } else{//GooglePlay未安装或处于不可用状态
                logError("警告:GooglePlay服务处于不可用状态，请检查");
                // The client stays null in this case, so every later call fails its readiness
                // check and ensureConnected returns false.
                if(initCallback!=null){
                    initCallback.onDisconnected();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * @param pToken 进行购买商品的消耗
     */
    public void consume(String pToken) {
        // Uses auto true, so a failure gets one retry 3 seconds later before onConsumeFail is
        // reported.
        consumePurchase(pToken, true);
    }
}
