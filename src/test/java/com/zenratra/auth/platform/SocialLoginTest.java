package com.zenratra.auth.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.food.dash.diner.craze.happy.ASMR.wxapi.WXEntryActivity;
import com.zenratra.auth.callback.AuthCallback;
import com.zenratra.auth.callback.LoginResult;
import com.zenratra.auth.google.GoogleLoginManager;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFAutoUser;
import com.zenratra.auth.session.AuthFacade;
import com.zenratra.auth.social.LoginCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.CompletableFuture;

import standin.StandInServer;

/** doSocialLogin's path: AuthFacade.startSocialLogin -> provider -> social callback -> social registration. */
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
        for (long end = System.currentTimeMillis() + 20000; !f.isDone() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return f.getNow(null);
    }

    /** What the social callback was told: "ok TYPE id", "failed TYPE code" or "cancel TYPE". */
    private static CompletableFuture<String> login(Activity activity, SType type, LoginResult[] signedIn) {
        CompletableFuture<String> f = new CompletableFuture<>();
        AuthFacade.startSocialLogin(activity, type, new LoginCallback() {
            public void b(LoginResult r) { signedIn[0] = r; f.complete("ok " + r.type + " " + r.c); }
            public void a(SType t, int code, String msg) { f.complete("failed " + t + " " + code); }
            public void c(SType t) { f.complete("cancel " + t); }
        });
        return f;
    }

    /** Answers the sign-in screen the provider started, as the host forwards activity results. */
    private void answer(String action, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        AuthFacade.onActivityResult(started.requestCode, resultCode, data);
    }

    @Test
    public void googleSignInThenSocialRegistrationJoinsTheDeviceUser() throws Exception {
        CompletableFuture<YFAutoUser> device = new CompletableFuture<>();
        AuthFacade.registerDevice("social-device", "US", callback(device));
        YFAutoUser deviceUser = await(device);

        LoginResult[] signedIn = new LoginResult[1];
        CompletableFuture<String> result = login(activity, SType.GOOGLE, signedIn);
        answer("com.google.android.gms.auth.GOOGLE_SIGN_IN", Activity.RESULT_OK,
                new Intent().putExtra("id", "g-42").putExtra("email", "a@b.c").putExtra("displayName", "A"));
        assertEquals("ok GOOGLE g-42", result.getNow(null));

        // As SocialLoginCallback does with the signed-in account.
        CompletableFuture<YFAutoUser> reg = new CompletableFuture<>();
        AuthFacade.socialRegistChecked(AuthFacade.getDeviceId(), AuthFacade.getUserid(), AuthFacade.getArchiveId(),
                AuthFacade.getSaccount(), SType.GOOGLE, signedIn[0].c, null, callback(reg));
        YFAutoUser user = await(reg);
        assertEquals(SType.GOOGLE, user.getStype());
        assertEquals("g-42", user.getSaccount());
        assertEquals(deviceUser.getUserid(), user.getUserid());
        assertEquals(user.getUserid(), AuthFacade.getCurrentUser().getUserid());
        // doSocialSignOut: the signed-in platform's provider signs out and the session ends.
        AuthFacade.logout();
        assertNull(GoogleLoginManager.getInstance().loginResult);
        assertNull(AuthFacade.getCurrentUser());
    }

    @Test
    public void cancelledOrIncompleteSignInsAnswerCancelOrFailure() throws Exception {
        CompletableFuture<String> google = login(activity, SType.GOOGLE, new LoginResult[1]);
        answer("com.google.android.gms.auth.GOOGLE_SIGN_IN", Activity.RESULT_CANCELED, null);
        assertEquals("cancel GOOGLE", google.getNow(null));
        google = login(activity, SType.GOOGLE, new LoginResult[1]);
        answer("com.google.android.gms.auth.GOOGLE_SIGN_IN", Activity.RESULT_OK, new Intent().putExtra("email", "a@b.c"));
        assertEquals("failed GOOGLE 3", google.getNow(null));

        CompletableFuture<String> qq = login(activity, SType.QQ, new LoginResult[1]);
        answer("com.tencent.open.LOGIN", Activity.RESULT_CANCELED, null);
        assertEquals("cancel QQ", qq.getNow(null));
        qq = login(activity, SType.QQ, new LoginResult[1]);
        answer("com.tencent.open.LOGIN", Activity.RESULT_OK, new Intent().putExtra("openid", "qq-7").putExtra("access_token", "t"));
        assertEquals("ok QQ qq-7", qq.getNow(null));
    }

    @Test
    public void aTypeWithoutProviderIsNotSupported() throws Exception {
        assertEquals("failed OTHER_DID 3", login(activity, SType.OTHER_DID, new LoginResult[1]).getNow(null));
        assertEquals("failed FACEBOOK 3", login(activity, SType.FACEBOOK, new LoginResult[1]).getNow(null));
    }

    @Test
    public void weChatCallsBackTheEntryActivityWhichExchangesTheCode() throws Exception {
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            CompletableFuture<String> wechat = login(activity, SType.WECHAT, new LoginResult[1]);
            Intent callback = shadowOf(app).getNextStartedActivity();
            assertEquals(WXEntryActivity.class.getName(), callback.getComponent().getClassName());
            Robolectric.buildActivity(WXEntryActivity.class, callback).create();
            ids[i] = await(wechat);
            assertTrue(ids[i], ids[i].startsWith("ok WECHAT o"));
        }
        assertEquals(ids[0], ids[1]);
    }

    private static AuthCallback callback(CompletableFuture<YFAutoUser> f) {
        return new AuthCallback() {
            public void onSuccess(YFAutoUser user) { f.complete(user); }
            public void onFailed(int code, String message) { f.completeExceptionally(new AssertionError(code + " " + message)); }
        };
    }
}
