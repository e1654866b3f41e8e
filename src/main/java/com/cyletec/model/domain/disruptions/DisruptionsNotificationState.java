/*
 * Wraps a single global disruptions notification state so it can be passed as an Android Parcel
 * and mapped to JSON through Jackson or Gson under the name "global". Parcelling hands off
 * entirely to the wrapped object's own writeToParcel. Equality and hashing depend only on that
 * object.
 */
package com.cyletec.model.domain.disruptions;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

@Deprecated(forRemoval = true)
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class DisruptionsNotificationState implements Parcelable {
    /**
     * Creates instances through the Parcel constructor, which restores the wrapped global state.
     */
    public static final Creator<DisruptionsNotificationState> CREATOR = new Creator<>() {
        @Override
        public DisruptionsNotificationState createFromParcel(final Parcel parcel) {
            return new DisruptionsNotificationState(parcel);
        }

        @Override
        public DisruptionsNotificationState[] newArray(final int size) {
            return new DisruptionsNotificationState[size];
        }
    };
    @JsonProperty(value = "global")
    @SerializedName(value = "global")
    private final GlobalDisruptionsNotificationState global;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes the wrapped state's fields directly, with no null marker or class name, so global
        // must be non-null here or this call throws NullPointerException.
        this.global.writeToParcel(dest, flags);
    }

    /**
     * Produces an instance with no global state; such an instance cannot be written to a Parcel.
     */
    private DisruptionsNotificationState() {
        this.global = null;
    }

    private DisruptionsNotificationState(final Parcel parcel) {
        this.global = ParcelUtils.readParcelableNonNull(parcel, GlobalDisruptionsNotificationState.CREATOR);
    }

    public DisruptionsNotificationState(final GlobalDisruptionsNotificationState global) {
        // Stores the given state as is; equals and hashCode accept a null here through their
        // null-safe calls.
        this.global = global;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        final DisruptionsNotificationState that = (DisruptionsNotificationState) o;
        return Objects.equals(this.global, that.global);
    }

    public GlobalDisruptionsNotificationState getGlobal() {
        return this.global;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.global);
    }
}
