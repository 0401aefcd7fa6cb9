/* Static face of gamecode.GameCodeClient.getInstance() for the script side (YFGameCodeSDK and its callbacks). */
package com.zenratra.auth.p4;

import android.content.Context;

import com.zenratra.auth.api.ActivateCallback;
import com.zenratra.auth.api.QueryCallback;
import com.zenratra.auth.api.QueryRewardCallback;
import com.zenratra.auth.api.ReissueCallback;
import com.zenratra.auth.gamecode.GameCodeClient;

/**
 * Each method forwards straight to GameCodeClient.getInstance() and keeps no state of its own, so
 * anything that lasts between calls lives in the client.
 */
public class GameCodeFacade {
    public static void setInLand(boolean inLand) {
        GameCodeClient.getInstance().setInLand(inLand);
    }

    public static void init(Context context) {
        // Only the context comes from the script side; the client's other two init arguments are
        // always passed as null.
        GameCodeClient.getInstance().init(context, null, null);
    }

    public static void query(String code, QueryCallback callback) {
        // The middle argument is always -1 here, so callers of this facade cannot choose that
        // value.
        GameCodeClient.getInstance().query(code, -1, callback);
    }

    public static void queryReward(String userId, String bid, QueryRewardCallback callback) {
        GameCodeClient.getInstance().queryReward(userId, bid, callback);
    }

    public static void activate(String userId, String code, ActivateCallback callback) {
        GameCodeClient.getInstance().activate(userId, code, callback);
    }

    /**
     * The id array is handed on as given, not copied or checked.
     */
    public static void reissueReward(int[] reissueRewardIds, String userId, ReissueCallback callback) {
        GameCodeClient.getInstance().reissueReward(reissueRewardIds, userId, callback);
    }
}
