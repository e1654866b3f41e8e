package com.cyletec.internal.notification.impl;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cyletec.R;
import com.cyletec.data.model.notification.Notification2;
import com.cyletec.data.model.notification.NotificationContent;
import com.cyletec.internal.ContextProvider;
import com.cyletec.internal.ImageCache;
import com.cyletec.internal.NotificationBuilder;
import com.cyletec.internal.NotificationChannel2;

import java.util.concurrent.CompletableFuture;

/**
 * Turns SDK notifications into platform notifications on the SDK's two channels, and posts them
 * when asked to. Notification images are read through the image cache once it is available.
 */
public class VibeNotificationPresenter implements NotificationBuilder {

    private final ContextProvider contextProvider;
    private final NotificationManagerCompat notificationManager;
    private final Resources resources;
    private final CompletableFuture<ImageCache> imageCache;

    public VibeNotificationPresenter(final ContextProvider contextProvider,
                                     final NotificationManagerCompat notificationManager,
                                     final Resources resources,
                                     final CompletableFuture<ImageCache> imageCache) {
        this.contextProvider = contextProvider;
        this.notificationManager = notificationManager;
        this.resources = resources;
        this.imageCache = imageCache;
    }

    public final void cancelNotification(final int notificationId) {
        notificationManager.cancel(notificationId);
    }

    /**
     * A channel counts as enabled while notifications of the app are on and the channel's
     * importance is not NONE.
     */
    public final boolean isChannelEnabled(final NotificationChannel2 channel) {
        final NotificationChannelCompat compat =
                notificationManager.getNotificationChannelCompat(createChannel(channel));
        return notificationManager.areNotificationsEnabled()
                && (compat == null || compat.getImportance() != NotificationManagerCompat.IMPORTANCE_NONE);
    }

    /**
     * Builds the platform notification. With show set, it is also posted under its id.
     */
    @Override
    public final Notification buildNotification(final Notification2 notification, final boolean show) {
        final Context context = contextProvider.getContext();
        final NotificationContent content = notification.getContent();
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, createChannel(notification.getKind()))
                        .setSmallIcon(R.drawable.cyletec_ic_notification_small)
                        .setContentTitle(content.getKey())
                        .setContentText(content.getText())
                        .setCategory(notification.getTitle())
                        .setAutoCancel(notification.isAutoCancel())
                        .setOngoing(notification.isOngoing());
        if (content.getIconRes() != 0) {
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.cyletec_custom_notification);
            views.setImageViewResource(R.id.content_icon, content.getIconRes());
            if (content.getImageRes() != 0) {
                views.setContentDescription(R.id.content_icon, resources.getString(content.getImageRes()));
            }
            views.setTextViewText(R.id.content_title, content.getKey());
            views.setTextViewText(R.id.content_text, content.getText());
            builder.setCustomContentView(views);
        }
        if (content.getLinkUri() != null) {
            builder.setContentIntent(viewIntent(context, content.getLinkUri()));
        }
        if (content.getActionUri() != null) {
            builder.addAction(0, content.getActionLabel(), viewIntent(context, content.getActionUri()));
        }
        final Bitmap image = loadImage(content.getImageUri());
        if (image != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(image)
                    .setSummaryText(content.getCaption()));
        }
        final Notification result = builder.build();
        if (show) {
            notificationManager.notify(notification.getNotificationId(), result);
        }
        return result;
    }

    /**
     * Creates the channel if needed and returns its id.
     */
    private String createChannel(final NotificationChannel2 channel) {
        final boolean campaigns = channel == NotificationChannel2.CONTEXTUAL_CAMPAIGNS;
        final String id = resources.getString(campaigns
                ? R.string.cyletec_contextual_campaigns_notification_channel_id
                : R.string.cyletec_foreground_service_notification_channel_id);
        notificationManager.createNotificationChannel(new NotificationChannelCompat.Builder(id, campaigns
                ? NotificationManagerCompat.IMPORTANCE_DEFAULT
                : NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(resources.getString(campaigns
                        ? R.string.cyletec_contextual_campaigns_notification_channel_name
                        : R.string.cyletec_notification_channel_name))
                .setDescription(resources.getString(campaigns
                        ? R.string.cyletec_contextual_campaigns_notification_channel_description
                        : R.string.cyletec_notification_channel_description))
                .build());
        return id;
    }

    private static PendingIntent viewIntent(final Context context, final Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Reads the image from the cache, fetching it into the cache first on a miss. Without an image
     * cache yet, or on any failure, the notification goes without its image.
     */
    private Bitmap loadImage(final Uri uri) {
        final ImageCache cache = imageCache.getNow(null);
        if (uri == null || cache == null) {
            return null;
        }
        return cache.load(uri)
                .switchIfEmpty(cache.store(uri).andThen(cache.load(uri)))
                .onErrorComplete()
                .blockingGet();
    }
}
