/*
 * Static helper that always returns null as the content text, whatever adapter and player are
 * passed, so callers get no text.
 */
package com.zenratra.auth.player;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

public abstract class NotificationDescriptionHelper {

    public static CharSequence getContentText(PlayerNotificationManager.MediaDescriptionAdapter mediaDescriptionAdapter, Player player) {
        return null;
    }

}
