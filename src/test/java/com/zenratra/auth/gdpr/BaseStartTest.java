/*
 * Checks the start-up path that stores geo data and remote config in SdkInit.prefs and
 * SdkConstants. It also covers the geo refresh interval, the consent reset on a new EU answer, the
 * consent callbacks and GDPR dialog, and the UMP form flow. The tests share static state across
 * the JVM, so each one writes prefs keys or SdkConstants fields directly to set up its case, and
 * restores global settings in finally blocks. Network answers come from StandInServer and are
 * awaited on a CountDownLatch, while work posted to the main looper runs only when a test advances
 * it through Robolectric's shadow.
 */
package com.zenratra.auth.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.food.dash.diner.craze.happy.ASMR.MyGameApplication;
import com.google.android.ump.FormError;
import com.zenratra.auth.R;
import com.zenratra.auth.common.Digests;
import com.zenratra.auth.targeting.GeoUpdater;
import com.zenratra.auth.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BaseStartTest {
    private SharedPrefs prefs;

    @Before
    public void setUp() {
        StandInServer.start();
        prefs = SdkInit.prefs;
    }

    private static void await(CountDownLatch latch) throws InterruptedException {
        // A latch that is never counted down fails the test after 20 seconds with no callback,
        // instead of blocking forever.
        assertTrue("no callback", latch.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void applicationStartThenGeoAndConfigAreStored() throws Exception {
        // Robolectric created the application from the manifest, which ran SdkStarter.start.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyGameApplication);
        assertEquals(0, prefs.getInt("first_run_app"));
        assertEquals("demoappkey", SdkConstants.appKey);
        assertTrue(new File(SdkConstants.cacheDir).isDirectory());

        CountDownLatch loaded = new CountDownLatch(1);
        // The latch's countDown is the completion callback, so the assertions below run only after
        // the geo and config answers have been applied.
        ConsentManager.loadRemoteConfig(loaded::countDown);
        await(loaded);
        assertEquals("us", prefs.getString("geo_cty"));
        assertEquals("127.0.0.1", prefs.getString("ip"));
        assertEquals(0, prefs.getInt("is_eu"));
        assertTrue(SdkConstants.agreePolicy && SdkConstants.confirmGdpr);
        assertFalse(prefs.getString("DATE").isEmpty());
        assertTrue(prefs.getString("last_app_cfg").contains("70:30"));
        assertEquals("daily", prefs.getString("last_app_task"));
        assertEquals(86400, prefs.getInt("geo_update_time"));
        assertTrue(SdkConstants.configLoaded);
        assertEquals("pub-demo-1", SdkConstants.pubId);
        assertEquals("inmobi", SdkConstants.channelMap.get("max"));
        assertEquals(1, SdkConstants.sysLogCtrl);
        // the config's icon is preloaded into the cache directory
        File icon = new File(SdkConstants.cacheDir, Digests.digestString(SdkConstants.iconUrl));
        // The icon is fetched in the background, so this loop polls every 100 ms, for at most
        // about 10 seconds, before the size is checked.
        for (int i = 0; i < 100 && !icon.exists(); i++) {
            Thread.sleep(100);
        }
        assertEquals(74, icon.length());
        assertTrue(SdkConstants.iconUrl.startsWith("https://img."));
    }

    @Test
    public void geoIsRequestedOnlyOnceItsIntervalHasPassed() throws Exception {
        // A one-element array gives the lambdas a counter they can change, since captured locals
        // must be effectively final.
        int[] calls = {0};
        long day = 24 * 3600 * 1000L;
        // Six days ago falls inside the default 7-day window, so the cached geo counts as fresh
        // for the first two calls.
        prefs.putLong("geo_last_update_time", System.currentTimeMillis() - 6 * day);
        SdkConstants.ip = "";
        GeoUpdater.loadGeo(() -> calls[0]++);      // fresh (7 days by default) but no ip yet: no answer
        SdkConstants.ip = "10.0.0.1";
        GeoUpdater.loadGeo(() -> calls[0]++);      // fresh: answered from the cache at once
        assertEquals(1, calls[0]);
        // geo_cty is still empty, which shows that neither call fetched from the server.
        assertEquals("", prefs.getString("geo_cty"));

        // With this interval the 6-day-old update is stale, so the call goes to the server and has
        // to be awaited.
        prefs.putInt("geo_update_time", 3600);     // the server's shorter interval
        CountDownLatch fetched = new CountDownLatch(1);
        GeoUpdater.loadGeo(fetched::countDown);
        await(fetched);
        assertEquals("us", prefs.getString("geo_cty"));
        assertEquals("127.0.0.1", SdkConstants.ip);
        GeoUpdater.loadGeo(() -> calls[0]++);      // fresh again, with the ip just stored
        // The fetch refreshed the update time and stored an ip, so this call is answered at once
        // and the count reaches 2.
        assertEquals(2, calls[0]);
    }

    @Test
    public void newEuAnswerResetsConsentAndGeoRulesUseIt() throws Exception {
        // The property is set only for this fetch and cleared in finally, so other tests in the
        // JVM get the usual geo answer.
        System.setProperty("standin.geo.ip", "192.0.2.7");
        try {
            // Starting from non-EU with both consent flags on lets the assertions see the fetch
            // flip is_eu to 1 and clear both flags.
            SdkConstants.isEu = 0;
            SdkConstants.agreePolicy = SdkConstants.confirmGdpr = true;
            CountDownLatch fetched = new CountDownLatch(1);
            GeoUpdater.loadGeo(fetched::countDown);
            await(fetched);
        } finally {
            System.clearProperty("standin.geo.ip");
        }
        assertEquals(1, prefs.getInt("is_eu"));
        assertFalse(SdkConstants.agreePolicy || SdkConstants.confirmGdpr);
        // The same fetch also stores its geo value in SdkConstants.deviceId.
        assertEquals("de", SdkConstants.deviceId);
    }

    @Test
    public void configWithEmptyWeightKeepsTheSavedOne() throws Exception {
        // A saved config must already exist, so the rejected fetch has something to keep.
        prefs.putString("last_app_cfg", "{\"pubid\":\"saved\"}");
        SdkConstants.appKey = "badweight";
        CountDownLatch applied = new CountDownLatch(1);
        // The hook is set before fetchRemoteConfig so that the latch counts down even when the new
        // config is not kept.
        ConsentManager.initCallback = applied::countDown;
        RemoteConfig.getInstance().fetchRemoteConfig();
        await(applied);
        assertEquals("{\"pubid\":\"saved\"}", prefs.getString("last_app_cfg"));
        // pubId still comes from the saved config, so the in-memory value was not replaced either.
        assertEquals("saved", SdkConstants.pubId);
    }

    @Test
    public void consentChoiceIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> told = new ArrayList<>();
        ConsentManager.addLifecycleListener(new ConsentListener() {
            public void onAccept() { told.add("accept"); }
            public void onReject() { told.add("reject"); }
        });
        try {
            prefs.putInt("is_eu", 1);
            ConsentManager.initConsent(null);          // EU and no choice yet: rejected after 2.5 s
            assertEquals(List.of(), told);
            // The rejection is posted with a 2.5 s delay on the main looper, so it runs only once
            // the looper is advanced that far.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            assertEquals(List.of("reject"), told);

            prefs.putBoolean("agree_policy", true);
            prefs.putBoolean("confirm_gdpr", true);
            ConsentManager.initConsent(null);          // a confirmed choice is told at once
            assertEquals(List.of("reject", "accept"), told);

            prefs.putInt("is_eu", 0);                  // outside the EU consent counts as given
            prefs.putBoolean("agree_policy", false);
            ConsentManager.initConsent(null);
            ConsentManager.activity = activity;
            ConsentManager.showGdprDialog();           // and the dialog only closes, storing nothing
            Dialog dialog = ShadowDialog.getLatestDialog();
            WebView page = dialog.findViewById(R.id.web_view);
            assertEquals("https://img.ads-config.example/res/gdpr/demotoken.html", shadowOf(page).getLastLoadedUrl());
            dialog.findViewById(R.id.btn_reject).performClick();
            assertFalse(dialog.isShowing());
            assertFalse(prefs.getBoolean("agree_policy"));
            // The third accept comes from the initConsent call made with is_eu at 0; the reject
            // click adds nothing to the list.
            assertEquals(List.of("reject", "accept", "accept"), told);
        } finally {
            // This runs in finally so that the activity set on ConsentManager is passed to
            // onActivityDestroyed even when an assertion fails.
            ConsentManager.onActivityDestroyed(activity);
        }
    }

    @Test
    public void umpFormFollowsTheDebugGeographyAndIsFannedOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        ConsentManager.addConsentListener(new ConsentFormListener() {
            public void onConsentInfoUpdateSuccess() { }
            public void onConsentInfoUpdateFailure(FormError e) { events.add("update failed"); }
            public void onConsentFormLoadSuccess(com.google.android.ump.ConsentForm form) { events.add("loaded"); }
            public void onConsentFormLoadFailure(FormError e) { events.add("load failed"); }
            public void onConsentFormDismissed(FormError e) { events.add("dismissed"); }
            public void onFormStatus(int status, String msg) { events.add("status " + status); }
        });
        // The private static flag is reached by reflection, and set takes null as its target
        // because the field is static.
        Field initialized = ConsentManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);                  // other tests of this JVM may have run init
        try {
            ConsentManager.setDebug(true);
            ConsentManager.setConsentMode(2);          // not EEA
            ConsentManager.init(activity, null);
            // Outside the EEA the status is 1, and the listener hears only onFormStatus.
            assertEquals(1, ConsentManager.getConsentStatus());
            assertEquals(List.of("status 1"), events);

            ConsentManager.setConsentMode(1);          // EEA: the form loads and shows by itself
            ConsentManager2.init(activity);
            assertEquals(2, ConsentManager.getConsentStatus());
            Dialog form = ShadowDialog.getLatestDialog();
            form.dismiss();
            // Dismissal is delivered through the main looper, so the status reaches 3 only after
            // idle runs it.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, ConsentManager.getConsentStatus());
            assertEquals(List.of("status 1", "status 0", "loaded", "dismissed"), events);
            ConsentManager.showPrivacySettings();      // the user can open the form again
            assertTrue(ShadowDialog.getLatestDialog() != form && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Debug mode is reset in finally so that the debug geography cannot reach later tests.
            ConsentManager.setDebug(false);
            ConsentManager.onActivityDestroyed(activity);
        }
    }
}
