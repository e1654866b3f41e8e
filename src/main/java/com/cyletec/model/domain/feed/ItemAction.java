package com.cyletec.model.domain.feed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.UriDeserializer;
import com.cyletec.internal.UriJsonAdapter;
import com.cyletec.internal.UriSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Holds an action of a feed item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Deprecated
@Immutable
public class ItemAction implements Parcelable {

  public static final Parcelable.Creator<ItemAction> CREATOR =
      new Parcelable.Creator<>() {

        @Override
        public ItemAction createFromParcel(final Parcel in) {
          return new ItemAction(in);
        }

        @Override
        public ItemAction[] newArray(final int size) {
          return new ItemAction[size];
        }
      };

  /**
   * Title of the action.
   */
  @JsonProperty("title")
  @SerializedName("title")
  private final String title;

  /**
   * Default action or not.
   */
  @JsonProperty("isDefault")
  @SerializedName("isDefault")
  private final boolean defaultAction;

  /**
   * Type of the event.
   */
  @JsonProperty("event")
  @SerializedName("event")
  private final String event;

  /**
   * Key of the action.
   */
  @JsonProperty("dataKey")
  @SerializedName("dataKey")
  private final String dataKey;

  /**
   * Event data of the action.
   */
  @JsonProperty("eventData")
  @SerializedName("eventData")
  private final String eventData;

  /**
   * Uri of the action.
   */
  @JsonProperty("url")
  @JsonDeserialize(using = UriDeserializer.class)
  @JsonSerialize(using = UriSerializer.class)
  @JsonAdapter(UriJsonAdapter.class)
  @SerializedName("url")
  private final Uri uri;

  /**
   * Private no-arg constructor for the JSON libraries. It sets a non-null title and event so that
   * equals and hashCode still work when the JSON leaves those keys out.
   */
  private ItemAction() {
    this("Unknown title", false, "Unknown event", null, null, null);
  }

  private ItemAction(final Parcel in) {
    super();

    // The parcel must hold non-null title and event strings, or reading throws
    // NullPointerException. dataKey, eventData and uri may be null.
    title = Objects.requireNonNull(in.readString());
    defaultAction = in.readByte() != 0;
    event = Objects.requireNonNull(in.readString());
    dataKey = in.readString();
    eventData = in.readString();
    // The read order here must match the write order in writeToParcel exactly. A parcel has no
    // field names, so a swap silently shifts every later value.
    uri = ParcelUtils.readParcelable(in, Uri.CREATOR);
  }

  /**
   * Creator of the class.
   *
   * @param title Title of the action
   * @param defaultAction Indicates a default action or not
   * @param event Event type
   * @param dataKey Action's data key
   * @param eventData Action's data
   * @param uri Action's link
   */
  public ItemAction(
      final String title,
      final boolean defaultAction,
      final String event,
      final String dataKey,
      final String eventData,
      final Uri uri) {
    super();

    this.title = title;
    // With NON_DEFAULT inclusion Jackson leaves out isDefault when it is false. A missing key
    // reads back as false through the no-arg constructor.
    this.defaultAction = defaultAction;
    this.event = event;
    this.dataKey = dataKey;
    this.eventData = eventData;
    this.uri = uri;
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

    final ItemAction action = (ItemAction) obj;
    // title and event are dereferenced directly, so a null in either throws NullPointerException.
    // The public constructor does not check for null.
    return defaultAction == action.defaultAction
        && title.equals(action.title)
        && event.equals(action.event)
        && Objects.equals(dataKey, action.dataKey)
        && Objects.equals(eventData, action.eventData)
        && Objects.equals(uri, action.uri);
  }

  /**
   * Gets a data key of the action.
   *
   * @return The action's data key
   */
  public String getDataKey() {
    return dataKey;
  }

  /**
   * Gets an event type of the action.
   *
   * @return The action's event type
   */
  public String getEvent() {
    return event;
  }

  /**
   * Gets an event data of the action.
   *
   * @return The action's event data
   */
  public String getEventData() {
    return eventData;
  }

  /**
   * Gets a title of the action.
   *
   * @return The action's title
   */
  public String getTitle() {
    return title;
  }

  /**
   * Gets a URI of the action.
   *
   * @return The action's URI
   */
  public Uri getUri() {
    return uri;
  }

  @Override
  public int hashCode() {
    return Objects.hash(title, defaultAction, event, dataKey, eventData, uri);
  }

  /**
   * Checks if the action is the default action.
   *
   * @return {@code true} if the action is the default action, {@code false} otherwise
   */
  public boolean isDefault() {
    return defaultAction;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // Keep this order in step with the Parcel constructor: title, flag, event, dataKey, eventData,
    // uri.
    dest.writeString(title);
    // A boolean is stored as one byte, 1 or 0. Any nonzero byte reads back as true.
    dest.writeByte((byte) (defaultAction ? 1 : 0));
    dest.writeString(event);
    dest.writeString(dataKey);
    dest.writeString(eventData);
    // Paired with ParcelUtils.readParcelable on the read side. Change both together.
    ParcelUtils.writeParcelable(dest, flags, uri);
  }
}
