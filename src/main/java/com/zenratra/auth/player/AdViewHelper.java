/*
 * Static helper that returns an immutable ad overlay list for an AdViewProvider without reading
 * the provider.
 */
package com.zenratra.auth.player;

import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.common.collect.ImmutableList;

import java.util.List;

public abstract class AdViewHelper {

    // Default: no ad overlays
    public static List getAdOverlays(AdViewProvider adViewProvider) {
        return ImmutableList.of();
    }

}
