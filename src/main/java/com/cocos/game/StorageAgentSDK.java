/*
 * Bridges storage requests from the script side to calls on ArchiveFacade. Each public method parses a JSON
 * parameter string, makes one call with an anonymous callback, and replies through
 * sendResultToTypeScript with the caller's callbackIndex. syncCompareStorage and selectArchive
 * share state: a sync that reports code 2 keeps the two GameStorage objects it received, and
 * selectArchive later passes one of them to ArchiveFacade.setStorageDefault, so a sync must come before a selection. initSDK
 * stores the Activity and has to run first. Parameter errors propagate as JSONException; an error
 * while building a reply is only printed, and no reply is sent.
 */
package com.cocos.game;

import android.app.Activity;

import com.zenratra.auth.A4.ArchiveFacade;
import com.zenratra.auth.callback.LabelCallback;
import com.zenratra.auth.callback.SaveCallback;
import com.zenratra.auth.callback.StorageChoiceListener;
import com.zenratra.storage.m.GameStorage;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageAgentSDK {
    /**
     * Activity set by initSDK; it is only used there, to reach the Application.
     */
    private Activity context;

    private static StorageAgentSDK sdk;
    /**
     * Creates the shared instance on the first call. The sync callback writes its archives onto
     * this instance, so callers should go through here rather than construct their own.
     */
    public static StorageAgentSDK getInstance() {
        if(sdk != null)
            return sdk;
        else {
            sdk = new StorageAgentSDK();
            return sdk;
        }
    }

    /**
     * Local and remote archives kept from the last sync that reported code 2. Both are reset to
     * null when each sync starts, so they stay null unless that sync reports 2.
     */
    private GameStorage cachedArchives = null;
    private GameStorage remoteArchives = null;

    public void initSDK(Activity act) {
        ChannelSDK.showResult("StorageAgentSDK initSDK");
        context = act;
        // Passes ChannelSDK's isInLand flag, then the Application, then true. ArchiveFacade.setAutoSync(true) is the
        // same call that openCloudArchive(1) makes.
        ArchiveFacade.setInLand( ChannelSDK.getInstance().isInLand);
        ArchiveFacade.onApplicationCreated(context.getApplication());
        ArchiveFacade.setAutoSync(true);
    }

    public void syncCompareStorage(final String paramsJson , final int callbackIndex) throws JSONException {
        JSONObject paramsObject = new JSONObject(paramsJson);
        // getString and getInt throw JSONException when userid or archiveId is missing or cannot
        // be converted; it propagates to the caller and ArchiveFacade.syncCompareStorage is never called.
        String userid = paramsObject.getString("userid");
        final int archiveId = paramsObject.getInt("archiveId");

        // Cleared before the call so that a later selectArchive cannot pick archives from an
        // earlier sync.
        remoteArchives = null;
        cachedArchives = null;
        ArchiveFacade.syncCompareStorage(userid, archiveId, new StorageChoiceListener() {
            @Override
            public void onChoiceFailed(int code, String message) {
                ChannelSDK.showResult("StorageAgentSDK syncCompareStorage onSyncFailed, code: " + code + " " + message);
                try {
                    JSONObject re = new JSONObject();
                    re.put("StorageResult", 1);
                    re.put("code", code);
                    sendResultToTypeScript(callbackIndex,re);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStorageChoice(int code, GameStorage localStorage, GameStorage remoteStorage) {
                ChannelSDK.showResult("StorageAgentSDK syncCompareStorage onSyncSuccess, code: " + code);
                // Only code 2 keeps the archives for selectArchive. Other codes still report
                // whatever archives arrived, but they leave the fields null.
                if(code == 2) {
                    StorageAgentSDK.getInstance().cachedArchives = localStorage;
                    StorageAgentSDK.getInstance().remoteArchives = remoteStorage;
                }

                try {

                    // Example reply for code 2 with both archives non-empty: {StorageResult:0,
                    // code:2, cache:{version:time, entries...}, remote:{version:time,
                    // entries...}}. An archive that is null or empty is left out of the reply
                    // entirely.
                    JSONObject re = new JSONObject();
                    re.put("StorageResult", 0);
                    re.put("code", code);
                    if(localStorage != null && !localStorage.isEmpty()) {
                        JSONObject local = new JSONObject();
                        local.put("version", localStorage.getTime());
                        HashMap<String, String> local_map = localStorage.getAllArchives();
                        Iterator iter = local_map.keySet().iterator();
                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            // Each entry's string goes through DeviceIdUtil.parseJson, and entries
                            // for which it returns null are dropped rather than sent raw. An entry
                            // keyed version would replace the time put above.
                            Object val = DeviceIdUtil.parseJson(local_map.get(key));
                            if (val != null)
                                local.put(key, val);
                        }
                        re.put("cache", local);
                    }

                    if(remoteStorage != null && !remoteStorage.isEmpty()) {
                        JSONObject remote = new JSONObject();
                        remote.put("version", remoteStorage.getTime());

                        HashMap<String, String> remote_map = remoteStorage.getAllArchives();
                        Iterator iter = remote_map.keySet().iterator();
                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            // Same conversion as the cache side, applied to the remote archive.
                            Object val = DeviceIdUtil.parseJson(remote_map.get(key));
                            if (val != null)
                                remote.put(key, val);
                        }
                        re.put("remote", remote);
                    }

                    sendResultToTypeScript(callbackIndex,re);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void saveStorage(final String paramsJson , final int callbackIndex) throws JSONException {
        JSONObject paramsObject = new JSONObject(paramsJson);
        String userid = paramsObject.getString("userid");
        int archiveId = paramsObject.getInt("archiveId");

        // onSaveSuccess replies StorageResult 0; onSaveFailed replies 1 plus the code. No data comes back either way.
        ArchiveFacade.save(userid,archiveId
                , new SaveCallback() {
                    @Override
                    public void onSaveSuccess() {
                        ChannelSDK.showResult("StorageAgentSDK saveStorage onSavedSuccess!");
                        try {
                            JSONObject re = new JSONObject();
                            re.put("StorageResult", 0);
                            sendResultToTypeScript(callbackIndex,re);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSaveFailed(int code, String message) {
                        ChannelSDK.showResult("StorageAgentSDK saveStorage onSavedFailed, code: " + code + " " + message);
                        try {
                            JSONObject re = new JSONObject();
                            re.put("StorageResult", 1);
                            re.put("code", code);
                            sendResultToTypeScript(callbackIndex,re);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Unlike the other storage replies, this one reports its status under the key setLableToCloud,
     * not StorageResult, so the script side has to read that key.
     */
    public void setLableToCloud(final String paramsJson , final int callbackIndex) throws JSONException {
        JSONObject paramsObject = new JSONObject(paramsJson);
        String userid = paramsObject.getString("userid");
        int archiveId = paramsObject.getInt("archiveId");
        String name = paramsObject.getString("key");
        String content = paramsObject.getString("value");

        ArchiveFacade.putLabelArchive(userid,archiveId,name,content
                , new LabelCallback() {
                    @Override
                    public void onTimeReceived(long archiveTime) {
                        ChannelSDK.showResult("StorageAgentSDK setLableToCloud onSavedSuccess!");
                        try {
                            JSONObject re = new JSONObject();
                            re.put("setLableToCloud", 0);
                            sendResultToTypeScript(callbackIndex,re);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLabelFailed(int code, String message) {
                        ChannelSDK.showResult("StorageAgentSDK setLableToCloud onSavedFailed, code: " + code + " " + message);
                        try {
                            JSONObject re = new JSONObject();
                            re.put("setLableToCloud", 1);
                            re.put("code", code);
                            sendResultToTypeScript(callbackIndex,re);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void clearStorage(final int callbackIndex) {
        // A freshly constructed GameStorage goes to ArchiveFacade.setStorageDefault, the same call that selectArchive makes
        // with a kept archive.
        GameStorage gameArc = new GameStorage();

        ArchiveFacade.setStorageDefault(gameArc, new SaveCallback() {
            @Override
            public void onSaveSuccess() {
                ChannelSDK.showResult("StorageAgentSDK clearStorage onSavedSuccess!");
                try {
                    JSONObject re = new JSONObject();
                    re.put("StorageResult", 0);
                    sendResultToTypeScript(callbackIndex,re);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSaveFailed(int code, String message) {
                ChannelSDK.showResult("StorageAgentSDK clearStorage onSavedFailed, code: " + code + " " + message);
                try {
                    JSONObject re = new JSONObject();
                    re.put("StorageResult", 1);
                    re.put("code", code);
                    sendResultToTypeScript(callbackIndex,re);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setStorageValue(String paramsJson , final int callbackIndex) throws JSONException {
        JSONObject paramsObject = new JSONObject(paramsJson);
        String key = paramsObject.getString("key");
        // get keeps the value's JSON type, so numbers, booleans, objects and arrays reach ArchiveFacade.setArchive
        // unchanged. A missing key throws before anything is stored.
        Object var_val = paramsObject.get("value");
        ChannelSDK.showResult("StorageAgentSDK setStorageValue, key:" + key + ", value:" + var_val);
        ArchiveFacade.setArchive(key, var_val);
        // Success is reported as soon as ArchiveFacade.setArchive returns, with no callback involved; this method never
        // sends a failure reply.
        try {
            JSONObject re = new JSONObject();
            re.put("StorageResult", 0);
            sendResultToTypeScript(callbackIndex,re);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void getStorageValue(String paramsJson , final int callbackIndex) throws JSONException {
        JSONObject paramsObject = new JSONObject(paramsJson);
        String key = paramsObject.getString("key");

        String result = ArchiveFacade.getStorageValue(key);
        ChannelSDK.showResult("StorageAgentSDK getStorageValue, key:" + key + ", value:" + result);
        try {
            JSONObject re = new JSONObject();
            re.put("StorageResult", 0);
            // Only a trimmed string that starts with { and ends with } is parsed as an object. For
            // example, {"a":1} is sent as a nested object, {bad} fails to parse and falls back to
            // the raw string, and [1,2] or 5 stay strings.
            if(result != null && result.trim().startsWith("{") && result.trim().endsWith("}")) {
                try {
                    JSONObject json = new JSONObject(result);
                    re.put("value", json);
                } catch (JSONException e) {
                    re.put("value", result);
                }
            } else {
                // A null result makes put remove the key, so the reply then carries only
                // StorageResult.
                re.put("value", result);
            }
            sendResultToTypeScript(callbackIndex,re);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void selectArchive(String paramsJson , final int callbackIndex) throws JSONException {
        JSONObject paramsObject = new JSONObject(paramsJson);
        // archiveId 1 selects the cached archive and any other value selects the remote one. Both
        // are null unless the last syncCompareStorage reported code 2. The chosen type is echoed
        // in either reply.
        final int type = paramsObject.getInt("archiveId");
        GameStorage game = type == 1 ? cachedArchives : remoteArchives;

        ArchiveFacade.setStorageDefault(game, new SaveCallback() {
            @Override
            public void onSaveSuccess() {
                ChannelSDK.showResult("StorageAgentSDK setStorage onSavedSuccess\uff01");
                try {
                    JSONObject re = new JSONObject();
                    re.put("StorageResult", 0);
                    re.put("type", type);
                    sendResultToTypeScript(callbackIndex,re);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSaveFailed(int code, String message) {
                ChannelSDK.showResult("StorageAgentSDK setStorage onSavedFailed, code: " + code + " " + message);
                try {
                    JSONObject re = new JSONObject();
                    re.put("StorageResult", 1);
                    re.put("code", code);
                    re.put("type", type);
                    sendResultToTypeScript(callbackIndex,re);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void openCloudArchive(int flag){
        // Only 1 turns it on; 0 or any other value passes false.
        boolean open = (flag == 1);
        ArchiveFacade.setAutoSync(open);
    }

    public boolean isOpenedCloudArchive(){
        return ArchiveFacade.isSyncAvailable();
    }

    /**
     * Every storage reply passes through here: it is logged, then serialized and handed to
     * ChannelSDK.CallBackOnGl together with the index the caller supplied.
     */
    void sendResultToTypeScript(int callbackIndex, JSONObject re) {
        ChannelSDK.showResult("StorageAgentSDK sendResultToTypeScript: " + re.toString());
        ChannelSDK.CallBackOnGl(callbackIndex, re.toString());
    }
}
