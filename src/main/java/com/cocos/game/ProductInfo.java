/* One product as the script receives it from the product queries (serialised by Gson). */
package com.cocos.game;

public class ProductInfo {
    public String productId;
    public String priceCurrencyCode;
    public String formattedPrice;
    public String purchaseType;
}
