/*
 * Turns a Notification2 model into an Android Notification, taking a boolean flag named
 * hasDebugChannel.
 */
package com.cyletec.internal;

import android.app.Notification;

import com.cyletec.data.model.notification.Notification2;

public interface NotificationBuilder {

    Notification buildNotification(Notification2 notification, boolean hasDebugChannel);
}
