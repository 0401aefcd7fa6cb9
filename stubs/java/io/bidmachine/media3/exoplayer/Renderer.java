/* Stand-in for BidMachine's repackaged media3 Renderer (type only). */
package io.bidmachine.media3.exoplayer;

public interface Renderer {
}
