/*
 * Acts as a track-selector invalidation listener. Capability changes are sent through
 * RendererUtils.onRendererCapabilitiesChanged together with this listener and the renderer, and
 * invalidated selections lead to a call to the static DefaultPreloadManager.h.
 */
package com.zenratra.auth.preload;

import com.zenratra.auth.media.RendererUtils;

import io.bidmachine.media3.exoplayer.Renderer;
import io.bidmachine.media3.exoplayer.source.preload.DefaultPreloadManager;
import io.bidmachine.media3.exoplayer.trackselection.TrackSelector;

public final class TrackInvalidationListener implements TrackSelector.InvalidationListener {
    @Override
    public void onRendererCapabilitiesChanged(Renderer renderer) {
        RendererUtils.onRendererCapabilitiesChanged(this, renderer);
    }

    @Override
    public final void onTrackSelectionsInvalidated() {
        DefaultPreloadManager.h();
    }
}
