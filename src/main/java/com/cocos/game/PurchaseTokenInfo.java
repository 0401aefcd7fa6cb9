/* One owned purchase as the script receives it: the product and its purchase token (serialised by Gson). */
package com.cocos.game;

public class PurchaseTokenInfo {
    public String productId;
    public String purchaseToken;
}
