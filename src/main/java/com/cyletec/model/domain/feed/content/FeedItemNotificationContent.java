package com.cyletec.model.domain.feed.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Notification content of a feed item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Deprecated
@Immutable
public class FeedItemNotificationContent implements Parcelable {

  public static final Parcelable.Creator<FeedItemNotificationContent> CREATOR =
      new Parcelable.Creator<>() {

        @Override
        public FeedItemNotificationContent createFromParcel(final Parcel in) {
          return new FeedItemNotificationContent(in);
        }

        @Override
        public FeedItemNotificationContent[] newArray(final int size) {
          return new FeedItemNotificationContent[size];
        }
      };

  /**
   * The title text.
   */
  @JsonProperty("titleText")
  @SerializedName("titleText")
  private final String titleText;

  /**
   * The subtitle text.
   */
  @JsonProperty("subtitleText")
  @SerializedName("subtitleText")
  private final String subtitleText;

  /**
   * The body text.
   */
  @JsonProperty("bodyText")
  @SerializedName("bodyText")
  private final String bodyText;

  /**
   * When the notification is to be shown, in epoch milliseconds.
   */
  @JsonProperty("displayTimestamp")
  @SerializedName("displayTimestamp")
  private final long displayTimestamp;

  /**
   * Whether the notification is to be shown at once.
   */
  @JsonProperty("immediate")
  @SerializedName("immediate")
  private final boolean immediate;

  /**
   * Private no-arg constructor for the JSON libraries. Absent keys stay null, 0 or false.
   */
  private FeedItemNotificationContent() {
    this(null, null, null, 0L, false);
  }

  private FeedItemNotificationContent(final Parcel in) {
    super();

    titleText = in.readString();
    subtitleText = in.readString();
    bodyText = in.readString();
    displayTimestamp = in.readLong();
    immediate = in.readByte() != 0;
  }

  /**
   * Creator of the class.
   *
   * @param titleText The title text
   * @param subtitleText The subtitle text
   * @param bodyText The body text
   * @param displayTimestamp When the notification is to be shown, in epoch milliseconds
   * @param immediate Whether the notification is to be shown at once
   */
  public FeedItemNotificationContent(
      final String titleText,
      final String subtitleText,
      final String bodyText,
      final long displayTimestamp,
      final boolean immediate) {
    super();

    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.bodyText = bodyText;
    this.displayTimestamp = displayTimestamp;
    this.immediate = immediate;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    final FeedItemNotificationContent content = (FeedItemNotificationContent) obj;
    return Objects.equals(titleText, content.titleText)
        && Objects.equals(subtitleText, content.subtitleText)
        && Objects.equals(bodyText, content.bodyText)
        && displayTimestamp == content.displayTimestamp
        && immediate == content.immediate;
  }

  public String getBodyText() {
    return bodyText;
  }

  public long getDisplayTimestamp() {
    return displayTimestamp;
  }

  public String getSubtitleText() {
    return subtitleText;
  }

  public String getTitleText() {
    return titleText;
  }

  @Override
  public int hashCode() {
    return Objects.hash(titleText, subtitleText, bodyText, displayTimestamp, immediate);
  }

  public boolean isImmediate() {
    return immediate;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // Same order as the Parcel constructor.
    dest.writeString(titleText);
    dest.writeString(subtitleText);
    dest.writeString(bodyText);
    dest.writeLong(displayTimestamp);
    dest.writeByte((byte) (immediate ? 1 : 0));
  }
}
