package com.cyletec.model.domain.mobility;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.jcip.annotations.Immutable;

/**
 * A vehicle of a shared mobility service.
 * Carries no values of its own: any JSON properties are dropped, and all instances are equal.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class SharedVehicle implements Parcelable {
    public static final Creator<SharedVehicle> CREATOR = new Creator<>() {
        @Override
        public SharedVehicle createFromParcel(Parcel in) {
            return new SharedVehicle();
        }

        @Override
        public SharedVehicle[] newArray(int size) {
            return new SharedVehicle[size];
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
