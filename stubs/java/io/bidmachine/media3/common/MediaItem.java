/* Stand-in for BidMachine's repackaged media3 MediaItem (type only). */
package io.bidmachine.media3.common;

public class MediaItem {
}
