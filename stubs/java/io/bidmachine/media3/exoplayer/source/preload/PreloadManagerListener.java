/* Stand-in for BidMachine's repackaged media3 PreloadManagerListener (type only). */
package io.bidmachine.media3.exoplayer.source.preload;

public interface PreloadManagerListener {
}
