/*
 * Runs QQ sign-in through the Tencent SDK and reports every outcome to one LoginCallback through
 * reply, as a numeric code, a message and a YiFansLoginResult. login stores the callback and the application
 * context in fields and creates the Tencent instance once from the QQ_APPID manifest value. It
 * then either fetches user info for a still-valid session or starts the SDK login with the shared
 * loginListener. The host activity must forward onActivityResult so the SDK result reaches
 * loginListener, which reports to the callback stored by the last login call. logout drops the
 * Tencent instance, so the next login builds a new one.
 */
package com.zenratra.auth.qqlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenratra.auth.callback.LoginResult;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.social.LoginCallback;
import com.zenratra.auth.login.LoginProvider;
import com.zenratra.auth.util.Logger2;
import com.zenratra.auth.util.ManifestUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ登录
 */

public class QQLogin implements LoginProvider {

    /**
     * Created lazily by login and set to null by logout; when null, the next login reads the app
     * ID again and recreates it.
     */
    public Tencent tencent;
    public Context context;

    /**
     * Replaced on every login call, and both listeners report to whichever callback was stored
     * last.
     */
    public LoginCallback loginCallback;
    public final String logTag = "YiFans_[QQLogin] ";
    /**
     * Passed to createInstance together with the app ID and context.
     */
    public final String fileProviderAuthority = "com.zenratra.qq.fileprovider";

    /**
     * The static field is set when getInstance first touches this holder, so the shared instance
     * is built on first use; the constructor is public, so other instances can still be made.
     */
    public abstract static class SingletonHolder {
        public static QQLogin instance = new QQLogin();
    }

    public static QQLogin getInstance() {
        return QQLogin.SingletonHolder.instance;
    }

    public QQLogin() {

    }

    @Override
    public void login(Activity activity, LoginCallback loginCallback) {
        if (null == activity) {
            throw new RuntimeException("Activity can not be null!");
        }
        Logger2.log(logTag + "_[login] start");

        // Only the application context is kept, so this long-lived object does not hold on to the
        // activity.
        this.context = activity.getApplicationContext();
        this.loginCallback = loginCallback;
        // 使用单例模式初始化Tencent
        if (null == tencent) {
            // The second lookup of the same key is used only when this first one gives an empty
            // string.
            String appID = String.valueOf(ManifestUtils.getMetaDataValue(context, "QQ_APPID"));
            if (TextUtils.isEmpty(appID)) {
                appID = ManifestUtils.getMetaData(context, "QQ_APPID");
            }
            Logger2.log(logTag + "_[login] appId: " + appID);
            tencent = Tencent.createInstance(appID, context, fileProviderAuthority);
        }

        // 若已有有效会话，则直接获取用户信息
        if (tencent.isSessionValid() && !TextUtils.isEmpty(tencent.getOpenId())) {
            // 获取当前用户的用户信息
            fetchUserInfo();
        } else {
            // The result comes back through onActivityResult, which hands it to loginListener.
            tencent.login(activity, "all", loginListener);
        }

    }

    /**
     * 获取当前用户的用户信息
     */
    public final void fetchUserInfo() {
        // If tencent is null or the session is no longer valid, no request is made and the
        // callback is never called.
        if (null != tencent) {
            // 判断当前tencent是否已经授权过，若授权过，则获取用户信息
            if (tencent.isSessionValid()) {
                IUiListener listener = new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        JSONObject userInfoObject = (JSONObject) response;
                        String openId = tencent.getOpenId();
                        String accessToken = tencent.getAccessToken();
                        YiFansLoginResult result = new YiFansLoginResult(userInfoObject, openId, accessToken, tencent.getQQToken().getLoginType());
                        if (Logger2.isDebug()) {
                            Logger2.log(logTag + "_[fetchUserInfo] " + result.toString());
                        }
                        // Code 0 means success on both paths; failures here use -202 and -103,
                        // where the login path uses -200 and -100, so callers can tell which phase
                        // failed.
                        reply(0, "success", result);
                    }

                    @Override
                    public void onError(UiError e) {
                        if (Logger2.isDebug()) {
                            Logger2.error(logTag + "_[fetchUserInfo] onError: " + e.errorMessage);
                        }
                        reply(-202, "onError when get user_info: " + e.errorMessage, null);

                    }

                    @Override
                    public void onCancel() {
                        // 登录取消
                        if (Logger2.isDebug()) {
                            Logger2.error(logTag + "_[fetchUserInfo] onCancel");
                        }
                        reply(-103, "cancel when get user_info", null);
                    }
                };
                // Uses the same token as the session checked above, and its outcome goes to the
                // listener built just above.
                new UserInfo(context, tencent.getQQToken()).getUserInfo(listener);
            }
        }
    }

    /**
     * Shared by the interactive login and onActivityResult; it reports -201 for a null response,
     * -200 for an SDK error and -100 for a cancel.
     */
    public IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                // 登录失败
                if (Logger2.isDebug()) {
                    Logger2.error(logTag + "_[loginListener] onComplete when login: response is NULL");
                }
                reply(-201, "response is null", null);
                return;
            }
            // Unlike fetchUserInfo, this result wraps the login response itself rather than a
            // separate user-info request.
            JSONObject userInfoObject = (JSONObject) response;
            String openId = tencent.getOpenId();
            String accessToken = tencent.getAccessToken();
            YiFansLoginResult result = new YiFansLoginResult(userInfoObject, openId, accessToken, tencent.getQQToken().getLoginType());
            if (Logger2.isDebug()) {
                Logger2.log(logTag + "_[loginListener] request get_simple_user_info: " + result.toString());
            }
            reply(0, "success", result);
            return;
        }

        @Override
        public void onError(UiError e) {
            if (Logger2.isDebug()) {
                Logger2.error(logTag + "_[loginListener] onError: " + e.errorMessage);
            }
            reply(-200, "onError when login: " + e.errorMessage, null);

        }

        @Override
        public void onCancel() {
            // 登录取消
            if (Logger2.isDebug()) {
                Logger2.error(logTag + "_[loginListener] onCancel");
            }
            reply(-100, "cancel when login", null);
        }
    };

    /**
     * Code 0 is a sign-in (the account id is the openid), -100 and -103 are cancels, any other code
     * a failure.
     */
    final void reply(int code, String message, YiFansLoginResult result) {
        if (loginCallback == null) {
            return;
        }
        if (code == 0) {
            LoginResult loginResult = new LoginResult();
            loginResult.type = SType.QQ;
            loginResult.openId = result.openId;
            loginResult.sAccount = result.openId;
            loginCallback.onSuccess(loginResult);
        } else if (code == -100 || code == -103) {
            loginCallback.onCancel(SType.QQ);
        } else {
            loginCallback.onFailure(SType.QQ, code, message);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ SDK 的登录请求码
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }

    @Override
    public boolean logout(Context context) {
        if (Logger2.isDebug()) {
            Logger2.log(logTag + "logout");
        }
        try {
            if (null != tencent) {
                tencent.logout(context);
            }
            // If tencent.logout throws, this line is skipped, so tencent keeps its old value and
            // false is returned.
            tencent = null;
            return true;
        } catch (Exception e) {
            Logger2.error(logTag + "_[logout] error: " + e.getMessage());
        }
        return false;
    }
}
