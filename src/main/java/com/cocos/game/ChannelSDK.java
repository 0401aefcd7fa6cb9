/*
 * Central bridge between the Cocos script side and the Android plugin classes. The script calls
 * doInvoke with a method key, a string parameter and a callbackId, and doInvoke routes each key to
 * a plugin singleton. Answers travel back through CallBackOnGl, which evaluates a JavaScript call
 * on the game thread; some come at once from doInvoke, others later from plugin listeners. The
 * single shared instance holds the AppActivity given to init. init must therefore run before
 * initSdk, before the lifecycle forwards, and before any doInvoke branch that reads app. Plugins
 * start in two batches, and the initBaseAgentSDK key also starts the second batch.
 */
package com.cocos.game;

import android.content.Context;
import android.content.Intent;
import android.view.Surface;
import android.view.WindowManager;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.zenratra.auth.gdpr.ConsentManager;
import com.food.dash.diner.craze.happy.ASMR.AppActivity;

import org.json.JSONException;

public class ChannelSDK {
    private static ChannelSDK channelSDK = null;

    /**
     * Creates the shared instance on first use and returns it afterwards; the static helpers below
     * reach app through it.
     */
    public static ChannelSDK getInstance() {
        if (channelSDK != null)
            return channelSDK;

        return channelSDK = new ChannelSDK();
    }

    /**
     * Public flags read by AuthAgentSDK.initSDK; they must hold their final values before
     * initSdk(2) runs.
     */
    public boolean isTestMode = false;
    public boolean isInLand = false;

    /**
     * Null until init runs; initSdk, the lifecycle methods and several doInvoke branches read it.
     */
    private AppActivity app = null;

    public ChannelSDK() {

    }

    public void init(AppActivity appActivity) {
        showResult("initSDK =>>>>");

        app = appActivity;
    }

    /**
     * Stage 2 starts plugins in the order listed. AdjustSDK starts before AuthAgentSDK, whose
     * loginWithUserid later reads AdjustSDK's id. Stage 3 starts the remaining three; stage 1 and
     * any other value start nothing.
     */
    public void initSdk(int stage) {
        if (stage == 1) {
            // Stage 1 needs no initialisation here.
        } else if (stage == 2) {
            AdjustSDK.getInstance().initSDK(app);
            FireBaseSDK.getInstance().initSDK(app);
            AuthAgentSDK.getInstance().initSDK(app);
            MaxSDK.getInstance().initSDK(app);
            EasproSDK.getInstance().initSDK(app);
            GoogleIAPSDK.getInstance().initSDK(app);
            StorageAgentSDK.getInstance().initSDK(app);
            AppLovinSDK.getInstance().initSDK(app);
            ADMobSDK.getInstance().initSDK(app);
        } else if (stage == 3) {
            AppReviewSDK.getInstance().initSDK(app);
            AIHelpSDK.getInstance().initSDK(app);
            YFGameCodeSDK.getInstance().initSDK(app);
        }
    }

    /**
     * Posts to the game thread, then calls window.callbackFromJava with one string of the form
     * id|message. A negative callbackId uses the literal callbackFromJava as the id part. Example:
     * callbackId 7 with message {"ok":1} evaluates window.callbackFromJava('7|{"ok":1}'), while
     * callbackId -1 gives 'callbackFromJava|{"ok":1}'.
     */
    public static void CallBackOnGl(final int callbackId, final String message) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                showResult("CallBackOnGl val: " + message);
                // Escape the message so it stays inside the single-quoted JavaScript string.
                String escaped = message == null ? null : message.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // Backslashes are doubled before quotes are escaped, so the backslashes added for
                // quotes are not doubled again; a'b becomes a\'b. A null message leaves escaped
                // null, and concatenation then writes the text null after the bar.
                if (callbackId < 0) {
                    String javascript = "window.callbackFromJava('callbackFromJava" + "|" + escaped + "')";
                    CocosJavascriptJavaBridge.evalString(javascript);
                } else {
                    String javascript = "window.callbackFromJava('" + String.valueOf(callbackId) + "|" + escaped + "')";
                    CocosJavascriptJavaBridge.evalString(javascript);
                }
            }
        });
    }

    /**
     * Posts to the UI thread first, and CallBackOnGl then posts again to the game thread, so data
     * reaches the script two posts later.
     */
    public static void logingSuccess(final String userId, final String data, final int callbackId) {
        showResult("ChannelHelper logingSuccess");

        ChannelSDK.getInstance().app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CallBackOnGl(callbackId, data);
            }
        });
    }

    /**
     * Every log line in these plugins goes through here to standard output with a fixed prefix.
     */
    public static void showResult(String val) {
        System.out.println("Cooking log: " + val);
    }

    /**
     * Runs on the caller's thread. Branches that touch views are posted to the UI thread; the rest
     * run inline. Exceptions propagate to the caller: JSONException from doDestroyUser, and
     * NumberFormatException from any parseInt of val.
     */
    public static void doInvoke(final String key, final String val, final int callbackId) throws JSONException {
        System.out.println("ChannelHelper actionFunc methodName: " + key + ", parameters: " + val);
        // This check sits outside the chain below, so the key GTrackLogin is handled here and then
        // matches none of the later branches.
        if (key.equals("GTrackLogin")) {
            EasproSDK.getInstance().GTrackLogin(val);
        }
        if (key.equals("initGoogleIAPSDK")) {
            ChannelSDK.getInstance().app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GoogleIAPSDK.getInstance().initGooglePurchaseSDK(val);
                }
            });

        } else if (key.equals("initBaseAgentSDK")) {
            // Lets the script start the stage 3 plugins itself, separately from stage 2.
            ChannelSDK.getInstance().initSdk(3);
        } else if (key.equals("showUmpFrom")) {
            ChannelSDK.getInstance().app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MaxSDK.getInstance().showUmpFrom(callbackId);
                }
            });
        } else if (key.equals("areaType")) {
            // Answers that are ready at once go straight back through CallBackOnGl; "" + turns the
            // returned value into its string form, so true becomes "true".
            CallBackOnGl(callbackId, "" + MaxSDK.getInstance().areaType());
        } else if (key.equals("getUmpState")) {
            CallBackOnGl(callbackId, "" + MaxSDK.getInstance().getUmpState());
        } else if (key.equals("showGDPRPolicy")) {
            ChannelSDK.getInstance().app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MaxSDK.getInstance().showGDPRPolicy(callbackId);
                }
            });
        } else if (key.equals("loadAd")) {
            // val must be decimal integer text here; a value such as abc throws
            // NumberFormatException out of doInvoke.
            int type = Integer.parseInt(val);
            MaxSDK.getInstance().loadAd(type);
        } else if (key.equals("isAdReady")) {
            int type = Integer.parseInt(val);
            CallBackOnGl(callbackId, "" + MaxSDK.getInstance().isAdReady(type));
        } else if (key.equals("showAd")) {
            int type = Integer.parseInt(val);
            MaxSDK.getInstance().showAd(type);
        } else if (key.equals("getGeo")) {
            // getGeo's result is passed on as is, with no string conversion.
            CallBackOnGl(callbackId, MaxSDK.getInstance().getGeo());
        } else if (key.equals("onAdjustPushEvent")) {
            AdjustSDK.getInstance().onAdjustPushEvent(val);
        } else if (key.equals("addAdjustGranularOption")) {
            AdjustSDK.getInstance().addAdjustGranularOption(val);
        } else if (key.equals("getEasTime")) {
            EasproSDK.getInstance().getEasTime(callbackId);
        } else if (key.equals("GTrackUserSet")) {
            EasproSDK.getInstance().GTrackUserSet(val);
        } else if (key.equals("GTrackUserSetOnce")) {
            EasproSDK.getInstance().GTrackUserSetOnce(val);
        } else if (key.equals("GMapTrackEvents")) {
            EasproSDK.getInstance().GMapTrackEvents(val);
        } else if (key.equals("GSetSuperProps")) {
            EasproSDK.getInstance().GSetSuperProps(val);
        } else if (key.equals("GTrackUserAdd")) {
            EasproSDK.getInstance().GTrackUserAdd(val);
        } else if (key.equals("ExitApp")) {
            EasproSDK.getInstance().ExitApp();
        } else if (key.equals("purchaseInApp")) {
            // callbackId is handed on to the purchase call; this branch sends no reply itself.
            GoogleIAPSDK.getInstance().purchaseInApp(val, callbackId);
        } else if (key.equals("purchaseSubs")) {
            GoogleIAPSDK.getInstance().purchaseSubs(val, callbackId);

        } else if (key.equals("trackAttributionData")) {
            AdjustSDK.getInstance().trackAttributionData();
        } else if (key.equals("getAdjustidKey")) {
            AdjustSDK.getInstance().getAdjustidKey();
        } else if (key.equals("getAdjustId")) {
            // The Adjust id is sent as is; AuthAgentSDK.loginWithUserid reads the same getter.
            CallBackOnGl(callbackId, AdjustSDK.getInstance().getAdjustid());
        } else if (key.equals("queryGoodsDetailsInfor")) {
            GoogleIAPSDK.getInstance().queryGoodsDetailsInfor(val, callbackId);
        } else if (key.equals("queryGoodsDetailsAllInfor")) {
            GoogleIAPSDK.getInstance().queryGoodsDetailsAllInfor(callbackId);
        } else if (key.equals("initGooglePurchaseSDK")) {
        } else if (key.equals("getAndroidId")) {
            // Reads app, so init must have run; the id string is returned unchanged.
            CallBackOnGl(callbackId, DeviceIdUtil.getAndroidId(ChannelSDK.getInstance().app));
        } else if (key.equals("ReviewContactUs")) {
            AppReviewSDK.getInstance().ReviewContactUs(val);
        } else if (key.equals("ReviewComment")) {
            AppReviewSDK.getInstance().ReviewCommentToShop();
        } else if (key.equals("requestReviewFlow")) {
            ChannelSDK.getInstance().app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppReviewSDK.getInstance().requestReviewFlow();
                }
            });
        } else if (key.equals("getCurrentLocale")) {
            String currentLocale = DeviceIdUtil.getCurrentLocale(ChannelSDK.getInstance().app);
            showResult("getCurrentLocale " + currentLocale);
            CallBackOnGl(callbackId, currentLocale);
        } else if (key.equals("getGAID")) {
            // callbackId is handed on; this branch sends no reply itself.
            DeviceIdUtil.getGAID(ChannelSDK.getInstance().app, callbackId);
        } else if (key.equals("copyText")) {
            DeviceIdUtil.copyText(ChannelSDK.getInstance().app, val);
        } else if (key.equals("pasteText")) {
            String pasteText = DeviceIdUtil.pasteText(ChannelSDK.getInstance().app);

            showResult("pasteText " + pasteText);
            CallBackOnGl(callbackId, pasteText);
        } else if (key.equals("queryPurchasesInApp")) {
            GoogleIAPSDK.getInstance().queryPurchasesInApp();

        } else if (key.equals("recourdFrieBaseConstumEvent")) {
            FireBaseSDK.getInstance().recourdFrieBaseConstumEvent(val);
        } else if (key.equals("recourdFrieBaseRecommondEvent")) {
            FireBaseSDK.getInstance().recourdFrieBaseRecommondEvent(val);
        } else if (key.equals("firebaseSetCustomKeys")) {
            FireBaseSDK.getInstance().firebaseSetCustomKeys(val);
        } else if (key.equals("firebaseSetUserId")) {
            FireBaseSDK.getInstance().firebaseSetUserId(val);
        } else if (key.equals("firebaseCrashRecord")) {
            FireBaseSDK.getInstance().firebaseCrashRecord(val);
        } else if (key.equals("firebaseTest")) {
            FireBaseSDK.getInstance().firebaseTest();
        } else if (key.equals("getCurOrientation")) {
            getCurOrientation(callbackId);
        } else if (key.equals("loginWithUserid")) {
            // Auth keys map one to one onto AuthAgentSDK methods. Their replies arrive later
            // through sendResultToTypeScript, except isUserLogined, which is answered at once.
            AuthAgentSDK.getInstance().loginWithUserid(callbackId);
        } else if (key.equals("isUserLogined")) {
            CallBackOnGl(callbackId, "" + AuthAgentSDK.getInstance().isUserLogined());
        } else if (key.equals("doSocialLogin")) {
            // val is the SType ordinal as decimal text.
            AuthAgentSDK.getInstance().doSocialLogin(Integer.parseInt(val), callbackId);
        } else if (key.equals("doSocialSignOut")) {
            AuthAgentSDK.getInstance().doSocialSignOut();
        } else if (key.equals("doDestroyUser")) {
            // val is passed raw as the JSON text that doDestroyUser parses.
            AuthAgentSDK.getInstance().doDestroyUser(val, callbackId);
        } else if (key.equals("abnormalUser")) {
            AuthAgentSDK.getInstance().abnormalUser(Integer.parseInt(val), callbackId);
        } else if (key.equals("isOpenedCloudArchive")) {
            CallBackOnGl(callbackId, "" + StorageAgentSDK.getInstance().isOpenedCloudArchive());
        } else if (key.equals("openCloudArchive")) {
            // openCloudArchive receives val as an int and no callbackId, so this key never
            // produces a reply from here.
            StorageAgentSDK.getInstance().openCloudArchive(Integer.parseInt(val));
        } else if (key.equals("syncCompareStorage")) {
            StorageAgentSDK.getInstance().syncCompareStorage(val, callbackId);
        } else if (key.equals("selectArchive")) {
            StorageAgentSDK.getInstance().selectArchive(val, callbackId);
        } else if (key.equals("getStorageValue")) {
            StorageAgentSDK.getInstance().getStorageValue(val, callbackId);
        } else if (key.equals("setStorageValue")) {
            StorageAgentSDK.getInstance().setStorageValue(val, callbackId);
        } else if (key.equals("saveStorage")) {
            StorageAgentSDK.getInstance().saveStorage(val, callbackId);
        } else if (key.equals("clearStorage")) {
            StorageAgentSDK.getInstance().clearStorage(callbackId);
        } else if (key.equals("setLableToCloud")) {
            StorageAgentSDK.getInstance().setLableToCloud(val, callbackId);
        } else if (key.equals("activateGameCode")) {
            // Game code keys pass val and callbackId on unchanged.
            YFGameCodeSDK.getInstance().activateGameCode(val, callbackId);
        } else if (key.equals("activateGameReward")) {
            YFGameCodeSDK.getInstance().activateGameReward(val, callbackId);
        } else if (key.equals("aiHelpLogin")) {
            AIHelpSDK.getInstance().login(val);
        } else if (key.equals("aiHelpLogout")) {
            AIHelpSDK.getInstance().logout();
        } else if (key.equals("aiHelpUpdateUserInfo")) {
            AIHelpSDK.getInstance().updateUserInfo(val);
        } else if (key.equals("aiHelpShow")) {
            AIHelpSDK.getInstance().showServiceView();
        }

    }

    /**
     * The three lifecycle forwards pass app to ConsentManager, so they depend on init having run:
     * destroy clears its listeners, pause reaches its empty activity hook, resume reloads the config.
     */
    public void onDestroy() {
        ConsentManager.onActivityDestroyed(this.app);
    }

    public void onPause() {
        ConsentManager.onActivityCreated(this.app);
    }

    public void onResume() {
        ConsentManager.reloadConfig(this.app);
        System.out.println("Cooking log: BaseAgent.onResume");
    }

    /**
     * Needs app from init for getSystemService. Logs the matching orientation and answers the
     * rotation (Surface.ROTATION_0 to ROTATION_270, that is 0 to 3).
     */
    public static void getCurOrientation(int callbackId) {
        int screenOrientation = ((WindowManager) getInstance().app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();
        switch (screenOrientation) {
            case Surface.ROTATION_0:
                showResult("SCREEN_ORIENTATION_PORTRAIT");
                break;
            case Surface.ROTATION_90:
                showResult("SCREEN_ORIENTATION_LANDSCAPE");
                break;
            case Surface.ROTATION_180:
                showResult("SCREEN_ORIENTATION_REVERSE_PORTRAIT");
                break;
            case Surface.ROTATION_270:
                showResult("SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
                break;
            default:
                showResult("SCREEN_ORIENTATION_UNKNOW");
        }
        CallBackOnGl(callbackId, "" + screenOrientation);
    }

    /**
     * Forwards every activity result to AuthAgentSDK, without filtering on requestCode.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AuthAgentSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
