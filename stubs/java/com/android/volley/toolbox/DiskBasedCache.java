/*
 * Stand-in for Volley's toolbox.DiskBasedCache (Volley is not on Maven Central): one file per key
 * under a directory, holding lastModified, ttl and the data. An expired entry is still returned;
 * the caller decides from its ttl.
 */
package com.android.volley.toolbox;

import com.android.volley.Cache;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class DiskBasedCache implements Cache {
    private final File rootDirectory;

    public DiskBasedCache(File rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    @Override
    public synchronized Entry get(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            Entry entry = new Entry();
            entry.lastModified = in.readLong();
            entry.ttl = in.readLong();
            entry.data = in.readNBytes(in.readInt());
            return entry;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    /**
     * Writes without any size limit and never prunes old entries, unlike Volley's DiskBasedCache,
     * which trims its directory to a maximum size.
     */
    @Override
    public synchronized void put(String key, Entry entry) {
        rootDirectory.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)))) {
            out.writeLong(entry.lastModified);
            out.writeLong(entry.ttl);
            out.writeInt(entry.data.length);
            out.write(entry.data);
        } catch (IOException e) {
            file(key).delete();
        }
    }

    @Override
    public synchronized void remove(String key) {
        file(key).delete();
    }

    private File file(String key) {
        return new File(rootDirectory, URLEncoder.encode(key, StandardCharsets.UTF_8));
    }
}
