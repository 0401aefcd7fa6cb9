/* Stand-in for ExoPlayer 2's Player (type only: the helpers call none of its members). */
package com.google.android.exoplayer2;

public interface Player {
}
