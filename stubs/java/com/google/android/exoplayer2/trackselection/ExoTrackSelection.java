/* Stand-in for ExoPlayer 2's ExoTrackSelection (type only). */
package com.google.android.exoplayer2.trackselection;

public interface ExoTrackSelection {
}
