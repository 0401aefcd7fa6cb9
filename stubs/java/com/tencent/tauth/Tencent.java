/*
 * Stand-in for the Tencent (QQ) SDK. login starts QQ's authorization screen (not here) for a result
 * under request code 11101; onActivityResultData answers the listener from that result: its extras
 * "openid" and "access_token" sign the session in, a result without them is a cancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String ACTION_LOGIN = "com.tencent.open.LOGIN";
    public static final int REQUEST_LOGIN = 11101;

    private static Tencent current;
    private final String appId;
    private final QQToken token = new QQToken();

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context, String authority) {
        current = new Tencent(appId);
        return current;
    }

    /**
     * Checks only that openid and access token are set, while the real SDK also rejects an expired
     * token.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token.openId) && !TextUtils.isEmpty(token.accessToken);
    }

    public String getOpenId() {
        return token.openId;
    }

    public String getAccessToken() {
        return token.accessToken;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("appid", appId).putExtra("scope", scope),
                REQUEST_LOGIN);
    }

    public void logout(Context context) {
        token.openId = null;
        token.accessToken = null;
    }

    /**
     * Takes any request code as a login result and always returns true, while the real SDK handles
     * only its own request codes.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        String openId = data == null ? null : data.getStringExtra("openid");
        String accessToken = data == null ? null : data.getStringExtra("access_token");
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            listener.onCancel();
            return true;
        }
        if (current != null) {
            current.token.openId = openId;
            current.token.accessToken = accessToken;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId).put("access_token", accessToken));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage()));
        }
        return true;
    }
}
