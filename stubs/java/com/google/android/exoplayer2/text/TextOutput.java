/* Stand-in for ExoPlayer 2's subtitle TextOutput (type only). */
package com.google.android.exoplayer2.text;

public interface TextOutput {
}
