/*
 * Static facade over ArchiveManager.getInstance() for StorageAgentSDK: each member is one call on
 * the manager. i(isInLand) has no counterpart: the archive server has one host for every region.
 */
package com.zenratra.auth.A4;

import android.app.Application;

import com.zenratra.auth.archive.ArchiveManager;
import com.zenratra.storage.m.GameStorage;

public abstract class f {
    public static void e(Application app) {
        ArchiveManager.getInstance().onApplicationCreated(app, 0);
    }

    public static void f(boolean autoSync) {
        ArchiveManager.getInstance().setAutoSync(autoSync);
    }

    public static boolean d() {
        return ArchiveManager.getInstance().isSyncAvailable();
    }

    public static void l(String userId, int archiveId, e listener) {
        ArchiveManager.getInstance().syncCompareStorage(userId, archiveId, listener);
    }

    public static void g(String userId, int archiveId, c callback) {
        ArchiveManager.getInstance().save(userId, archiveId, callback);
    }

    public static void j(String userId, int archiveId, String key, String value, d callback) {
        ArchiveManager.getInstance().putLabelArchive(userId, archiveId, key, value, callback);
    }

    public static void k(GameStorage storage, c callback) {
        ArchiveManager.getInstance().setStorageDefault(storage, callback);
    }

    public static boolean h(String key, Object value) {
        return ArchiveManager.getInstance().setArchive(key, String.valueOf(value));
    }

    /** The value stored under key, or null. */
    public static String b(String key) {
        return ArchiveManager.getInstance().getStorage().getStringValue(key, null);
    }

    public static void i(boolean isInLand) {
    }
}
