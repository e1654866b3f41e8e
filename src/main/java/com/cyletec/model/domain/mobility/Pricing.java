package com.cyletec.model.domain.mobility;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.jcip.annotations.Immutable;

/**
 * Pricing of a tariff category of shared vehicles.
 * Carries no values of its own: any JSON properties are dropped, and all instances are equal.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class Pricing implements Parcelable {
    public static final Creator<Pricing> CREATOR = new Creator<>() {
        @Override
        public Pricing createFromParcel(Parcel in) {
            return new Pricing();
        }

        @Override
        public Pricing[] newArray(int size) {
            return new Pricing[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing to write
    }
}
