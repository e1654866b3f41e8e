/*
 * Holds a mobility operator's name as an immutable value that Jackson or Gson can read and write
 * as JSON, and that can pass between Android components as a Parcelable. The parcel constructor
 * reads back exactly the one string that writeToParcel writes.
 */
package com.cyletec.model.domain.mobility;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * The Mobility Operator providing a {@link MobilityService}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Immutable
public class MobilityOperator implements Parcelable {
    /**
     * Android looks up this public static field named CREATOR to rebuild instances from a parcel;
     * newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<MobilityOperator> CREATOR = new Creator<>() {
        @Override
        public MobilityOperator createFromParcel(Parcel parcel) {
            return new MobilityOperator(parcel);
        }

        @Override
        public MobilityOperator[] newArray(int size) {
            return new MobilityOperator[size];
        }
    };
    @JsonProperty("name")
    @SerializedName("name")
    private final String name;

    private MobilityOperator() {
        this("");
    }

    private MobilityOperator(Parcel parcel) {
        // requireNonNull makes unmarshalling fail with a NullPointerException when the parcel
        // holds a null string at this position.
        this.name = Objects.requireNonNull(parcel.readString());
    }

    public MobilityOperator(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MobilityOperator)) return false;
        var that = (MobilityOperator) o;
        return this.name.equals(that.name);
    }

    public String getName() {
        return this.name;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
    }
}
