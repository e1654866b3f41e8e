package com.cyletec.model.domain.bookmark;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.StringGsonAdapter;
import com.cyletec.model.domain.journey.VibeJourneyIntent;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * <p>A {@code VibeJourneyIntentBookmark} is an object encapsulating a bookmark with an
 * associated {@link VibeJourneyIntent}. It has a unique identification to differentiate it from
 * other bookmarks.
 *
 * @deprecated Use {@link VibeJourneyBookmark}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
@Deprecated(forRemoval = true)
public class VibeJourneyIntentBookmark implements Parcelable {

  public static final Creator<VibeJourneyIntentBookmark> CREATOR =
      new Creator<VibeJourneyIntentBookmark>() {
        @Override
        public VibeJourneyIntentBookmark createFromParcel(Parcel parcel) {
          return new VibeJourneyIntentBookmark(parcel);
        }

        @Override
        public VibeJourneyIntentBookmark[] newArray(int size) {
          return new VibeJourneyIntentBookmark[size];
        }
      };
  @SerializedName("intent")
  @JsonProperty("intent")
  private final VibeJourneyIntent intent;

  @SerializedName("id")
  @JsonProperty("id")
  @JsonAdapter(StringGsonAdapter.class)
  private final String id;

  /**
   * The field-level NON_ABSENT overrides the class-level NON_DEFAULT, so the origin is written
   * even when it equals the AUTO default.
   */
  @SerializedName("origin")
  @JsonProperty("origin")
  @JsonInclude(JsonInclude.Include.NON_ABSENT)
  private final Origin origin;

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(id);
    // The origin is stored by its ordinal, so reordering the Origin constants changes how values
    // already in a Parcel are read. A null origin throws here.
    parcel.writeInt(origin.ordinal());
    ParcelUtils.writeParcelable(parcel, flags, intent);
  }

  /**
   * Defines the defaults that NON_DEFAULT inclusion compares against: an empty ID, AUTO and an
   * empty intent are omitted from JSON.
   */
  private VibeJourneyIntentBookmark() {
    this("", Origin.AUTO, new VibeJourneyIntent.Builder().build());
  }

  private VibeJourneyIntentBookmark(Parcel parcel) {
    // Read order must match writeToParcel: ID, origin ordinal, intent. A null ID or null intent
    // throws.
    this.id = Objects.requireNonNull(parcel.readString());
    this.origin = ParcelUtils.readEnum(parcel, Origin.values());
    this.intent =
        Objects.requireNonNull(ParcelUtils.readParcelable(parcel, VibeJourneyIntent.CREATOR));
  }

  /**
   * @param id The unique identification for the {@code VibeJourneyIntentBookmark}.
   * @param origin The {@link Origin} of the bookmark's creation.
   * @param intent The {@link VibeJourneyIntent} for which this {@code VibeJourneyIntentBookmark}
   *     stands
   */
  public VibeJourneyIntentBookmark(String id, Origin origin, VibeJourneyIntent intent) {
    this.id = id;
    this.origin = origin;
    this.intent = intent;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * {@inheritDoc}
   *
   * <p>Note that a {@link VibeJourneyIntentBookmark} is only equivalent to another
   * {@link VibeJourneyIntentBookmark} with the same {@code id}.
   * The contained {@link VibeJourneyIntent} is <b>not</b> considered when comparing bookmarks.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    VibeJourneyIntentBookmark that = (VibeJourneyIntentBookmark) o;
    // Only the ID is compared; a null ID throws here and in hashCode.
    return this.id.equals(that.id);
  }

  /**
   * @return the unique identification of the {@code VibeJourneyIntentBookmark}.
   */
  public String getId() {
    return this.id;
  }

  /**
   * @return The {@link VibeJourneyIntent} for which this {@code VibeJourneyIntentBookmark} stands.
   */
  public VibeJourneyIntent getIntent() {
    return this.intent;
  }

  /**
   * @return The {@link Origin} of the bookmark's creation.
   */
  public Origin getOrigin() {
    return this.origin;
  }

  /**
   * {@inheritDoc}
   *
   * <p>Note that a {@link VibeJourneyIntentBookmark} is only equivalent to another
   * {@link VibeJourneyIntentBookmark} with the same {@code id}. The contained {@code intent} is
   * <b>not</b> considered when producing a hash code for bookmarks.
   */
  @Override
  public int hashCode() {
    return this.id.hashCode();
  }
}
