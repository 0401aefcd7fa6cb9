/*
 * Starts the game-code and reward flows and sends their final JSON replies back through
 * ChannelSDK.CallBackOnGl. activateGameCode hands off to GameCodeQueryCallback, which chains into
 * GameCodeActivateCallback. activateGameReward hands off to RewardQueryCallback, which chains into
 * RewardReissueCallback. Each callback carries this instance and the callbackIndex, so the last
 * step can reply with sendResultToTypeScript. initSDK must run before activateGameReward, which
 * reads the package manager through the stored Activity.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zenratra.auth.p4.GameCodeFacade;

import org.json.JSONException;
import org.json.JSONObject;

public class YFGameCodeSDK {
    private Activity context;

    private static YFGameCodeSDK sdk;
    public static YFGameCodeSDK getInstance() {
        if(sdk != null)
            return sdk;
        else {
            sdk = new YFGameCodeSDK();
            return sdk;
        }
    }

    public void initSDK(Activity act) {
        ChannelSDK.showResult("YFGameCodeSDK initSDK");
        context = act;
        GameCodeFacade.setInLand( ChannelSDK.getInstance().isInLand);
        GameCodeFacade.init(context);
    }

    public void activateGameCode(final String paramsJson , final int callbackIndex) throws JSONException {
        JSONObject paramsObject = new JSONObject(paramsJson);
        String userid = paramsObject.getString("userid");
        String cdkey = paramsObject.getString("cdkey");

        // Only cdkey goes to GameCodeFacade.query; userid is held in the callback for the activation step.
        GameCodeFacade.query(cdkey
                , new GameCodeQueryCallback(this, userid, cdkey, callbackIndex));
    }

    public void activateGameReward(final String paramsJson , final int callbackIndex) throws JSONException {
        JSONObject paramsObject = new JSONObject(paramsJson);
        String userid = paramsObject.getString("userid");

        String bid;
        try {
            // The bid is read from the application's manifest meta-data. A NameNotFoundException
            // is rethrown unchecked, so the reward query is never started.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            bid = appInfo.metaData.getString("ZENRATRA_STORNG_BID");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        ChannelSDK.showResult("YFGameCodeSDK queryGameReward start");
        GameCodeFacade.queryReward(userid, bid
                , new RewardQueryCallback(this, callbackIndex, userid));
    }

    /**
     * Package-private so that the callback classes in this package can reply through it.
     */
    void sendResultToTypeScript(int callbackIndex, JSONObject re) {
        ChannelSDK.showResult("YFGameCodeSDK sendResultToTypeScript: " + re.toString());
        ChannelSDK.CallBackOnGl(callbackIndex, re.toString());
    }
}
