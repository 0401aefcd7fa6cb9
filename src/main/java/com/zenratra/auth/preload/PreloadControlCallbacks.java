/*
 * Static hook that receives a PreloadControl and its PreloadMediaSource; its body is empty, so
 * nothing is forwarded.
 */
package com.zenratra.auth.preload;

import io.bidmachine.media3.exoplayer.source.preload.PreloadMediaSource;

public abstract class PreloadControlCallbacks {
    public static void notifyPreloadControl(PreloadMediaSource.PreloadControl preloadControl, PreloadMediaSource preloadMediaSource) {
    }
}
