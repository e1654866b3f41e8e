/*
 * Pairs a frequency category with an optional numeric frequency. Both travel through JSON under
 * frequencyType and frequency, and through parcels. The parcel holds the category's ordinal and
 * then the nullable integer, and the Parcel constructor reads them back in that order through
 * ParcelUtils.
 */
package com.cyletec.model.domain.journey;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

@Immutable
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class VibeFrequencyInfo implements Parcelable {
    public static final Creator<VibeFrequencyInfo> CREATOR = new Creator<>() {
        @Override
        public VibeFrequencyInfo createFromParcel(Parcel in) {
            return new VibeFrequencyInfo(in);
        }

        @Override
        public VibeFrequencyInfo[] newArray(int size) {
            return new VibeFrequencyInfo[size];
        }
    };
    @JsonProperty("frequencyType")
    @SerializedName("frequencyType")
    private final VibeFrequency frequencyType;
    @JsonProperty("frequency")
    @SerializedName("frequency")
    private final Integer frequency;

    /**
     * Serialization.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The ordinal is written before the integer, and frequencyType must be non-null here,
        // since a null type throws NullPointerException.
        dest.writeInt(frequencyType.ordinal());
        ParcelUtils.writeInteger(dest, frequency);
    }

    /**
     * Default ctor for Jackson deserializer.
     */
    private VibeFrequencyInfo() {
        // Starts from LOW with no numeric frequency.
        this(VibeFrequency.LOW, null);
    }

    private VibeFrequencyInfo(Parcel in) {
        this(ParcelUtils.readEnum(in, VibeFrequency.values()), ParcelUtils.readInteger(in));
    }

    public VibeFrequencyInfo(final VibeFrequency frequencyType, final Integer frequency) {
        super();

        this.frequencyType = frequencyType;
        this.frequency = frequency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        // Uses getClass, so a subclass instance never equals a base instance even with the same
        // values. The frequency comparison tolerates null.
        if (obj == null || getClass() != obj.getClass()) return false;

        final VibeFrequencyInfo that = (VibeFrequencyInfo) obj;
        return frequencyType == that.frequencyType && Objects.equals(frequency, that.frequency);
    }

    public Integer getFrequency() {
        return frequency;
    }

    public VibeFrequency getFrequencyType() {
        return frequencyType;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances hash alike.
        return Objects.hash(frequencyType, frequency);
    }
}
