/*
 * Static helpers that take an ExoTrackSelection first and do nothing with any argument:
 * shouldCancelChunkLoad always answers false, and reset, setEnabled and disable return without
 * effect.
 */
package com.zenratra.auth.trackselection;

import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

import java.util.List;

/**
 * 空实现的 ExoTrackSelection 方法
 */
public abstract class TrackSelections {
    /**
     * Always false, whatever the playback position, loading chunk or queue.
     */
    public static boolean shouldCancelChunkLoad(ExoTrackSelection trackSelection,long playbackPositionUs, Chunk loadingChunk, List<? extends MediaChunk> queue){
        return false;
    }

    public static void reset(ExoTrackSelection trackSelection) {
    }

    public static void setEnabled(ExoTrackSelection trackSelection, boolean enabled) {
    }

    public static void disable(ExoTrackSelection trackSelection) {
    }
}
