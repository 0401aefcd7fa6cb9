/* Stand-in for ExoPlayer 2's AdViewProvider (type only). */
package com.google.android.exoplayer2.ui;

public interface AdViewProvider {
}
