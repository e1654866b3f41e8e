package com.cyletec.model.domain.bookmark;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.StringGsonAdapter;
import com.cyletec.model.domain.journey.VibeJourney;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.time.Instant;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * <p>A {@code VibeJourneyBookmark} is an object encapsulating a bookmark with an associated
 * {@link VibeJourney}. It has a unique identification to differentiate it from other bookmarks
 * and a creation timestamp.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class VibeJourneyBookmark implements Parcelable {
  public static final Creator<VibeJourneyBookmark> CREATOR = new Creator<>() {
    @Override
    public VibeJourneyBookmark createFromParcel(Parcel parcel) {
      return new VibeJourneyBookmark(parcel);
    }

    @Override
    public VibeJourneyBookmark[] newArray(int size) {
      return new VibeJourneyBookmark[size];
    }
  };

  /**
   * An empty ID, the Builder's default, is left out of Jackson output, even though the Jackson
   * creator marks "id" as required on read.
   */
  @SerializedName("id")
  @JsonProperty("id")
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @JsonAdapter(StringGsonAdapter.class)
  private final String id;

  /**
   * JSON written under "intent" is still accepted on read by both Gson and Jackson; output always
   * uses "journey".
   */
  @SerializedName(value = "journey", alternate = "intent")
  @JsonProperty("journey")
  @JsonAlias("intent")
  private final VibeJourney journey;

  @SerializedName("createdTimestamp")
  @JsonProperty("createdTimestamp")
  private final long createdTimestamp;

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The order id, journey, timestamp must match the Parcel constructor. The journey is written
    // through its own writeToParcel with no null marker, so a null journey throws here.
    parcel.writeString(this.id);
    this.journey.writeToParcel(parcel, flags);
    parcel.writeLong(this.createdTimestamp);
  }

  private VibeJourneyBookmark(Parcel parcel) {
    // A null ID read from the Parcel throws, which keeps the non-null ID that equals and hashCode
    // dereference.
    this.id = Objects.requireNonNull(parcel.readString());
    this.journey = ParcelUtils.readParcelableNonNull(parcel, VibeJourney.CREATOR);
    this.createdTimestamp = parcel.readLong();
  }

  /**
   * @param id The unique identification for the {@code VibeJourneyBookmark}.
   * @param journey The {@link VibeJourney} for which this {@code VibeJourneyBookmark} stands for.
   * @see Builder
   * @deprecated Use the {@link Builder}.
   */
  @Deprecated
  public VibeJourneyBookmark(String id, VibeJourney journey) {
    // Unlike the Builder, this passes 0 through unchanged, so getCreatedAt() returns
    // 1970-01-01T00:00:00Z.
    this(id, journey, 0);
  }

  /**
   * id and journey are required when reading JSON. A missing createdTimestamp becomes 0, because
   * it is a primitive long.
   */
  @JsonCreator
  private VibeJourneyBookmark(@JsonProperty(value = "id", required = true) String id,
                              @JsonProperty(value = "journey", required = true) VibeJourney journey,
                              @JsonProperty(value = "createdTimestamp") long createdTimestamp) {
    this.id = id;
    this.journey = journey;
    this.createdTimestamp = createdTimestamp;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * {@inheritDoc}
   *
   * <p>Note that a {@link VibeJourneyBookmark} is only equivalent to another
   * {@link VibeJourneyBookmark} with the same {@code id}. The contained {@link VibeJourney} is
   * <b>not</b> considered when comparing bookmarks.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    VibeJourneyBookmark that = (VibeJourneyBookmark) object;
    // Only the ID decides equality. getClass() is used instead of instanceof, so a subclass
    // instance is never equal to a base instance.
    return this.id.equals(that.id);
  }

  /**
   * @return The creation time of the bookmark as an {@link Instant}.
   */
  public Instant getCreatedAt() {
    // Epoch milliseconds are read as UTC; for example, 1000 becomes 1970-01-01T00:00:01Z.
    return Instant.ofEpochMilli(getCreatedTimestamp());
  }

  /**
   * @return The creation time of the bookmark in epoch milliseconds.
   */
  public long getCreatedTimestamp() {
    return this.createdTimestamp;
  }

  /**
   * @return the unique identification of the {@code VibeJourneyBookmark}.
   */
  public String getId() {
    return this.id;
  }

  /**
   * @return The {@link VibeJourney} for which this {@code VibeJourneyBookmark} stands for.
   */
  public VibeJourney getJourney() {
    return this.journey;
  }

  /**
   * {@inheritDoc}
   *
   * <p>Note that a {@link VibeJourneyBookmark} is only equivalent to another
   * {@link VibeJourneyBookmark} with the same {@code id}. The contained {@code journey} is
   * <b>not</b> considered when producing a hash code for bookmarks.
   */
  @Override
  public int hashCode() {
    return this.id.hashCode();
  }

  public static class Builder {

    /**
     * Defaults to empty rather than null, so equals and hashCode on the built bookmark work even
     * if withId is never called.
     */
    private String id = "";
    private final VibeJourney journey;
    private long createdTimestamp;

    /**
     * @param journey The {@link VibeJourney} that the {@link VibeJourneyBookmark} will point to.
     */
    public Builder(VibeJourney journey) {
      this.journey = journey;
    }

    /**
     * @return a {@link VibeJourneyBookmark} with the given parameters.
     */
    public VibeJourneyBookmark build() {
      // Without a positive timestamp, the build time is used.
      if (this.createdTimestamp <= 0) {
        // This stores the time in the Builder, so a second build() reuses the first call's time
        // instead of reading the clock again. Any negative value is also replaced.
        this.createdTimestamp = System.currentTimeMillis();
      }

      return new VibeJourneyBookmark(this.id, this.journey, this.createdTimestamp);
    }

    /**
     * Sets the creation timestamp of the {@link VibeJourneyBookmark}. If this method is never
     * called, the creation time is set to the time when {@link #build()} was called.
     *
     * @param millis The epoch time of the bookmark.
     */
    public Builder createdAt(long millis) {
      this.createdTimestamp = millis;

      return this;
    }

    /**
     * Sets the creation timestamp of the {@link VibeJourneyBookmark}. If this method is never
     * called, the creation time is set to the time when {@link #build()} was called.
     *
     * @param createdAt The time of bookmark creation.
     */
    public Builder createdAt(Instant createdAt) {
      // Sub-millisecond precision is dropped. A null Instant throws, and an Instant outside the
      // long millisecond range throws ArithmeticException.
      this.createdTimestamp = createdAt.toEpochMilli();

      return this;
    }

    /**
     * Sets the unique identification of the {@link VibeJourneyBookmark}. If the ID is not set,
     * it stays empty.
     * @param id The bookmark ID.
     */
    public Builder withId(String id) {
      // A null ID is stored as given, and equals and hashCode then throw on the built bookmark.
      this.id = id;

      return this;
    }
  }
}
