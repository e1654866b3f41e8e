/*
 * Immutable list of place entry states, read from JSON or a Parcel or built in code. currentlyAt
 * picks the entries that report presence and orders their places by clamped score, highest first.
 * EMPTY serves as the shared instance with no entries.
 */
package com.cyletec.model.domain.place;

import android.os.Parcel;
import android.os.Parcelable;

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

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public final class UserPlaceState implements Parcelable {

    /**
     * Shared empty value; its list is private and is only exposed read-only, so sharing it is
     * harmless.
     */
    public static final UserPlaceState EMPTY = new UserPlaceState(Collections.emptyList());
    public static final Parcelable.Creator<UserPlaceState> CREATOR
            = new Parcelable.Creator<UserPlaceState>() {

        @Override
        public UserPlaceState createFromParcel(final Parcel source) {
            return new UserPlaceState(source);
        }

        @Override
        public UserPlaceState[] newArray(final int size) {
            return new UserPlaceState[size];
        }
    };

    @JsonProperty("entryStates")
    private final List<UserPlaceEntryState> entryStates = new ArrayList<>();

    private UserPlaceState(final Parcel in) {
        // The field initializer has already created the list, so the Parcel entries are appended
        // to an empty list.
        in.readTypedList(entryStates, UserPlaceEntryState.CREATOR);
    }

    @JsonCreator
    public UserPlaceState(
            @JsonProperty(value = "entryStates")
            final Collection<UserPlaceEntryState> entryStateCollection) {
        // A null or missing entryStates gives an empty state. Otherwise the entries are copied, so
        // later changes to the caller's collection are not seen.
        if (entryStateCollection != null) {
            entryStates.addAll(entryStateCollection);
        }
    }

    public List<UserPlace> currentlyAt() {
        // Example: A at place with 0.4, B not at place with 0.9, C at place with 1.3 gives C then
        // A, because C clamps to 1.0 and B is filtered out. Equal scores keep list order, since
        // sorting an ordered stream is stable.
        return entryStates.stream()
                .filter(UserPlaceEntryState::atUserPlace)
                .sorted((o1, o2) -> Double.compare(o2.getScore(), o1.getScore()))
                .map(UserPlaceEntryState::getUserPlace)
                .collect(Collectors.toList());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<UserPlaceEntryState> getEntryStates() {
        // Read-only view of the internal list; attempts to modify it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableList(entryStates);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(entryStates);
    }
}
