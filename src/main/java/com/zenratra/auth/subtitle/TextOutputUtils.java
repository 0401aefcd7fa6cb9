/*
 * Provides a static subtitle dispatch hook; its body is empty, so calls do nothing.
 */
package com.zenratra.auth.subtitle;

import com.google.android.exoplayer2.text.TextOutput;

import java.util.List;

public abstract class TextOutputUtils {
    public static void dispatchSubtitles(TextOutput textOutput, List cues) {
    }
}
