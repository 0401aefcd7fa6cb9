/*
 * Registers device accounts and tries calls for an unknown user through AuthFacade, waiting on
 * each callback through a CompletableFuture with a 20-second limit. register() fails the test
 * through completeExceptionally when registration reports an error. login() and the authenticate
 * call turn errors into text so that the codes can be compared. setUp starts StandInServer and
 * calls AuthFacade.onApplicationCreated before any request is made.
 */
package com.zenratra.auth.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;


import com.zenratra.auth.cache.RequestHelper;
import com.zenratra.auth.callback.AbnormalUserCallback;
import com.zenratra.auth.callback.AuthCallback;
import com.zenratra.auth.callback.LoginCallback;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFAutoUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Device account jobs through AuthFacade -> cache.RequestHelper -> the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    @Before
    public void setUp() {
        StandInServer.start();
        AuthFacade.onApplicationCreated(RuntimeEnvironment.getApplication());
    }

    private static <T> T await(CompletableFuture<T> f) throws Exception {
        // get with a timeout throws when time runs out, and an exception completed into the future
        // comes back wrapped in an ExecutionException.
        return f.get(20, TimeUnit.SECONDS);
    }

    private static YFAutoUser register(String did) throws Exception {
        CompletableFuture<YFAutoUser> f = new CompletableFuture<>();
        AuthFacade.registerDevice(did, "US", new AuthCallback() {
            public void onSuccess(YFAutoUser user) { f.complete(user); }
            // A registration failure becomes an AssertionError inside the future, so await
            // rethrows it and the test stops there.
            public void onFailed(int code, String message) { f.completeExceptionally(new AssertionError(code + " " + message)); }
        });
        return await(f);
    }

    /** "ok", or the failure's code and message. */
    private static String login(String userId) throws Exception {
        CompletableFuture<String> f = new CompletableFuture<>();
        AuthFacade.loginWithSocial(userId, new LoginCallback() {
            public void onSuccess() { f.complete("ok"); }
            public void onError(int code, String message) { f.complete(code + " " + message); }
        });
        return await(f);
    }

    @Test
    public void aRestartLoadsTheStoredUserAndAnotherDeviceGetsAnotherAccount() throws Exception {
        CompletableFuture<YFAutoUser> changed = new CompletableFuture<>();
        // The listener is added before registering so that the switch to the new user is not
        // missed.
        AuthFacade.addSessionListener((oldUser, newUser) -> changed.complete(newUser));
        YFAutoUser user = register("device-a");
        assertEquals(SType.OTHER_DID, user.getStype());
        assertEquals(user, await(changed));
        assertFalse(AuthFacade.isLoggedIn());

        // Calling RequestHelper.init again acts as a restart, and the current user afterwards must
        // be the stored one with the same user id.
        RequestHelper.init(RuntimeEnvironment.getApplication());
        assertEquals(user.getUserid(), AuthFacade.getCurrentUser().getUserid());
        assertNotEquals(user.getUserid(), register("device-b").getUserid());
    }

    @Test
    public void theServerRefusesAUserItDoesNotKnow() throws Exception {
        register("device-c");
        // The server rejects the unknown id with code 4041 and a message naming it, and onError
        // turns that into this text.
        assertEquals("4041 unknown user u-nobody", login("u-nobody"));
        CompletableFuture<String> refused = new CompletableFuture<>();
        AuthFacade.authenticate("u-nobody", 1, 0, new AbnormalUserCallback() {
            public void onSuccess(int abnormalUser) { refused.complete("flag " + abnormalUser); }
            public void onFailed(int code, String message) { refused.complete("failed " + code); }
        });
        // authenticate meets the same refusal and reports it through onFailed rather than through
        // onSuccess with a flag.
        assertEquals("failed 4041", await(refused));
    }
}
