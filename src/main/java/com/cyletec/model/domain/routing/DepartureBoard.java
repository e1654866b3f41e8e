/*
 * Holds a read-only snapshot of departures and service messages for a stop, filled once by a
 * constructor and exposed only through unmodifiable views. Instances are built from two nullable
 * lists or rebuilt from an Android Parcel, and writeToParcel and the Parcel constructor must use
 * the same field order.
 */
package com.cyletec.model.domain.routing;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyletec.model.domain.journey.VibeServiceMessage;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Board of current departures at a certain public transport stop.
 *
 * @deprecated This class will be removed in a future release.
 */
@Deprecated(forRemoval = true)
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class DepartureBoard implements Parcelable {

    public static final Parcelable.Creator<DepartureBoard> CREATOR = new Parcelable.Creator<>() {
        @Override
        public DepartureBoard createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads the lists back in the order
            // writeToParcel wrote them.
            return new DepartureBoard(source);
        }

        @Override
        public DepartureBoard[] newArray(int size) {
            return new DepartureBoard[size];
        }
    };

    /**
     * Final and created empty, so it is never null; only the constructors add to it.
     */
    @SerializedName("departures")
    @JsonProperty("departures")
    @NonNull
    private final List<Departure> departures = new ArrayList<>();

    @SerializedName("serviceMessages")
    @JsonProperty("serviceMessages")
    @NonNull
    private final List<VibeServiceMessage> serviceMessages = new ArrayList<>();

    private DepartureBoard() {
        // Passing nulls yields a board with two empty lists.
        this(null, null);
    }

    private DepartureBoard(Parcel in) {
        // Departures must be read before service messages to match writeToParcel; swapping the two
        // reads would decode each list with the wrong creator.
        in.readTypedList(departures, Departure.CREATOR);
        in.readTypedList(serviceMessages, VibeServiceMessage.CREATOR);
    }

    /**
     * Entries are copied into this object's own lists, so later changes to the caller's lists do
     * not affect the board; a null argument leaves that list empty.
     */
    public DepartureBoard(@Nullable List<Departure> departures, @Nullable List<VibeServiceMessage> serviceMessages) {
        if (departures != null) {
            this.departures.addAll(departures);
        }
        if (serviceMessages != null) {
            this.serviceMessages.addAll(serviceMessages);
        }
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
        DepartureBoard that = (DepartureBoard)o;
        // List equality is order-sensitive, so the same departures in another order are not equal.
        return departures.equals(that.departures)
               && serviceMessages.equals(that.serviceMessages);
    }

    @NonNull
    public List<Departure> getDepartures() {
        // The view throws UnsupportedOperationException on modification, which keeps the board
        // unchanged after construction.
        return Collections.unmodifiableList(departures);
    }

    @NonNull
    public List<VibeServiceMessage> getServiceMessages() {
        return Collections.unmodifiableList(serviceMessages);
    }

    @Override
    public int hashCode() {
        return Objects.hash(departures, serviceMessages);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the Parcel constructor expects.
        dest.writeTypedList(departures);
        dest.writeTypedList(serviceMessages);
    }
}
