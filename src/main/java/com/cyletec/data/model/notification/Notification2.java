/*
 * Immutable notification model that is built through NotificationBuilder and passed between
 * Android components as a Parcelable. The builder sets channel kind, id, content, title, ongoing
 * and auto-cancel, and build rejects a missing content. The builder path leaves text, timestamp,
 * extras and parent at null or zero. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together.
 */
package com.cyletec.data.model.notification;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.NotificationChannel2;
import com.cyletec.internal.ParcelUtils;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Model object for notifications.
 */
@Immutable
public class Notification2 implements Parcelable {
    /**
     * Required by Parcelable for unmarshalling; it delegates to the private parcel constructor.
     */
    public static final Parcelable.Creator<Notification2> CREATOR = new Parcelable.Creator<Notification2>() {
        @Override
        public Notification2 createFromParcel(Parcel in) {
            return new Notification2(in);
        }

        @Override
        public Notification2[] newArray(int size) {
            return new Notification2[size];
        }
    };
    private final NotificationChannel2 kind;
    private final String title;
    private final NotificationContent content;
    private final boolean autoCancel;
    private final int notificationId;
    private final String text;
    private final long timestamp;
    private final android.os.Bundle extras;
    private final Notification2 parent;
    private final boolean ongoing;

    /**
     * Only builder values are copied, and text, timestamp, extras and parent are fixed to null or
     * 0, so hasTimestamp is false for every built instance. The requireNonNull call is a second
     * guard behind build's own content check.
     */
    private Notification2(NotificationBuilder builder) {
        this.notificationId = builder.notificationId;
        this.kind = builder.kind;
        this.content = Objects.requireNonNull(builder.content);
        this.title = builder.title;
        this.text = null;
        this.timestamp = 0;
        this.extras = null;
        this.parent = null;
        this.autoCancel = builder.autoCancel;
        this.ongoing = builder.ongoing;
    }

    private Notification2(Parcel in) {
        notificationId = in.readInt();
        // Kind is restored by ordinal, so reordering NotificationChannel2 constants changes which
        // kind an existing parcel decodes to, and an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        kind = NotificationChannel2.values()[in.readInt()];
        content = ParcelUtils.readParcelableNonNull(in, NotificationContent.CREATOR);
        title = in.readString();
        text = in.readString();
        timestamp = in.readLong();
        extras = in.readBundle(getClass().getClassLoader());
        // The parent is read with this class's own CREATOR, so a chain of parent notifications is
        // restored recursively.
        parent = ParcelUtils.readParcelable(in, CREATOR);
        // Booleans travel as single bytes: 1 means true, and any other value reads as false.
        autoCancel = in.readByte() == 1;
        ongoing = in.readByte() == 1;
    }

    /**
     * Get the notification title
     *
     * @return the title
     */
    public final String getTitle() {
        return title;
    }

    public final NotificationContent getContent() {
        return content;
    }

    public final String getText() {
        return text;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final Notification2 getParent() {
        return parent;
    }

    public final NotificationChannel2 getKind() {
        return kind;
    }

    public final int getNotificationId() {
        return notificationId;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(notificationId);
        dest.writeInt(kind.ordinal());
        content.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeLong(timestamp);
        dest.writeBundle(extras);
        ParcelUtils.writeParcelable(dest, flags, parent);
        dest.writeByte(autoCancel ? (byte) 1 : (byte) 0);
        dest.writeByte(ongoing ? (byte) 1 : (byte) 0);
    }

    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * Only positive values count, so the default 0 and any negative timestamp report no timestamp.
     */
    public final boolean hasTimestamp() {
        return timestamp > 0;
    }

    public final boolean isOngoing() {
        return ongoing;
    }

    public final boolean isAutoCancel() {
        return autoCancel;
    }

    /**
     * Kind and id are fixed at construction, while the other setters return the builder for
     * chaining.
     */
    public static class NotificationBuilder {
        private final NotificationChannel2 kind;
        private final int notificationId;
        private NotificationContent content;
        private String title;
        private boolean ongoing;
        private boolean autoCancel;

        public NotificationBuilder(NotificationChannel2 kind, int notificationId) {
            this.kind = kind;
            this.notificationId = notificationId;
        }

        /**
         * This can only switch ongoing on; there is no way to clear it once set.
         */
        public final NotificationBuilder setOngoing() {
            this.ongoing = true;
            return this;
        }

        public final NotificationBuilder setContent(NotificationContent notificationContent) {
            this.content = notificationContent;
            return this;
        }

        public final NotificationBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public final NotificationBuilder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        /**
         * Throws when setContent was never called or was given null; a missing title is allowed
         * and stays null.
         */
        public final Notification2 build() {
            if (content == null) {
                throw new IllegalArgumentException("Must provide a notification content");
            }

            return new Notification2(this);
        }
    }
}
