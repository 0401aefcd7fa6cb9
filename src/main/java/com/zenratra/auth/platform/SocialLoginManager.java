/*
 * Chooses and caches the login provider for a social platform, forwards activity results to every
 * provider used so far, and handles logout. getLoginInstance is the shared entry point: it checks
 * by class name that the platform's SDK is present, reuses currentLogin when it already has the
 * matching type, and records each provider in loginInstances. login and logout both go through it
 * and overwrite the same static currentLogin, so the latest lookup wins; these statics are not
 * synchronized here.
 */
package com.zenratra.auth.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenratra.auth.social.LoginCallback;
import com.zenratra.auth.facebook.FacebookLogin;
import com.zenratra.auth.google.GoogleLoginManager;
import com.zenratra.auth.util.Logger2;
import com.zenratra.auth.login.LoginProvider;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFAutoUser;
import com.zenratra.auth.qqlogin.QQLogin;
import com.zenratra.auth.session.AuthFacade;
import com.zenratra.auth.util.SdkChecker;
import com.zenratra.auth.wechat.WeChatLogin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SocialLoginManager {
    /**
     * Last provider returned by getLoginInstance, or null when the last lookup hit a missing SDK
     * or an unsupported type.
     */
    public static LoginProvider currentLogin = null;

    /**
     * Every provider handed out so far, without duplicates; created lazily on the first successful
     * lookup and never cleared here.
     */
    public static List loginInstances = null;

    public static String LOG_PREFIX = "YiFans_[SocialLogin] ";

    public SocialLoginManager() {}

    public static LoginProvider getLoginInstance(SType stype) {
        switch(stype) {
            case FACEBOOK:
                // A cached provider is reused only when it has this platform's type; otherwise it
                // is replaced, e.g. asking for FACEBOOK after GOOGLE switches currentLogin to the
                // FacebookLogin instance.
                if (currentLogin == null || !(currentLogin instanceof FacebookLogin)) {
                    // Probing by class name lets the app leave this SDK out; when it is absent,
                    // break leaves the switch with currentLogin null.
                    if (!SdkChecker.hasClass("com.facebook.login.LoginManager")) {
                        Logger2.error(LOG_PREFIX + "App has not integrated 'facebook-login' SDK");
                        currentLogin = null;
                        break;
                    } else {
                        currentLogin = FacebookLogin.getInstance();
                    }
                }
                // Reached only with a non-null currentLogin, because the missing-SDK branch has
                // already broken out of the switch.
                if (Logger2.isDebug()) {
                    Logger2.debug(LOG_PREFIX + "getLoginInstance FACEBOOK " + currentLogin.hashCode());
                }
                break;
            case WECHAT:
                if (currentLogin == null || !(currentLogin instanceof WeChatLogin)) {
                    if (!SdkChecker.hasClass("com.tencent.mm.opensdk.openapi.IWXAPI")) {
                        Logger2.error(LOG_PREFIX + "App has not integrated WeChat 'wechat-sdk-android-with-mta' SDK");
                        currentLogin = null;
                        break;
                    } else {
                        currentLogin = WeChatLogin.getInstance();
                    }
                }
                if (Logger2.isDebug()) {
                    Logger2.debug(LOG_PREFIX + "getLoginInstance WECHAT " + currentLogin.hashCode());
                }
                break;
            case QQ:
                if (currentLogin == null || !(currentLogin instanceof QQLogin)) {
                    if (!SdkChecker.hasClass("com.tencent.tauth.Tencent")) {
                        Logger2.error(LOG_PREFIX + "App has not integrated QQ 'open_sdk_xxx_lite.jar' SDK");
                        currentLogin = null;
                        break;
                    } else {
                        currentLogin = QQLogin.getInstance();
                    }
                }
                if (Logger2.isDebug()) {
                    Logger2.debug(LOG_PREFIX + "getLoginInstance QQ " + currentLogin.hashCode());
                }
                break;
            case GOOGLE:
                if (currentLogin == null || !(currentLogin instanceof GoogleLoginManager)) {
                    if (!SdkChecker.hasClass("com.google.android.gms.auth.api.signin.GoogleSignIn")) {
                        Logger2.error(LOG_PREFIX + "App has not integrated google 'play-services-auth' SDK");
                        currentLogin = null;
                        break;
                    } else {
                        currentLogin = GoogleLoginManager.getInstance();
                    }
                }
                if (Logger2.isDebug()) {
                    Logger2.debug(LOG_PREFIX + "getLoginInstance GOOGLE " + currentLogin.hashCode());
                }
                break;
            // Any other SType clears the cache, so the lookup returns null.
            default:
                currentLogin = null;
                break;
        }
        if (currentLogin != null) {
            if (loginInstances == null) {
                loginInstances = new ArrayList();
            }
            // contains compares with equals, so a singleton provider fetched repeatedly is
            // recorded only once.
            if (!loginInstances.contains(currentLogin)) {
                loginInstances.add(currentLogin);
            }
        }
        return currentLogin;
    }

    /**
     * Every recorded provider receives every result, not just currentLogin, so each one has to
     * pick out its own request codes.
     */
    public static void dispatchActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        if (loginInstances != null) {
            Iterator it = loginInstances.iterator();
            while (it.hasNext()) {
                LoginProvider instance = (LoginProvider) it.next();
                instance.onActivityResult(requestCode, resultCode, returnedIntent);
            }
        }
    }

    public static void login(Activity activity, SType stype, LoginCallback callback) {
        // getLoginInstance has already set currentLogin; assigning its result again leaves it null
        // when the lookup failed.
        currentLogin = getLoginInstance(stype);
        if (currentLogin != null) {
            Logger2.debug(LOG_PREFIX + "login Instace " + currentLogin.hashCode());
        }
        if (currentLogin == null) {
            if (callback != null) {
                // Error code 3 covers both an unsupported SType and a missing SDK; with no
                // callback the failure is reported only through the error log.
                callback.onFailure(stype, 3, "The SType is not supported");
                return;
            }
            return;
        }
        currentLogin.login(activity, callback);
    }

    public static boolean logout(Context context) {
        YFAutoUser currentUser = AuthFacade.getCurrentUser();
        // Starts as true, so an empty registry or an unresolvable provider still reports success.
        boolean result = true;
        // Without a known signed-in platform, every provider used so far is logged out; the first
        // exception ends the loop, skips the remaining providers and makes the result false.
        if (currentUser == null || currentUser.getStype() == null) {
            if (loginInstances != null) {
                try {
                    Iterator it = loginInstances.iterator();
                    while (it.hasNext()) {
                        LoginProvider instance = (LoginProvider) it.next();
                        instance.logout(context);
                    }
                } catch (Exception e) {
                    result = false;
                    Logger2.printException(e);
                }
            }
        } else {
            // With a known platform, only its provider logs out and its own result is returned;
            // this lookup also replaces currentLogin, and a missing SDK leaves the result true.
            LoginProvider login = getLoginInstance(currentUser.getStype());
            if (login != null) {
                result = login.logout(context);
            }
        }
        return result;
    }
}
