/*
 * Stand-in for the WeChat SDK and the WeChat app. Once asked to authorize (sendReq), it calls the
 * app back as WeChat does: an intent to the app's entry activity <package>.wxapi.WXEntryActivity
 * carrying an auth code, which handleIntent turns into a SendAuth.Resp. The signed-in WeChat user is
 * -Dstandin.wechat.user (default "wechatuser"); the code is "<user>.<random>", which the WeChat
 * stand-in server (standin.WeChatEndpoints) exchanges for that user's tokens.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public class IWXAPI {
    private Context context;
    private String registeredAppId;

    IWXAPI(Context context, String appId) {
        this.context = context;
    }

    public boolean registerApp(String appId) {
        registeredAppId = appId;
        return appId != null;
    }

    public void unregisterApp() {
        registeredAppId = null;
    }

    public void detach() {
        context = null;
    }

    public boolean sendReq(BaseReq req) {
        if (context == null || registeredAppId == null || !(req instanceof SendAuth.Req)) {
            return false;
        }
        String user = System.getProperty("standin.wechat.user", "wechatuser");
        Intent intent = new Intent()
                .setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtra("wx.errCode", 0)
                .putExtra("wx.code", user + "." + UUID.randomUUID().toString().replace("-", ""))
                .putExtra("wx.state", ((SendAuth.Req) req).state)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra("wx.errCode")) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra("wx.errCode", 0);
        resp.code = intent.getStringExtra("wx.code");
        resp.state = intent.getStringExtra("wx.state");
        handler.onResp(resp);
        return true;
    }
}
