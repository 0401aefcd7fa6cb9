/*
 * Preloads images (the config's icon) into the cache directory SdkInit sets, one file per URL,
 * fetched once over the package's own HTTP client.
 */
package com.zenratra.auth.util;

import com.zenratra.auth.common.Digests;
import com.zenratra.auth.net.Callback;
import com.zenratra.auth.net.Request;
import com.zenratra.auth.net.RequestHelper;
import com.zenratra.auth.net.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();
    private String cacheDir;

    public static ImageLoader getInstance() {
        return instance;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** The cached file of url: its digest in the cache directory. */
    private File file(String url) {
        return new File(cacheDir, Digests.digestString(url));
    }

    public void load(final String url) {
        if (cacheDir == null || file(url).exists()) {
            return;
        }
        RequestHelper.get(url, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Logger3.error("image load failed: " + url + " " + e.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                File target = file(url);
                File part = new File(target.getPath() + ".part");
                try (FileOutputStream out = new FileOutputStream(part)) {
                    out.write(response.body);
                } catch (IOException e) {
                    Logger3.error("image save failed: " + e.getMessage());
                    return;
                }
                part.renameTo(target);
            }
        });
    }
}
