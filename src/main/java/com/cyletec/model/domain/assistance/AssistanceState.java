package com.cyletec.model.domain.assistance;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.journey.VibeJourney;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Holds the currently active {@link VibeJourney} and the ID of its bookmark, if any.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
@Deprecated(forRemoval = true)
public class AssistanceState implements Parcelable {
  /**
   * Shared empty state with both fields null. Because equals compares values, any state with a
   * null journey and a null bookmark ID is equal to this one.
   */
  public static final AssistanceState NO_ASSISTANCE = new AssistanceState();

  /**
   * The {@link Parcelable.Creator} to allow for unmarshalling instances of this class.
   */
  public static final Creator<AssistanceState> CREATOR = new Creator<>() {
    @Override
    public AssistanceState createFromParcel(Parcel parcel) {
      return new AssistanceState(parcel);
    }

    @Override
    public AssistanceState[] newArray(int size) {
      return new AssistanceState[size];
    }
  };

  @JsonProperty("activeJourney")
  private final VibeJourney activeJourney;

  @JsonProperty("activeBookmarkId")
  private final String activeBookmarkId;

  /**
   * Used by NO_ASSISTANCE. With NON_DEFAULT inclusion, a null journey and a null bookmark ID count
   * as defaults and are left out of the JSON.
   */
  private AssistanceState() {
    this(null, null);
  }

  /**
   * Reads must run in the same order as writeToParcel: the journey first, then the bookmark ID.
   * Either value may come back null.
   */
  private AssistanceState(Parcel parcel) {
    this.activeJourney = ParcelUtils.readParcelableByClass(parcel, VibeJourney.class);
    this.activeBookmarkId = parcel.readString();
  }

  /**
   * @param activeJourney The currently active {@link VibeJourney} if there is one.
   * @param activeBookmarkId The bookmarkId for {@code activeJourney} if there is one.
   */
  public AssistanceState(VibeJourney activeJourney, String activeBookmarkId) {
    this.activeJourney = activeJourney;
    this.activeBookmarkId = activeBookmarkId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof AssistanceState)) {
      return false;
    }
    AssistanceState that = (AssistanceState) object;
    // Both fields may be null, so they are compared null-safely. hashCode uses the same two
    // fields.
    return Objects.equals(getActiveJourney(), that.getActiveJourney())
        && Objects.equals(getActiveBookmarkId(), that.getActiveBookmarkId());
  }

  /**
   * @return the bookmark ID of the active journey, if there is one.
   */
  public String getActiveBookmarkId() {
    return activeBookmarkId;
  }

  /**
   * @return the currently active {@link VibeJourney}, if there is one.
   */
  public VibeJourney getActiveJourney() {
    return activeJourney;
  }

  @Override
  public int hashCode() {
    return Objects.hash(getActiveJourney(), getActiveBookmarkId());
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Write order is fixed by the Parcel constructor; changing one side alone misaligns every
    // field after it.
    parcel.writeParcelable(activeJourney, flags);
    parcel.writeString(activeBookmarkId);
  }
}
