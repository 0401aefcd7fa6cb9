/*
 * The archive's local cache: each user's GameStorage (and the old-format GStorage map it migrates
 * from) serialized in the app's files, the cloud switch and the cloud archive times in private
 * SharedPreferences.
 */
package com.zenratra.auth.archive;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenratra.auth.util.Logger2;
import com.zenratra.storage.m.GStorage;
import com.zenratra.storage.m.GameStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public abstract class ArchiveStore {
    private static File dir;
    private static SharedPreferences prefs;

    public static void init(Application app) {
        dir = new File(app.getFilesDir(), "archive");
        dir.mkdirs();
        prefs = app.getSharedPreferences("archive_settings", Context.MODE_PRIVATE);
    }

    private static Object read(String name) {
        File file = new File(dir, name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            Logger2.logException(e);
            return null;
        }
    }

    public static GameStorage loadGameStorage(String userId) {
        return (GameStorage) read(userId + ".storage");
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, GStorage> loadGStorages(String userId) {
        return (HashMap<String, GStorage>) read(userId + ".gstorage");
    }

    /** Writes the whole archive; false when it cannot be written. */
    public static synchronized boolean saveStorage(String userId, GameStorage storage) {
        File tmp = new File(dir, userId + ".storage.tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(storage);
        } catch (Exception e) {
            Logger2.logException(e);
            return false;
        }
        return tmp.renameTo(new File(dir, userId + ".storage"));
    }

    /** Sets the time ("m") of the user's cached archive, if there is one. */
    public static synchronized void setStorageTime(String userId, long time) {
        GameStorage storage = loadGameStorage(userId);
        if (storage != null) {
            storage.updateStorageTime(time);
            saveStorage(userId, storage);
        }
    }

    public static boolean loadCloudEnabled() {
        return prefs.getBoolean("cloud_enabled", false);
    }

    public static void setCloudEnabled(boolean enabled) {
        prefs.edit().putBoolean("cloud_enabled", enabled).apply();
    }

    /** The last cloud archive time seen for the user. */
    public static void saveArchiveTime(String userId, long time) {
        prefs.edit().putLong("archive_time_" + userId, time).apply();
    }

    public static void clearArchiveTime(String userId) {
        prefs.edit().remove("archive_time_" + userId).apply();
    }
}
