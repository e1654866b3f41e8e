package com.cyletec.model.domain.feed.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A content template of a feed item, holding the different content types. Each content type may
 * be {@code null}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Deprecated
public class ContentTemplate implements Parcelable {

  public static final Parcelable.Creator<ContentTemplate> CREATOR =
      new Parcelable.Creator<>() {

        @Override
        public ContentTemplate createFromParcel(final Parcel in) {
          return new ContentTemplate(in);
        }

        @Override
        public ContentTemplate[] newArray(final int size) {
          return new ContentTemplate[size];
        }
      };

  /**
   * Special content template with no content.
   */
  public static final ContentTemplate MISSING = new ContentTemplate();

  /**
   * Basic content, may be {@code null}.
   */
  @JsonProperty("basic")
  @SerializedName("basic")
  private final FeedItemBasicContent basic;

  /**
   * Nudge content, may be {@code null}.
   */
  @JsonProperty("nudge")
  @SerializedName("nudge")
  private final FeedItemNudgeContent nudge;

  /**
   * Styling content, may be {@code null}.
   */
  @JsonProperty("styling")
  @SerializedName("styling")
  private final FeedItemStylingContent styling;

  /**
   * Notification content, may be {@code null}.
   */
  @JsonProperty("notification")
  @SerializedName("notification")
  private final FeedItemNotificationContent notification;

  /**
   * Transit guidance content, may be {@code null}.
   */
  @JsonProperty("transitGuidance")
  @SerializedName("transitGuidance")
  @Deprecated
  private CoreNavigationTransitGuidanceContent transitGuidance;

  /**
   * All content is null. MISSING uses this constructor, as do the JSON libraries, and absent keys
   * stay null.
   */
  private ContentTemplate() {
    this(null, null, null, null);
  }

  private ContentTemplate(final Parcel in) {
    super();

    // Every field is nullable. The order is basic, nudge, styling, notification, transitGuidance,
    // and it must match writeToParcel. The deprecated constructor takes transitGuidance before
    // notification, but that order does not apply here.
    basic = ParcelUtils.readParcelable(in, FeedItemBasicContent.CREATOR);
    nudge = ParcelUtils.readParcelable(in, FeedItemNudgeContent.CREATOR);
    styling = ParcelUtils.readParcelable(in, FeedItemStylingContent.CREATOR);
    notification = ParcelUtils.readParcelable(in, FeedItemNotificationContent.CREATOR);
    transitGuidance = ParcelUtils.readParcelable(in, CoreNavigationTransitGuidanceContent.CREATOR);
  }

  /**
   * Creates a content template.
   *
   * @param basic The basic content
   * @param nudge The nudge content
   * @param styling The styling content
   * @param transitGuidance The transit guidance content
   * @param notification The notification content
   * @deprecated Use the constructor omitting the transitGuidance param
   */
  @Deprecated
  public ContentTemplate(
      final FeedItemBasicContent basic,
      final FeedItemNudgeContent nudge,
      final FeedItemStylingContent styling,
      final CoreNavigationTransitGuidanceContent transitGuidance,
      final FeedItemNotificationContent notification) {
    // transitGuidance cannot be final. A constructor that delegates through this(...) may not
    // assign a final field afterwards.
    this(basic, nudge, styling, notification);
    // Assigned after delegation. The four-argument constructor leaves transitGuidance null.
    this.transitGuidance = transitGuidance;
  }

  /**
   * Creates a content template, omitting the transitGuidance param.
   *
   * @param basic The basic content
   * @param nudge The nudge content
   * @param styling The styling content
   * @param notification The notification content
   */
  public ContentTemplate(
      final FeedItemBasicContent basic,
      final FeedItemNudgeContent nudge,
      final FeedItemStylingContent styling,
      final FeedItemNotificationContent notification) {
    super();

    this.basic = basic;
    this.nudge = nudge;
    this.styling = styling;
    this.notification = notification;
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

    final ContentTemplate template = (ContentTemplate) obj;
    // Every part may be null, so all comparisons go through Objects.equals. MISSING equals any
    // template whose five parts are all null.
    return Objects.equals(basic, template.basic)
        && Objects.equals(nudge, template.nudge)
        && Objects.equals(styling, template.styling)
        && Objects.equals(transitGuidance, template.transitGuidance)
        && Objects.equals(notification, template.notification);
  }

  /**
   * Gets the basic content, if present.
   *
   * @return The basic content or {@code null}
   */
  public FeedItemBasicContent getBasic() {
    return basic;
  }

  /**
   * Gets the notification content, if present.
   *
   * @return The notification content or {@code null}
   */
  public FeedItemNotificationContent getNotification() {
    return notification;
  }

  /**
   * Gets the nudge content, if present.
   *
   * @return The nudge content or {@code null}
   */
  public FeedItemNudgeContent getNudge() {
    return nudge;
  }

  /**
   * Gets the styling content, if present.
   *
   * @return The styling content or {@code null}
   */
  public FeedItemStylingContent getStyling() {
    return styling;
  }

  /**
   * Gets the transit guidance content, if present.
   *
   * @return The transit guidance content or {@code null}
   */
  @Deprecated
  public CoreNavigationTransitGuidanceContent getTransitGuidance() {
    return transitGuidance;
  }

  @Override
  public int hashCode() {
    return Objects.hash(basic, nudge, styling, transitGuidance, notification);
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // Same order as the Parcel constructor. Each field goes through the nullable ParcelUtils
    // helper.
    ParcelUtils.writeParcelable(dest, flags, basic);
    ParcelUtils.writeParcelable(dest, flags, nudge);
    ParcelUtils.writeParcelable(dest, flags, styling);
    ParcelUtils.writeParcelable(dest, flags, notification);
    ParcelUtils.writeParcelable(dest, flags, transitGuidance);
  }
}
