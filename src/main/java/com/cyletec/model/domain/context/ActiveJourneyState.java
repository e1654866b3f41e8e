/*
 * Wraps an optional journey bookmark as an immutable value that can cross Android parcels and
 * Jackson JSON, where a null bookmark means the not-active case. Equality and hashing depend only
 * on the bookmark, so any instance holding null equals NOT_ACTIVE. The Parcel constructor reads
 * the bookmark back with the ParcelUtils helper that pairs with the one writeToParcel uses.
 */
package com.cyletec.model.domain.context;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.bookmark.VibeJourneyBookmark;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * A wrapper for VibeJourneyBookmark with one extra not-active state
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class ActiveJourneyState implements Parcelable {
    /**
     * Shared not-active value with a null bookmark; instances read from a parcel are new objects,
     * so compare with equals rather than identity.
     */
    public static final ActiveJourneyState NOT_ACTIVE = new ActiveJourneyState();
    public static final Creator<ActiveJourneyState> CREATOR = new Creator<ActiveJourneyState>() {
        @Override
        public ActiveJourneyState createFromParcel(Parcel in) {
            return new ActiveJourneyState(in);
        }

        @Override
        public ActiveJourneyState[] newArray(int size) {
            return new ActiveJourneyState[size];
        }
    };

    @JsonProperty("bookmark")
    private final VibeJourneyBookmark journeyBookmark;

    private ActiveJourneyState() {
        // The cast picks the bookmark constructor, since a bare null would match both the Parcel
        // and the bookmark constructors.
        this((VibeJourneyBookmark) null);
    }

    protected ActiveJourneyState(Parcel in) {
        // Must stay paired with the ParcelUtils.writeParcelable call in writeToParcel so the
        // reader consumes exactly what was written, including the null case.
        journeyBookmark = ParcelUtils.readParcelable(in, VibeJourneyBookmark.CREATOR);
    }

    public ActiveJourneyState(VibeJourneyBookmark journeyBookmark) {
        this.journeyBookmark = journeyBookmark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ActiveJourneyState that = (ActiveJourneyState) o;
        // Null-safe, so two not-active states compare equal.
        return Objects.equals(journeyBookmark, that.journeyBookmark);
    }

    public VibeJourneyBookmark getBookmark() {
        return journeyBookmark;
    }

    @Override
    public int hashCode() {
        return Objects.hash(journeyBookmark);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeParcelable(dest, flags, journeyBookmark);
    }
}
