/* The Adjust device id (adid), so the ids AuthFacade makes match the ones registered; "" when the Adjust SDK is absent. */
package com.zenratra.auth.cache;

public abstract class DeviceIdProvider {
    public static String getAdjustId() throws Exception {
        Class<?> adjust;
        try {
            adjust = Class.forName("com.adjust.sdk.Adjust");
        } catch (ClassNotFoundException e) {
            return "";
        }
        Object adid = adjust.getMethod("getAdid").invoke(null);
        return adid == null ? "" : adid.toString();
    }
}
