/*
 * Sends game save archives to a remote service and reads them back through four static entry
 * points: a query for the archive time, an upload of changed keys, a fetch of chosen keys and a
 * write of one label. Each entry point checks the network through the appContext that init stores
 * and builds a protobuf request. It gzips that request when GzipUtils.shouldCompress says so,
 * passes it through xorWithKey with the bundle id, signs those bytes with a fresh nonce and posts
 * them with headers from buildHeaders. Each response body goes through xorWithKey with the same
 * bundle id before parsing, and results reach the caller only through the supplied callback. The
 * static enabled flag gates uploads, and ArchiveStore keeps the last remote archive time for each
 * user.
 */
package com.zenratra.auth.archive;

import android.content.Context;
import android.text.TextUtils;

import com.zenratra.auth.callback.LabelCallback;
import com.zenratra.auth.callback.RemoteStorageCallback;
import com.zenratra.auth.callback.RemoteTimeCallback;
import com.zenratra.auth.callback.SaveCallback;
import com.zenratra.auth.codec.CryptoUtils;
import com.zenratra.auth.codec.GzipUtils;
import com.zenratra.auth.util.Logger2;
import com.zenratra.auth.util.ManifestUtils;
import com.zenratra.auth.util.NetworkUtils;
import com.zenratra.auth.net.RequestHelper;
import com.zenratra.auth.net.Response;
import com.zenratra.auth.net.ResponseHandler;
import com.zenratra.auth.session.AuthFacade;
import com.zenratra.storage.m.GameStorage;
import com.zenratra.storage.proto.Storage;
import com.google.protobuf.ByteString;
import com.safedk.android.internal.partials.AppLovinNetworkBridge;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 统一初始化/开关云上存档
 */
public abstract class CloudArchiveClient {

    /**
     * Application context stored by init; every network check below reads it, so init has to run
     * before any request method is called.
     */
    public static Context appContext;
    /**
     * In-memory copy of the cloud switch, restored from ArchiveStore by init and written through
     * by setCloudArchiveEnabled; among the request methods here, only saveArchives consults it.
     */
    public static boolean cloudArchiveEnabled;

    /**
     * Set by init from the APP_KEY manifest meta-data, or to the package name when that value is
     * empty; if the lookup throws, it keeps whatever value it already had.
     */
    public static String appKey = "";

    /**
     * Delegates to buildArchiveDump; fetchArchives uses it to print a received store in debug
     * mode.
     */
    public static String dumpArchives(GameStorage gameStore) {
        return buildArchiveDump(gameStore);
    }

    /**
     * Builds the header map used by every post in this class: bundle id, nonce and signature, plus
     * content-encoding gzip only when the body was compressed. For example, isGzip false yields
     * three entries and true yields four, so the header must match the same flag that decided
     * compression.
     */
    public static Map buildHeaders(String bid, String nid, String sig, boolean isGzip) {
        Map headers = new HashMap();
        headers.put("x-ass-bid", bid);
        headers.put("x-ass-nid", nid);
        headers.put("x-ass-sn", sig);
        if (isGzip) {
            headers.put("content-encoding", "gzip");
        }
        return headers;
    }

    public static void init(Context context) {
        // A null context throws before any static state changes, so a failed init leaves the flag,
        // context and key untouched.
        if (context == null) {
            throw new RuntimeException("Context is null!");
        }
        // The switch is read back from ArchiveStore on every init, so a value set earlier through
        // setCloudArchiveEnabled applies again after init.
        cloudArchiveEnabled = ArchiveStore.loadCloudEnabled();
        // Keeps the application context rather than the one passed in, so the static field does
        // not hold on to a shorter-lived context such as an activity.
        appContext = context.getApplicationContext();
        try {
            // Meta-data lookup comes after the context is stored; a missing or empty value falls
            // through to the package name below, and an exception is only logged.
            appKey = ManifestUtils.getMetaData(context, "APP_KEY");
            if (TextUtils.isEmpty(appKey)) {
                appKey = context.getPackageName();
            }
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    /**
     * 查询最新存档时间
     */
    public static void queryArchiveVersion(final String currentUser, int archiveId, final RemoteTimeCallback callback) {
        // Asks the server for the latest archive time of a user and archive id, stores a positive
        // result in ArchiveStore and hands it to the callback. The callback may be null on every
        // path, and every early failure returns without sending anything.
        if (Logger2.isDebug()) {
            Logger2.debug("开始查询存档版本");
        }
        // The offline check comes first, so an offline call fails with 4000 even when the user is
        // also empty.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            if (callback != null) {
                callback.onFailed(4000, "Network is unable!");
            }
            return;
        }
        // A null or empty user ends with 8820 and no request.
        if (TextUtils.isEmpty(currentUser)) {
            if (Logger2.isDebug()) {
                Logger2.debug("[Example_Storage] http query currentUser is null");
            }
            if (callback != null) {
                callback.onFailed(8820, "Failed, currentUser is null!");
            }
            return;
        }
        // The bundle id fills three roles: a request field, the xorWithKey key for both the
        // request and the response, and the x-ass-bid header. It is final so that the response
        // handler reuses exactly the value the request was built with.
        final String bundleId = AuthFacade.getBid();
        if (Logger2.isDebug()) {
            Logger2.debug("[Example_Storage] http query userid:" + currentUser + " archiveId:" + archiveId + " bid:" + bundleId);
        }

        byte[] byteArrayRequest = Storage.ArchiveVerReq.newBuilder().
                setUserId(currentUser).setArchiveId(archiveId).setBundleId(bundleId).build().toByteArray();

        if (Logger2.isDebug()) {
            try {
                Logger2.info(byteArrayRequest.length + "[Example_Storage] http query requestContet=> " + AppLovinNetworkBridge.stringInit(byteArrayRequest, "utf-8"));
            } catch (Exception e) {

            }
        }

        // The GETVER type selects the endpoint for this query; the other methods pick UPDATE,
        // FETCH_V and SETLABEL in the same way.
        String url = ArchiveEndpoint.url(ArchiveEndpoint.Type.GETVER);
        if (Logger2.isDebug()) {
            Logger2.info("[Example_Storage] http auth url=> " + url);
        }
        // Order matters here: compress first, then xorWithKey, then sign the xored bytes. That way
        // the signature and the gzip header both describe the exact body that is posted.
        try {
            // A new nonce per request; it becomes the x-ass-nid header and the second input to
            // sign.
            String nid = CryptoUtils.generateNonce();
            boolean isGzip = GzipUtils.shouldCompress(byteArrayRequest);
            if (isGzip) {
                byteArrayRequest = GzipUtils.compress(byteArrayRequest);
                if (Logger2.isDebug()) {
                    Logger2.info("[Example_Storage] hasGzip ");
                }
            } else {
                if (Logger2.isDebug()) {
                    Logger2.info("[Example_Storage] not hasGzip ");
                }
            }

            byte[] xor = CryptoUtils.xorWithKey(byteArrayRequest, bundleId);
            String sig = CryptoUtils.sign(xor, nid);

            if (Logger2.isDebug()) {
                Logger2.info("bid:" + bundleId + " nid:" + nid + " xor:" + xor + " sign:" + sig + " 是否压缩:" + isGzip);
            }

            Map headers = buildHeaders(bundleId, nid, sig, isGzip);
            // The null and false arguments and the API key are passed as RequestHelper.postSigned
            // expects; the outcome arrives only in one of the two handler methods below.
            RequestHelper.postSigned(url, ArchiveEndpoint.apiKey(), null, false, headers, xor, new ResponseHandler() {

                @Override
                public void onError(Response response, int errorCode, String errorMsg) {
                    if (Logger2.isDebug()) {
                        Logger2.info("[Example_Storage] http query onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    }

                    if (callback != null) {
                        callback.onFailed(errorCode, "errorCode: " + errorCode + "; errorMsg: " + errorMsg);
                    }
                }

                @Override
                public void onSuccess(Response response) {
                    if (Logger2.isDebug()) {
                        try {
                            Logger2.info("[Example_Storage] http query response=> " + AppLovinNetworkBridge.stringInit(response.body, "utf-8"));
                        } catch (Exception e) {

                        }
                    }
                    try {
                        // The raw body goes through xorWithKey with the captured bundle id before
                        // protobuf parsing; a parse error lands in the catch below and is reported
                        // as 8804.
                        byte[] outsideDeXOR = response.body;
                        outsideDeXOR = CryptoUtils.xorWithKey(outsideDeXOR, bundleId);
                        if (Logger2.isDebug()) {
                            Logger2.info("response.bid：" + bundleId);
                            Logger2.info("response.responseContent：" + outsideDeXOR);
                        }

                        Storage.ArchiveVerResp resp = Storage.ArchiveVerResp.parseFrom(outsideDeXOR);
                        long remoteStorageTime = resp.getArchiveTime();
                        Logger2.info("response.responseContent remoteStorageTime：" + remoteStorageTime + " userid:" + currentUser);
                        // A zero or negative time still reaches the callback but is not saved, so
                        // a stored positive time is not replaced by one from this query.
                        if (remoteStorageTime > 0) {
                            ArchiveStore.saveArchiveTime(currentUser, remoteStorageTime);
                        }
                        if (callback != null) {
                            if (Logger2.isDebug()) {
                                Logger2.debug("查询存档版本成功:" + remoteStorageTime);
                            }
                            callback.onTimeReceived(remoteStorageTime);
                        }
                    } catch (Exception e) {
                        Logger2.error(e);
                        if (callback != null) {
                            callback.onFailed(8804, e.getLocalizedMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions while preparing or posting the request, such as in compression or
            // signing, are reported as 8804 with the exception's localized message.
            Logger2.error(e);
            if (callback != null) {
                callback.onFailed(8804, e.getLocalizedMessage());
            }
        }
    }

    /**
     * 保存存档到云上
     */
    public static void saveArchives(final String currentUser, int archiveId, final GameStorage gameStore, final SaveCallback callback, final boolean updateTime) {

        // Uploads only the keys that GameStorage reports as changed, tracking each key through
        // updateArchiveState. A key is set to "2" once it is queued, back to "1" when the save is
        // rejected or fails, and to "0" after success if it still reads "2". The network check
        // precedes the empty-store check, so an empty store while offline still fails with 4000.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            if (callback != null) {
                callback.onSaveFailed(4000, "Network is unable!");
            }
            return;
        }

        // A null or empty store counts as success without any request, and no key states are
        // touched.
        if (gameStore == null || gameStore.isEmpty()) {
            if (Logger2.isDebug()) {
                Logger2.debug("[Example_Storage] http save, Game Archive has no data!");
            }
            if (callback != null) {
                callback.onSaveSuccess();
            }
            return;
        }

        // Only a null user falls back to the session user id; an empty string is kept and then
        // fails the check below with 8820.
        String targetUserId = currentUser == null ? AuthFacade.getStateUserId() : currentUser;

        // An archive id of -1 means the session's current archive id is used.
        if (archiveId == -1) {
            archiveId = AuthFacade.getArchiveId();
        }

        if (TextUtils.isEmpty(targetUserId)) {
            if (callback != null) {
                callback.onSaveFailed(8820, "Failed, user has't login!");
            }
            return;
        }
        final String finalUserid = targetUserId;
        // With the cloud switch off, the save fails with 8801 before any key is marked.
        if (!isCloudArchiveEnabled()) {
            if (Logger2.isDebug()) {
                Logger2.debug("[Example_Storage] http save Failed, CloudArchive is closed");
            }
            if (callback != null) {
                callback.onSaveFailed(8801, "Failed, CloudArchive is closed");
            }
            return;
        }

        // The map is final because both response handlers walk it again to set the final state of
        // each key.
        final HashMap changedArchives = gameStore.getChangedArchives();

        if (changedArchives == null || changedArchives.isEmpty()) {
            if (Logger2.isDebug()) {
                Logger2.info("[Example_Storage] http save success, no changed archives");
            }
            if (callback != null) {
                callback.onSaveSuccess();
            }
            return;
        }

        Map<String, ByteString> byteArchives = new HashMap<String, ByteString>(changedArchives.size() + 1);
        Iterator<Map.Entry<String, String>> it = changedArchives.entrySet().iterator();
        // Counts the byte length of every changed entry, including "m" and label keys that are not
        // uploaded, and feeds the 5 MiB total check below.
        int charSize = 0;
        while (it.hasNext()) {
            Map.Entry<String, String> archiveEntry = it.next();
            try {
                // String.getBytes() uses the platform default charset, so both limits apply to
                // encoded bytes, not to characters.
                byte[] content = archiveEntry.getValue().getBytes();
                int contentSize = content.length;
                // One entry over 2,097,152 bytes (2 MiB) aborts the whole save. Every changed key,
                // including those already set to "2" earlier in this loop, is reset to "1", and
                // the save fails with 8802.
                if (contentSize > 2097152L) {
                    if (Logger2.isDebug()) {
                        Logger2.info("[Example_Storage] archives key max_size is 2m");
                    }
                    for (Object key : changedArchives.keySet()) {
                        gameStore.updateArchiveState((String) key, "1");
                    }
                    if (callback != null) {
                        callback.onSaveFailed(8802, "archives key max_size is 2m");
                    }
                    return;
                }
                charSize += contentSize;
                // m 不参与存档更新
                if (archiveEntry.getKey().equals("m")) {
                    if (Logger2.isDebug()) {
                        Logger2.info("[Example_Storage] 当存档的 m key不参与存档更新");
                    }
                } else if (!ArchiveManager.isValidLabelKey(archiveEntry.getKey())) {
                    byte[] contentGzip = GzipUtils.compress(content);
                    byteArchives.put(archiveEntry.getKey(), ByteString.copyFrom(contentGzip));
                }

                String updatekey = archiveEntry.getKey();
                // Uploaded and skipped keys are marked alike, so skipped keys follow the rest to
                // "0" on success or "1" on failure.
                gameStore.updateArchiveState(updatekey, "2");
            } catch (Exception e) {
                // If reading or compressing one entry throws, it is logged and the loop moves on;
                // that entry is neither uploaded nor marked "2".
                Logger2.error(e);
            }
        }

        // The store's time is read before sending so that the error handler can write the same
        // value back through updateStorageTime.
        final long storageTime = gameStore.getTime();
        if (Logger2.isDebug()) {
            Logger2.info("[Example_Storage] requestBody size:" + (charSize / 1024) + "k " + charSize + "byte");
        }
        // A total over 5,242,880 bytes (5 MiB) fails with 8803 and resets every changed key to
        // "1". For example, three entries of 1.5 MiB total 4.5 MiB and pass, while four total 6
        // MiB and stop here even though each one passed the 2 MiB check.
        if (charSize > 5242880L) {
            if (Logger2.isDebug()) {
                Logger2.info("[Example_Storage] archives max_size is 5m");
            }
            for (Object key : changedArchives.keySet()) {
                gameStore.updateArchiveState((String) key, "1");
            }
            if (callback != null) {
                callback.onSaveFailed(8803, "archives max_size is 5m");
            }
            return;
        }

        final String finalBundleid = AuthFacade.getBid();
        if (Logger2.isDebug()) {
            Logger2.info("[Example_Storage] http auth userid： " + finalUserid + " archiveId:" + archiveId + " bid:" + finalBundleid + " byteArchives:" + byteArchives);
        }
        // When every changed key was "m", a label key or an entry that threw, nothing is sent and
        // success is reported, and those keys keep the "2" they were given in the loop.
        if (byteArchives.isEmpty()) {
            if (Logger2.isDebug()) {
                Logger2.info("[Example_Storage] http save success, no changed archives");
            }
            if (callback != null) {
                callback.onSaveSuccess();
            }
            return;
        }

        // The archive map sends each key's separately gzipped bytes, together with the user,
        // bundle id and archive id resolved above.
        byte[] requestContent = Storage.UpdateArchiveReq.newBuilder().setUserId(finalUserid).setBundleId(finalBundleid).putAllArchive(byteArchives).setArchiveId(archiveId).build().toByteArray();
        if (Logger2.isDebug()) {
            try {
                Logger2.info("[Example_Storage] http save requestContet=> " + AppLovinNetworkBridge.stringInit(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        String url = ArchiveEndpoint.url(ArchiveEndpoint.Type.UPDATE);
        if (Logger2.isDebug()) {
            Logger2.info("[Example_Storage] http auth url=> " + url);
        }
        try {
            String nid = CryptoUtils.generateNonce();
            boolean isGzip = GzipUtils.shouldCompress(requestContent);
            if (isGzip) {
                requestContent = GzipUtils.compress(requestContent);
                if (Logger2.isDebug()) {
                    Logger2.info("[Example_Storage] hasGzip ");
                }
            } else {
                if (Logger2.isDebug()) {
                    Logger2.info("[Example_Storage] not hasGzip ");
                }
            }

            // Same steps as in queryArchiveVersion: the possibly compressed body is passed through
            // xorWithKey with the bundle id, and the result is signed with the nonce.
            byte[] xor = CryptoUtils.xorWithKey(requestContent, finalBundleid);
            String sig = CryptoUtils.sign(xor, nid);
            Map headers = buildHeaders(finalBundleid, nid, sig, isGzip);

            if (Logger2.isDebug()) {
                Logger2.info("finalUserid:" + finalUserid);
                Logger2.info("bid:" + finalBundleid + " nid:" + nid + " xor:" + xor + " sign:" + sig + " 是否压缩:" + isGzip);
            }
            RequestHelper.postSigned(url, ArchiveEndpoint.apiKey(), null, false, headers, xor, new ResponseHandler() {

                @Override
                public void onError(Response response, int errorCode, String errorMsg) {
                    if (Logger2.isDebug()) {
                        Logger2.info("[Example_Storage] http save onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    }
                    // On failure, every changed key goes back to "1", and the time captured before
                    // sending is written back to the store before the callback runs.
                    Iterator<Map.Entry<String, String>> it = changedArchives.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> archiveEntry = it.next();
                        try {
                            String updatekey = archiveEntry.getKey();
                            gameStore.updateArchiveState(updatekey, "1");
                        } catch (Exception e) {

                        }
                    }
                    if (Logger2.isDebug()) {
                        Logger2.info("updateStorageTime更新存档失败，修改本地m存档时间为:" + storageTime);
                    }
                    gameStore.updateStorageTime(storageTime);

                    if (callback != null) {
                        callback.onSaveFailed(errorCode, "errorCode: " + errorCode + "; errorMsg: " + errorMsg);
                    }
                }

                @Override
                public void onSuccess(Response response) {
                    if (Logger2.isDebug()) {
                        try {
                            Logger2.info("[Example_Storage] http save response=> " + AppLovinNetworkBridge.stringInit(response.body, "utf-8"));
                        } catch (Exception e) {

                        }
                    }
                    try {
                        byte[] outsideDeXOR = response.body;
                        // The response is passed through xorWithKey with the same final bundle id
                        // used for the request, then parsed as UpdateArchiveResp.
                        outsideDeXOR = CryptoUtils.xorWithKey(outsideDeXOR, finalBundleid);
                        Storage.UpdateArchiveResp resp = Storage.UpdateArchiveResp.parseFrom(outsideDeXOR);
                        long archiveTime = resp.getArchiveTime();

                        Logger2.info("[Example_Storage] http save archive_time=> " + archiveTime);
                        // The user's stored time is cleared and then replaced with the server
                        // time; unlike the query path, a zero time is saved here too.
                        ArchiveStore.clearArchiveTime(finalUserid);
                        ArchiveStore.saveArchiveTime(finalUserid, archiveTime);

                        Logger2.info("[Example_Storage] updateStorageTime archive_time=> " + archiveTime);
                        // The local store takes the server's archive time.
                        gameStore.updateStorageTime(archiveTime);

                        Iterator<Map.Entry<String, String>> it = changedArchives.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, String> archiveEntry = it.next();
                            try {
                                String updatekey = archiveEntry.getKey();
                                // Only keys whose "_state" value still reads "2" move to "0". For
                                // example, a key whose state was changed to "1" while the request
                                // was in flight keeps "1", so it is sent again by a later save.
                                if ("2".equals(gameStore.getStringValue(updatekey + "_state"))) {
                                    gameStore.updateArchiveState(updatekey, "0");
                                }
                            } catch (Exception e) {

                            }
                        }
                        if (callback != null) {
                            callback.onSaveSuccess();
                        }
                    } catch (Exception e) {
                        // An exception here reports 8804; if it happens before the state loop, the
                        // changed keys stay at "2".
                        Logger2.error(e);
                        if (callback != null) {
                            callback.onSaveFailed(8804, e.getLocalizedMessage());
                        }
                    }
                }
            });
            // The last sync time is updated once postSigned returns without throwing, whichever
            // handler method later reports the outcome.
            if (updateTime) {
                gameStore.updateLastSynTime();
            }
        } catch (Exception e) {
            // Errors while preparing or posting reset every changed key to "1" and report 8804;
            // unlike onError, the store time is not rewritten.
            Logger2.error(e);
            for (Object key : changedArchives.keySet()) {
                gameStore.updateArchiveState((String) key, "1");
            }
            if (callback != null) {
                callback.onSaveFailed(8804, e.getLocalizedMessage());
            }
        }
    }

    /**
     * 拉取云上档案
     */
    public static void fetchArchives(final String currentUser, int archiveId, String[] keys, final RemoteStorageCallback callback) {
        // Fetches archive keys from the server and gives the caller a new GameStorage built from
        // the reply, without merging it into any local store. A null keys array adds no key to the
        // request.
        if (Logger2.isDebug()) {
            Logger2.info("开始查询新系统存档 userid:" + currentUser + "archiveId:" + archiveId);
        }
        // The network check and then the user check mirror queryArchiveVersion, with the same 4000
        // and 8820 codes.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            if (callback != null) {
                callback.onFailed(4000, "Network is unable!");
            }
            return;
        }
        if (TextUtils.isEmpty(currentUser)) {
            if (Logger2.isDebug()) {
                Logger2.debug("[Example_Storage] http query currentUser is null");
            }
            if (callback != null) {
                callback.onFailed(8820, "Failed, currentUser is null!");
            }
            return;
        }

        // The bundle id is read here for the request field and read again below for xorWithKey and
        // the headers.
        Storage.FetchArchiveReq.Builder builder = Storage.FetchArchiveReq.newBuilder().
                setUserId(currentUser).setArchiveId(archiveId).setBundleId(AuthFacade.getBid());

        if (keys != null) {
            for (String key : keys) {
                builder.addArchiveKey(key);
            }
        }
        Storage.FetchArchiveReq fetchArchiveReq = builder.build();
        byte[] byteArrayRequest = fetchArchiveReq.toByteArray();

        if (Logger2.isDebug()) {
            try {
                Logger2.info(byteArrayRequest.length + "[Example_Storage] http query requestContet=> " + AppLovinNetworkBridge.stringInit(byteArrayRequest, "utf-8"));
            } catch (Exception e) {

            }
        }

        // Compression, xorWithKey, signing and headers follow the same order as the other
        // requests, against the FETCH_V endpoint.
        String url = ArchiveEndpoint.url(ArchiveEndpoint.Type.FETCH_V);
        if (Logger2.isDebug()) {
            Logger2.info("[Example_Storage] http auth url=> " + url);
        }
        try {
            final String bundleId = AuthFacade.getBid();
            String nid = CryptoUtils.generateNonce();
            boolean isGzip = GzipUtils.shouldCompress(byteArrayRequest);
            if (isGzip) {
                byteArrayRequest = GzipUtils.compress(byteArrayRequest);
                if (Logger2.isDebug()) {
                    Logger2.info("[Example_Storage] hasGzip ");
                }
            } else {
                if (Logger2.isDebug()) {
                    Logger2.info("[Example_Storage] not hasGzip ");
                }
            }

            byte[] xor = CryptoUtils.xorWithKey(byteArrayRequest, bundleId);
            String sig = CryptoUtils.sign(xor, nid);
            if (Logger2.isDebug()) {
                Logger2.info("bid:" + bundleId + " nid:" + nid + " xor:" + xor + " sign:" + sig + " 是否压缩:" + isGzip);
            }

            Map headers = buildHeaders(bundleId, nid, sig, isGzip);
            RequestHelper.postSigned(url, ArchiveEndpoint.apiKey(), null, false, headers, xor, new ResponseHandler() {

                @Override
                public void onError(Response response, int errorCode, String errorMsg) {
                    if (Logger2.isDebug()) {
                        Logger2.info("[Example_Storage] http query onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    }

                    if (callback != null) {
                        callback.onFailed(errorCode, "errorCode: " + errorCode + "; errorMsg: " + errorMsg);
                    }
                }

                @Override
                public void onSuccess(Response response) {
                    if (Logger2.isDebug()) {
                        try {
                            Logger2.info("[Example_Storage] http query response=> " + AppLovinNetworkBridge.stringInit(response.body, "utf-8"));
                        } catch (Exception e) {

                        }
                    }
                    if (Logger2.isDebug()) {
                        Logger2.info("response.responseContent：" + response.body);
                    }
                    try {
                        byte[] outsideDeXOR = response.body;
                        // The body is passed through xorWithKey with the same bundle id and parsed
                        // as FetchArchiveResp; any failure goes to the 8804 catch.
                        outsideDeXOR = CryptoUtils.xorWithKey(outsideDeXOR, bundleId);
                        Storage.FetchArchiveResp resp = Storage.FetchArchiveResp.parseFrom(outsideDeXOR);
                        Map<String, String> byteArchives = new HashMap<String, String>();
                        Map<String, ByteString> archiveMap = resp.getArchiveMap();
                        if (archiveMap != null) {
                            Iterator<Map.Entry<String, ByteString>> it = archiveMap.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, ByteString> archiveEntry = it.next();
                                String key = (String) archiveEntry.getKey();
                                ByteString value = archiveEntry.getValue();
                                // Entries with an empty key or a null or empty value are dropped.
                                // Each remaining value is gunzipped on its own, matching the
                                // per-entry gzip in saveArchives, and an entry that fails to
                                // decompress is logged and left out while the rest continue.
                                if (!TextUtils.isEmpty(key) && value != null && !value.isEmpty()) {
                                    try {
                                        byte[] dataGzip = value.toByteArray();
                                        String content = GzipUtils.decompress(dataGzip);
                                        byteArchives.put(key, content);
                                    } catch (Exception e) {
                                        Logger2.error(e);
                                    }
                                }
                            }
                            // The decoded map becomes a new GameStorage whose time is then set to
                            // the server archive time, even when that time is zero.
                            GameStorage remoteStorage = new GameStorage(byteArchives);
                            long remoteStorageTime = resp.getArchiveTime();

                            if (Logger2.isDebug()) {
                                Logger2.info("updateStorageTime 对查询到的云存档更新m 时间为存档版本:" + remoteStorageTime);
                            }

                            remoteStorage.updateStorageTime(remoteStorageTime);//更新m 版本号

                            // Only a positive time is saved under the user in ArchiveStore, as in
                            // queryArchiveVersion.
                            if (remoteStorageTime > 0) {
                                if (Logger2.isDebug()) {
                                    Logger2.info("线上存档时间大于0，保存云存档时间");
                                }

                                ArchiveStore.saveArchiveTime(currentUser, remoteStorageTime);
                            }

                            if (callback != null) {
                                if (Logger2.isDebug()) {
                                    Logger2.info("查询新系统存档成功 userid：" + currentUser);
                                    Logger2.info("查询新系统存档成功 remoteStorageTime：" + remoteStorageTime);
                                    Logger2.info("查询新系统存档成功 remoteGStorage：" + dumpArchives(remoteStorage));
                                }

                                // The caller receives the fetched store; no local state other than
                                // the ArchiveStore time is changed here.
                                callback.onStorageReceived(remoteStorage);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(8807, "Failed, response has no archives! ");
                            }
                        }
                    } catch (Exception e) {
                        Logger2.error(e);
                        if (callback != null) {
                            callback.onFailed(8804, e.getLocalizedMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger2.error(e);
            if (callback != null) {
                callback.onFailed(8804, e.getLocalizedMessage());
            }
        }
    }

    public static void setCloudArchiveEnabled(boolean enabled) {
        // Updates the in-memory field and ArchiveStore together, so the next init restores the
        // same value.
        cloudArchiveEnabled = enabled;
        ArchiveStore.setCloudEnabled(enabled);
    }


    public static boolean isCloudArchiveEnabled() {
        // Reads only the in-memory field, which is false until init or the setter assigns it.
        return cloudArchiveEnabled;
    }

    /**
     * 只能用来dump档案给人看
     */
    public static String buildArchiveDump(GameStorage gameStore) {
        // Builds a text dump meant only for reading, with one "[K] -> key [V] -> value" line per
        // entry in the map's iteration order. Empty keys and keys ending in "_modtime" are
        // skipped, and a null store yields an empty result. For example, a store holding coins=5
        // and coins_modtime=123 gives a single line for coins.
        StringBuffer debug = new StringBuffer();
        final Map<String, String> archive = gameStore != null ? gameStore.getAllArchives() : null;
        if (archive != null) {
            for (Map.Entry<String, String> entry : archive.entrySet()) {
                String k = entry.getKey();
                if (!TextUtils.isEmpty(k)) {
                    if (!k.endsWith("_modtime")) {
                        String v = entry.getValue();
                        debug.append("[K] -> " + k + " ");
                        debug.append("[V] -> " + v + "\n");
                    }
                }
            }
        }
        return debug.toString();
    }


    public static void setArchiveLabel(String currentUser, int archiveId, final String labelkey, String lableValue, final LabelCallback callback) {
        // Writes one label key and value to the SETLABEL endpoint inside an UpdateArchiveReq.
        // Unlike saveArchives, it ignores the cloud switch, changes no GameStorage or ArchiveStore
        // state and reports the server time through onTimeReceived.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            if (callback != null) {
                callback.onLabelFailed(4000, "Network is unable!");
            }
            return;
        }
        // User and archive id fall back exactly as in saveArchives: a null user uses the session
        // user id, and -1 uses the session archive id.
        String targetUserId = currentUser == null ? AuthFacade.getStateUserId() : currentUser;
        if (archiveId == -1) {
            archiveId = AuthFacade.getArchiveId();
        }
        if (TextUtils.isEmpty(targetUserId)) {
            if (callback != null) {
                callback.onLabelFailed(8820, "Failed, user has't login!");
            }
            return;
        }
        final String finalUserid = targetUserId;

        Map<String, ByteString> byteArchives = new HashMap<String, ByteString>(2);
        int charSize = 0;
        try {
            byte[] content = lableValue.getBytes();
            int contentSize = content.length;
            // A value over 2 MiB fails with 8802 before any request is built.
            if (contentSize > 2097152L) {
                if (Logger2.isDebug()) {
                    Logger2.info("[Example_Storage] archives key max_size is 2m");
                }
                if (callback != null) {
                    callback.onLabelFailed(8802, "archives key max_size is 2m");
                }
                return;
            }
            charSize += contentSize;
            // The value is gzipped on its own under labelkey, in the same form saveArchives uses
            // for each uploaded entry.
            byte[] contentGzip = GzipUtils.compress(content);
            byteArchives.put(labelkey, ByteString.copyFrom(contentGzip));

        } catch (IOException e) {
            // If compression throws an IOException, the stack trace is printed and the request
            // still goes out, with no entry in the map.
            e.printStackTrace();
        }

        if (Logger2.isDebug()) {
            Logger2.info("[Example_Storage] requestBody size:" + (charSize / 1024) + "k " + charSize + "byte");
        }
        // The 5 MiB total check uses the same limit and 8803 code as saveArchives, applied to this
        // single value.
        if (charSize > 5242880L) {
            if (Logger2.isDebug()) {
                Logger2.info("[Example_Storage] archives max_size is 5m");
            }
            if (callback != null) {
                callback.onLabelFailed(8803, "archives max_size is 5m");
            }
            return;
        }

        final String finalBundleid = AuthFacade.getBid();
        if (Logger2.isDebug()) {
            Logger2.info("[Example_Storage] http setLable userid： " + finalUserid + " archiveId:" + archiveId + " bid:" + finalBundleid + " byteArchives:" + byteArchives);
        }

        byte[] requestContent = Storage.UpdateArchiveReq.newBuilder().setUserId(finalUserid).setBundleId(finalBundleid).putAllArchive(byteArchives).setArchiveId(archiveId).build().toByteArray();
        if (Logger2.isDebug()) {
            try {
                Logger2.info("[Example_Storage] http setLable requestContet=> " + AppLovinNetworkBridge.stringInit(requestContent, "utf-8"));
            } catch (Exception e) {

            }
        }

        String url = ArchiveEndpoint.url(ArchiveEndpoint.Type.SETLABEL);
        if (Logger2.isDebug()) {
            Logger2.info("[Example_Storage] http setLable url=> " + url);
        }
        try {
            String nid = CryptoUtils.generateNonce();
            boolean isGzip = GzipUtils.shouldCompress(requestContent);
            if (isGzip) {
                requestContent = GzipUtils.compress(requestContent);
                if (Logger2.isDebug()) {
                    Logger2.info("[Example_Storage] hasGzip ");
                }
            } else {
                if (Logger2.isDebug()) {
                    Logger2.info("[Example_Storage] not hasGzip ");
                }
            }

            // The body goes through the same steps as the other requests: it is passed through
            // xorWithKey with the bundle id, then signed with the fresh nonce.
            byte[] xor = CryptoUtils.xorWithKey(requestContent, finalBundleid);
            String sig = CryptoUtils.sign(xor, nid);
            Map headers = buildHeaders(finalBundleid, nid, sig, isGzip);

            if (Logger2.isDebug()) {
                Logger2.info("finalUserid:" + finalUserid);
                Logger2.info("bid:" + finalBundleid + " nid:" + nid + " xor:" + xor + " sign:" + sig + " 是否压缩:" + isGzip);
            }
            RequestHelper.postSigned(url, ArchiveEndpoint.apiKey(), null, false, headers, xor, new ResponseHandler() {

                @Override
                public void onError(Response response, int errorCode, String errorMsg) {
                    if (Logger2.isDebug()) {
                        Logger2.info("[Example_Storage] http save onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    }
                    if (callback != null) {
                        callback.onLabelFailed(errorCode, "errorCode: " + errorCode + "; errorMsg: " + errorMsg);
                    }
                }

                @Override
                public void onSuccess(Response response) {
                    if (Logger2.isDebug()) {
                        try {
                            Logger2.info("[Example_Storage] http save response=> " + AppLovinNetworkBridge.stringInit(response.body, "utf-8"));
                        } catch (Exception e) {

                        }
                    }
                    try {
                        byte[] outsideDeXOR = response.body;
                        // The reply is passed through xorWithKey and parsed as UpdateArchiveResp;
                        // only its archive time is forwarded, and a parse failure reports 8804.
                        outsideDeXOR = CryptoUtils.xorWithKey(outsideDeXOR, finalBundleid);
                        Storage.UpdateArchiveResp resp = Storage.UpdateArchiveResp.parseFrom(outsideDeXOR);
                        long archiveTime = resp.getArchiveTime();
                        Logger2.info("[Example_Storage] http save archive_time=> " + archiveTime);

                        if (callback != null) {
                            callback.onTimeReceived(archiveTime);
                        }
                    } catch (Exception e) {
                        Logger2.error(e);
                        if (callback != null) {
                            callback.onLabelFailed(8804, e.getLocalizedMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Errors while preparing or posting are reported as 8804 through onLabelFailed; no
            // state needs undoing, because nothing was changed beforehand.
            Logger2.error(e);
            if (callback != null) {
                callback.onLabelFailed(8804, e.getLocalizedMessage());
            }
        }
    }

}
