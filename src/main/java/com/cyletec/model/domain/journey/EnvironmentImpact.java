/*
 * Holds one immutable CO2-equivalent amount in grams. It carries that amount through JSON, where
 * Jackson and Gson both use the key co2eGrams, and through Android parcels as a single long.
 * Equality and hashing rest on that one value, so two impacts of 1500 grams are equal and hash
 * alike.
 */
package com.cyletec.model.domain.journey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

@Immutable
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnvironmentImpact implements Parcelable {
    /**
     * Rebuilds instances through the private Parcel constructor, which reads back the one long
     * that writeToParcel wrote.
     */
    public static final Creator<EnvironmentImpact> CREATOR
            = new Creator<>() {
        @Override
        public EnvironmentImpact createFromParcel(Parcel in) {
            return new EnvironmentImpact(in);
        }

        @Override
        public EnvironmentImpact[] newArray(int size) {
            return new EnvironmentImpact[size];
        }
    };

    /**
     * CO<sub>2</sub> equivalent emissions.
     */
    @JsonProperty("co2eGrams")
    @SerializedName("co2eGrams")
    private final long co2e;

    /**
     * Default constructor for Jackson deserialization.
     */
    private EnvironmentImpact() {
        // A missing amount defaults to zero grams. Under the class-level NON_DEFAULT rule, Jackson
        // also leaves a zero amount out when writing.
        this(0L);
    }

    /**
     * Creates an impact with the given CO<sub>2</sub> equivalent in grams.
     */
    public EnvironmentImpact(final long co2e) {
        super();

        this.co2e = co2e;
    }

    /**
     * Parcel deserialization.
     */
    private EnvironmentImpact(final Parcel in) {
        this(in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof EnvironmentImpact that)) return false;

        return Objects.equals(co2e, that.co2e);
    }

    public long getCo2e() {
        return co2e;
    }

    @Override
    public int hashCode() {
        return Objects.hash(co2e);
    }

    /**
     * Serialize this object to a parcel.
     *
     * @param dest  the parcel to write data to
     * @param flags ignored
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only the amount is written, so the Parcel constructor must read back exactly one long.
        dest.writeLong(co2e);
    }
}
