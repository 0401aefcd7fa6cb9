/* File helpers for the SDK's cache directory. */
package com.zenratra.auth.util;

import java.io.File;

public class FileUtils {
    /** The SDK's own directory name, the same on every launch so cached files are found again. */
    public static String uniqueName() {
        return "zsdk_cache";
    }

    public static boolean ensureDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
