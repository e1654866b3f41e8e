/*
 * Carries a list of related journeys for a nudge and moves it through JSON, a Parcel, or a direct
 * constructor call. All three paths fill the same final list, which starts empty and is never
 * replaced. Parcel writing and reading must stay in the same format.
 */
package com.cyletec.model.domain.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.model.domain.journey.VibeJourney;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Holds data of a nudge.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Deprecated(forRemoval = true)
@Immutable
public class NudgeData implements Parcelable {

  public static final Parcelable.Creator<NudgeData> CREATOR =
      new Parcelable.Creator<>() {

        @Override
        public NudgeData createFromParcel(final Parcel in) {
          return new NudgeData(in);
        }

        @Override
        public NudgeData[] newArray(final int size) {
          return new NudgeData[size];
        }
      };

  /**
   * List of journeys related.
   */
  @JsonProperty("relatedJourneys")
  private final List<VibeJourney> relatedJourneys = new ArrayList<>();

  private NudgeData() {
    this(Collections.emptyList());
  }

  private NudgeData(final Parcel in) {
    super();

    // Fills the already-created final list, because the field cannot be reassigned here.
    in.readTypedList(relatedJourneys, VibeJourney.CREATOR);
  }

  /**
   * Creator of the class.
   *
   * @param relatedJourneys List of related journeys
   */
  public NudgeData(final List<VibeJourney> relatedJourneys) {
    super();

    // A null argument leaves the list empty instead of null, so equals and hashCode never meet a
    // null list.
    if (relatedJourneys != null) {
      // Copies the elements, so later changes to the caller's list do not reach this object.
      this.relatedJourneys.addAll(relatedJourneys);
    }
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

    final NudgeData nudgeData = (NudgeData) obj;
    // Compares element by element in order, so the same journeys in a different order are not
    // equal.
    return relatedJourneys.equals(nudgeData.relatedJourneys);
  }

  /**
   * Gets a list of related journeys.
   *
   * @return The list of related journeys
   */
  public List<VibeJourney> getRelatedJourneys() {
    // Callers get a read-only view of the internal list.
    return Collections.unmodifiableList(relatedJourneys);
  }

  @Override
  public int hashCode() {
    return Objects.hash(relatedJourneys);
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // Must match the typed-list read in the Parcel constructor.
    dest.writeTypedList(relatedJourneys);
  }
}
