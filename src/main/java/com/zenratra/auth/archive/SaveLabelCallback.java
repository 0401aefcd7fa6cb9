/*
 * Completes a label request after its local cache write, using the PutLabelCallback that started
 * it for the manager and the caller's callback.
 */
package com.zenratra.auth.archive;

import com.zenratra.auth.callback.SaveCallback;
import com.zenratra.auth.util.Logger2;

class SaveLabelCallback implements SaveCallback {

    private final PutLabelCallback parent;
    private final long time;

    SaveLabelCallback(PutLabelCallback parent, long archiveTime) {
        this.parent = parent;
        this.time = archiveTime;
    }

    @Override
    public void onSaveSuccess() {
        if (Logger2.isEnabled()) {
            Logger2.warn("YiFans_Storage_[saveAllCachedStorages] onSavedSuccess");
        }
        // Cleared before calling back, so the caller may start another label request from inside
        // onTimeReceived.
        this.parent.archiveManager.labelProcessing = false;
        if (this.parent.callback != null) {
            this.parent.callback.onTimeReceived(this.time);
        }
    }

    @Override
    public void onSaveFailed(int eCode, String eMessage) {
        if (Logger2.isEnabled()) {
            Logger2.warn("YiFans_Storage_[saveAllCachedStorages] onSavedFailed");
        }
        // A failed local write ends the same way as a successful one: the caller still receives
        // the cloud label time through onTimeReceived.
        this.parent.archiveManager.labelProcessing = false;
        if (this.parent.callback != null) {
            this.parent.callback.onTimeReceived(this.time);
        }
    }
}
