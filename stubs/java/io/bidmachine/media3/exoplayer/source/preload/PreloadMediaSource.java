/* Stand-in for BidMachine's repackaged media3 PreloadMediaSource and its PreloadControl (types only). */
package io.bidmachine.media3.exoplayer.source.preload;

public class PreloadMediaSource {
    public interface PreloadControl {
    }
}
