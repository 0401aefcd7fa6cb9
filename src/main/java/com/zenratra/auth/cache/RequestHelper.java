/*
 * Builds and posts the account requests of an authentication layer (social registration, blacklist
 * marking, device registration, login, user move and deletion) and keeps the static user state
 * they share. Each request method checks its inputs and serializes a request message. It gzips the
 * message when GzipUtils says so, XORs it with the bundle id, signs it with a fresh nonce and
 * posts it with headers from buildHeaders. Four of the methods XOR the reply with the same id and
 * parse it for their callback. init must run first to set the application context that the
 * connectivity checks read, the app key and the cached users. setAutoUser and logout persist
 * through SettingsCache, then notify AuthStateListeners, then call notifyUserInfoChanged.
 */
package com.zenratra.auth.cache;

import android.content.Context;
import android.text.TextUtils;

import com.zenratra.auth.util.Logger2;
import com.zenratra.auth.util.ManifestUtils;
import com.zenratra.auth.util.NetworkUtils;
import com.zenratra.auth.codec.CryptoUtils;
import com.zenratra.auth.codec.GzipUtils;
import com.zenratra.auth.e.UserEventDispatcher;
import com.zenratra.auth.callback.AbnormalUserCallback;
import com.zenratra.auth.callback.AccountStatusCallback;
import com.zenratra.auth.callback.DeviceRegCallback;
import com.zenratra.auth.callback.LoginCallback;
import com.zenratra.auth.callback.MoveUserCallback;
import com.zenratra.auth.callback.SocialRegCallback;
import com.zenratra.auth.m.YFAutoUser;
import com.zenratra.auth.m.YFUser;
import com.zenratra.auth.net.HttpClient;
import com.zenratra.auth.net.Response;
import com.zenratra.auth.net.ResponseHandler;
import com.zenratra.auth.r.Auth;
import com.zenratra.auth.session.AuthFacade;
import com.zenratra.auth.session.AuthStateListener;
import com.safedk.android.internal.partials.AppLovinNetworkBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/* 
  认证相关网络请求：生成签名并发送请求，同时管理当前用户状态
 */
public abstract class RequestHelper{
    /**
     * Set by init to the application context rather than the caller's context, so this static
     * reference does not pin a shorter-lived context; it is null before init, and every
     * connectivity check in this class passes it.
     */
    public static Context appContext;

    /**
     * Filled by init from the APP_KEY manifest meta-data, or from the package name when that is
     * null or empty; if the lookup throws, the initial value stays.
     */
    public static String appKey = "";
    /**
     * Created on the first addUserCallback; while it is null or empty, notifyAutoUserChanged
     * returns before calling anyone.
     */
    public static List<AuthStateListener> userCallbacks = null;
    /**
     * Loaded from SettingsCache in init and set to null by logout; getCurrentUser returns it as
     * is.
     */
    public static YFUser currentUser = null;
    /**
     * Loaded in init, replaced by setAutoUser and nulled by logout; its old value is captured
     * before each change so that listeners receive both the old and the new user.
     */
    public static YFAutoUser autoUser = null;
    /**
     * Held only in memory: true after a login reply with code 200, false after logout and at every
     * process start.
     */
    public static boolean loggedIn = false;
    /**
     * Source of the object that dispatchUserChange hands to UserEventDispatcher; while it is null
     * or empty, user changes go nowhere.
     */
    public static List<Object> pendingUsers = null;

    public static YFUser getCurrentUser() {
       return currentUser;
    }

    /**
     * Header values are taken as given: callers pass the bundle id (the XOR key) as bid, the nonce
     * as nid and the signature over the XOR-ed body as sn. For an uncompressed body the map holds
     * exactly these three headers.
     */
    public static Map<String, String> buildHeaders(String bid, String nid, String sn, boolean isGzip) {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-ass-bid", bid);
        headers.put("x-ass-nid", nid);
        headers.put("x-ass-sn", sn);
        // The same flag that chose compression adds content-encoding gzip, in its standard HTTP
        // sense, so header and body agree.
        if (isGzip) {
            headers.put("content-encoding", "gzip");
        }

        return headers;
    }

    /**
     * Registers or rebinds a social account for userid on this device. Only an empty device_id is
     * rejected (code 101); unlike the other request methods, there is no connectivity check. The
     * new account is always encrypted into the new social id, and the old account, when given,
     * goes into the social id. On success the reply's user id, archive id and is-new flag reach
     * the callback.
     */
    public static void socialRegister(final int reg_type, final String device_id, final String userid, final int archive_id, String old_sAccount, String sAccount, final SocialRegCallback handler){
        final String bid = AuthFacade.getBid();
        if(Logger2.isDebug()) {
            Logger2.log("[YiFans_YFAuth] socialReg 社交注册接口 userid：" + userid + " sAccount:" + sAccount
                    + " archive_id:" + archive_id + " old_sAccount:" + old_sAccount + "\nbid:" + bid + " device_id:" + device_id + " reg_type:" + reg_type);
        }
        if(TextUtils.isEmpty(device_id)) {
            if(Logger2.isDebug()) {
                Logger2.warn("[YiFans_Auth] http socialReg device_id is null");
            }
            if(handler!=null){
                handler.onFailed(101, "Failed, device_id is null!");
            }
            return ;
        }
        String nsAccount = CryptoUtils.encryptString(sAccount);
        Auth.SocialRegReq.Builder builder;
        // Four builders cover two choices: a null old_sAccount omits the social id, and an
        // archive_id of -1 omits the archive id. Example: old_sAccount null with archive_id 7 sets
        // bundle, user, device and archive 7; old "a" with archive_id -1 sets bundle, user, device
        // and the encrypted "a". Only exactly -1 is skipped; 0 and other negatives are sent.
        if(old_sAccount==null) {
            if(archive_id==-1) {
                builder=Auth.SocialRegReq.newBuilder().setBundleId(bid).setUserId(userid).setDeviceId(device_id);
            }else {
                builder=Auth.SocialRegReq.newBuilder().setBundleId(bid).setUserId(userid).setDeviceId(device_id).setArchiveId(archive_id);
            }
        }else {
            String osAccount = CryptoUtils.encryptString(old_sAccount);
            if(archive_id==-1) {
                builder=Auth.SocialRegReq.newBuilder().setBundleId(bid).setUserId(userid).setDeviceId(device_id).setSocialId(osAccount);
            }else {
                builder=Auth.SocialRegReq.newBuilder().setBundleId(bid).setUserId(userid).setDeviceId(device_id).setSocialId(osAccount).setArchiveId(archive_id);
            }
        }
        // reg_type and the encrypted new account are added after the branch, so all four variants
        // carry them.
        final Auth.SocialRegReq request = builder.setNewSocialId(nsAccount).setRegType(reg_type).build();
        //显示内容
        byte[] byteContet = request.toByteArray();
        // Debug-only dump of the serialized bytes decoded as UTF-8. Any exception from decoding is
        // swallowed, so this logging cannot stop the request.
        if(Logger2.isDebug()) {
            try {
                Logger2.log("[YiFans_YFAuth] socialReg requestContet=> "+AppLovinNetworkBridge.stringInit(byteContet, "utf-8"));
            } catch (Exception e) {
            }
        }

        // Each request method uses its own endpoint type from ApiUrls: SREG, ABNORMAL, REG,
        // LOGIN_V, MOVE or DESTROY_VTWO.
        String url =ApiUrls.getUrl(ApiUrls.ApiType.SREG);
        if(Logger2.isDebug()) {
            Logger2.log("[YiFans_YFAuth] http socialReg url=> " + url);
        }
        try {
            // A fresh nonce is made per call. The same value is mixed into the signature and sent
            // as x-ass-nid, so both must come from this one variable.
            String nid = CryptoUtils.generateNonce();
            // The gzip decision is made on the raw serialized bytes, before XOR is applied.
            boolean hasGzip = GzipUtils.shouldCompress(byteContet);
            if(hasGzip){
                byteContet = GzipUtils.compress(byteContet);
                if(Logger2.isDebug()) {
                    Logger2.log("[YiFans_Auth] hasGzip ");
                }
            }else{
                if(Logger2.isDebug()) {
                    Logger2.log("[YiFans_Auth] not hasGzip ");
                }
            }
            // The order is serialize, compress, XOR, sign. The signature covers the XOR-ed bytes
            // that are actually posted, and the XOR sits on top of the gzip stream, so undoing it
            // means XOR first and then inflate.
            byte[] xor = CryptoUtils.xorWithKey(byteContet, bid);
            String sign = CryptoUtils.sign(xor, nid);
            if(Logger2.isDebug()) {
                // Concatenating a byte array prints its identity hash, not its contents.
                Logger2.log("bid:" + bid + " nid:" + nid + " xor:" + xor + " sign:" + sign + " 是否压缩:" + hasGzip);
            }
            Map<String, String> headers = buildHeaders(bid, nid, sign, hasGzip);
            // Results reach the caller only through the handler below; this method itself returns
            // nothing.
            com.zenratra.auth.net.RequestHelper.postSigned(url, ApiUrls.getSignKey(), null, false, headers,xor, new ResponseHandler() {
                @Override
                public void onSuccess(Response response) {
                    if(Logger2.isDebug()) {
                        try {
                            Logger2.log("[YiFans_YFAuth] http socialReg response=> "+AppLovinNetworkBridge.stringInit(response.body,"utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    try {
                        if(Logger2.isDebug()) {
                            Logger2.log("response.responseContent："+response.body);
                        }

                        // The reply body is XOR-ed with the same bundle id that keyed the request
                        // and is parsed directly, with no gunzip step.
                        byte[] xor = CryptoUtils.xorWithKey(response.body, bid);
                        Auth.SocialRegResp resp = Auth.SocialRegResp.parseFrom(xor);
                        if(handler!=null){
                            handler.onSuccess(resp.getUserId(),resp.getArchiveId(),resp.getIsNew());
                        }
                    } catch (Exception e) {
                        Logger2.logException(e);
                        if(handler!=null){
                            handler.onFailed(401, e.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onError(Response response, int errorCode, String errorMsg) {
                    if(Logger2.isDebug()) {
                        Logger2.log("[YiFans_YFAuth] http socialReg onFailure errorCode=> "+errorCode+"; errorMsg: "+errorMsg);
                    }
                    if(handler!=null){
                        handler.onFailed(errorCode, errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions raised before or while handing off the request, such as during
            // compression or signing, are only logged; the callback is not told.
            Logger2.logException(e);
        }
    }

    /**
     * Must be called before the request methods. It stores the application context, loads the
     * cached current and auto users, and resolves appKey. A null context throws RuntimeException
     * before any field changes.
     */
    public static void init(Context context){
        if(context==null) throw new RuntimeException("Context is null!");
        appContext = context.getApplicationContext();

        // The users are read before appKey, so a failing meta-data lookup still leaves them
        // loaded.
        currentUser = SettingsCache.loadCurrentUser();
        autoUser = SettingsCache.loadAutoUser();

        // This branch only logs; a missing cached user is not an error.
        if(currentUser == null){
            Logger2.log("RequestHelper--当前老用户不存在");
        }else{
            Logger2.log("RequestHelper--取出上个版本设置的信息:"+currentUser.toString());
        }

        try {
            appKey = ManifestUtils.getMetaData(appContext, "APP_KEY");
            // TextUtils.isEmpty covers both null and empty meta-data, so either one falls back to
            // the package name.
            if (TextUtils.isEmpty(appKey)) {
                appKey = appContext.getPackageName();
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }

    }

    /**
     * There is no duplicate check, so adding the same listener twice makes it fire twice per
     * change. Adding from inside a listener during a notification modifies the ArrayList
     * mid-iteration; the resulting ConcurrentModificationException is caught and logged by
     * notifyAutoUserChanged.
     */
    public static void addUserCallback(AuthStateListener cb){
        if(userCallbacks == null){
            userCallbacks = new ArrayList<>();
        }
        Logger2.log("当前前添加了回调"+userCallbacks.hashCode());
        userCallbacks.add(cb);
    }


    /**
     * The old value is captured first, then the new one is stored and persisted, and only then are
     * listeners notified, so they observe the updated field and cache. An exception from
     * notifyUserInfoChanged is not caught here and reaches the caller after the save.
     */
    public static void setAutoUser(YFAutoUser user) {
        YFAutoUser oldAutoUser = autoUser;
        autoUser = user;

        SettingsCache.saveAutoUser(autoUser);
        notifyAutoUserChanged(oldAutoUser, autoUser);
        notifyUserInfoChanged(oldAutoUser, autoUser);
    }


    /**
     * Listeners run in registration order. The try wraps the whole loop, so one listener throwing
     * skips all later ones, and the exception is only logged. The autoUser parameter shadows the
     * static field, so listeners get the passed value.
     */
    public static void notifyAutoUserChanged(YFAutoUser oldAutoUser, YFAutoUser autoUser) {
        if (autoUser != null) {
            Logger2.log("保存用户信息，并通知到存档当前登录信息 类型:"+autoUser.toString());
        }

        Logger2.log("保存用户信息，修改");
        try {

            if (userCallbacks == null || userCallbacks.size() <= 0){
                Logger2.log("保存用户信息，回调为空   ");
                return;
            }

            Logger2.log("当前使用了回调"+userCallbacks.hashCode());
            for (AuthStateListener cb:userCallbacks) {
                cb.onAuthStateChanged(oldAutoUser, autoUser);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logException(e);
        }
    }

    /**
     * Takes the object to dispatch from pendingUsers and hands only the first element to
     * UserEventDispatcher; a null or empty list makes the call a no-op.
     */
    public static void dispatchUserChange(YFUser oldUser, YFUser newUser){
        List<Object> users = pendingUsers;
        if (users != null) {
            Iterator<Object> iterator = users.iterator();
            // 存在待分发用户时只分发第一个，随后抛出空指针异常
            if (iterator.hasNext()) {
                UserEventDispatcher.dispatch(iterator.next());
                throw null;
            }
        }
    }


    /**
     * Sends a blacklist action for userid and archive_id; both action_type and archive_id go out
     * unchanged. The checks run as network (404) and then empty userid (102), so an offline call
     * fails with 404 even when the id is also empty.
     */
    public static void setBlacklist(final String userid, final int archive_id, final int action_type, final AbnormalUserCallback callback){
        if(!NetworkUtils.isConnected(appContext)){
            // With a null callback, every early exit returns silently; the same pattern appears in
            // the other request methods.
            if(callback==null) return ;
            callback.onFailed(404, "Network has disconnected!");
            return ;
        }

        final String bid = AuthFacade.getBid();
        if(Logger2.isDebug()) {
            Logger2.log("[YiFans_YFAuth] 设置黑名单接口 user_id："+userid+" archive_id:"+archive_id+ "action_type:"+action_type);
        }
        if(TextUtils.isEmpty(userid)) {
            if(Logger2.isDebug()) {
                Logger2.warn("[YiFans_YFAuth] 设置黑名单接口 userid is null");
            }
            if(callback==null) return ;
            callback.onFailed(102, "Failed, userid is null!");
            return ;
        }

        // Unlike in socialRegister, archive_id is always set here, including -1.
        final Auth.AbnormalUserReq request = Auth.AbnormalUserReq.newBuilder().setBundleId(bid).setArchiveId(archive_id).setActionType(action_type).setUserId(userid).build();
        //显示内容
        byte[] byteContet = request.toByteArray();
        if(Logger2.isDebug()) {
            try {
                Logger2.log("[YiFans_YFAuth] 设置黑名单接口 requestContet=> "+AppLovinNetworkBridge.stringInit(byteContet, "utf-8"));
            } catch (Exception e) {
            }
        }

        String url =ApiUrls.getUrl(ApiUrls.ApiType.ABNORMAL);
        if(Logger2.isDebug()) {
            Logger2.log("[YiFans_YFAuth] 设置黑名单接口 http url=> " + url);
        }
        try {
            String nid = CryptoUtils.generateNonce();
            boolean hasGzip = GzipUtils.shouldCompress(byteContet);
            if(hasGzip){
                byteContet = GzipUtils.compress(byteContet);
                if(Logger2.isDebug()) {
                    Logger2.log("[YiFans_Auth] hasGzip ");
                }
            }else{
                if(Logger2.isDebug()) {
                    Logger2.log("[YiFans_Auth] not hasGzip ");
                }
            }
            byte[] xor = CryptoUtils.xorWithKey(byteContet, bid);
            String sign = CryptoUtils.sign(xor, nid);
            if(Logger2.isDebug()) {
                Logger2.log("[YiFans_YFAuth] 设置黑名单接口 bid:" + bid + " nid:" + nid + " xor:" + xor + " sign:" + sign + " 是否压缩:" + hasGzip);
            }
            Map<String, String> headers = buildHeaders(bid, nid, sign, hasGzip);
            com.zenratra.auth.net.RequestHelper.postSigned(url, ApiUrls.getSignKey(), null, false, headers,xor, new ResponseHandler() {

                @Override
                public void onSuccess(Response response) {
                    if(Logger2.isDebug()) {
                        try {
                            Logger2.log("[YiFans_YFAuth] 设置黑名单接口 response=> "+AppLovinNetworkBridge.stringInit(response.body,"utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    // 获取响应实体内容
                    try {
                        byte[] xor = CryptoUtils.xorWithKey(response.body, bid);
                        Auth.AbnormalUserResp resp = Auth.AbnormalUserResp.parseFrom(xor);
                        if(Logger2.isDebug()) {
                            // The reply's abnormal-user value is passed straight to the callback;
                            // the debug log reads 1 as blacklisted and any other value as not.
                            Logger2.log("当前获取到的黑名单用户（1表示为黑名单用户,其他为非黑名单用户）:" + resp.getAbnormalUser());
                        }
                        if(callback!=null){
                            callback.onSuccess(resp.getAbnormalUser());
                        }
                    } catch (Exception e) {
                        Logger2.logException(e);
                        if(callback!=null){
                            callback.onFailed(401, e.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onError(Response response, int errorCode, String errorMsg) {
                    if(Logger2.isDebug()) {
                        Logger2.log("[YiFans_YFAuth] 设置黑名单接口 onFailure errorCode=> "+errorCode+"; errorMsg: "+errorMsg);
                    }
                    if(callback!=null){
                        callback.onFailed(errorCode, errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Sends a device registration for the bundle and returns the reply's user id, archive id and
     * integer token. A network failure gives 404 and an empty device_id gives 101.
     */
    public static void deviceRegister(String device_id, final DeviceRegCallback callback) {
        if(!NetworkUtils.isConnected(appContext)){
            if(callback==null) return ;
            callback.onFailed(404, "Network has disconnected!");
            return ;
        }
        final String bid = AuthFacade.getBid();
        if(Logger2.isDebug()) {
            Logger2.log("[YiFans_YFAuth] deviceReg 设备注册接口 bid:"+bid+" device_id:"+device_id);
        }
        if(TextUtils.isEmpty(device_id)) {
            if(Logger2.isDebug()) {
                Logger2.warn("[YiFans_Auth] http deviceReg device_id is null");
            }
            if(callback==null) return ;
            callback.onFailed(101, "Failed, device_id is null!");
            return ;
        }
        final Auth.DeviceRegReq request = Auth.DeviceRegReq.newBuilder().setBundleId(bid).setDeviceId(device_id).build();
        //显示内容
        byte[] byteContet = request.toByteArray();
        if(Logger2.isDebug()) {
            try {
                Logger2.log("Ddvice_TEST--[YiFans_YFAuth] deviceReg requestContet=> "+AppLovinNetworkBridge.stringInit(byteContet, "utf-8"));
            } catch (Exception e) {
            }
        }

        String url =ApiUrls.getUrl(ApiUrls.ApiType.REG);
        if(Logger2.isDebug()) {
            Logger2.log("Ddvice_TEST--[YiFans_YFAuth] http deviceReg url=> " + url);
        }
        try {
            String nid = CryptoUtils.generateNonce();
            boolean hasGzip = GzipUtils.shouldCompress(byteContet);
            if(hasGzip){
                byteContet = GzipUtils.compress(byteContet);
                if(Logger2.isDebug()) {
                    Logger2.log("[YiFans_Auth] hasGzip ");
                }
            }else{
                if(Logger2.isDebug()) {
                    Logger2.log("[YiFans_Auth] not hasGzip ");
                }
            }
            byte[] xor = CryptoUtils.xorWithKey(byteContet, bid);
            String sign = CryptoUtils.sign(xor, nid);
            if(Logger2.isDebug()) {
                Logger2.log("Ddvice_TEST-- deviceReg bid:" + bid + " nid:" + nid + " xor:" + xor + " sign:" + sign + " 是否压缩:" + hasGzip);
            }
            Map<String, String> headers = buildHeaders(bid, nid, sign, hasGzip);
            com.zenratra.auth.net.RequestHelper.postSigned(url, ApiUrls.getSignKey(), null, false, headers, xor, new ResponseHandler() {

                @Override
                public void onSuccess(Response response) {
                    if(Logger2.isDebug()) {
                        try {
                            Logger2.log("Ddvice_TEST--[YiFans_YFAuth] http deviceReg response=> "+AppLovinNetworkBridge.stringInit(response.body,"utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    try {
                        byte[] xor = CryptoUtils.xorWithKey(response.body, bid);
                        Auth.DeviceRegResp resp = Auth.DeviceRegResp.parseFrom(xor);
                        String userid = resp.getUserId();

                        int usertoken = resp.getUserToken();
                        int archive_id = resp.getArchiveId();

                        if(callback!=null){
                            // The callback's argument order is userid, archive_id, usertoken,
                            // which differs from the order the fields are read.
                            callback.onSuccess(userid, archive_id, usertoken);
                        }
                   } catch (Exception e) {
                        Logger2.logException(e);
                       if(callback!=null){
                           callback.onFailed(401, e.getLocalizedMessage());
                       }
                    }
                }

                @Override
                public void onError(Response response, int errorCode, String errorMsg) {
                    if(Logger2.isDebug()) {
                        Logger2.log("[YiFans_YFAuth] http deviceReg onFailure errorCode=> "+errorCode+"; errorMsg: "+errorMsg);
                    }
                    if(callback!=null){
                        callback.onFailed(errorCode, errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Logs in userid on device_id, optionally with an encrypted social account. The checks are
     * network (404), empty userid (101), then empty device_id (102); userMove uses the reverse
     * codes, 101 for device_id and 102 for userid. Failures here go to onError, not onFailed.
     */
    public static void userLogin(final String device_id, String userid, final String sAccount, final LoginCallback callback) {

        final String bid = AuthFacade.getBid();
        if(Logger2.isDebug()) {
            Logger2.log("[YiFans_YFAuth] userLogin 登录接口 userid："+userid+" sAccount:"+sAccount + "\nbid:"+bid+" device_id:"+device_id);
        }

        if(!NetworkUtils.isConnected(appContext)){
            if(callback==null) return ;
            callback.onError(404, "Network has disconnected!");
            return;
        }

        if(TextUtils.isEmpty(userid)) {
            if(Logger2.isDebug()) {
                Logger2.warn("[YiFans_Auth] http userLogin userid is null");
            }
            if(callback==null) return ;
            callback.onError(101, "Failed, userid is null!");
            return;
        }


        if(TextUtils.isEmpty(device_id)) {
            if(Logger2.isDebug()) {
                Logger2.warn("[YiFans_Auth] http userLogin device_id is null");
            }
            if(callback==null) return ;
            callback.onError(102, "Failed, device_id is null!");
            return ;
        }

        Auth.UserLoginReq.Builder builder;
        // Only null skips the social id; an empty sAccount is still encrypted and sent.
        if(sAccount!=null) {
            String nsAccount = CryptoUtils.encryptString(sAccount);
            builder=Auth.UserLoginReq.newBuilder().setBundleId(bid).setUserId(userid).setDeviceId(device_id).setSocialId(nsAccount);
        }else {
            builder=Auth.UserLoginReq.newBuilder().setBundleId(bid).setUserId(userid).setDeviceId(device_id);
        }
        final Auth.UserLoginReq request = builder.build();
        //显示内容
        byte[] byteContet = request.toByteArray();
        if(Logger2.isDebug()) {
            try {
                Logger2.log("[YiFans_YFAuth] userLogin requestContet=> "+AppLovinNetworkBridge.stringInit(byteContet, "utf-8"));
            } catch (Exception e) {
            }
        }

        String url =ApiUrls.getUrl(ApiUrls.ApiType.LOGIN_V);
        if(Logger2.isDebug()) {
            Logger2.log("[YiFans_YFAuth] http userLogin url=> " + url);
        }
        try {
            String nid = CryptoUtils.generateNonce();
            boolean hasGzip = GzipUtils.shouldCompress(byteContet);
            if(hasGzip){
                byteContet = GzipUtils.compress(byteContet);
                if(Logger2.isDebug()) {
                    Logger2.log("[YiFans_Auth] hasGzip ");
                }
            }else{
                if(Logger2.isDebug()) {
                    Logger2.log("[YiFans_Auth] not hasGzip ");
                }
            }
            byte[] xor = CryptoUtils.xorWithKey(byteContet, bid);
            String sign = CryptoUtils.sign(xor, nid);
            if(Logger2.isDebug()) {
                Logger2.log("[YiFans_YFAuth] userLogin bid:" + bid + " nid:" + nid + " xor:" + xor + " sign:" + sign + " 是否压缩:" + hasGzip);
            }
            Map<String, String> headers = buildHeaders(bid, nid, sign, hasGzip);
            com.zenratra.auth.net.RequestHelper.postSigned(url, ApiUrls.getSignKey(), null, false, headers,xor, new ResponseHandler() {

                @Override
                public void onSuccess(Response response) {
                    if(Logger2.isDebug()) {
                        try {
                            Logger2.log("[YiFans_YFAuth] http userLogin response=> "+AppLovinNetworkBridge.stringInit(response.body,"utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    // The body is not parsed; the status code alone decides. Code 200 sets
                    // loggedIn even when callback is null. A success delivered with any other code
                    // changes nothing, and the callback hears nothing.
                    if(response.code==200){
                        setLoggedIn(true);
                        if(callback!=null){
                            if(Logger2.isDebug()) {
                                Logger2.log("[YiFans_YFAuth] http userLogin 登录成功");
                            }
                            callback.onSuccess();
                        }
                    }
                }

                @Override
                public void onError(Response response, int errorCode, String errorMsg) {
                    if(Logger2.isDebug()) {
                        Logger2.log("[YiFans_YFAuth] http userLogin onFailure errorCode=> "+errorCode+"; errorMsg: "+errorMsg);
                    }
                    if(callback!=null){
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Sends a user-move request for userid on device_id, adding the encrypted account as social id
     * when sAccount is non-null. The checks are network (404), empty device_id (101), then empty
     * userid (102). On success the callback gets the reply's user id and archive id.
     */
    public static void userMove(final String device_id, final String userid, String sAccount, final MoveUserCallback callback) {
        if(!NetworkUtils.isConnected(appContext)){
            if(callback==null) return ;
            callback.onFailed(404, "Network has disconnected!");
            return ;
        }

        final String bid = AuthFacade.getBid();
        if(Logger2.isDebug()) {
            Logger2.log("[YiFans_YFAuth] userMove 用户迁移接口 userid："+userid+" sAccount:"+sAccount + "\nbid:"+bid+" device_id:"+device_id);
        }
        if(TextUtils.isEmpty(device_id)) {
            if(Logger2.isDebug()) {
                Logger2.warn("[YiFans_Auth] http userMove device_id is null");
            }
            if(callback==null) return ;
            callback.onFailed(101, "Failed, device_id is null!");
            return ;
        }

        if(TextUtils.isEmpty(userid)) {
            if(Logger2.isDebug()) {
                Logger2.warn("[YiFans_Auth] http userMove userid is null");
            }
            if(callback==null) return ;
            callback.onFailed(102, "Failed, userid is null!");
            return ;
        }

        Auth.UserMoveReq.Builder builder;
        if(sAccount==null) {
            builder=Auth.UserMoveReq.newBuilder().setBundleId(bid).setDeviceId(device_id).setUserId(userid);
        }else {
            String nsAccount = CryptoUtils.encryptString(sAccount);
            builder=Auth.UserMoveReq.newBuilder().setBundleId(bid).setDeviceId(device_id).setUserId(userid).setSocialId(nsAccount);
        }
        final Auth.UserMoveReq request = builder.build();
        //显示内容
        byte[] byteContet = request.toByteArray();
        if(Logger2.isDebug()) {
            try {
                Logger2.log("MOVE_USER_TEST--[YiFans_YFAuth] userMove requestContet=> "+AppLovinNetworkBridge.stringInit(byteContet, "utf-8"));
            } catch (Exception e) {
            }
        }

        String url =ApiUrls.getUrl(ApiUrls.ApiType.MOVE);
        if(Logger2.isDebug()) {
            Logger2.log("MOVE_USER_TEST--[YiFans_YFAuth] http userMove url=> " + url);
        }
        try {
            String nid = CryptoUtils.generateNonce();
            boolean hasGzip = GzipUtils.shouldCompress(byteContet);
            if(hasGzip){
                byteContet = GzipUtils.compress(byteContet);
                if(Logger2.isDebug()) {
                    Logger2.log("[YiFans_Auth] hasGzip ");
                }
            }else{
                if(Logger2.isDebug()) {
                    Logger2.log("[YiFans_Auth] not hasGzip ");
                }
            }
            byte[] xor = CryptoUtils.xorWithKey(byteContet, bid);
            String sign = CryptoUtils.sign(xor, nid);
            if(Logger2.isDebug()) {
                Logger2.log("MOVE_USER_TEST--[YiFans_YFAuth] userMove bid:" + bid + " nid:" + nid + " xor:" + xor + " sign:" + sign + " 是否压缩:" + hasGzip);
            }
            Map<String, String> headers = buildHeaders(bid, nid, sign, hasGzip);
            com.zenratra.auth.net.RequestHelper.postSigned(url, ApiUrls.getSignKey(), null, false, headers,xor, new ResponseHandler() {
                @Override
                public void onSuccess(Response response) {
                    if(Logger2.isDebug()) {
                        try {
                            Logger2.log("MOVE_USER_TEST--[YiFans_YFAuth] http userMove response=> "+AppLovinNetworkBridge.stringInit(response.body,"utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    try {

                        byte[] xor = CryptoUtils.xorWithKey(response.body, bid);
                        // Same decoding as the other replies: XOR with bid, then parse. A failure,
                        // or an exception from the callback, becomes onFailed(401, ...).
                        Auth.UserMoveResp resp = Auth.UserMoveResp.parseFrom(xor);
                        if(callback!=null){
                            callback.onSuccess(resp.getUserId(),resp.getArchiveId());
                        }

                    } catch (Exception e) {
                        Logger2.logException(e);
                        if(callback!=null){
                            callback.onFailed(401, e.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onError(Response response, int errorCode, String errorMsg) {
                    if(Logger2.isDebug()) {
                        Logger2.log("MOVE_USER_TEST--[YiFans_YFAuth] http userMove onFailure errorCode=> "+errorCode+"; errorMsg: "+errorMsg);
                    }
                    if(callback!=null){
                        callback.onFailed(errorCode, errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }



    /**
     * 设置当前登录状态
     */
    public static boolean setLoggedIn(boolean newLoggedIn) {
        // A plain assignment with no persistence and no listener call; the return value always
        // equals the argument.
        loggedIn = newLoggedIn;
        return loggedIn;
    }

    /**
     * Converts each YFAutoUser into a new YFUser by copying id, bundle, country, icon, name and
     * stype; a null stays null. The last-alive time is not copied from the auto user but set by
     * the no-argument setLastAliveTime.
     */
    public static void notifyUserInfoChanged(YFAutoUser oldAutoUser, YFAutoUser autoUser) {
        YFUser oldUser = null;
        if (oldAutoUser != null) {
            oldUser = new YFUser();
            oldUser.setUserid(oldAutoUser.getUserid());
            oldUser.setBundleid(oldAutoUser.getBundleid());
            oldUser.setCountryCode(oldAutoUser.getCountryCode());
            oldUser.setUserIcon(oldAutoUser.getUserIcon());
            oldUser.setUserName(oldAutoUser.getUserName());
            oldUser.setLastAliveTime();
            oldUser.setStype(oldAutoUser.getStype());
        }

        YFUser newUser = null;
        if (autoUser != null) {
            newUser = new YFUser();
            newUser.setUserid(autoUser.getUserid());
            newUser.setBundleid(autoUser.getBundleid());
            newUser.setCountryCode(autoUser.getCountryCode());
            newUser.setUserIcon(autoUser.getUserIcon());
            newUser.setUserName(autoUser.getUserName());
            newUser.setLastAliveTime();
            newUser.setStype(autoUser.getStype());
        }

        dispatchUserChange(oldUser, newUser);
    }

    public static YFAutoUser getAutoUser() {
        return autoUser;
    }

    /**
     * 判断当前用户是否登录
     */
    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Clears the flag, both in-memory users and both persisted entries first, then notifies
     * listeners with the old user and null, then calls notifyUserInfoChanged. Returns false on any
     * exception, but the clearing steps that already ran stay in effect, so false does not mean
     * nothing changed.
     */
    public static boolean logout() {
        try {
            loggedIn = false;
            YFAutoUser oldAutoUser = autoUser;
            YFAutoUser newAutoUser = null;

            currentUser = null;
            autoUser = newAutoUser;
            SettingsCache.clearCurrentUser();
            SettingsCache.clearAutoUser();

            notifyAutoUserChanged(oldAutoUser, newAutoUser);
            notifyUserInfoChanged(oldAutoUser, newAutoUser);

        } catch (Exception e) {
            Logger2.logException(e);
            return false;
        }

        return true;
    }

    /**
     * Requests deletion of a user archive. The target id is the state user id from AuthFacade,
     * unless userids is non-empty, in which case userids wins. The network check comes first, and
     * every failure reaches the callback as a single message string with no numeric code.
     */
    public static void deleteUser(int archive_id, String userids, final AccountStatusCallback callback) {
        if(!NetworkUtils.isConnected(appContext)){
            if(callback==null) return ;
            callback.onError("Network has disconnected!");
            return ;
        }

        // 默认使用当前用户的user_id
        String user_id = AuthFacade.getStateUserId();

        if(!TextUtils.isEmpty(userids)){
            Logger2.warn("[YiFans_Auth] new deluser userids ："+userids+" archiv_id:"+archive_id);
            user_id = userids;
        }

        // When neither source yields an id, the else branch fails with "currentUser is null"
        // without sending anything.
        if(!TextUtils.isEmpty(user_id)){
            if(Logger2.isDebug()) {
                Logger2.warn("[YiFans_Auth] http new deluser currentUser userid:"+user_id+"archive_id:"+archive_id);
            }

            // user_id+archive_id is string concatenation: user "u1" with archive 3 gives "u13".
            SettingsCache.putValue("",user_id+archive_id);
            SettingsCache.removeValue(user_id+archive_id,"");

            String url = ApiUrls.getUrl(ApiUrls.ApiType.DESTROY_VTWO);
            Logger2.log("[YiFans_YFAuth_new deluser] "+url);
            final Auth.DestroyUserReq request = Auth.DestroyUserReq.newBuilder().setBundleId(AuthFacade.getBid()).setUserId(user_id).setArchiveId(archive_id).build();
            //显示内容
            byte[] byteContet = request.toByteArray();
            if(Logger2.isDebug()) {
                try {
                    Logger2.log("[YiFans_YFAuth] new deluser requestContet=> "+AppLovinNetworkBridge.stringInit(byteContet, "utf-8"));
                } catch (Exception e) {
                }
            }

            try {
                // The bundle id is fetched again here and used both as the XOR key and as a header
                // value; the request message took its own copy above.
                String bundleId = AuthFacade.getBid();
                String nid = CryptoUtils.generateNonce();
                boolean hasGzip = GzipUtils.shouldCompress(byteContet);
                if(hasGzip){
                    byteContet = GzipUtils.compress(byteContet);
                    if(Logger2.isDebug()) {
                        Logger2.log("[YiFans_Auth] hasGzip ");
                    }
                }else{
                    if(Logger2.isDebug()) {
                        Logger2.log("[YiFans_Auth] not hasGzip ");
                    }
                }
                byte[] xor = CryptoUtils.xorWithKey(byteContet, bundleId);
                String sign = CryptoUtils.sign(xor, nid);
                if(Logger2.isDebug()) {
                    Logger2.log("[YiFans_YFAuth] new deluser bid:" + bundleId + " nid:" + nid + " xor:" + xor + " sign:" + sign + " 是否压缩:" + hasGzip);
                }
                Map<String, String> headers = buildHeaders(bundleId, nid, sign, hasGzip);
                com.zenratra.auth.net.RequestHelper.postSigned(url, ApiUrls.getSignKey(), null, true, headers, xor, new ResponseHandler() {

                    @Override
                    public void onSuccess(Response response) {
                        if (Logger2.isDebug()) {
                            try {
                                Logger2.log("[YiFans_YFAuth] new deluser response=> " + AppLovinNetworkBridge.stringInit(response.body, "utf-8"));
                            } catch (Exception e) {
                            }
                        }

                        // The reply is not decoded; any success from the transport is reported to
                        // the callback as success.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Response resp, int errorCode, String errorMsg){
                        if (Logger2.isDebug()) {
                            Logger2.warn("[YiFans_YFAuth] destroyUser onFailure errorCode=> "+errorCode+"; errorMsg: "+errorMsg);
                        }
                        if (callback != null) {
                            callback.onError("errorCode:" + errorCode + "; errorMsg: " + errorMsg);
                        }
                    }

                });
            }catch (Exception e){
                // Unlike the other request methods, exceptions raised before sending are reported
                // to the callback here, with a message carrying 401.
                Logger2.logException(e);
                if (callback != null) {
                    callback.onError("new deluser errorCode:401" + "; errorMsg: " + e.getMessage());
                }
            }

        }else{
            if(Logger2.isDebug()) {
                Logger2.warn("[YiFans_Auth] http new deluser currentUser is null");
            }
            if(callback==null) return ;
            callback.onError("Failed, currentUser is null!");
            return ;
        }
    }

}
