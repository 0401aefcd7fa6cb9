/* Static face of gamecode.GameCodeClient.getInstance() for the script side (YFGameCodeSDK and its callbacks). */
package com.zenratra.auth.p4;

import android.content.Context;

import com.zenratra.auth.gamecode.GameCodeClient;

public class g {
    public static void h(boolean inLand) {
        GameCodeClient.getInstance().setInLand(inLand);
    }

    public static void b(Context context) {
        GameCodeClient.getInstance().init(context, null, null);
    }

    public static void e(String code, b callback) {
        GameCodeClient.getInstance().query(code, -1, callback);
    }

    public static void f(String userId, String bid, c callback) {
        GameCodeClient.getInstance().queryReward(userId, bid, callback);
    }

    public static void a(String userId, String code, a callback) {
        GameCodeClient.getInstance().activate(userId, code, callback);
    }

    public static void g(int[] reissueRewardIds, String userId, d callback) {
        GameCodeClient.getInstance().reissueReward(reissueRewardIds, userId, callback);
    }
}
