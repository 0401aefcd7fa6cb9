/*
 * Drives Google Play Billing through googleBillingUtil and verifyPurchaseUtil and reports each
 * outcome to the game via ChannelSDK.CallBackOnGl as a result code plus a GoogleExtern payload.
 * initSDK stores the activity; then initGooglePurchaseSDK builds both helpers, attaching listener
 * objects for setup, product query, purchase, owned-purchase query and consume events, and those
 * listeners send codes between 1 and 18 with callback id -1. The purchase, query and consume
 * methods below only forward to googleBillingUtil, so they need initGooglePurchaseSDK to have run.
 * The two detail-query methods use billingClient directly and answer with code 19 under the
 * caller's callback id.
 */
package com.cocos.game;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.zenratra.auth.o2.JsonMap;
import com.zenratra.auth.billing.BillingManager;
import com.zenratra.auth.billing.OrderRecord;
import com.zenratra.auth.billing.PurchaseVerifier;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GoogleIAPSDK {
    private static GoogleIAPSDK instance;


    public GoogleIAPSDK() {
    }


    /**
     * Listener code calls getInstance() for consumeAsync and queryPurchasesInApp, which returns
     * this same lazily created instance.
     */
    public static GoogleIAPSDK getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new GoogleIAPSDK();
        return instance;
    }

    /**
     * Must be set by initSDK before initGooglePurchaseSDK runs, because both helper builders and
     * the purchase calls take it.
     */
    private Activity context;
    /**
     * 初始化SDK
     */
    public void initSDK(Activity activity) {
        this.context = activity;
    }

    /**
     * Fixed length of subsSKUS; nothing in this class fills its slots.
     */
    public final int ArraySize = 20;

    private PurchaseVerifier verifyPurchaseUtil = null;
    private BillingManager googleBillingUtil = null;

    private String[] inAppSKUS = null;
    private String[] subsSKUS = null;
    /**
     * Never changed here, so the completed-purchase listener always takes the consume branch.
     */
    private boolean mAutoRenewEnabled = false;

    /**
     * googleSkus must be a JSON string array: ["coin_1","coin_2"] becomes a two-element inAppSKUS.
     * The purchase, query and consume methods rely on the helpers built here.
     */
    public void initGooglePurchaseSDK(String googleSkus) {
        ChannelSDK.showResult("initGooglePurchaseSDK element: " + googleSkus);
        Gson gson = new Gson();
        inAppSKUS = gson.fromJson(googleSkus, String[].class);
        // Every call replaces both arrays, so the SKU list passed last is the one handed to the
        // billing builder.
        subsSKUS = new String[ArraySize];
        ChannelSDK.showResult("initGooglePurchaseSDK");
    
        // Built before googleBillingUtil because that builder receives it through setPurchaseVerifier. The
        // owned-purchase listener also calls verifyPurchase on it for each purchase.
        verifyPurchaseUtil = PurchaseVerifier.getInstance()
                .setMode(15)
                .setListener(new PurchaseVerifier.VerifyListener() {
                    @Override
                    public void onVerifyFinished(OrderRecord order) {
                        ChannelSDK.showResult("GoogleIAPSDK onVerifyFinish");
 
                        // Reads responseState, purchaseState, price, priceCurrencyCode, orderId and purchaseType from the order and pairs them with the keys
                        // state, purchaseState, purchase_price, purchase_currency,
                        // purchase_order_id and purchase_type; the error path uses the same keys.
                        int state = order.responseState;
                        int purchaseState = order.purchaseState;
                        JsonMap googleData = new JsonMap();
                        googleData.put("state",state);
                        googleData.put("purchaseState",purchaseState);
                        googleData.put("purchase_price",  order.price);
                        googleData.put("purchase_currency",  order.priceCurrencyCode);
                        googleData.put("purchase_order_id",order.orderId);
                        googleData.put("purchase_type",order.purchaseType);
                       
 
                        JsonMap parm = new JsonMap();
                        parm.put("PurchaseResult",17);
                        parm.put("GoogleExtern",googleData);
                        // Uses the JsonMap overload, which sends parm alone; the "17" argument is not
                        // included, so the receiver sees the PurchaseResult 17 set in parm.
                        sendResultToTypeScript("17", -1, parm);
                    }
                    @Override
                    public void onVerifyFailed(int code, OrderRecord order) {
                        ChannelSDK.showResult("GoogleIAPSDK onVerifyError Code: " + code);
                        int state = order.responseState;
                        int purchaseState = order.purchaseState;
                        JsonMap purchase = new JsonMap();
                        purchase.put("state",state);
                        purchase.put("purchaseState",purchaseState);
                        purchase.put("purchase_price", order.price);
                        purchase.put("purchase_currency",order.priceCurrencyCode);
                        purchase.put("purchase_order_id",order.orderId);
                        purchase.put("purchase_type",order.purchaseType);
                       
                        JsonMap parm = new JsonMap();
                        parm.put("PurchaseResult",17);
                        parm.put("GoogleExtern",purchase);
                        // The "18" argument is likewise not sent, so parm carries PurchaseResult
                        // 17 here as well.
                        sendResultToTypeScript("18", -1, parm);
                    }
                })
                .setMode(60)
                .setContext(context);


        // The builder receives the test flag, the verifier, both SKU arrays, the auto-renew flag
        // and one listener per event group; the closing init(context) uses the stored activity.
        googleBillingUtil = BillingManager.getInstance()
                .setLogEnabled(ChannelSDK.getInstance().isTestMode)
                .setPurchaseVerifier(verifyPurchaseUtil)
                .setInAppSkus(inAppSKUS)
                .setSubsSkus(subsSKUS)
                .setAutoVerify(mAutoRenewEnabled)
                .setInitCallback(new BillingManager.InitCallback() {
                    @Override
                    public void onDisconnected() {
                        ChannelSDK.showResult("GoogleIAPSDK onSetupError" );
                        // Setup outcomes map to codes 15, 14 and 13, each sent with an empty
                        // GoogleExtern and callback id -1.
                        sendResultToTypeScript("15", -1, "");

                    }
                    @Override
                    public void onSetupError(int i) {
                        ChannelSDK.showResult("GoogleIAPSDK onSetupFail");
                        sendResultToTypeScript("14", -1, "");
                    }

                    @Override
                    public void onSetupSuccess() {
                        ChannelSDK.showResult("GoogleIAPSDK onSetupSuccess");
                        sendResultToTypeScript("13", -1, "");
                    }
                })
   
                .setQueryInventoryCallback(new BillingManager.QueryInventoryCallback() {
                    @Override
                    public void onQueryFail(int code, String skuType, List list) {
                        ChannelSDK.showResult("GoogleIAPSDK onQueryFail");
                    
                        // Even on failure, any items in list are converted the same way as on
                        // success, and a null or empty list gives an empty product list. The
                        // payload says PurchaseResult 10 while the argument is "11".
                        List<ProductInfo> products = new ArrayList<>();
                        if (list == null || list.isEmpty()) {
                        } else {
                            for (int i = 0; i < list.size(); i++) {
                                com.zenratra.auth.billing.ProductInfo goodsDetails = (com.zenratra.auth.billing.ProductInfo) list.get(i);
                                ProductInfo info = new ProductInfo();
                                info.productId = (goodsDetails.productId);
                                info.priceCurrencyCode = (goodsDetails.priceCurrencyCode);
                                info.formattedPrice = (goodsDetails.formattedPrice);
                                info.purchaseType = (goodsDetails.purchaseType);
                                products.add(info);
                            }
                        }
                        JsonMap googleData = new JsonMap();
                        googleData.put("PurchaseResult",10);
                        googleData.put("GoogleExtern",products);
                        sendResultToTypeScript("11", -1, googleData);
                    }

                    @Override
                    public void onQueryFailed() {
                        ChannelSDK.showResult("GoogleIAPSDK onQueryError");
                        sendResultToTypeScript("12", -1, "");
                    }

                    @Override
                    public void onQuerySuccess(String purchaseType, List list) {
                        ChannelSDK.showResult("GoogleIAPSDK onQuerySuccess");
                        // Cached for getGoodsDetails; each successful query replaces it, even with
                        // null or an empty list.
                        googleDetailsList = list;
                        List<ProductInfo> products = new ArrayList<>();
                        if (list == null || list.isEmpty()) {
                        } else {
                            for (int i = 0; i < list.size(); i++) {
                                // Each element must be a billing ProductInfo; its four fields are
                                // copied one to one.
                                com.zenratra.auth.billing.ProductInfo goodsDetails = (com.zenratra.auth.billing.ProductInfo) list.get(i);
                                ProductInfo info = new ProductInfo();
                                info.productId = (goodsDetails.productId);
                                info.priceCurrencyCode = (goodsDetails.priceCurrencyCode);
                                info.formattedPrice = (goodsDetails.formattedPrice);
                                info.purchaseType = (goodsDetails.purchaseType);
                                products.add(info);
                            }
                        }
                        JsonMap googleData = new JsonMap();
                        googleData.put("PurchaseResult",10);
                        googleData.put("GoogleExtern",products);
                        sendResultToTypeScript("10", -1, googleData);
                    }
                })
                .setReadyCallback(new BillingManager.ReadyCallback() {
                })
                .setPurchaseCallback(new BillingManager.PurchaseCallback() {
                    @Override
                    public void onPurchaseCompleted(int code, final Purchase purchase) {
                        ChannelSDK.showResult("GoogleIAPSDK onPurchaseCompleted");
    
                        //收据信息
                        JsonMap googleData = new JsonMap();
                        // The order id is always sent; the token info is added only when
                        // mAutoRenewEnabled is false.
                        googleData.put("purchase_order_id",purchase.getOrderId());
                        if (!mAutoRenewEnabled) {
                            PurchaseTokenInfo purchaseToken = new PurchaseTokenInfo();
                            // getProducts returns a list joined with no separator: ["gem_100"]
                            // gives "gem_100", and ["a","b"] would give "ab".
                            purchaseToken.productId = (String.join("", purchase.getProducts()));
                            purchaseToken.purchaseToken = (purchase.getPurchaseToken());
                            
                            googleData.put("purchase_token_info", purchaseToken);
                            // Consumption is requested before code 1 is sent to the game.
                            GoogleIAPSDK.getInstance().consumeAsync(purchase.getPurchaseToken());
                        }


                        JsonMap parm = new JsonMap();
                        parm.put("PurchaseResult",1);
                        parm.put("GoogleExtern",googleData);
                        sendResultToTypeScript("1", -1, parm);
                    }
    
                    @Override
                    public void onPurchasePending(int code, Purchase purchase) {
                        ChannelSDK.showResult("GoogleIAPSDK onPurchasePending");
                        // Pending sends code 2 with an empty GoogleExtern, and the Purchase object
                        // is not forwarded; cancel and error below send 3 and 5 the same way.
                        sendResultToTypeScript("2", -1, "");
                    }

                    @Override
                    public void onPurchaseFailed(int code) {
                        ChannelSDK.showResult("GoogleIAPSDK onPurchaseFailed" + " code: " + code);
                        // ITEM_ALREADY_OWNED means an earlier purchase of this item is still held,
                        // so owned in-app purchases are queried again; code 4 is sent either way.
                        if ( code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                            GoogleIAPSDK.getInstance().queryPurchasesInApp();
                        }
                        sendResultToTypeScript("4", -1, "");
                    }
    
                    @Override
                    public void onPurchaseCancelled() {
                        ChannelSDK.showResult("GoogleIAPSDK onPurchaseCanceled");
                        sendResultToTypeScript("3", -1, "");
                    }
    
                    @Override
                    public void onError(String msg) {
                        ChannelSDK.showResult("GoogleIAPSDK onPurchaseError");
                        sendResultToTypeScript("5", -1, "");
                    }
                })
                .setRetryPurchaseCallback(new BillingManager.PurchaseRetryCallback() {
                })
                .setQueryPurchasesCallback(new BillingManager.QueryPurchasesCallback() {
                    @Override
                    public void onPurchasesQueried(String tag, List purchases) {
                        ChannelSDK.showResult("GoogleIAPSDK onQueryPurchasesAsyncCallback");

                        // Each owned purchase returned is added as token info, sent to
                        // consumeAsync and passed to verifyPurchaseUtil.verifyPurchase with 12. The list is
                        // then reported under code 16, and it is empty when purchases is null or
                        // empty.
                        List<PurchaseTokenInfo> productIds = new ArrayList<>();
                        //收据信息
                        if (purchases == null || purchases.isEmpty()) {
                        } else {
                            for (int i = 0; i < purchases.size(); i++) {
                                Purchase item = (Purchase) purchases.get(i);
                                PurchaseTokenInfo purchaseToken = new PurchaseTokenInfo();
                                purchaseToken.productId = (String.join("", item.getProducts()));
                                purchaseToken.purchaseToken = (item.getPurchaseToken());
                                productIds.add(purchaseToken);
 
                                GoogleIAPSDK.getInstance().consumeAsync(item.getPurchaseToken());
                                verifyPurchaseUtil.verifyPurchase(12, item);
                            }
                        }
                        //GT查询成功
                        JsonMap googleData = new JsonMap();
                        googleData.put("PurchaseResult",16);
                        googleData.put("GoogleExtern",productIds);                  
                        sendResultToTypeScript("16", -1, googleData);
                    
                    }
                })
                .setConsumeCallback(new BillingManager.ConsumeCallback() {
                    @Override
                    public void onConsumeSuccess(String token) {
                        ChannelSDK.showResult("GoogleIAPSDK onConsumeSuccess");
                        //+GT消耗成功
                        JsonMap googleData = new JsonMap();
                        // Consume success returns the consumed token under purchase_token with
                        // code 6; failure (7) and repeat consume (8) send empty payloads.
                        googleData.put("purchase_token",token);
                        JsonMap parm = new JsonMap();
                        parm.put("PurchaseResult",6);
                        parm.put("GoogleExtern",googleData);
                        sendResultToTypeScript("6", -1, parm);
                    }
    
                    @Override
                    public void onConsumeFail(int code, String errorMsg) {
                        ChannelSDK.showResult("GoogleIAPSDK onConsumeFail");
                        //+GT消耗失败
                        sendResultToTypeScript("7", -1, "");
                    }
    
                    @Override
                    public void onConsumeNotFound(String token) {
                        ChannelSDK.showResult("GoogleIAPSDK onRepeatConsume");
                        sendResultToTypeScript("8", -1, "");
                    }
                }).init(context);
    }

    /**
     * Throws NullPointerException if called before initGooglePurchaseSDK, because
     * googleBillingUtil starts null.
     */
    void consumeAsync(final String purchaseToken) {
        googleBillingUtil.consume(purchaseToken);
    }

    /**
     * Searches the cached query result linearly, comparing each entry's productId with productid. With
     * "coin_1" and "coin_2" cached, "coin_2" returns the second entry; an unknown id or an empty
     * cache returns null.
     */
    com.zenratra.auth.billing.ProductInfo getGoodsDetails(String productid) {
        if (googleDetailsList == null) return null;

        for (int i = 0; i < googleDetailsList.size(); i++) {
            com.zenratra.auth.billing.ProductInfo temp = googleDetailsList.get(i);
            if (Objects.equals(temp.productId, productid)) {
                return temp;
            }
        }
        return null;
    }

    private List<com.zenratra.auth.billing.ProductInfo> googleDetailsList = null;

    /**
     * Keeps the callback id in purchaseInAppCB, then starts the purchase through BillingManager.purchaseInApp with the stored
     * activity.
     */
    void purchaseInApp(String productId, int purchaseInAppCB) {
        this.purchaseInAppCB = purchaseInAppCB;   
        googleBillingUtil.purchaseInApp(context, productId);
    }


    /**
     * Same as purchaseInApp, but through BillingManager.subscribe and purchaseSubsCB.
     */
    void purchaseSubs(String productId, int purchaseSubsCB) {
        this.purchaseSubsCB = purchaseSubsCB;
        googleBillingUtil.subscribe(context, productId);
    }

    private int purchaseInAppCB = -1;
    private int purchaseSubsCB = -1;

    /**
     * 获取商品详情信息
     */
    void queryGoodsDetailsInfor(String productId, final int callBackID) {
        ArrayList<QueryProductDetailsParams.Product> inAppProductList = new ArrayList<>();

        // Builds a one-item list typed INAPP for productId.
        inAppProductList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());


        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(inAppProductList)
                .build();

        googleBillingUtil.getBillingClient().queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(
                            BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        //查询详情
                        ProductDetails[] products = new ProductDetails[productDetailsList.size()];
                        // The array is sized to the returned list, so an empty result is sent as
                        // "[]"; Gson serialises the ProductDetails objects field by field.
                        for (int i = 0; i < productDetailsList.size(); i++) {
                            products[i] = productDetailsList.get(i);
                        }
                        final Gson gson = new Gson();  
                        String result = gson.toJson(products);
                        // Unlike the listener results, this reply goes to the caller's callBackID,
                        // with code "19" and the JSON text as GoogleExtern.
                        sendResultToTypeScript("19", callBackID, result);
                    }
                });
    }

    /**
     * 获取商品详情信息
     */
    void queryGoodsDetailsAllInfor(final int callBackID) {
        ArrayList<QueryProductDetailsParams.Product> inAppProductList = new ArrayList<>();
        // Requests every id in inAppSKUS in one query, so initGooglePurchaseSDK must have filled
        // it first; the reply is the same code 19 array as the single-product query.
        for(int i = 0; i < inAppSKUS.length; i++){
            inAppProductList.add(QueryProductDetailsParams.Product.newBuilder()
            .setProductId(inAppSKUS[i])
            .setProductType(BillingClient.ProductType.INAPP)
            .build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(inAppProductList)
                .build();

        googleBillingUtil.getBillingClient().queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(
                            BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        //查询详情
                        ProductDetails[] products = new ProductDetails[productDetailsList.size()];
                        for (int i = 0; i < productDetailsList.size(); i++) {
                            products[i] = productDetailsList.get(i);
                        }
                        final Gson gson = new Gson();
                        String result = gson.toJson(products);
                        sendResultToTypeScript("19", callBackID, result);
                    }
                });
    }

    /**
     * These three only forward to googleBillingUtil and need initGooglePurchaseSDK to have run.
     */
    void queryInventoryInApp() {
        googleBillingUtil.queryInAppInventory();
    }

    void queryPurchasesInApp() {
        googleBillingUtil.queryInAppPurchases();
    }

    void queryPurchasesSubs() {
        googleBillingUtil.querySubsPurchases();
    }

    /**
     * Java picks this overload whenever the third argument is a String, such as the "" used for
     * events with no payload. For example, ("13", -1, "") sends PurchaseResult "13" and an empty
     * GoogleExtern. Here PurchaseResult is the string code, while payloads built by callers carry
     * it as an int.
     */
    void sendResultToTypeScript(final String result, final int callBackID, final String msg) {
        JsonMap googleData = new JsonMap();
        googleData.put("PurchaseResult",result);
        googleData.put("GoogleExtern",msg);
        final String callbackResult = googleData.toString();
        ChannelSDK.CallBackOnGl(callBackID, callbackResult);
    }

    /**
     * Sends msg as the caller built it; the result argument is not part of the output, so the
     * receiver sees whatever PurchaseResult msg already holds.
     */
    void sendResultToTypeScript(final String result, final int callBackID, final JsonMap msg) {
        final String callbackResult = msg.toString();
        ChannelSDK.CallBackOnGl(callBackID, callbackResult);
    }
}
