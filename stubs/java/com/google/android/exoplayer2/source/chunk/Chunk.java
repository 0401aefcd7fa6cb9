/* Stand-in for ExoPlayer 2's loadable media Chunk (type only). */
package com.google.android.exoplayer2.source.chunk;

public abstract class Chunk {
}
