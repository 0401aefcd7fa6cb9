/*
 * Runs a WeChat sign-in as a chain of steps: login registers the app with the WeChat SDK and sends
 * an authorization request, then LoginHandler takes the token reply and drives HTTP calls that
 * check the access token, refresh it when the check fails, and fetch the user info. Each request
 * passes the message code its reply is handled under, so control goes from 1 to 2, then to 4
 * either directly or through 3, and ends in onSuccess with a LoginResult. The listener, context,
 * api and handler are shared fields set by login and read by the handler, so login must run before
 * any message arrives. Failures report code 404 when there is no network and 104 for parse or
 * other errors.
 */
package com.zenratra.auth.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenratra.auth.social.LoginCallback;
import com.zenratra.auth.callback.LoginResult;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.login.LoginProvider;
import com.zenratra.auth.util.Logger2;
import com.zenratra.auth.util.ManifestUtils;
import com.zenratra.auth.util.NetworkUtils;
import com.safedk.android.internal.partials.AppLovinNetworkBridge;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatLogin implements LoginProvider {

    public final String logTag = "Acme_[WeChatLogin] ";

    /**
     * Created once by initWeChatApi and kept across logins; logout clears it so the next login
     * creates a new one.
     */
    public IWXAPI api;
    /**
     * Created on the first login, on the Looper of the calling thread, and reused afterwards, so
     * later activities are never stored in it.
     */
    public LoginHandler handler;
    /**
     * Application context from the latest login; getAppId and every network check in the handler
     * read it.
     */
    public Context context;

    /**
     * Cached app id; only a non-empty value stops later manifest lookups.
     */
    public String appId;

    /**
     * Callback of the most recent login; each call replaces it, and every handler step reports to
     * whichever one is current.
     */
    public LoginCallback listener;

    /**
     * Returns the instance held by InstanceHolder, which the JVM creates once, when that holder
     * class is first loaded.
     */
    public static WeChatLogin getInstance() {
        return InstanceHolder.instance;
    }

    public WeChatLogin() {
        super();
    }

    @Override
    public void login(Activity activity, LoginCallback listener) {
        // A null activity fails before any field is changed.
        if (activity == null) {
            throw new RuntimeException("Activity can not be null!");
        }
        Logger2.log(logTag + "_[login] start");
        this.context = activity.getApplicationContext();
        this.listener = listener;
        // Without network nothing is sent and the listener gets code 404 at once; with network the
        // API is registered and the handler prepared before the request goes out.
        if (NetworkUtils.isNetworkAvailable(context)) {
            initWeChatApi(context);
            if (handler == null) {
                handler = new LoginHandler(activity);
            }
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "acme_wechat_login";
            api.sendReq(req);
        } else {
            if (listener != null) {
                listener.onFailure(SType.WECHAT, 404, "Network has disconnected!");
            }
        }
    }

    /**
     * Returns the cached id, or reads WECHAT_APPID through ManifestUtils using the context field
     * set by login, not the parameter; a null or empty result is not cached, so the lookup repeats
     * on the next call.
     */
    public String getAppId(Context context) {
        if (!TextUtils.isEmpty(appId)) {
            return appId;
        }
        appId = ManifestUtils.getMetaData(this.context, "WECHAT_APPID");
        return appId;
    }

    /**
     * Creates the API object only once but registers the app id on every call, so repeated logins
     * register again with the same instance.
     */
    public final void initWeChatApi(Context context) {
        String wechatAppId = getAppId(context);
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, wechatAppId, true);
        }
        api.registerApp(wechatAppId);
    }

    @Override
    public boolean logout(Context context) {
        try {
            if (api != null) {
                api.unregisterApp();
                api.detach();
            }
            api = null;
        } catch (Exception pE) {
            Logger2.error(pE);
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public abstract static class InstanceHolder {

        public static WeChatLogin instance = new WeChatLogin();
    }

    /**
     * Packs the nickname and openid into a WECHAT LoginResult whose account is a new
     * WeChatLoginAdapter.
     */
    public final LoginResult createLoginResult(String nickname, String openId) {
        final LoginResult result = new LoginResult();
        result.type = SType.WECHAT;
        result.openId = openId;
        result.sAccount = openId;
        result.account = new WeChatLoginAdapter();
        result.nickname = nickname;
        return result;
    }

    /**
     * Handles each step's reply by message code and keeps the token state between steps: codes 1
     * and 3 write the four token fields and code 2 reads them.
     */
    public class LoginHandler extends Handler {
        public final WeakReference activityRef;
        public String openId;
        public String accessToken;
        public String refreshToken;
        public String scope;

        public LoginHandler(Activity activity) {
            super();
            // Holds the activity only weakly, so a pending message does not keep it reachable.
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            // Every step expects its reply as a JSON string under the key result in the message
            // data.
            final BaseBundle data = msg.getData();
            switch (what) {
                // Access token received: verify it
                case 1:
                    try {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            JSONObject result = new JSONObject(data.getString("result"));
                            // optString yields an empty string for a missing key, so a reply
                            // without openid still leads to a check request, with empty values in
                            // the URL.
                            this.openId = result.optString("openid");
                            this.accessToken = result.optString("access_token");
                            this.refreshToken = result.optString("refresh_token");
                            this.scope = result.optString("scope");
                            HttpRequester.get(handler,
                              String.format("https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s",
                                accessToken, this.openId), 2);
                            if (Logger2.isDebug()) {
                                Logger2.log(logTag + " GET_TOKEN_CHECK_TOKEN_" + this.openId);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(SType.WECHAT, 404, "Network has disconnected!");
                            }
                        }
                    } catch (JSONException pE) {
                        Logger2.error(pE);
                        if (listener != null) {
                            listener.onFailure(SType.WECHAT, 104, pE.getMessage());
                        }
                    }
                    break;
                // Token check result: fetch user info if valid, otherwise refresh the token
                case 2:
                    try {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            JSONObject result = new JSONObject(data.getString("result"));
                            // optInt gives 0 when errcode is absent, so a reply without that key
                            // counts as valid. For example, {"errcode":0} leads to a userinfo
                            // request under code 4, while {"errcode":42} leads to a refresh under
                            // code 3.
                            if (result.optInt("errcode") == 0) {
                                HttpRequester.get(handler,
                                  String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                                    accessToken, this.openId), 4);
                                if (Logger2.isDebug()) {
                                    Logger2.log(logTag + " CHECK_TOKEN_GET_INFO");
                                }
                            } else {
                                // The refresh sends the app id and the stored refreshToken; its
                                // reply is handled under code 3.
                                HttpRequester.get(handler,
                                  String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s",
                                    getAppId(context), refreshToken), 3);
                                if (Logger2.isDebug()) {
                                    Logger2.log(logTag + " CHECK_TOKEN_REFRESH_TOKEN");
                                }

                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(SType.WECHAT, 404, "Network has disconnected!");
                            }
                        }
                    } catch (Exception pE) {
                        Logger2.error(pE);
                        if (listener != null) {
                            listener.onFailure(SType.WECHAT, 104, pE.getMessage());
                        }
                    }
                    break;
                // Refreshed token received: fetch user info
                case 3:
                    try {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            JSONObject result = new JSONObject(data.getString("result"));
                            // The refresh reply replaces all four token fields before userinfo is
                            // requested with the new access token.
                            this.openId = result.optString("openid");
                            this.accessToken = result.optString("access_token");
                            this.refreshToken = result.optString("refresh_token");
                            this.scope = result.optString("scope");
                            HttpRequester.get(handler,
                              String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                                accessToken, this.openId), 4);
                            if (Logger2.isDebug()) {
                                Logger2.log(logTag + " REFRESH_TOKEN_GET_INFO");
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(SType.WECHAT, 404, "Network has disconnected!");
                            }
                        }
                    } catch (Exception pE) {
                        Logger2.error(pE);
                        if (listener != null) {
                            listener.onFailure(SType.WECHAT, 104, pE.getMessage());
                        }
                    }
                    break;
                // User info received: report the login result
                case 4:
                    try {
                        // Unlike the other steps, this one does not check the network, since it
                        // makes no further request.
                        JSONObject result = new JSONObject(data.getString("result"));
                        // The nickname is encoded with the first charset that round-trips it and
                        // the bytes are decoded with that same charset, so the name comes back
                        // unchanged; for an ASCII name such as abc, GB2312 matches first.
                        String charset = WeChatLogin.charsetOf(result.optString("nickname"));
                        String nickName = AppLovinNetworkBridge.stringInit(result.optString("nickname").getBytes(charset)
                          , charset);
                        // This local openId comes from the userinfo reply and goes into the
                        // result; the field this.openId is only logged.
                        String openId = result.optString("openid");
                        String sex = "sex: " + result.optString("sex");
                        if (Logger2.isDebug()) {
                            Logger2.log(logTag + " nickname: " + nickName + "; sex: " + sex + "; openid: " + this.openId
                              + "; " +
                              "openid: " + openId);
                        }
                        if (WeChatLogin.this.listener != null) {
                            // The result is built through the shared instance from getInstance,
                            // and only when a listener is set.
                            WeChatLogin.this.listener.onSuccess(buildLoginResult(getInstance(),
                              nickName,
                              openId));
                        }
                    } catch (Exception pE) {
                        // Any failure here, including getBytes throwing on an empty charset name
                        // from detectCharset, is reported as code 104.
                        Logger2.error(pE);
                        if (listener != null) {
                            listener.onFailure(SType.WECHAT, 104, pE.getMessage());
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    }

    public static String charsetOf(String pS) {
        return detectCharset(pS);
    }

    /**
     * Returns the first listed charset for which encoding the string and decoding the bytes with
     * the same name gives back an equal string. A character a charset cannot encode is replaced
     * during getBytes, so the comparison fails and the loop moves on; the order matters, since
     * GB2312 is tried first. If no charset matches, the empty string is returned.
     */
    public static String detectCharset(String pS) {
        String[] charsets = {"GB2312", "ISO-8859-1", "UTF-8", "GBK", "Big5", "UTF-16LE",
          "Shift_JIS", "EUC-JP"};
        for (int i = 0; i < charsets.length; i++) {
            try {
                if (pS.equals(AppLovinNetworkBridge.stringInit(pS.getBytes(charsets[i]), charsets[i]))) return
                  charsets[i];
            } catch (Exception pE) {
                // unsupported charset: try the next one
            }
        }
        return "";
    }

    /**
     * Static accessors that read the handler, context and listener fields, plus a static form of
     * createLoginResult.
     */
    public static LoginHandler getHandler(WeChatLogin pWeChatLogin) {
        return pWeChatLogin.handler;
    }

    public static Context getContext(WeChatLogin pWeChatLogin) {
        return pWeChatLogin.context;
    }

    public static LoginResult buildLoginResult(WeChatLogin pWeChatLogin, String pNickName,
                                                String pOpenId) {
        return pWeChatLogin.createLoginResult(pNickName, pOpenId);
    }

    public static LoginCallback getListener(WeChatLogin pWeChatLogin) {
        return pWeChatLogin.listener;
    }

}
