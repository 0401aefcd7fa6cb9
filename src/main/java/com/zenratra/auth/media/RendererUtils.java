/*
 * Static form of the track-selector invalidation listener's default: a renderer's capability change
 * needs no new track selection, so nothing happens.
 */
package com.zenratra.auth.media;

import io.bidmachine.media3.exoplayer.Renderer;
import io.bidmachine.media3.exoplayer.trackselection.TrackSelector;

public abstract class RendererUtils {
    public static void onRendererCapabilitiesChanged(TrackSelector.InvalidationListener listener, Renderer renderer) {
    }
}
