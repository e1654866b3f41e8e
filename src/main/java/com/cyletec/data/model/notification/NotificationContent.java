/*
 * Immutable, parcelable payload of a notification. It holds a key and text, plus optional icon and
 * image resource ids, an image URI and caption, an action URI with its label, and a link URI.
 * ContentBuilder collects these values and build copies them. iconUri is never set from the
 * builder, so it carries a value only when read from a parcel. equals and hashCode cover the same
 * ten fields.
 */
package com.cyletec.data.model.notification;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Content of a {@link Notification2}.
 */
@Immutable
public class NotificationContent implements Parcelable {
  public static final Parcelable.Creator<NotificationContent> CREATOR = new Parcelable.Creator<NotificationContent>() {
    @Override
    public NotificationContent createFromParcel(Parcel in) {
      return new NotificationContent(in);
    }

    @Override
    public NotificationContent[] newArray(int size) {
      return new NotificationContent[size];
    }
  };
  private final String key;
  private final String text;
  private final int iconRes;
  private final Uri iconUri;
  private final Uri actionUri;
  private final String actionLabel;
  private final Uri linkUri;
  private final int imageRes;
  private final Uri imageUri;
  private final String caption;

  /**
   * iconUri is fixed to null because the builder has no field for it.
   */
  private NotificationContent(ContentBuilder builder) {
    this.key = builder.key;
    this.text = builder.text;
    this.iconRes = builder.iconRes;
    this.iconUri = null;
    this.imageRes = builder.imageRes;
    this.imageUri = builder.imageUri;
    this.caption = builder.caption;
    this.actionUri = builder.actionUri;
    this.actionLabel = builder.actionLabel;
    this.linkUri = builder.linkUri;
  }

  /**
   * Reads ints first, then URIs interleaved with strings, matching writeToParcel's order. A null
   * key or text in the parcel makes requireNonNull throw NullPointerException.
   */
  protected NotificationContent(Parcel in) {
    key = Objects.requireNonNull(in.readString());
    text = Objects.requireNonNull(in.readString());
    iconRes = in.readInt();
    imageRes = in.readInt();
    iconUri = ParcelUtils.readParcelable(in, Uri.CREATOR);
    imageUri = ParcelUtils.readParcelable(in, Uri.CREATOR);
    caption = in.readString();
    actionUri = ParcelUtils.readParcelable(in, Uri.CREATOR);
    actionLabel = in.readString();
    linkUri = ParcelUtils.readParcelable(in, Uri.CREATOR);
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    // Requires the exact same runtime class, so an instance of a subclass never equals a base
    // instance.
    if (o == null || getClass() != o.getClass()) return false;
    NotificationContent that = (NotificationContent) o;
    return Objects.equals(key, that.key)
            && Objects.equals(text, that.text)
            && iconRes == that.iconRes
            && imageRes == that.imageRes
            && Objects.equals(iconUri, that.iconUri)
            && Objects.equals(imageUri, that.imageUri)
            && Objects.equals(caption, that.caption)
            && Objects.equals(actionUri, that.actionUri)
            && Objects.equals(actionLabel, that.actionLabel)
            && Objects.equals(linkUri, that.linkUri);
  }

  @Override
  public final int hashCode() {
    // Hashes the same fields equals compares, so equal contents produce equal hashes.
    return Objects.hash(key, text, iconRes, imageRes, iconUri, imageUri, caption, actionUri, actionLabel, linkUri);
  }

  /**
   * Get the notification text
   *
   * @return the text
   */
  public final String getText() {
    return text;
  }

  /**
   * Get the id of the icon resource
   *
   * @return The id of the icon resource
   */
  public final int getIconRes() {
    return iconRes;
  }

  public final Uri getIconUri() {
    return iconUri;
  }

  /**
   * Get the id of the image resource
   *
   * @return The id of the image resource
   */
  public final int getImageRes() {
    return imageRes;
  }

  /**
   * Get the action uri
   *
   * @return the action uri
   */
  public final Uri getActionUri() {
    return actionUri;
  }

  /**
   * Get the label of the action
   *
   * @return the label
   */
  public final String getActionLabel() {
    return actionLabel;
  }

  /**
   * Get the content uri
   *
   * @return the content uri
   */
  public final Uri getLinkUri() {
    return linkUri;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  /**
   * This write order must stay in step with the parcel constructor's read order.
   */
  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    dest.writeString(key);
    dest.writeString(text);
    dest.writeInt(iconRes);
    dest.writeInt(imageRes);
    ParcelUtils.writeParcelable(dest, flags, iconUri);
    ParcelUtils.writeParcelable(dest, flags, imageUri);
    dest.writeString(caption);
    ParcelUtils.writeParcelable(dest, flags, actionUri);
    dest.writeString(actionLabel);
    ParcelUtils.writeParcelable(dest, flags, linkUri);
  }

  public final Uri getImageUri() {
    return imageUri;
  }

  public final String getCaption() {
    return caption;
  }

  public final String getKey() {
    return key;
  }

  /**
   * Key and text are fixed at construction; resource ids default to 0 and the URIs and strings
   * default to null.
   */
  public static class ContentBuilder {

    private final String text;
    private final String key;
    private Uri linkUri;
    private int iconRes;
    private Uri actionUri;
    private String actionLabel;
    private int imageRes;
    private Uri imageUri;
    private String caption;

    public ContentBuilder(String key, String text) {
      this.key = key;
      this.text = text;
    }

    public final ContentBuilder setResIds(int iconRes, int imageRes) {
      this.iconRes = iconRes;
      this.imageRes = imageRes;
      return this;
    }

    public final ContentBuilder setAction(Uri actionUri, String actionLabel) {
      this.actionUri = actionUri;
      if (actionLabel == null) {
        this.actionLabel = actionUri.getLastPathSegment();
      }
      else {
        this.actionLabel = actionLabel;
      }
      return this;
    }

    /**
     * Unlike the other setters, setLinkUri and setImage return void, so they cannot be chained.
     */
    public final void setLinkUri(Uri linkUri) {
      this.linkUri = linkUri;
    }

    /**
     * Each call creates a new instance from the builder's current state, so one builder can
     * produce several contents.
     */
    public final NotificationContent build() {
      return new NotificationContent(this);
    }

    public final void setImage(Uri imageUri, String caption) {
      this.imageUri = imageUri;
      this.caption = caption;
    }
  }

}
