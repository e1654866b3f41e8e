/*
 * Holds the distance and high-accuracy flag tied to the user's last reported location as an
 * immutable value. Jackson builds it through the annotated two-argument constructor, and Android
 * parcels carry it as a double followed by a byte. The private Parcel constructor must read the
 * fields in the same order writeToParcel writes them.
 */
package com.cyletec.model.domain.context;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Set of attributes that relates to the user's last reported location
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class LocationAttributes implements Parcelable {
    public static final Creator<LocationAttributes> CREATOR = new Creator<LocationAttributes>() {
        @Override
        public LocationAttributes createFromParcel(Parcel in) {
            return new LocationAttributes(in);
        }

        @Override
        public LocationAttributes[] newArray(int size) {
            return new LocationAttributes[size];
        }
    };
    @JsonProperty("distance")
    private final double distance;
    @JsonProperty("highAccuracy")
    private final boolean highAccuracy;

    @JsonCreator
    public LocationAttributes(
            @JsonProperty("distance") double distance,
            @JsonProperty("highAccuracy") boolean highAccuracy) {
        this.distance = distance;
        this.highAccuracy = highAccuracy;
    }

    private LocationAttributes(Parcel in) {
        distance = in.readDouble();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        highAccuracy = in.readByte() != 0;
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
        LocationAttributes that = (LocationAttributes) o;
        // Double.compare, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0,
        // which matches how the boxed Double in hashCode behaves, so equal objects keep equal
        // hashes.
        return Double.compare(that.distance, distance) == 0 &&
               highAccuracy == that.highAccuracy;
    }

    public double getDistance() {
        return distance;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares.
        return Objects.hash(distance, highAccuracy);
    }

    public boolean isHighAccuracy() {
        return highAccuracy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(distance);
        // Written after the distance; swapping these two writes would make the Parcel constructor
        // read the wrong bytes.
        dest.writeByte((byte) (highAccuracy ? 1 : 0));
    }
}
