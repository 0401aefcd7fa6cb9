/*
 * Static methods that take a preload listener together with either a preloaded MediaItem or a
 * PreloadException. Both bodies are empty, so neither event reaches the listener through these
 * methods.
 */
package com.zenratra.auth.preload;

import io.bidmachine.media3.common.MediaItem;
import io.bidmachine.media3.exoplayer.source.preload.PreloadException;
import io.bidmachine.media3.exoplayer.source.preload.PreloadManagerListener;

public abstract class PreloadListenerCallbacks {
    public static void notifyItemPreloaded(PreloadManagerListener preloadManagerListener, MediaItem mediaItem) {
    }

    public static void notifyPreloadError(PreloadManagerListener preloadManagerListener, PreloadException preloadException) {
    }
}
