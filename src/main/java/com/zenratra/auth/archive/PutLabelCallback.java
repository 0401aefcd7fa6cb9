/*
 * Handles the cloud result of a putLabelArchive request. On success it puts the label and the
 * returned time into the manager's archive, creating one if needed, then writes the local cache
 * with a SaveLabelCallback that completes the request. On failure it clears labelProcessing and
 * forwards the error.
 */
package com.zenratra.auth.archive;

import com.zenratra.auth.callback.LabelCallback;
import com.zenratra.auth.util.Logger2;
import com.zenratra.storage.m.GameStorage;

class PutLabelCallback implements LabelCallback {

    public final ArchiveManager archiveManager;
    public final LabelCallback callback;
    private final String key;
    private final String value;

    PutLabelCallback(ArchiveManager archiveManager, String key, String value, LabelCallback callback) {
        this.archiveManager = archiveManager;
        this.key = key;
        this.value = value;
        this.callback = callback;
    }

    /**
     * The caller's onTimeReceived is held back until the local write ends; SaveLabelCallback
     * delivers it.
     */
    public void onTimeReceived(long archiveTime) {

        // 修正本地数据
        if(this.archiveManager.storage==null){
            this.archiveManager.storage=new GameStorage();
        }
        this.archiveManager.storage.putLable(key, value);
        this.archiveManager.storage.updateStorageTime(archiveTime);

        if (Logger2.isEnabled()) {
            Logger2.info("YiFans_Storage_[putLableArchive] key: " + key + " - value: " + value);
        }

        // 存档到本地，确保能同步到本地
        this.archiveManager.saveAllCachedStorages(this.archiveManager.storage, new SaveLabelCallback(this, archiveTime));
    }

    public void onLabelFailed(int eCode, String eMessage) {
        this.archiveManager.labelProcessing = false;
        if (callback != null) {
            callback.onLabelFailed(eCode, eMessage);
        }
    }
}
