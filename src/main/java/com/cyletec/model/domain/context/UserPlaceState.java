/*
 * Keeps a list of UserPlaceEntryState items that each instance owns, filled once by a constructor
 * and exposed only read-only. currentlyAt filters that list to the places the user is at, highest
 * score first. Parcels carry the list as a typed list that the private constructor reads back
 * through UserPlaceEntryState.CREATOR.
 */
package com.cyletec.model.domain.context;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.model.domain.place.UserPlace;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.jcip.annotations.Immutable;

@Deprecated(forRemoval = true)
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public final class UserPlaceState implements Parcelable {
    /**
     * Shared instance with no entries.
     */
    public static final UserPlaceState EMPTY = new UserPlaceState(Collections.emptyList());
    public static final Creator<UserPlaceState> CREATOR = new Creator<UserPlaceState>() {
        @Override
        public UserPlaceState createFromParcel(final Parcel in) {
            return new UserPlaceState(in);
        }

        @Override
        public UserPlaceState[] newArray(final int size) {
            return new UserPlaceState[size];
        }
    };

    @JsonProperty("entryStates")
    private final List<UserPlaceEntryState> entryStates = new ArrayList<>();

    // for CREATOR
    private UserPlaceState(final Parcel in) {
        // Appends entries built by UserPlaceEntryState.CREATOR to the list created above.
        in.readTypedList(entryStates, UserPlaceEntryState.CREATOR);
    }

    @JsonCreator
    public UserPlaceState(
            @JsonProperty("entryStates") final Collection<UserPlaceEntryState> entryStates) {
        // A null collection yields an empty state with the same contents as EMPTY; otherwise
        // entries are copied, so later changes to the caller's collection do not show here.
        if (entryStates != null) {
            this.entryStates.addAll(entryStates);
        }
    }

    public List<UserPlace> currentlyAt() {
        // Arguments to Double.compare are swapped to sort by descending score; for entries A (at,
        // 0.4), B (not at, 0.9), C (at, 0.7) the result is [C's place, A's place]. Equal scores
        // keep list order, since sorting an ordered stream is stable.
        return entryStates.stream()
                .filter(UserPlaceEntryState::isAtUserPlace)
                .sorted((o1, o2) -> Double.compare(o2.getScore(), o1.getScore()))
                .map(UserPlaceEntryState::getUserPlace)
                .collect(Collectors.toList());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<UserPlaceEntryState> getEntryStates() {
        // Read-only view of the internal list; callers cannot add or remove entries through it.
        return Collections.unmodifiableList(entryStates);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Each entry is written through its own writeToParcel, so every entry needs a non-null
        // place.
        dest.writeTypedList(entryStates);
    }
}
