/*
 * Static entry point for account sessions: onApplicationCreated must run first to store the
 * Application, set up SettingsCache and RequestHelper, and resolve bid and bundleId. After that,
 * the getters read the cached user from RequestHelper (the YFAutoUser record, or the older YFUser
 * record for the "old" getters) and return "", -1 or false when no user is cached. The device
 * registration, migration and social registration flows send requests through RequestHelper. On
 * success each builds a fresh YFAutoUser, copying profile fields from the user cached at that
 * moment, stores it with setAutoUser and only then reports onSuccess. Configuration lives in
 * public static fields shared by every caller, so writes to them affect all later calls.
 */
package com.zenratra.auth.session;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.zenratra.auth.cache.DeviceIdProvider;
import com.zenratra.auth.cache.RequestHelper;
import com.zenratra.auth.cache.SettingsCache;
import com.zenratra.auth.callback.AbnormalUserCallback;
import com.zenratra.auth.callback.AccountStatusCallback;
import com.zenratra.auth.callback.AuthCallback;
import com.zenratra.auth.callback.DeviceRegCallback;
import com.zenratra.auth.callback.LoginCallback;
import com.zenratra.auth.callback.MoveUserCallback;
import com.zenratra.auth.callback.SocialRegCallback;
import com.zenratra.auth.lifecycle.ForegroundMonitor;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFAutoUser;
import com.zenratra.auth.m.YFUser;
import com.zenratra.auth.platform.SocialLoginManager;
import com.zenratra.auth.util.Logger2;
import com.zenratra.auth.util.ManifestUtils;

import java.util.UUID;

/**
 * Abstract and made only of static members, so callers use it through the class and never need an
 * instance.
 */
public abstract class AuthFacade {

    /**
     * Null until onApplicationCreated runs; isInitialized passes it to SocialLoginManager.logout.
     */
    public static Application application;
    /**
     * onApplicationCreated fills this only when it is empty, so a value assigned before that call
     * wins over the manifest and package-name fallbacks.
     */
    public static String bundleId = "";
    /**
     * Filled the same way as bundleId: a preset value first, then manifest meta-data, then the
     * package name.
     */
    public static String bid = "";
    /**
     * Only isMoveUser reads this flag; the migration decision in registerDeviceWithMoveCheck tests
     * oldSystemUsed and the cached moved marker instead.
     */
    public static boolean moveUserEnabled = false;///默认是不开启的
    /**
     * One of the conditions for migration in registerDeviceWithMoveCheck; callers must set it to
     * true for an old-system account to be migrated.
     */
    public static boolean oldSystemUsed = false;
    /**
     * getDeviceId consults this only while SettingsCache holds no device id, so it must be set
     * before the first getDeviceId call to take effect.
     */
    public static String initDeviceId = "";

    ///返回当前用户
    public static YFAutoUser getCurrentUser() {
        return RequestHelper.getAutoUser();
    }

    ///返回当前用户的userid
    public static String getUserid() {
        // Same pattern as the other YFAutoUser getters: with no cached user the caller gets an
        // empty string, never null from this method itself.
        YFAutoUser autoUser = RequestHelper.getAutoUser();
        if (autoUser == null) {
            return "";
        }
        return autoUser.getUserid();
    }

    ///返回设备id
    public static String getDeviceId() {
        // The cached id always wins, so once any id has been stored, later changes to initDeviceId
        // or a newly available adjust id never change the result.
        String did = SettingsCache.getDeviceId();
        if(!TextUtils.isEmpty(did)){
            Logger2.log("当前缓存中的设备id不为空直接返回："+did);
            return did;
        }

        String adjustId = "";
        // Priority when the cache is empty: initDeviceId, then DeviceIdProvider.getAdjustId, then
        // a random UUID.
        if(TextUtils.isEmpty(initDeviceId)){
            ///如果初始化没有传入 device_id，优先去获取adjust_id如果也没有则随机生成
            try {
                  // Any exception from the provider is swallowed, leaving adjustId empty so the
                  // random branch runs.
                  adjustId = DeviceIdProvider.getAdjustId();
            } catch (Exception e) {

            }
            if(TextUtils.isEmpty(adjustId)){
                // Removing the four hyphens from a 36-character UUID leaves 32 hex characters,
                // which is within the 36-character limit that registerDeviceWithMoveCheck
                // enforces.
                adjustId = UUID.randomUUID().toString().replace("-","");
                Logger2.log("当前初始化设置的设备id为空，也未获取到AdjustId,随机生成:"+adjustId);
            }else{
                Logger2.log("当前初始化设置的设备id为空，已经获取到AdjustId"+adjustId);
            }
            Logger2.log("设置设备id到缓存中"+adjustId);
            // Storing the generated id makes later calls return this same value instead of a new
            // random one.
            SettingsCache.setDeviceId(adjustId);
            return adjustId;
        }else{
            Logger2.log("当前初始化设置的设备id不为空，直接返回并设置到缓存中"+initDeviceId);
            // initDeviceId is written to the cache too, so it becomes the sticky id for every
            // later call.
            SettingsCache.setDeviceId(initDeviceId);
            return  initDeviceId;
        }
    }

    ///返回 bid
    public static String getBid() {
        return bid;
    }

    ///返回 bundleid
    public static String getBundleId() {
        return bundleId;
    }

    ///返回当前用户的 sUserid
    public static String getSUserId() {
        YFAutoUser autoUser = RequestHelper.getAutoUser();
        if (autoUser == null) {
            return "";
        }
        return autoUser.getS_user_id();
    }

    ///返回当前用户的 device_id
    public static String getUserDeviceId() {
        YFAutoUser autoUser = RequestHelper.getAutoUser();
        if (autoUser == null) {
            return "";
        }
        return autoUser.getDevice_id();
    }
    ///返回当前用户的 sAccount
    public static String getSaccount() {
        YFAutoUser autoUser = RequestHelper.getAutoUser();
        if (autoUser == null) {
            return "";
        }
        return autoUser.getSaccount();

    }

    ///返回当前用户的 oldSystem SaccountBind
    public static String getOldSaccount() {
        // Reads the older YFUser record, not the YFAutoUser used by the getters above; the
        // migration check depends on this value and getOldUserid.
        YFUser currentUser = RequestHelper.getCurrentUser();
        if (currentUser == null) {
            return "";
        }
        return currentUser.getSaccount();
    }

    ///返回当前用户的 oldSystemUserIcon
    public static String getUserIcon() {
        YFUser currentUser = RequestHelper.getCurrentUser();
        if (currentUser == null) {
            return "";
        }
        return currentUser.getUserIcon();
    }

    ///返回当前用户的 oldSystemUserName
    public static String getUserName() {
        YFUser currentUser = RequestHelper.getCurrentUser();
        if (currentUser == null) {
            return "";
        }
        return currentUser.getUserName();
    }

    ///返回当前用户的 字符uerid
    public static String getStateUserId() {
        // The warning appears only in debug builds; the returned value is always identical to
        // getUserid.
        if(Logger2.isDebug()){
            Logger2.warn("使用了 getStateUserid");
        }
        return  getUserid();
    }

    ///返回当前用户的 userToken
    public static int getUserToken() {
        return getUserTokenFromUser();
    }

    ///返回当前用户的 d_user_id
    public static String getDUserId() {
        return getDUserIdFromUser();
    }

    ///返回当前用户是否是新用户
    public static boolean isNewUser() {
        // With no cached user this reports false, and registration flows copy that false into the
        // new record they build.
        YFAutoUser autoUser = RequestHelper.getAutoUser();
        if (autoUser == null) {
            return false;
        }
        return autoUser.isNew();
    }

    public static String getOldUserid() {
        YFUser currentUser = RequestHelper.getCurrentUser();
        if (currentUser == null) {
            return "";
        }
        return currentUser.getUserid();
    }

    ///返回当前用户的archive_id
    public static int getArchiveId() {
        YFAutoUser autoUser = RequestHelper.getAutoUser();
        if (autoUser == null) {
            // -1 is returned when no user is cached; getUserTokenFromUser uses the same value.
            return -1;
        }
        return autoUser.getArchive_id();
    }

    ///获取当前的userToken
    public static int getUserTokenFromUser() {
        YFAutoUser autoUser = RequestHelper.getAutoUser();
        if (autoUser == null) {
            // The -1 from here is copied into records built by moveUser and socialRegist when no
            // earlier user exists.
            return -1;
        }
        return autoUser.getUser_token();
    }

    ///获取当前用户的 d_user_id
    public static String getDUserIdFromUser() {
        YFAutoUser autoUser = RequestHelper.getAutoUser();
        if (autoUser == null) {
            return "";
        }
        return autoUser.getD_user_id();
    }

    ///检测是否登陆
    public static boolean isLoggedIn() {
        return RequestHelper.isLoggedIn();
    }

    ///退出登陆
    public static boolean logout() {
        // isInitialized runs first and its boolean is not used; only RequestHelper.logout decides
        // the value returned.
        isInitialized();
        return RequestHelper.logout();
    }

    public static boolean isInitialized() {
        // Forwards the stored application, which is still null if onApplicationCreated has not
        // run.
        return SocialLoginManager.logout(application);
    }

    /** The region switch: the account server has one host for every region, so nothing changes. */
    public static void setInLand(boolean inLand) {
    }

    public static boolean isMoveUser() {
        return moveUserEnabled;
    }

    ///打开关闭老系统用户迁移
    public static void setMoveUserEnabled(boolean value) {
        moveUserEnabled = value;
    }

    ///设备注册
    ///deviceRegist 设备注册接口
    public static void registerDeviceWithMoveCheck(final String did, final String platformForEvdid, final AuthCallback authCalllback) {
        if (Logger2.isDebug()) {
            Logger2.log("[DemoAuth] deviceRegist device_id :" + did);
        }
        // Input checks run before any request or cache access. For example, a 40-character id
        // fails with -8809, while a hyphenated 36-character UUID is accepted.
        if (TextUtils.isEmpty(did)) {
            if (authCalllback != null) {
                authCalllback.onFailed(-8809, "did cannot null");
            }
            return;
        }
        if (did.length() > 36) {
            if (authCalllback != null) {
                authCalllback.onFailed(-8809, "did cannot exceed 36 characters");
            }
            return;
        }
        if (Logger2.isDebug()) {
            Logger2.log("[DemoAuth] deviceRegist 开始进行设备注册");
        }

        // Migration runs only when no migration has been recorded, oldSystemUsed is true, and both
        // the old social account and old user id are non-empty. Since moveUser records success in
        // SettingsCache, migration happens at most once per install.
        boolean cachisMove = SettingsCache.isUserMoved();
        if (Logger2.isDebug()) {
            Logger2.log("MOVE_USER_TEST--开始检测是否需要进行老系统用户迁移 cachisMove:" + cachisMove);
        }
        ///判断是否使用过老系统
        if ((!cachisMove) && oldSystemUsed && !TextUtils.isEmpty(getOldSaccount()) && !TextUtils.isEmpty(getOldUserid())
        ) {
            if (Logger2.isDebug()) {
                Logger2.log("MOVE_USER_TEST--checkMoveReg-升级用户存在社交账户，开始进行老系统用户迁移 OldSaccount：" + getOldSaccount() + "oldUserid:" + getOldUserid());
            }
            // The old ids are read again here instead of reusing the ones checked above. The
            // migration path reports its own result, falling back to plain registration on
            // failure.
            AuthFacade.moveUser(did, getOldUserid(), getOldSaccount(), platformForEvdid, authCalllback);
        } else {
            if (Logger2.isDebug()) {
                Logger2.log("MOVE_USER_TEST--当前未使用过老系统，不需要进行老系统用户迁移");
            }
            try {
                // The callback body matches registerDeviceDirect; an edit to one record layout
                // should be made in both.
                AuthFacade.requestDeviceRegister(did, new DeviceRegCallback() {
                    @Override
                    public void onSuccess(String user_id, int archive_id, int user_token) {
                        Logger2.log("Ddvice_TEST--deviceReg-onSuccess设备注册完成  user_id：" + user_id + " archive_id:" + archive_id + " userToken:" + user_token);
                        try {
                            // The profile getters below read the user cached before this call, so
                            // icon, name, s_user_id, saccount and the new-user flag carry over
                            // from the previous record.
                            YFAutoUser yfOthUser = new YFAutoUser();
                            yfOthUser.setUser_stats(0);
                            yfOthUser.setD_user_id(user_id);
                            yfOthUser.setUserid(user_id);///设备注册后返回的用户id
                            yfOthUser.setArchive_id(archive_id);///设备注册后返回的archive_id
                            yfOthUser.setUserIcon(AuthFacade.getUserIcon());//直接传入当前的用户信息
                            yfOthUser.setUserName(AuthFacade.getUserName());//直接传入当前的用户信息
                            // OTHER_DID marks a device-based login, unlike MOVEUSER for migration
                            // or the social SType used by socialRegist.
                            yfOthUser.setStype(SType.OTHER_DID);///设备的方式登陆
                            yfOthUser.setUser_token(user_token);///设备注册后返回的token
                            yfOthUser.setS_user_id(AuthFacade.getSUserId());//直接传入当前的用户信息
                            yfOthUser.setSaccount(AuthFacade.getSaccount());
                            yfOthUser.setNew(AuthFacade.isNewUser());
                            // The platformForEvdid argument is stored in the country-code field.
                            yfOthUser.setCountryCode(platformForEvdid);
                            yfOthUser.setBundleid(AuthFacade.getBundleId());
                            yfOthUser.setBid(AuthFacade.getBid());
                            yfOthUser.setDevice_id(did);
                            // The new record is stored before onSuccess, so code in the callback
                            // that calls the getters already sees the new user.
                            RequestHelper.setAutoUser(yfOthUser);
                            if (authCalllback != null) {
                                authCalllback.onSuccess(yfOthUser);
                            }
                        } catch (Exception e) {
                            Logger2.error(e);
                            if (authCalllback != null) {
                                authCalllback.onFailed(401, e.getLocalizedMessage());
                            }
                        }
                    }
                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        if (authCalllback != null) {
                            authCalllback.onFailed(errorCode, errorMessage);///失败回调
                        }
                    }
                });

            } catch (Exception e) {
                // Catches exceptions thrown while the request is being started; the failure goes
                // to the caller with code 401.
                Logger2.error(e);
                if (authCalllback != null) {
                    authCalllback.onFailed(401, e.getLocalizedMessage());
                }
            }
        }
    }

    ///普通的 设备注册
    public static void registerDeviceDirect(String did, String platformForEvdid, final AuthCallback callback) {
        // No did length or emptiness check happens here, and no migration check either; moveUser
        // uses this path as its fallback.
        try {

            AuthFacade.requestDeviceRegister(did, new DeviceRegCallback() {
                @Override
                public void onSuccess(String user_id, int archive_id, int user_token) {
                    Logger2.log("Ddvice_TEST--deviceReg-onSuccess设备注册完成  user_id：" + user_id + " archive_id:" + archive_id + " userToken:" + user_token);
                    try {
                        YFAutoUser yfOthUser = new YFAutoUser();
                        yfOthUser.setUser_stats(0);
                        yfOthUser.setD_user_id(user_id);
                        yfOthUser.setUserid(user_id);///设备注册后返回的用户id
                        yfOthUser.setArchive_id(archive_id);///设备注册后返回的archive_id
                        yfOthUser.setUserIcon(AuthFacade.getUserIcon());//直接传入当前的用户信息
                        yfOthUser.setUserName(AuthFacade.getUserName());//直接传入当前的用户信息
                        yfOthUser.setStype(SType.OTHER_DID);///设备的方式登陆
                        yfOthUser.setUser_token(user_token);///设备注册后返回的token
                        yfOthUser.setS_user_id(AuthFacade.getSUserId());//直接传入当前的用户信息
                        yfOthUser.setSaccount(AuthFacade.getSaccount());
                        yfOthUser.setNew(AuthFacade.isNewUser());
                        yfOthUser.setCountryCode(platformForEvdid);
                        yfOthUser.setBundleid(AuthFacade.getBundleId());
                        yfOthUser.setBid(AuthFacade.getBid());
                        yfOthUser.setDevice_id(did);
                        // As in the migration-aware path, the store happens before the caller is
                        // notified.
                        RequestHelper.setAutoUser(yfOthUser);
                        if (callback != null) {
                            callback.onSuccess(yfOthUser);
                        }
                    } catch (Exception e) {
                        Logger2.error(e);
                        if (callback != null) {
                            callback.onFailed(401, e.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onFailed(errorCode, errorMessage);///失败回调
                    }
                }

            });
        } catch (Exception e) {
            Logger2.error(e);
            if (callback != null) {
                callback.onFailed(401, e.getLocalizedMessage());
            }
        }
    }

    public static void registerDevice(final String did, final String platformForEvdid, final AuthCallback callback) {
        // The migration-aware entry; the did checks and the one-time migration decision all live
        // in the called method.
        registerDeviceWithMoveCheck(did, platformForEvdid, callback);///判断是否开启了老系统迁移（老系统用户需要迁移的登陆）
    }

    public static void registerDeviceSimple(final String did, final String platformForEvdid, final AuthCallback callback) {
        // Skips both the did checks and the migration decision.
        registerDeviceDirect(did, platformForEvdid, callback);///不判断是否是老系统用户，直接进行注册
    }

    ///设备注册
    public static void requestDeviceRegister(String did, final DeviceRegCallback callback) {
        try {
            // Exceptions thrown while the request starts become onFailed with 401 on the
            // DeviceRegCallback, which the registration paths then pass to the caller.
            RequestHelper.deviceRegister(did, callback);
        } catch (Exception e) {
            Logger2.error(e);
            if (callback != null) {
                callback.onFailed(401, e.getLocalizedMessage());
            }
        }
    }

    ///第三方社交登陆 listener 第三方登陆的回调
    public static void startSocialLogin(final Activity ac, SType sType, com.zenratra.auth.social.LoginCallback listener) {
        // Only starts the platform login; results come back through the listener, and
        // onActivityResult must forward the activity results.
        SocialLoginManager.login(ac, sType, listener);
    }

    /**
     * On success the caller gets a MOVEUSER record; on failure the caller never sees the migration
     * error, because a plain device registration is attempted instead.
     */
    public static void moveUser(final String did, final String oldUserid, final String oldSaccount, final String platformForEvdid, final AuthCallback callback) {
        if (Logger2.isDebug()) {
            Logger2.log("[DemoAuth] moveUser 老系统用户迁移开始 olduserid：" + oldUserid + " oldsaccount:" + oldSaccount);
        }
        try {
            AuthFacade.moveUserRequest(did, oldUserid, oldSaccount, new MoveUserCallback() {
                @Override
                public void onSuccess(String user_id, int archive_id) {
                    Logger2.log("[DemoAuth] userMove-onSuccess 用户迁移成功 userid:" + user_id + " archive_id:" + archive_id);
                    // Unlike device registration, no onSuccess in this block is wrapped in a try,
                    // so an exception here is not turned into onFailed.
                    YFAutoUser yfOthUser = new YFAutoUser();
                    yfOthUser.setUser_stats(0);
                    yfOthUser.setD_user_id(user_id);
                    yfOthUser.setUserid(user_id);
                    yfOthUser.setUserIcon(AuthFacade.getUserIcon());//直接传入当前的用户信息
                    yfOthUser.setUserName(AuthFacade.getUserName());//直接传入当前的用户信息
                    yfOthUser.setArchive_id(archive_id);
                    yfOthUser.setStype(SType.MOVEUSER);///迁移用户 标识
                    yfOthUser.setCountryCode(platformForEvdid);
                    yfOthUser.setNew(AuthFacade.isNewUser());
                    yfOthUser.setSaccount(AuthFacade.getSaccount());
                    yfOthUser.setBundleid(AuthFacade.getBundleId());
                    yfOthUser.setBid(AuthFacade.getBid());
                    yfOthUser.setS_user_id(AuthFacade.getSUserId());
                    // The migration response carries no token, so the previous record's token is
                    // kept, or -1 when none was cached.
                    yfOthUser.setUser_token(AuthFacade.getUserToken());
                    yfOthUser.setDevice_id(did);
                    Logger2.log("MOVE_USER_TEST--用户迁移成功 保存用户信息 setNewCurrentUser:" + yfOthUser.toString());
                    RequestHelper.setAutoUser(yfOthUser);
                    // Set only after the new user is stored, so a failed migration leaves the
                    // marker false and the next registerDeviceWithMoveCheck may try again.
                    SettingsCache.setUserMoved(true);
                    if (callback != null) {
                        callback.onSuccess(yfOthUser);
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {///迁移用户失败 回调
                    Logger2.log("MOVE_USER_TEST--用户迁移失败 code:" + errorCode + " msg:" + errorMessage);
                    // The fallback receives the same did and callback, so the caller gets exactly
                    // one outcome from the registration request.
                    AuthFacade.registerDeviceSimple(did, platformForEvdid, callback);///失败了 设备注册
                }
            });
        } catch (Exception e) {
            Logger2.error(e);
            if (callback != null) {
                callback.onFailed(401, e.getLocalizedMessage());
            }
        }
    }

    ///用户迁移
    public static void moveUserRequest(final String did, final String oldUserid, final String oldAccount, final MoveUserCallback callback) {
        try {
            // Any exception thrown while the request starts is reported as onFailed with 401,
            // which moveUser handles by falling back to device registration.
            RequestHelper.userMove(did, oldUserid, oldAccount, callback);
        } catch (Exception e) {
            Logger2.error(e);
            if (callback != null) {
                callback.onFailed(401, e.getLocalizedMessage());
            }
        }
    }

    public static void socialRegistChecked(String device_id, String olduserid, int archive_id, String oldsAccount, SType sType, String sAccount, String platformForEvdid, final AuthCallback callback) {
        // An empty or null sAccount fails at once with -104 and sends no request.
        if (!TextUtils.isEmpty(sAccount)) {
            try {
                Logger2.log("TEST--无论是否升级都进行社交注册");
                AuthFacade.socialRegist(sType, platformForEvdid, device_id, olduserid, archive_id, oldsAccount, sAccount, callback);
            } catch (Exception e) {
                // An exception that reaches this point is only logged, and the callback is never
                // called for it.
                Logger2.error(e);
            }

        } else {
            if (callback != null) {
                callback.onFailed(-104, "Failed, sAccount is null!");
            }
        }

    }

    ///社交注册 回调
    public static void socialRegist(SType sType, String platformForEvdid, final String device_id, String olduserid, int archive_id, String oldsAccount, final String sAccount, final AuthCallback callback) {
        if (Logger2.isDebug()) {
            // sType is dereferenced here only when debug logging is on, before the request is
            // sent.
            Logger2.log("[DemoAuth] socialRegist 开始进行社交注册 sType:" + sType.getName() + " userid:" + olduserid + " archive_id:" + archive_id + " old_sAccount:" + oldsAccount + " new_sAccount:" + sAccount + " device_id:" + device_id);
        }
        // The archive_id argument is sent with the request, while the success record uses the
        // archive_id the server response provides.
        socialRegistRequest(device_id, olduserid, archive_id, oldsAccount, sAccount, new SocialRegCallback() {
            @Override
            public void onSuccess(String userid, int archive_id, boolean isNewUser) {
                Logger2.log("socialRegist onSuccess 社交注册成功 user_id:" + userid+" archive_id:" + archive_id +" isNew:"+isNewUser);
                if (isNewUser) {
                    Logger2.log("socialRegist 新系统没有注册过");
                }
                try {
                    YFAutoUser yfOthUser = new YFAutoUser();
                    yfOthUser.setSaccount(sAccount);
                    yfOthUser.setNew(isNewUser);
                    // Social records use 1 here, while device and migration records use 0.
                    yfOthUser.setUser_stats(1);
                    // Both ids come from the social registration response, unlike device
                    // registration, which fills d_user_id and userid instead.
                    yfOthUser.setS_user_id(userid);
                    yfOthUser.setUserid(userid);
                    yfOthUser.setArchive_id(archive_id);
                    yfOthUser.setUserIcon(AuthFacade.getUserIcon());
                    yfOthUser.setUserName(AuthFacade.getUserName());//直接传入当前的用户信息
                    yfOthUser.setStype(sType);
                    yfOthUser.setDevice_id(device_id);
                    yfOthUser.setCountryCode(platformForEvdid);

                    // d_user_id and the token are copied from the previously cached user, giving
                    // "" and -1 if nothing was cached.
                    yfOthUser.setD_user_id(getDUserId());
                    yfOthUser.setUser_token(getUserToken());
                    yfOthUser.setBundleid(getBundleId());
                    yfOthUser.setBid(getBid());
                    Logger2.log("Ddvice_Reg_TEST--社交注册成功 保存用户信息 setNewCurrentUser:\n" + yfOthUser.toString());
                    // The record is stored before onSuccess; a throw from the caller's onSuccess
                    // is caught below and also reported as onFailed with 401.
                    RequestHelper.setAutoUser(yfOthUser);
                    if (callback != null) {
                        callback.onSuccess(yfOthUser);
                    }
                } catch (Exception e) {
                    Logger2.error(e);
                    if (callback != null) {
                        callback.onFailed(401, e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {///失败回调
                if (callback != null) {
                    callback.onFailed(errorCode, errorMessage);
                }
            }
        });
    }

    public static void socialRegistRequest(String device_id, String olduserid, int archive_id, String oldsAccount, String sAccount, final SocialRegCallback callback) {
        try {
            // The leading 0 is always passed as the first argument; this facade never exposes
            // another value.
            RequestHelper.socialRegister(0, device_id, olduserid, archive_id, oldsAccount, sAccount, callback);
        } catch (Exception e) {
            Logger2.error(e);
            if (callback != null) {
                callback.onFailed(401, e.getLocalizedMessage());
            }
        }
    }

    public static void authenticate(String uid, int usertoken, int type, AbnormalUserCallback callback) {
        try {
            // Forwards to RequestHelper.setBlacklist. A synchronous exception becomes onFailed
            // with 401; other failures are reported by that call through the callback.
            RequestHelper.setBlacklist(uid, usertoken, type, callback);
        } catch (Exception e) {
            Logger2.error(e);
            if (callback != null) {
                callback.onFailed(401, e.getLocalizedMessage());
            }
        }
    }

    ///初始化
    public static void onApplicationCreated(Application app) {//android 项目使用该方法就好
        // Must run before any method that uses SettingsCache, RequestHelper or application.
        Logger2.log("[DemoAuth] onApploctionCreated20241011");
        // A null application throws before any static field or cache is touched.
        if (app == null) {
            throw new RuntimeException("Application is null!");
        }
        AuthFacade.application = app;
        // SettingsCache is set up before the identifiers are resolved, and RequestHelper.init runs
        // last, after bid and bundleId hold their final values.
        ForegroundMonitor.getInstance().init(app);

        SettingsCache.init(app);
        if (TextUtils.isEmpty(bid)) {
            // Example: with bid unset and no such meta-data entry, bid stays empty here and later
            // becomes the package name.
            bid = ManifestUtils.getMetaData(app, "ZENRATRA_STORNG_BID");
        }
        if (TextUtils.isEmpty(bundleId)) {
            bundleId = ManifestUtils.getMetaData(app, "ZENRATRA_BUNDLEID");
        }
        // The package-name fallback runs after the meta-data lookup, so neither field is left
        // empty once this method returns.
        if (TextUtils.isEmpty(bundleId)) {
            bundleId = app.getPackageName();
        }
        if (TextUtils.isEmpty(bid)) {
            bid = app.getPackageName();
        }
        Logger2.log("[DemoAuth] 1.x业务标识 bundleid：" + bundleId + " 2.x 业务标识 bid:" + bid);
        RequestHelper.init(app);
    }

    ///会话监听器
    public static void addSessionListener(AuthStateListener listener) {
        // The listener is handed to RequestHelper as-is, and that class decides when it is called.
        RequestHelper.addUserCallback(listener);
    }

    public static void requestAccountStatus(int type, String userid, AccountStatusCallback callback) {
        // Forwards type, userid and callback unchanged to RequestHelper.deleteUser.
        RequestHelper.deleteUser(type, userid, callback);
    }

    ///社交账户登陆
    public static void loginWithSocial(String uid, LoginCallback listener) {
        // Passes null as the callback URL.
        loginWithSocialAccount(uid, null, listener);
    }

    ///社交登陆
    public static void loginWithSocialAccount(final String s_account_id, final String callbackUrl, final LoginCallback listener) {
        try {
            // Uses the device id saved in the cached user record, not getDeviceId, so with no
            // cached user an empty string is sent.
            RequestHelper.userLogin(getUserDeviceId(), s_account_id, callbackUrl, listener);
        } catch (Exception e) {
            // A synchronous exception is only logged, and only in debug builds; the listener is
            // not notified.
            if (Logger2.isDebug()) {
                Logger2.log("[DemoAuth] loginWithSocial onFailed code:401 msg:" + e.getLocalizedMessage());
            }
        }
    }

    ///将 onActivityResult 转交给社交登陆处理
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the hosting Activity's onActivityResult so logins started by
        // startSocialLogin can finish.
        SocialLoginManager.dispatchActivityResult(requestCode, resultCode, data);
    }

}
