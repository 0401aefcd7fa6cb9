/* Stand-in for BidMachine's repackaged media3 TrackSelector: only its InvalidationListener is named here. */
package io.bidmachine.media3.exoplayer.trackselection;

import io.bidmachine.media3.exoplayer.Renderer;

public abstract class TrackSelector {
    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();

        void onRendererCapabilitiesChanged(Renderer renderer);
    }
}
