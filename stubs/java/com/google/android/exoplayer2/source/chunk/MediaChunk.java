/* Stand-in for ExoPlayer 2's MediaChunk, a Chunk of media samples (type only). */
package com.google.android.exoplayer2.source.chunk;

public abstract class MediaChunk extends Chunk {
}
