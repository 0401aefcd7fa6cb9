/*
 * Drives the app under Robolectric the way the game's script does: each test passes a key, a value
 * and a callback id to ChannelSDK.doInvoke and then reads the answer the app prints to standard
 * output as window.callbackFromJava('<id>|<message>'). Before each test, startApp starts
 * StandInServer, redirects System.out into a buffer, builds AppActivity through its lifecycle and
 * hides the splash, and restoreOut puts the real stream back afterwards. call and reply search
 * only the output printed after an offset taken before the call. An earlier answer with the same
 * id therefore cannot be mistaken for the new one. Dialogs, started intents and log lines are
 * checked through Robolectric's shadows.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.food.dash.diner.craze.happy.ASMR.AppActivity;
import com.zenratra.auth.gdpr.ConsentManager;
import com.zenratra.auth.gdpr.GdprDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** The app's jobs as the game's script runs them: ChannelSDK.doInvoke, hideSplash and the lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Everything the app prints goes here. It is never cleared during a test; readers take an
     * offset instead.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The process's own stream, kept so restoreOut can put it back. Without it, later tests and
     * the runner would keep printing into this test's buffer.
     */
    private PrintStream stdout;
    private ActivityController<AppActivity> controller;

    @Before
    public void startApp() {
        // Started before the activity is built, so it is already running when the app's startup
        // code runs.
        StandInServer.start();
        stdout = System.out;
        // Autoflush is on, so each println reaches out at once and reply can see it without a
        // flush.
        System.setOut(new PrintStream(out, true));
        // setup() takes the activity through create, start, resume and visible in one step.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Hidden as the script would do once it has loaded. idle(500) then lets the work this
        // posts run, in 10 rounds of 50 ms.
        AppActivity.hideSplash();
        idle(500);
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    /**
     * Advances the main looper's clock in 50 ms steps and sleeps the same real time between steps,
     * so background threads get time to post their results. 100 gives 2 rounds, any value from 1
     * to 50 gives one, and 0 gives none.
     */
    private void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of going on with a looper that has not
                // settled.
                throw new AssertionError(e);
            }
        }
    }

    /** Calls doInvoke and returns what the script receives for id (callbackFromJava for -1), waiting up to 10 s. */
    private String call(String key, String val, int id) throws JSONException {
        // The output size before the call, so only text printed from here on is searched.
        int from = out.size();
        ChannelSDK.doInvoke(key, val, id);
        return reply(id, from);
    }

    private String reply(int id, int from) {
        // For id -1 the pattern matches the literal callbackFromJava prefix, otherwise the number.
        // For id 5 and the output window.callbackFromJava('5|1'), group 1 is "1". The dot stops at
        // a line end, so the message is taken up to the last "')" on that line.
        Pattern p = Pattern.compile("window\\.callbackFromJava\\('" + (id < 0 ? "callbackFromJava" : id) + "\\|(.*)'\\)");
        // 200 rounds of 50 ms give the 10 s limit.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Matcher m = p.matcher(out.toString().substring(from));
            if (m.find()) {
                return m.group(1);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The message carries everything printed since the call, so a wrong id or a malformed
        // answer shows up in the failure.
        throw new AssertionError("no reply for " + id + " in " + out.toString().substring(from));
    }

    private static void click(Dialog dialog, String text) {
        // Searches the dialog's whole view tree. assertNotNull reports the missing text by name.
        View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
    }

    private static View find(View view, String text) {
        // A label that contains the text matches, not only an equal one. The first match in
        // depth-first order wins.
        if (view instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) view).getText()).contains(text)) {
            return view;
        }
        // For a view that is not a ViewGroup the loop never runs and the method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean logged(String tag, String text) {
        // True if any message logged under that tag contains the text as a substring.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void startCoversTheScreenUntilTheScriptHidesTheSplash() throws Exception {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The splash is the content view's last child. By now startApp's hideSplash and idle have
        // made it GONE.
        View splash = content.getChildAt(content.getChildCount() - 1);
        assertTrue(splash instanceof ImageView);
        assertEquals(View.GONE, splash.getVisibility());
        // Stage 2 started Adjust: the id is the install's, no longer the placeholder.
        String adid = call("getAdjustId", "", 1);
        assertFalse(adid.equals("xx") || adid.isEmpty());
        Display display = ((WindowManager) controller.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The rotation is changed after startup, so the answer of "1" depends on the display's
        // state at the time of the call.
        shadowOf(display).setRotation(Surface.ROTATION_90);
        assertEquals("1", call("getCurOrientation", "", 2));
    }

    @Test
    public void consentKeysAnswerFromTheGeoAndTheDialogs() throws Exception {
        assertEquals("us", call("getGeo", "", 1));
        assertEquals("0", call("areaType", "", 2));
        // Whatever state is reported here must be the same answer showUmpFrom gives next.
        String umpState = call("getUmpState", "", 3);
        // No UMP form is needed outside the EU: the status is answered at once.
        assertEquals(umpState, call("showUmpFrom", "", 4));
        // showGDPRPolicy answers only after a button is clicked. It is invoked directly, with the
        // offset taken first, because call would wait for a reply before the dialog could be
        // clicked and then fail after 10 s.
        int from = out.size();
        ChannelSDK.doInvoke("showGDPRPolicy", "", 5);
        // Lets the main thread show the dialog before it is looked up.
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GdprDialog);
        click(dialog, "Accept");
        assertEquals("1", reply(5, from));
    }

    @Test
    public void adLoadsShowsAndIsUsedUp() throws Exception {
        // Loads the ad for slot "1" with no reply id. isAdReady answers per slot, so slot "2",
        // never loaded, stays "false".
        ChannelSDK.doInvoke("loadAd", "1", -1);
        idle(100);
        assertEquals("true", call("isAdReady", "1", 1));
        assertEquals("false", call("isAdReady", "2", 2));
        ChannelSDK.doInvoke("showAd", "1", -1);
        idle(100);
        // Closing the shown ad uses it up, so slot "1" then reports "false".
        click(ShadowDialog.getLatestDialog(), "Close");
        assertEquals("false", call("isAdReady", "1", 3));
        // The value is parsed as an integer. "abc" throws NumberFormatException out of doInvoke to
        // the caller.
        assertThrows(NumberFormatException.class, () -> ChannelSDK.doInvoke("loadAd", "abc", -1));
    }

    @Test
    public void attributionAndAnalyticsAreRecorded() throws Exception {
        // These calls are one-way (id -1). Their effect is checked through the lines the app logs
        // under each tag.
        ChannelSDK.doInvoke("onAdjustPushEvent", "evt123", -1);
        ChannelSDK.doInvoke("addAdjustGranularOption", "{\"partnerName\":\"fb\",\"key\":\"k\",\"value\":\"v\"}", -1);
        ChannelSDK.doInvoke("trackAttributionData", "", -1);
        ChannelSDK.doInvoke("GSetSuperProps", "{\"server\":\"eu1\"}", -1);
        ChannelSDK.doInvoke("GMapTrackEvents", "{\"eventName\":\"order\",\"eventData\":{\"dish\":\"soup\"}}", -1);
        assertTrue(logged("Adjust", "event evt123"));
        // The granular option {"partnerName":"fb","key":"k","value":"v"} is logged as a nested
        // map: partner, then key=value.
        assertTrue(logged("Adjust", "{fb={k=v}}"));
        assertTrue(logged("Easpro", "first_channel_name=Organic"));
        assertTrue(logged("Easpro", "event order {dish=soup}"));
        assertTrue(logged("Easpro", "super={server=eu1}"));
        assertTrue(new JSONObject(call("getEasTime", "", 1)).getBoolean("success"));
        // A missing eventData, or a value that is not a JSON object, comes out of doInvoke as
        // JSONException.
        assertThrows(JSONException.class, () -> ChannelSDK.doInvoke("GTrackUserSet", "{\"noEventData\":1}", -1));
        assertThrows(JSONException.class, () -> ChannelSDK.doInvoke("addAdjustGranularOption", "fb", -1));
    }

    @Test
    public void billingQueriesAndEndsAnUnpaidPurchase() throws Exception {
        // The product ids go in as a JSON array. idle(300) lets the billing setup finish before
        // the queries.
        ChannelSDK.doInvoke("initGoogleIAPSDK", "[\"coin_1\",\"coin_2\"]", -1);
        idle(300);
        String details = call("queryGoodsDetailsInfor", "coin_1", 1);
        // The details for coin_1 begin with PurchaseResult "19" and list only that product. The
        // assertion message prints the whole reply on failure.
        assertTrue(details, details.startsWith("{\"PurchaseResult\":\"19\"") && details.contains("coin_1") && !details.contains("coin_2"));
        assertTrue(call("queryGoodsDetailsAllInfor", "", 2).contains("coin_2"));
        // Both answers come on the -1 channel. The purchase reports "3" with an empty
        // GoogleExtern, and the query that follows finds no purchase (16 with an empty array).
        assertEquals("{\"PurchaseResult\":\"3\",\"GoogleExtern\":\"\"}", call("purchaseInApp", "coin_1", -1));
        assertEquals("{\"PurchaseResult\":16,\"GoogleExtern\":[]}", call("queryPurchasesInApp", "", -1));
    }

    @Test
    public void deviceKeys() throws Exception {
        // Written into secure settings before the call, so the app must read back exactly this
        // text.
        Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c0ffee0d1ce");
        assertEquals("5a1e0c0ffee0d1ce", call("getAndroidId", "", 4));
        assertEquals("en-US", call("getCurrentLocale", "", 1));
        ChannelSDK.doInvoke("copyText", "table 7", -1);
        assertEquals("table 7", call("pasteText", "", 2));
        // 36 is the length of a UUID in its 8-4-4-4-12 text form.
        assertEquals(36, call("getGAID", "", 3).length());
    }

    @Test
    public void reviewOpensMailAndStoreAndFirebaseRecords() throws Exception {
        ChannelSDK.doInvoke("initBaseAgentSDK", "", -1);
        ChannelSDK.doInvoke("ReviewContactUs", "help", -1);
        // getNextStartedActivity takes the oldest started intent. The mail intent must be read
        // before ReviewComment starts the next one.
        Intent mail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("help", mail.getStringExtra(Intent.EXTRA_TEXT));
        ChannelSDK.doInvoke("ReviewComment", "", -1);
        assertTrue(shadowOf(controller.get()).getNextStartedActivity().getData().toString().startsWith("market://details?id="));
        ChannelSDK.doInvoke("recourdFrieBaseConstumEvent", "{\"eventName\":\"cook\",\"eventData\":{\"value\":3}}", -1);
        ChannelSDK.doInvoke("firebaseSetCustomKeys", "{\"stage\":5}", -1);
        ChannelSDK.doInvoke("firebaseCrashRecord", "burnt soup", -1);
        // The numeric 3 is logged as 3.0, so the event's bundle holds it as a double.
        assertTrue(logged("FirebaseAnalytics", "event cook Bundle[{value=3.0}]"));
        assertTrue(logged("FirebaseCrashlytics", "log burnt soup keys={stage=5}"));
        // firebaseTest throws its RuntimeException straight out of doInvoke.
        assertThrows(RuntimeException.class, () -> ChannelSDK.doInvoke("firebaseTest", "", -1));
    }

    @Test
    public void accountRegistersLogsInFlagsAndDeletes() throws Exception {
        JSONObject first = new JSONObject(call("loginWithUserid", "", 1));
        assertEquals(0, first.getInt("AuthResultKey"));
        JSONObject again = new JSONObject(call("loginWithUserid", "", 2));
        // A second login returns the same userId, so the account made by the first login persists.
        assertEquals(first.getString("userId"), again.getString("userId"));
        assertEquals("1", call("isUserLogined", "", 3));
        assertEquals("{\"AbnormalUser\":1}", call("abnormalUser", "1", 4));
        String destroy = "{\"userid\":\"" + first.getString("userId") + "\",\"archiveId\":" + first.getInt("archiveId") + "}";
        assertEquals("{\"AuthResultKey\":0}", call("doDestroyUser", destroy, 5));
        assertEquals("{\"AuthResultKey\":1,\"code\":4041}", call("abnormalUser", "1", 7));   // the account is gone
        // Id 6 is never answered. The ids need not be in order, because each reply is found by id
        // from a fresh offset.
        assertThrows(JSONException.class, () -> ChannelSDK.doInvoke("doDestroyUser", "{\"userid\":\"u\",\"archiveId\":\"x\"}", 6));
    }

    /** Answers the sign-in screen that doSocialLogin started, as the host delivers activity results. */
    private String socialLogin(String sType, int id, int resultCode, Intent result) throws JSONException {
        // The offset is taken before the invoke. idle lets the sign-in screen start, and
        // receiveResult then delivers the result to the activity for that started intent.
        int from = out.size();
        ChannelSDK.doInvoke("doSocialLogin", sType, id);
        idle(100);
        Intent signIn = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(signIn, resultCode, result);
        return reply(id, from);
    }

    @Test
    public void googleSignInReturnsThroughTheActivityResultAndSignsOut() throws Exception {
        call("loginWithUserid", "", 1);
        // The extras of the returned intent act as the signed-in account. Its id comes back as
        // sAccount.
        JSONObject reply = new JSONObject(socialLogin("3", 2, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-42").putExtra("email", "cook@mail.example")));
        assertEquals(0, reply.getInt("AuthResultKey"));
        assertEquals("g-42", reply.getString("sAccount"));
        // Logging in again after the social login still reports the user as logged in until
        // doSocialSignOut.
        call("loginWithUserid", "", 3);
        assertEquals("1", call("isUserLogined", "", 4));
        ChannelSDK.doInvoke("doSocialSignOut", "", -1);
        assertEquals("0", call("isUserLogined", "", 5));
    }

    @Test
    public void facebookSignInReturnsThroughTheActivityResultOrIsCancelled() throws Exception {
        call("loginWithUserid", "", 1);
        JSONObject reply = new JSONObject(socialLogin("0", 2, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "fb-7").putExtra("access_token", "t1")));
        assertEquals(0, reply.getInt("AuthResultKey"));
        assertEquals("fb-7", reply.getString("sAccount"));
        // A cancelled result with no data intent gives AuthResultKey 2 and the type's name.
        assertEquals("{\"AuthResultKey\":2,\"sType\":\"FACEBOOK\"}", socialLogin("0", 3, Activity.RESULT_CANCELED, null));
    }

    @Test
    public void cloudArchiveKeepsValuesAndSyncs() throws Exception {
        JSONObject user = new JSONObject(call("loginWithUserid", "", 1));
        // Left without its closing brace, so each call can close it at once or append more keys
        // first, as the setLableToCloud call does.
        String ids = "{\"userid\":\"" + user.getString("userId") + "\",\"archiveId\":" + user.getInt("archiveId");
        assertEquals("true", call("isOpenedCloudArchive", "", 2));
        assertEquals("{\"StorageResult\":0}", call("setStorageValue", "{\"key\":\"a1\",\"value\":{\"level\":3}}", 3));
        // The stored value comes back as the same JSON object, not as text.
        assertEquals("{\"StorageResult\":0,\"value\":{\"level\":3}}", call("getStorageValue", "{\"key\":\"a1\"}", 4));
        assertEquals("{\"StorageResult\":0}", call("saveStorage", ids + "}", 5));
        JSONObject compare = new JSONObject(call("syncCompareStorage", ids + "}", 6));
        assertEquals(0, compare.getInt("StorageResult"));
        assertEquals("{\"StorageResult\":0,\"type\":1}", call("selectArchive", "{\"archiveId\":1}", 7));
        assertEquals("{\"setLableToCloud\":0}", call("setLableToCloud", ids + ",\"key\":\"abc\",\"value\":\"Diner 2\"}", 8));
        // A stored text that is not one JSON value is left out of the sync, never cut to its first word.
        JSONObject cache = new JSONObject(call("syncCompareStorage", ids + "}", 9)).getJSONObject("cache");
        assertTrue(cache.has("abc_state") && !cache.has("abc"));
        assertEquals("{\"StorageResult\":0}", call("clearStorage", "", 10));
    }

    @Test
    public void gameCodeIsUsedOnceAndRewardsAreClaimed() throws Exception {
        ChannelSDK.doInvoke("initBaseAgentSDK", "", -1);
        String code = "{\"userid\":\"u-shell\",\"cdkey\":\"CHEF100\"}";
        assertEquals("{\"GameCodeResult\":0,\"cdkey\":\"CHEF100\",\"content\":{\"diamond\":100}}", call("activateGameCode", code, 1));
        // A second use of the same code gives GameCodeResult 1.
        assertEquals(1, new JSONObject(call("activateGameCode", code, 2)).getInt("GameCodeResult"));
        JSONObject rewards = new JSONObject(call("activateGameReward", "{\"userid\":\"u-shell\"}", 3));
        assertEquals(0, rewards.getInt("GameRewardResult"));
        // The user u-shell is given exactly 2 rewards.
        assertEquals(2, rewards.getJSONArray("rewards").length());
    }

    @Test
    public void customerServiceShowsTheSignedInPlayer() throws Exception {
        ChannelSDK.doInvoke("initBaseAgentSDK", "", -1);
        ChannelSDK.doInvoke("aiHelpLogin", "chef-9", -1);
        ChannelSDK.doInvoke("aiHelpShow", "", -1);
        idle(100);
        // The dialog must show the id that aiHelpLogin was given.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "chef-9"));
    }

    @Test
    public void destroyClearsTheConsentListeners() {
        // Setup has registered at least one listener. The list is static, so whatever the destroy
        // path leaves behind would carry into the next test in this process.
        assertFalse(ConsentManager.consentListeners.isEmpty());
        controller.pause().stop().destroy();
        assertTrue(ConsentManager.consentListeners.isEmpty());
    }
}
