/*
 * Static facade over ArchiveManager.getInstance() for StorageAgentSDK: each member is one call on
 * the manager. setInLand has no counterpart: the archive server has one host for every region.
 */
package com.zenratra.auth.A4;

import android.app.Application;

import com.zenratra.auth.archive.ArchiveManager;
import com.zenratra.auth.callback.LabelCallback;
import com.zenratra.auth.callback.SaveCallback;
import com.zenratra.auth.callback.StorageChoiceListener;
import com.zenratra.storage.m.GameStorage;

/**
 * Declared abstract so it is never instantiated. Every member is static and looks up the manager
 * singleton on each call instead of keeping a reference.
 */
public abstract class ArchiveFacade {
    public static void onApplicationCreated(Application app) {
        ArchiveManager.getInstance().onApplicationCreated(app, 0);
    }

    public static void setAutoSync(boolean autoSync) {
        ArchiveManager.getInstance().setAutoSync(autoSync);
    }

    public static boolean isSyncAvailable() {
        return ArchiveManager.getInstance().isSyncAvailable();
    }

    public static void syncCompareStorage(String userId, int archiveId, StorageChoiceListener listener) {
        ArchiveManager.getInstance().syncCompareStorage(userId, archiveId, listener);
    }

    public static void save(String userId, int archiveId, SaveCallback callback) {
        ArchiveManager.getInstance().save(userId, archiveId, callback);
    }

    public static void putLabelArchive(String userId, int archiveId, String key, String value, LabelCallback callback) {
        ArchiveManager.getInstance().putLabelArchive(userId, archiveId, key, value, callback);
    }

    public static void setStorageDefault(GameStorage storage, SaveCallback callback) {
        ArchiveManager.getInstance().setStorageDefault(storage, callback);
    }

    public static boolean setArchive(String key, Object value) {
        // Every value is stored as text through String.valueOf, so a null value becomes the string
        // "null" and numbers and booleans lose their type. getStorageValue reads them back only as
        // strings.
        return ArchiveManager.getInstance().setArchive(key, String.valueOf(value));
    }

    /** The value stored under key, or null. */
    public static String getStorageValue(String key) {
        return ArchiveManager.getInstance().getStorage().getStringValue(key, null);
    }

    /**
     * Accepts the flag and ignores it, unlike GameCodeClient.setInLand, whose setting
     * Environment.isChina reads on every call.
     */
    public static void setInLand(boolean isInLand) {
    }
}
