/*
 * Stand-in for BidMachine's repackaged (name-shortened) media3 DefaultPreloadManager: h() is the
 * manager's track-selection invalidation callback, which does nothing.
 */
package io.bidmachine.media3.exoplayer.source.preload;

public class DefaultPreloadManager {
    public static void h() {
    }
}
