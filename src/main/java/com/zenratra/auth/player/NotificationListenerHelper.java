/*
 * Static handlers for player notification posts and cancellations; each takes the listener, the
 * notification id and a flag, and has an empty body.
 */
package com.zenratra.auth.player;

import android.app.Notification;

import com.google.android.exoplayer2.ui.PlayerNotificationManager;

public abstract class NotificationListenerHelper {

    public static void onNotificationCancelled(PlayerNotificationManager.NotificationListener notificationListener, int notificationId, boolean flag) {
    }

    public static void onNotificationPosted(PlayerNotificationManager.NotificationListener notificationListener, int notificationId, Notification notification, boolean flag) {
    }

}
