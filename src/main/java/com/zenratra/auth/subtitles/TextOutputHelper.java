package com.zenratra.auth.subtitles;

import io.bidmachine.media3.exoplayer.text.TextOutput;

import java.util.List;

/**
 * Static helper whose emitCues ignores its renderer and cue list and returns.
 */
public abstract class TextOutputHelper {
    public static void emitCues(TextOutput textOutput, List cues) {
    }
}
