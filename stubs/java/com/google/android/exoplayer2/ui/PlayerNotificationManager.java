/* Stand-in for ExoPlayer 2's PlayerNotificationManager: only its two listener types are named here. */
package com.google.android.exoplayer2.ui;

public class PlayerNotificationManager {
    public interface MediaDescriptionAdapter {
    }

    public interface NotificationListener {
    }
}
