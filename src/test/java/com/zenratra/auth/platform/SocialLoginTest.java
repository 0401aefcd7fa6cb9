/*
 * Runs social sign-ins through AuthFacade.startSocialLogin and checks which of the three
 * LoginCallback methods each type ends in. login() completes a CompletableFuture with a short text
 * of the outcome. For types that open a sign-in screen, answer() takes the activity that was
 * started for a result and feeds its request code, result code and data back through
 * AuthFacade.onActivityResult, as the host would. SType.WECHAT instead starts WXEntryActivity,
 * which the test creates itself, and its result comes through HTTP replies delivered on the main
 * looper, which await keeps running.
 */
package com.zenratra.auth.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.food.dash.diner.craze.happy.ASMR.wxapi.WXEntryActivity;
import com.zenratra.auth.callback.LoginResult;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.session.AuthFacade;
import com.zenratra.auth.social.LoginCallback;
import com.zenratra.auth.wechat.WeChatLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.CompletableFuture;

import standin.StandInServer;

/** doSocialLogin's path: AuthFacade.startSocialLogin -> provider -> social callback. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        AuthFacade.onApplicationCreated(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the future is done (HTTP replies come back through it). */
    private static <T> T await(CompletableFuture<T> f) throws Exception {
        // Replies posted to the main looper run only when the test calls idle(), so the loop does
        // that every 5 ms until the future completes or 20 seconds have passed.
        for (long end = System.currentTimeMillis() + 20000; !f.isDone() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // getNow(null) returns null when time ran out, so the caller's assertion shows a mismatch
        // rather than a timeout exception.
        return f.getNow(null);
    }

    /** What the social callback was told: "ok TYPE id", "failed TYPE code" or "cancel TYPE". */
    private static CompletableFuture<String> login(Activity activity, SType type) {
        CompletableFuture<String> f = new CompletableFuture<>();
        AuthFacade.startSocialLogin(activity, type, new LoginCallback() {
            public void onSuccess(LoginResult r) { f.complete("ok " + r.type + " " + r.sAccount); }
            public void onFailure(SType t, int code, String msg) { f.complete("failed " + t + " " + code); }
            public void onCancel(SType t) { f.complete("cancel " + t); }
        });
        return f;
    }

    /** Answers the sign-in screen the provider started, as the host forwards activity results. */
    private void answer(String action, int resultCode, Intent data) {
        // The started intent carries the request code the provider chose, and handing that code
        // back is how the result finds the waiting login.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        AuthFacade.onActivityResult(started.requestCode, resultCode, data);
    }

    @Test
    public void cancelledOrIncompleteSignInsAnswerCancelOrFailure() throws Exception {
        CompletableFuture<String> google = login(activity, SType.GOOGLE);
        answer("com.google.android.gms.auth.GOOGLE_SIGN_IN", Activity.RESULT_CANCELED, null);
        // No looper pumping is needed here, because the callback has already run by the time
        // onActivityResult returns.
        assertEquals("cancel GOOGLE", google.getNow(null));
        google = login(activity, SType.GOOGLE);
        answer("com.google.android.gms.auth.GOOGLE_SIGN_IN", Activity.RESULT_OK, new Intent().putExtra("email", "a@b.c"));
        // An OK result that carries only an email still ends in onFailure with code 3, so a
        // success needs more than the result code.
        assertEquals("failed GOOGLE 3", google.getNow(null));

        CompletableFuture<String> qq = login(activity, SType.QQ);
        answer("com.tencent.open.LOGIN", Activity.RESULT_CANCELED, null);
        assertEquals("cancel QQ", qq.getNow(null));
        qq = login(activity, SType.QQ);
        answer("com.tencent.open.LOGIN", Activity.RESULT_OK, new Intent().putExtra("openid", "qq-7").putExtra("access_token", "t"));
        // With an openid and access token the login succeeds and reports the openid as the
        // account.
        assertEquals("ok QQ qq-7", qq.getNow(null));
    }

    @Test
    public void aTypeWithoutProviderIsNotSupported() throws Exception {
        // The failure is already set when login returns, since no screen is started and no looper
        // is run before getNow.
        assertEquals("failed OTHER_DID 3", login(activity, SType.OTHER_DID).getNow(null));
    }

    @Test
    public void weChatCallsBackTheEntryActivityWhichExchangesTheCode() throws Exception {
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            CompletableFuture<String> wechat = login(activity, SType.WECHAT);
            // This login starts its activity from the application rather than for a result, so the
            // intent is read from the application's shadow.
            Intent callback = shadowOf(app).getNextStartedActivity();
            assertEquals(WXEntryActivity.class.getName(), callback.getComponent().getClassName());
            Robolectric.buildActivity(WXEntryActivity.class, callback).create();
            ids[i] = await(wechat);
            assertTrue(ids[i], ids[i].startsWith("ok WECHAT o"));
        }
        // Both rounds must report the same text, so exchanging a second code leads to the same
        // user id.
        assertEquals(ids[0], ids[1]);

        // The userinfo step keeps a nickname in Chinese as it is.
        LoginResult[] info = new LoginResult[1];
        WeChatLogin weChat = WeChatLogin.getInstance();
        weChat.listener = new LoginCallback() {
            public void onSuccess(LoginResult r) { info[0] = r; }
            public void onFailure(SType t, int code, String msg) { }
            public void onCancel(SType t) { }
        };
        // The message is taken from WeChatLogin's own handler and carries its JSON under the
        // result key, so no network request is involved.
        Message userInfo = WeChatLogin.getHandler(weChat).obtainMessage(4);
        userInfo.getData().putString("result", "{\"openid\":\"o1\",\"nickname\":\"\u5c0f\u53a8\"}");
        userInfo.sendToTarget();
        // sendToTarget only queues the message; idling the main looper runs the handler before the
        // nickname is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\u5c0f\u53a8", info[0].nickname);
    }

}
