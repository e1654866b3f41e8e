package com.cyletec.model.domain.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.feed.content.FeedItemNotificationContent;
import com.cyletec.model.domain.feed.content.FeedItemNudgeContent;
import com.cyletec.model.domain.feed.content.NudgeType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Holds information used when dealing with feed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Deprecated(forRemoval = true)
public class NudgeItem implements Parcelable {

  public static final Parcelable.Creator<NudgeItem> CREATOR =
      new Parcelable.Creator<>() {

        @Override
        public NudgeItem createFromParcel(final Parcel in) {
          return new NudgeItem(in);
        }

        @Override
        public NudgeItem[] newArray(final int size) {
          return new NudgeItem[size];
        }
      };

  /**
   * Content templates of the feed item.
   */
  @JsonProperty("contentTemplates")
  private final List<String> contentTemplates = new ArrayList<>();

  /**
   * ID of the feed item.
   */
  @JsonProperty("id")
  private final String id;

  /**
   * Score of the feed item.
   */
  @JsonProperty("score")
  private final double score;

  /**
   * Last update date of the feed item.
   */
  @JsonProperty("lastUpdated")
  private final long lastUpdated;

  /**
   * Type of the feed item.
   */
  @JsonProperty("vibeType")
  private final String vibeType;

  /**
   * Nudge content of the feed item.
   */
  @JsonProperty("nudgeContent")
  private final FeedItemNudgeContent nudgeContent;

  /**
   * Notification content of the feed item.
   */
  @JsonProperty("notificationContent")
  private final FeedItemNotificationContent notificationContent;

  /**
   * Data of the feed item.
   */
  @JsonProperty("data")
  private final NudgeData data;

  /**
   * Private no-arg constructor for the JSON libraries. id, vibeType and nudgeContent get non-null
   * placeholders, an UNKNOWN nudge type among them, because equals and writeToParcel dereference
   * these three.
   */
  private NudgeItem() {
    this(
        "",
        0.0d,
        0L,
        "",
        null,
        new FeedItemNudgeContent("", NudgeType.UNKNOWN),
        null,
        null);
  }

  private NudgeItem(final Parcel in) {
    super();

    // id and vibeType must be non-null in the parcel, or reading throws NullPointerException.
    id = Objects.requireNonNull(in.readString());
    score = in.readDouble();
    lastUpdated = in.readLong();
    vibeType = Objects.requireNonNull(in.readString());
    // Fills the list that was created at declaration, so contentTemplates is never null.
    in.readStringList(contentTemplates);
    // writeToParcel writes nudgeContent through its own writeToParcel, not
    // ParcelUtils.writeParcelable. This read must stay matched to that form.
    nudgeContent = ParcelUtils.readParcelableNonNull(in, FeedItemNudgeContent.CREATOR);
    notificationContent = ParcelUtils.readParcelable(in, FeedItemNotificationContent.CREATOR);
    data = ParcelUtils.readParcelable(in, NudgeData.CREATOR);
  }

  /**
   * Creates a {@link NudgeItem}.
   *
   * @param id ID of the item
   * @param score Score of the item
   * @param lastUpdated Last update date of the item
   * @param vibeType Type of the item
   * @param contentTemplates Content templates of the item
   * @param nudgeContent Content template of the item
   * @param notificationContent Notification content of the item
   * @param data Data of the item
   */
  public NudgeItem(
      final String id,
      final double score,
      final long lastUpdated,
      final String vibeType,
      final List<String> contentTemplates,
      final FeedItemNudgeContent nudgeContent,
      final FeedItemNotificationContent notificationContent,
      final NudgeData data) {
    super();

    this.id = id;
    this.score = score;
    this.lastUpdated = lastUpdated;
    this.vibeType = vibeType;

    // A null argument leaves the list empty. Entries are copied, so changes to the caller's list
    // do not show here.
    if (contentTemplates != null) {
      this.contentTemplates.addAll(contentTemplates);
    }

    this.nudgeContent = nudgeContent;
    this.notificationContent = notificationContent;
    this.data = data;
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

    final NudgeItem item = (NudgeItem) obj;
    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches the
    // hash, which boxes score. id, vibeType and nudgeContent are dereferenced, so a null in any of
    // them throws NullPointerException.
    return Double.compare(item.score, score) == 0
        && lastUpdated == item.lastUpdated
        && id.equals(item.id)
        && vibeType.equals(item.vibeType)
        && contentTemplates.equals(item.contentTemplates)
        && nudgeContent.equals(item.nudgeContent)
        && Objects.equals(notificationContent, item.notificationContent)
        && Objects.equals(data, item.data);
  }

  /**
   * Gets an unmodifiable view of the list of content templates.
   *
   * @return An unmodifiable view of the {@link #contentTemplates} list.
   */
  public List<String> getContentTemplates() {
    return Collections.unmodifiableList(contentTemplates);
  }

  /**
   * The data associated with the feed item.
   *
   * @return The nudge data
   */
  public NudgeData getData() {
    return data;
  }

  /**
   * Gets the identifier for the feed item.
   *
   * @return The identifier
   */
  public String getId() {
    return id;
  }

  /**
   * Gets the timestamp where the feed item was last updated.
   *
   * @return The timestamp this was last updated
   */
  public long getLastUpdated() {
    return lastUpdated;
  }

  /**
   * Gets the notification content, if present.
   *
   * @return The notification content or {@code null}
   */
  public FeedItemNotificationContent getNotificationContent() {
    return notificationContent;
  }

  /**
   * Gets the nudge content.
   *
   * @return The nudge content
   */
  public FeedItemNudgeContent getNudgeContent() {
    return nudgeContent;
  }

  /**
   * Gets the score for the feed item.
   *
   * @return The score of the feed item.
   */
  public double getScore() {
    return score;
  }

  /**
   * Gets the vibe type.
   *
   * @return The vibe type
   */
  public String getVibeType() {
    return vibeType;
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal items hash alike.
    return Objects.hash(
        id,
        score,
        lastUpdated,
        vibeType,
        contentTemplates,
        nudgeContent,
        notificationContent,
        data);
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // Keep this order in step with the Parcel constructor. Only notificationContent and data go
    // through the nullable ParcelUtils helpers.
    dest.writeString(id);
    dest.writeDouble(score);
    dest.writeLong(lastUpdated);
    dest.writeString(vibeType);
    dest.writeStringList(contentTemplates);
    // Throws NullPointerException if nudgeContent is null. The public constructor does not check
    // for null.
    nudgeContent.writeToParcel(dest, flags);
    ParcelUtils.writeParcelable(dest, flags, notificationContent);
    ParcelUtils.writeParcelable(dest, flags, data);
  }
}
