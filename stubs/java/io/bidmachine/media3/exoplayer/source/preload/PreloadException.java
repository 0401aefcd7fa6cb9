/* Stand-in for BidMachine's repackaged media3 PreloadException. */
package io.bidmachine.media3.exoplayer.source.preload;

public class PreloadException extends Exception {
}
