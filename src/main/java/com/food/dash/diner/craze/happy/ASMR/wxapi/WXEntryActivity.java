/*
 * The entry activity WeChat calls back after WeChatLogin's authorization request. It takes the
 * auth code from WeChat's reply, exchanges it for the access token (sns/oauth2/access_token, with the
 * app id and secret from the manifest) and hands the token reply to WeChatLogin's handler as
 * message 1; a cancelled or refused authorization goes straight to WeChatLogin's listener.
 */
package com.food.dash.diner.craze.happy.ASMR.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.social.LoginCallback;
import com.zenratra.auth.util.ManifestUtils;
import com.zenratra.auth.wechat.HttpRequester;
import com.zenratra.auth.wechat.WeChatLogin;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = WeChatLogin.getInstance().getAppId(this);
        WXAPIFactory.createWXAPI(this, appId, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WeChatLogin login = WeChatLogin.getInstance();
        LoginCallback listener = WeChatLogin.getListener(login);
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            String secret = ManifestUtils.getMetaData(this, "WECHAT_APPSECRET");
            HttpRequester.get(WeChatLogin.getHandler(login), String.format(
              "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
              login.getAppId(this), secret, ((SendAuth.Resp) resp).code), 1);
        } else if (listener == null) {
            return;
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel(SType.WECHAT);
        } else {
            listener.onFailure(SType.WECHAT, resp.errCode, resp.errStr);
        }
    }
}
