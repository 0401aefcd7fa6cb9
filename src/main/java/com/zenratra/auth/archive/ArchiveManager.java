/*
 * Keeps one process-wide game archive in memory, backed by a local cache that is always stored
 * under a single default user id and can be mirrored to a cloud archive. onApplicationCreated must
 * run first: it initialises auth, the local store and the cloud client, hooks a background save
 * and an auth-change reset, and loads the cached archive. syncCompareStorage reports whether local
 * or cloud data is newer, and setStorageAndUpload or setStorageDefault settles on one side.
 * setArchive, save, saveArchive and putLabelArchive change or push data. Per-operation busy flags
 * reject a second call of the same kind until its asynchronous callback clears the flag.
 */
package com.zenratra.auth.archive;

import android.app.Application;
import android.text.TextUtils;

import com.zenratra.auth.callback.LabelCallback;
import com.zenratra.auth.callback.RemoteStorageCallback;
import com.zenratra.auth.callback.RemoteTimeCallback;
import com.zenratra.auth.callback.SaveCallback;
import com.zenratra.auth.callback.StorageChoiceListener;
import com.zenratra.auth.executor.TaskExecutor;
import com.zenratra.auth.lifecycle.ForegroundMonitor;
import com.zenratra.auth.util.Logger2;
import com.zenratra.auth.m.YFAutoUser;
import com.zenratra.auth.session.AuthFacade;
import com.zenratra.auth.session.AuthStateListener;
import com.zenratra.storage.m.GStorage;
import com.zenratra.storage.m.GameStorage;

import java.util.HashMap;

public class ArchiveManager {

    /**
     * The archive every operation reads and writes. loadDefaultStorage and setStorageAndUpload
     * replace it wholesale, and setArchive and PutLabelCallback create it when null. It is public
     * because PutLabelCallback changes it directly.
     */
    public GameStorage storage; // 用户存档
    /**
     * Cleared whenever the archive is reloaded from cache. Set by setStorageAndUpload, and by
     * syncCompareStorage only when it finishes without fetching the cloud archive.
     */
    private boolean synced = false;  // 初始化为未同步
    /**
     * Every local load and save goes through this one id, whoever is signed in, so all accounts
     * share a single cache slot.
     */
    private String defaultUserId = "userid_default";  // 默认用户id

    /**
     * Accepts exactly three characters whose first is not a lowercase x. For example "abc" and
     * "Xab" pass, while "xab" and "ab" fail. putLabelArchive rejects empty keys before calling
     * this, so the key is never null there.
     */
    public static boolean isValidLabelKey(String key) {
        //长度为3、不能以x作为前缀
        if (key.length() == 3 && key.startsWith("x") == false) {
            return true;
        }
        return false;
    }

    /**
     * String.matches needs the whole key to match, so only two-character keys pass. For example
     * "a1" and "Z9" pass, but "a12" and "1a" fail.
     */
    private final String keyRegex = "[a-zA-Z][0-9]";    //匹配是否是 两位字符，第一个为字母，第二个为数字

    private StorageChoiceListener listener = null;

    /**
     * The instance is built by class initialisation the first time get is called, so getInstance
     * always returns the same object.
     */
    private static class InstanceHolder {
        static final ArchiveManager instance = new ArchiveManager();

        private static ArchiveManager get() {
            return instance;
        }
    }

    private ArchiveManager() {

    }

    public static ArchiveManager getInstance() {
        return InstanceHolder.get();
    }


    /**
     * 是否打开测试模式
     */
    private boolean debugMode = false;
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Read only inside onApplicationCreated, which passes it once to
     * AuthFacade.setMoveUserEnabled. It must be set before that call to have any effect.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * This is the switch for the background auto-save. setAutoSync sets the CloudArchiveClient
     * flag, and setStorageAndUpload turns it on.
     */
    public boolean isSyncAvailable(){
        if (CloudArchiveClient.isCloudArchiveEnabled()==false){
            return false;
        }
        else{
            return true;
        }
    }
    /**
     * Public so that PutLabelCallback and SaveLabelCallback can clear it. It stays true from the
     * label request until the local write that follows it has finished or failed.
     */
    public boolean labelProcessing = false; // 是否正在处理Label
    /**
     * Each flag guards one path: archiveSaving guards setArchive's local write, localSaving guards
     * saveArchive, and cloudSaving guards saveToCloud. Both the success and the failure callback
     * clear it.
     */
    private boolean archiveSaving = false; // 是否正在存档 设置存档
    private boolean localSaving = false; // 是否正在保存到本地
    private boolean cloudSaving = false; // 是否正在保存到云端

    private boolean ready = false; // 是否初始化完成

    /**
     * 重置本地存档同步状态为未同步
     */
    private void resetStorageState() {
        if (Logger2.isEnabled()) {
            Logger2.info("YiFans_Storage_[resetStorageState2Chanded] 重置本地存档同步状态");
        }
        // 重置存档为已改变状态，并将存档时间置为0
        if (storage != null) {
            // After this the local archive counts as fully changed with a time of 0. The
            // default-user cache is then rewritten with no callback, even when storage is null, so
            // the outcome of that write is not observed.
            storage.resetStorageState2Chanded();
            storage.updateStorageTime(0L);
            if (Logger2.isEnabled()) {
                Logger2.info("updateStorageTime 重置本地存档时间为0");
            }
        }else {
            if (Logger2.isEnabled()) {
                Logger2.info("重置本地存档同步状态，本地存档为空");
            }
        }
        // 保存到默认用户缓存
        saveAllCachedStorages(storage, null);
    }

    /**
     * 保存存档
     * @return true：存档保存中 // false：存档保存失败
     */
    public boolean saveArchive() {
        // A second call while this method's own local write is pending returns false without
        // saving. Only the callbacks below clear the flag.
        if(localSaving){
            if (Logger2.isEnabled()) {
                Logger2.warn("YiFans_Storage_[saveArchive] 保存存档到本地文件 Failed. Processing, please saveArchive again later");
            }
            return false;
        }
        // The changed set only decides whether to write; the write itself stores the whole storage
        // object.
        HashMap<String, String> changedArchives = storage.getChangedArchives(); // 获取变化的存档
        if (changedArchives == null || changedArchives.isEmpty()) {
            if (Logger2.isEnabled()) {
                Logger2.info("YiFans_Storage_[save] no changed archives!");
            }
            return false;
        }

        // Set before the write is submitted. If the submission throws, saveAllCachedStorages calls
        // onSaveFailed synchronously, and that still clears the flag.
        localSaving = true;
        saveAllCachedStorages(storage, new SaveCallback() {
            @Override
            public void onSaveSuccess() {
                if (Logger2.isEnabled()) {
                    Logger2.warn("YiFans_Storage_[saveAllCachedStorages] 保存存档到本地文件 onSavedSuccess");
                }
                localSaving = false;
            }

            @Override
            public void onSaveFailed(int eCode, String eMessage) {
                if (Logger2.isEnabled()) {
                    Logger2.warn("YiFans_Storage_[saveAllCachedStorages] 保存存档到本地文件 onSavedFailed");
                }
                localSaving = false;
            }

        });

        // true only means the write was submitted, not that it finished.
        return true;
    }


    /**
     * 用于应用退到后台，触发进行存档，支持同步时自动存档
     */
    private void saveIfEnabled() {
        // Going to the background only writes the local cache, and only while cloud sync is
        // enabled; nothing is uploaded here.
        if (isSyncAvailable()) {
            saveArchive();
        }
    }

    /**
     * Fetches the cloud archive and hands it, together with the current local archive and the
     * given code, to the listener, so the caller makes the choice. Nothing is adopted or saved
     * here.
     */
    private void getRemoteNews(String userId, int archiveId, int code, String[] allkeys, StorageChoiceListener listener) {
        if (Logger2.isEnabled()) {
            Logger2.info("YiFans_Storage_[getRemoteNews] code=" + code + " userid:"+userId+" archiveId:"+archiveId);
        }
        fetchRemoteStorage(userId,archiveId,allkeys, new RemoteStorageCallback() {
            @Override
            public void onStorageReceived(GameStorage storage) {
                if (Logger2.isEnabled()) {
                    Logger2.info("YiFans_Storage_[syncCompareStorage]" + " code=" + code + ";  remoteStorage is new, let user to choose ");
                }
                if (listener != null) {
                    // The parameter storage is the fetched cloud copy and shadows the field.
                    // getStorage() supplies the local copy as it is when the fetch returns.
                    listener.onStorageChoice(code, getStorage(), storage);
                }
            }

            @Override
            public void onFailed(int errCode, String errMessage) {
                if (listener != null) {
                    listener.onChoiceFailed(errCode, errMessage);
                }
            }
        });

    }

    /**
     * Never returns null; an empty GameStorage is the final fallback. When the cached GameStorage
     * is missing or empty, a non-empty "1_1" entry from the GStorage map is copied into a new
     * GameStorage, with its lastSynTime, and written back to the cache.
     */
    private GameStorage loadAllCachedStorages(String userId) {
        if (Logger2.isEnabled()) {
            Logger2.info("YiFans_Storage_[getAllCachedStorages]");
        }
        GameStorage tmpGameStorage = ArchiveStore.loadGameStorage(userId);
        if(tmpGameStorage == null || tmpGameStorage.isEmpty()){
            HashMap<String,GStorage> gStorages = ArchiveStore.loadGStorages(userId);
            //没有GameStorage时，查找1_1下的GStorage，有值则复制为GameStorage
            if(gStorages != null && gStorages.containsKey("1_1")){
                GStorage tmpStorage = gStorages.get("1_1");
                if(tmpStorage != null  && tmpStorage.isEmpty() == false){
                    tmpGameStorage = new GameStorage(tmpStorage.getAllArchives());
                    tmpGameStorage.lastSynTime = tmpStorage.lastSynTime;
                    if (Logger2.isEnabled()) {
                        Logger2.warn("YiFans_Storage_[getAllCachedStorages]"+" saveAllCachedStorages"+ tmpGameStorage.getTime());
                    }
                    // The copy is written under defaultUserId, not the userId argument. The only
                    // caller passes defaultUserId, so the two agree.
                    saveAllCachedStorages(tmpGameStorage, null); //替换本地数据
                    if (Logger2.isEnabled()) {
                        Logger2.info("YiFans_Storage_[getAllCachedStorages]" + " copy GStorage to GameStorage");
                    }
                }
            }
        }
        if(tmpGameStorage == null){
            tmpGameStorage = new GameStorage();
        }
        return tmpGameStorage;
    }

    /**
     * 用于app创建时调用
     * @param application the app的Application
     * @param argAppId 应用id（未使用）
     */
    public void onApplicationCreated(Application application, int argAppId) {
        Logger2.info("[YiFans_YFAuth] onApploctionCreated20231116");
        // Checked before any subsystem is initialised, so a null application leaves nothing half
        // set up.
        if(application == null){
            throw new RuntimeException("Application is null!");
        }

        // 若是测试模式，则打开用户合并功能
        AuthFacade.setMoveUserEnabled(debugMode);

        // 初始化Auth
        AuthFacade.onApplicationCreated(application);

        // 初始化本地存档
        ArchiveStore.init(application);

        // 初始化云端存档
        CloudArchiveClient.init(application);

        // 注册退到后台的处理
        ForegroundMonitor.getInstance().addListener(new ForegroundMonitor.ForegroundListener() {
            @Override
            public void onToBackground() {
                if (Logger2.isEnabled()) {
                    Logger2.info("YiFans_Storage_[foreToBackground] ");
                }
                // Only writes the local cache when sync is enabled, through saveIfEnabled.
                saveIfEnabled();
            }
        });

        Logger2.info("TEST--YiFans_Storage_[addAuthStateChangedListener] ");

        // 监听AUTH用户状态变化
        AuthFacade.addSessionListener(new AuthStateListener(){
            @Override
            public void onAuthStateChanged(YFAutoUser oldUser, YFAutoUser newUser) {
                // Every auth change reloads storage from the default-user cache and clears synced,
                // even when no reset follows.
                Logger2.info("TEST--YiFans_Storage_[AuthStateListener]");

                boolean needResetStorage = false;
                String oldUserId = null;
                String newUserId = null;
                // 先加载默认存档
                loadDefaultStorage();

                // A null new user counts as a logout and always resets the sync state.
                if (newUser == null) {// 用户登出了
                    needResetStorage = true;
                    if (Logger2.isEnabled()) {
                        Logger2.info("YiFans_Storage_[AuthStateListener] user logout");
                    }
                }

                if ((oldUser != null) && (newUser != null)) {
                    oldUserId = oldUser.getS_user_id();
                    newUserId = newUser.getS_user_id();
                    // A switch needs two non-null users and a non-empty new id that differs from
                    // the old one. For example "a" to "b" resets, while "a" to "a", "a" to "", or
                    // a first login with oldUser null does not.
                    if (!TextUtils.isEmpty(newUserId) && !newUserId.equals(oldUserId)) { // 用户登录了其他账号，则重置存档
                        needResetStorage = true;
                        if (Logger2.isEnabled()) {
                            Logger2.info("YiFans_Storage_[AuthStateListener] user login other account");
                        }
                    }
                }
                // Without a logout or switch the freshly reloaded archive is kept as is.
                if (needResetStorage == false) {
                    return;
                }

                // 重置本地存档同步状态
                resetStorageState();

            }
        });

        // Runs after the listeners are registered. loadAllCachedStorages never returns null, so
        // storage is non-null once this returns.
        loadDefaultStorage();
    }

    /**
     * 加载默认用户的存档
     */
    private void loadDefaultStorage() {
        // Cleared because the reloaded archive has not yet been compared with the cloud.
        synced = false;
        this.storage = this.loadAllCachedStorages(defaultUserId);
    }

    /**
     * 请求云端存档版本信息
     *
     * @param userId    用户id
     * @param archiveId 存档id
     * @param callback  请求回调 onTimeReceived(long timestamp)：获取存档更新时间成功回调,timestamp为0，则无云端存档。
     *                  onFailed(int code, String message)：获取存档更新时间失败回调
     */
    public void fetchRemoteTime(String userId, int archiveId, RemoteTimeCallback callback) {
        CloudArchiveClient.queryArchiveVersion(userId, archiveId, callback);
    }

    /**
     * 保存存档
     *
     * @param userId    用户id
     * @param archiveId 存档id
     * @param callback  回调
     */
    public void save(String userId, int archiveId, SaveCallback callback) {
        // Unlike saveArchive, this uploads to the cloud. It starts the upload only when there is a
        // storage with at least one changed archive, and reports every other case through the
        // callback.
        if (storage == null) {
            if (Logger2.isEnabled()) {
                Logger2.info("YiFans_Storage_[save] storage is null!");
            }
            if (callback != null) {
                callback.onSaveFailed(8806, "[save] storage is null!");
            }
            return;
        }

        HashMap<String, String> changedArchives = storage.getChangedArchives(); // 获取变化的存档
        if (changedArchives == null || changedArchives.isEmpty()) {
            if (Logger2.isEnabled()) {
                Logger2.info("YiFans_Storage_[save] no changed archives!");
            }
            if (callback != null) {
                callback.onSaveFailed(8807, "[save] no changed archives!");
            }
            return;
        }

        // isLogout is false here. On success saveToCloud also rewrites the local cache before
        // calling back.
        saveToCloud(userId, archiveId, callback, false);
    }

    /**
     * 比较本地存档与云端存档的时间，通过回调返回比较结果
     * @param userId 用户id
     * @param archiveId 存档id
     * @param choiceListener 比较结果回调
     */
    public void syncCompareStorage(String userId, int archiveId, StorageChoiceListener choiceListener) {

        // Result codes: 0 when neither side has data; 3 when only local has data, with the local
        // state reset so the next upload sends it; 1 when both have data and the local time is
        // equal or newer; 2 when the cloud is newer or only the cloud has data, delivered via
        // getRemoteNews with the fetched archive.
        fetchRemoteTime(userId, archiveId, new RemoteTimeCallback() {
            @Override
            public void onTimeReceived(long timeRecevice) {
                int code;
                // A null storage and an empty one are treated alike.
                boolean isLocalEmpty = (storage == null || storage.isEmpty());
                    // Per fetchRemoteTime's contract, a time of 0 means there is no cloud archive.
                    if(timeRecevice == 0){//云端无
                        if(isLocalEmpty){
                            code = 0;
                            if (Logger2.isEnabled()) {
                                Logger2.info("当前用户即无云存档，又无本地存档，不处理");
                            }
                            if (Logger2.isEnabled()) {
                                Logger2.info("YiFans_Storage_[syncCompareStorage] code=" + code + "; no cacheStorage and no remoteStorage");
                            }
                        }else{
                            if (Logger2.isEnabled()) {
                                Logger2.info("当前用户无云存档，但是有本地存档");
                            }
                            code = 3;
                            if (Logger2.isEnabled()) {
                                Logger2.info("YiFans_Storage_[syncCompareStorage] code=" + code + "; has cacheStorage but no remoteStorage, switch to cacheStorage");
                            }
                            resetStorageState(); // 重置本地存档同步状态
                        }
                    }
                    else{//云端有
                        // Left null, so the fetch below always passes null keys to fetchArchives.
                        String[] allKeys = null;
                        //无本地
                        if(isLocalEmpty){
                            if (Logger2.isEnabled()) {
                                Logger2.info("当前用户存在云存档，又无本地存档");
                            }
                            getRemoteNews(userId, archiveId, 2, allKeys, choiceListener);
                            return;
                        }
                        else{
                            if (Logger2.isEnabled()) {
                                Logger2.info("当前用户存在云存档，有本地存档，开始比较时间撮mGameStorage_time:" + storage.getTime() + " archive_time:" + timeRecevice);
                            }
                            // For example, local 1000 and cloud 1500 gives code 2, while local
                            // 1500 and cloud 1500 gives code 1, so a tie favours local.
                            if(storage.getTime() < timeRecevice){//云端比本地新
                                if (Logger2.isEnabled()) {
                                    Logger2.info("当前用户存在云存档，有本地存档，开始比较时间撮，云存档更新");
                                }
                                getRemoteNews(userId, archiveId, 2, allKeys, choiceListener);
                                return;
                            }
                            else{
                                code = 1;
                                if (Logger2.isEnabled()) {
                                    Logger2.info("当前用户存在云存档，有本地存档，开始比较时间撮，本地存档更新");
                                }
                            }
                            if (Logger2.isEnabled()) {
                                Logger2.info("YiFans_Storage_[syncCompareStorage] code=" + code + "; cacheStorage is new, switch to cacheStorage");
                            }
                        }
                    }


                // Reached only for codes 0, 1 and 3; the code-2 paths return early and leave
                // synced as it was.
                synced = true;
                if (choiceListener != null) {
                    // An exception from the listener is logged here instead of leaving the time
                    // callback. The onFailed path and getRemoteNews do not wrap their listener
                    // calls.
                    try {
                        choiceListener.onStorageChoice(code, storage, null);
                    } catch (Exception e) {
                        Logger2.logException(e);
                    }
                }
            }

            @Override
            public void onFailed(int errCode, String errMessage) {
                if (choiceListener != null) {
                    choiceListener.onChoiceFailed(errCode, errMessage);
                }
            }
        });

    }


    /**
     * 给云端存档添加标签
     *
     * @param userId    用户id
     * @param archiveId 存档id
     * @param key       键
     * @param value     值
     * @param callback  回调 onTimeReceived(long timestamp)：设置更新存档时间成功回调; onFailed(int code, String message)：设置更新存档时间失败回调
     */
    public void putLabelArchive(String userId, int archiveId, String key, String value, LabelCallback callback) {
        // Each rejection below reports through the callback and leaves labelProcessing untouched.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            Logger2.info("YiFans_Storage_[putLableArchive] key or value is null");
            if (callback != null) {
                callback.onLabelFailed(103, "key or value is null");
            }
            return ;
        }
        if (!isValidLabelKey(key)) {
            Logger2.info("YiFans_Storage_[putLableArchive] the key must be three words,and not start with x");
            if (callback != null) {
                callback.onLabelFailed(103, "the key must be three words,and not start with x");
            }
            return ;
        }
        if(labelProcessing){
            Logger2.info("YiFans_Storage_[putLableArchive] Processing, please setLable again later");
            if (callback != null) {
                callback.onLabelFailed(8808, "Processing, please setLable again later");
            }
            return ;
        }
        // Stays true until PutLabelCallback.onLabelFailed or SaveLabelCallback runs. Any label
        // request in between fails with 8808.
        labelProcessing = true;
        CloudArchiveClient.setArchiveLabel(userId, archiveId, key, value, new PutLabelCallback(this, key, value, callback));
    }

    /**
     * 用于拉取云端存档
     */
    public void fetchRemoteStorage(String userId, int archiveId, String[] keys, RemoteStorageCallback callback) {
        CloudArchiveClient.fetchArchives(userId, archiveId, keys, callback);
    }


    /**
     * 设置新的存档，并保存到本地缓存
     * <p>
     * 请确保以下限制：
     * 1、key必须为长度为2的字符串
     * 2、第一个为大小写字母，第二个为数字
     *
     * @param key   存档key
     * @param value 存档值
     * @return 存档结果，true存档新增或更新，false表示key或value格式不对，或本地保存正在进行中。
     */
    public boolean setArchive(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            if (Logger2.isEnabled()) {
                Logger2.warn("YiFans_Storage_[set] Failed, key or value is null");
            }
            return false;
        }

        // A key passes if it matches keyRegex, such as "a1", or is exactly "xsx" or "xkx". "ab"
        // and "a10" fail.
        if (key.matches(keyRegex) == false && key.matches(keyRegex) == false && (key.equals("xsx") || key.equals("xkx")) == false ) {
            if (Logger2.isEnabled()) {
                Logger2.warn("YiFans_Storage_[setArchive] Failed, the key must be two words, the first is a letter, the second is a number ");
            }
            return false;
        }

        // Created on demand, so setArchive also works before onApplicationCreated has loaded the
        // cache.
        if (storage == null) {
            storage = new GameStorage();
        }
        // The value goes into memory before the busy check below. A false return from that check
        // still leaves the new value in storage, for the next successful write to persist.
        storage.putArchive(key, value);
        if (Logger2.isEnabled()) {
            Logger2.info("YiFans_Storage_[set] key: " + key + " - value: " + value);
        }

        if(archiveSaving){
            if (Logger2.isEnabled()) {
                Logger2.warn("YiFans_Storage_[saveAllCachedStorages] Failed. Processing, please saveAllCachedStorages again later");
            }
            return false;
        }

        // 存档到本地
        archiveSaving = true;
        saveAllCachedStorages(storage, new SaveCallback() {
            @Override
            public void onSaveSuccess() {
                if (Logger2.isEnabled()) {
                    Logger2.warn("YiFans_Storage_[saveAllCachedStorages] onSavedSuccess");
                }
                archiveSaving = false;
            }

            @Override
            public void onSaveFailed(int eCode, String eMessage) {
                if (Logger2.isEnabled()) {
                    Logger2.warn("YiFans_Storage_[saveAllCachedStorages] onSavedFailed");
                }
                archiveSaving = false;
            }

        });
        // true means the value is in memory and its local write was submitted.
        return true;
    }


    /**
     * 获取存档，默认userId下的存档
     *
     * @return 当前存档，可能为null
     */
    public GameStorage getStorage() {
        return storage;
    }

    /**
     * 新的本地存档
     */
    public void setStorageDefault(GameStorage newGameStorage, SaveCallback callback) {
        // Passing null and -1 makes setStorageAndUpload take the user id and archive id from
        // AuthFacade if it reaches the upload path.
        setStorageAndUpload(null, -1, newGameStorage, callback);
    }

    /**
     * 采用获取的存档数据，修正参数
     * @param newGameStorage
     */
    public void setStorageAndUpload(String userId, int archiveId, GameStorage newGameStorage, SaveCallback callback) {
        // 开启云端存档
        setAutoSync(true);
        // 标记为已同步
        synced = true;

        // 新存档与当前存档不同时，采用新存档并保存到缓存
        if (newGameStorage != null && !newGameStorage.equals(storage)) {
            // Cloud sync is already switched on and synced set before this branch. Adopting a
            // different archive, as judged by GameStorage.equals, only rewrites the local cache;
            // nothing is uploaded on this path, and the callback reports the cache write.
            if (Logger2.isEnabled()) {
                Logger2.info("YiFans_Storage_[setStorage] the user choose cloud storage");
            }
            storage = newGameStorage;
            if(Logger2.isEnabled()) {
                Logger2.info("重置本地存档为线上存档，并且保存存档到缓存中");
            }
            // 同步存档改变状态到本地
            if(Logger2.isEnabled()) {
                Logger2.warn("YiFans_Storage_[setStorage] saveAllCachedStorages 缓存中的时间："+ storage.getTime());
            }
            saveAllCachedStorages(storage, new SaveCallback() {

                @Override
                public void onSaveSuccess() {

                    if(callback != null){
                        callback.onSaveSuccess();
                    }

                }

                @Override
                public void onSaveFailed(int eCode, String eMessage) {
                    if(callback != null){
                        callback.onSaveFailed(eCode, "saveAllCachedStorages failed"+eMessage);
                    }

                }

            });
        } else {
            //否则上传当前本地存档
            if(Logger2.isEnabled()) {
                // Reached when newGameStorage is null or equals storage. The local copy is marked
                // fully changed and uploaded as it is.
                Logger2.info("YiFans_Storage_[setStorage] the user choose cached storage");
                Logger2.info("用户选择本地存档，将本地存档更新到云端存档");
            }
            // 重置本地存档为有未同步状态
            resetStorageState();
            // Only a null userId is replaced; an empty string is used as given.
            if(userId==null){
                userId = AuthFacade.getStateUserId();
            }
            if(archiveId == -1){
                archiveId = AuthFacade.getArchiveId();
            }
            // Zeroes the cached time for the resolved user id through ArchiveStore directly,
            // separate from the default-user rewrite in resetStorageState.
            ArchiveStore.setStorageTime(userId, 0L);

            if(Logger2.isEnabled()) {
                Logger2.info("直接更新选择的本地存档到线上");
            }
            // Unlike save, this path uploads without checking for changed archives.
            saveToCloud(userId, archiveId, callback, false);
        }


    }


    /**
     * 将当前存档上传到云端
     *
     * @return true表示已开始上传，false表示未能上传，请于下一次自动存档再次尝试。
     */
    public boolean saveToCloud(String userId, int archiveId, SaveCallback callback, boolean isLogout) {
        // Only one upload runs at a time. A concurrent call fails through the callback and returns
        // false.
        if (cloudSaving) {
            Logger2.warn("YiFans_Storage_[save] Can't save to cloud. Processing, please submit again later");
            if (callback != null) {
                callback.onSaveFailed(8808, "Processing, please submit again later.");
            }
            return false;
        }
        if (storage != null) {
            cloudSaving = true;
            // 同步到云端
            CloudArchiveClient.saveArchives(userId, archiveId, storage, new SaveCallback() {

                @Override
                public void onSaveSuccess() {
                    // Cleared before the local rewrite, so a new upload can start right away.
                    cloudSaving = false;
                    if (Logger2.isEnabled()) {
                        Logger2.warn("YiFans_Storage_[saveToCloud] onSavedSuccess, 缓存中的时间:"+ storage.getTime());
                    }
                    // Rewrites the default-user cache with no callback, then reports success. The
                    // caller's callback does not wait for the local write.
                    saveAllCachedStorages(storage, null);
                    if (callback != null) {
                        callback.onSaveSuccess();
                    }
                }

                @Override
                public void onSaveFailed(int eCode, String eMessage) {
                    cloudSaving = false;
                    if (Logger2.isEnabled()) {
                        Logger2.warn("YiFans_Storage_[saveToCloud] onSavedFailed, 缓存中的时间:"+ storage.getTime());
                    }
                    if (callback != null) {
                        callback.onSaveFailed(eCode, eMessage);
                    }
                }
            }, isLogout);
            // true means the upload was started; its result arrives through the callback.
            return true;
        } else {
            cloudSaving = false;
            if (Logger2.isEnabled()) {
                Logger2.warn("YiFans_Storage_[save] Failed, has no data to save, please set the data!");
            }
            if (callback != null) {
                callback.onSaveFailed(8806, "Failed, has no data to save, please set the data!");
            }
            return false;
        }
    }

    /**
     * 设置是否开启同步云端存档，开启时，将同步存档到云端。
     *
     * @param autoSync 是否开启同步云端存档
     */
    public void setAutoSync(boolean autoSync) {
        CloudArchiveClient.setCloudArchiveEnabled(autoSync);
    }


    /**
     * 将存档异步保存到默认用户的本地缓存中。
     *
     * @return true表示已提交保存任务，false表示提交失败，请于下一次自动存档时，继续尝试。
     */
    public final boolean saveAllCachedStorages(GameStorage tmpGamestorage, SaveCallback callback) {
        if (Logger2.isEnabled()) {
            Logger2.info("YiFans_Storage_[saveAllCachedStorages]");
        }
        if (Logger2.isEnabled()) {
            Logger2.info("saveAllCachedStorages 保存存档到default_userid缓存中");
        }
        try {
            // The task holds a reference to tmpGamestorage, not a copy, so changes made to that
            // object before the task runs are included in the write.
            TaskExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    // The callback runs inside the task, after saveStorage returns. This is where
                    // the callers' busy flags get cleared.
                    if (ArchiveStore.saveStorage(defaultUserId, tmpGamestorage)) {
                        if (callback != null) {
                            callback.onSaveSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onSaveFailed(8805, "SaveGameStorages Failed");
                        }
                    }
                }
            });
            // true only means the task was accepted; a failed write is reported solely through the
            // callback.
            return true;
        } catch (Exception e) {
            Logger2.logException(e);
            // When execute throws, onSaveFailed runs synchronously on the calling thread, which
            // still lets callers clear their busy flags.
            if (callback != null) {
                callback.onSaveFailed(8804, e.getMessage());
            }
            return false;
        }
    }

}
