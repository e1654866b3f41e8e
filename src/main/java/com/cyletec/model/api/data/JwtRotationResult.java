/*
 * Holds a JWT string and a rotation timestamp, read from JSON by Gson or Jackson under the "jwt"
 * and "timestamp" keys, and passed between Android components as a Parcelable. writeToParcel
 * writes the token and then the timestamp, and the private Parcel constructor reads them back in
 * that same order. Equality and hashing cover both fields, so two results match only when token
 * and timestamp are both identical.
 */
package com.cyletec.model.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Class {@link JwtRotationResult} represents the result of rotating JWT.
 */
@Immutable
@Deprecated
public class JwtRotationResult implements Parcelable {
    /**
     * Android uses this creator to rebuild instances, delegating to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<JwtRotationResult> CREATOR = new Parcelable.Creator<JwtRotationResult>() {
        @Override
        public JwtRotationResult createFromParcel(Parcel in) {
            return new JwtRotationResult(in);
        }

        @Override
        public JwtRotationResult[] newArray(int size) {
            return new JwtRotationResult[size];
        }
    };
    @SerializedName("jwt")
    @JsonProperty("jwt")
    private final String jwt;
    @SerializedName("timestamp")
    @JsonProperty("timestamp")
    private final long rotationTimestamp;

    private JwtRotationResult(final Parcel in) {
        // requireNonNull throws NullPointerException when the parcel held a null string, so a
        // restored instance always carries a token.
        jwt = Objects.requireNonNull(in.readString());
        rotationTimestamp = in.readLong();
    }

    /**
     * Constructs an instance of {@link JwtRotationResult}.
     *
     * @param jwt          new JWT.
     * @param epochSeconds rotation timestamp.
     */
    @JsonCreator
    public JwtRotationResult(@JsonProperty("jwt") final String jwt, @JsonProperty("timestamp") final long epochSeconds) {
        this.jwt = jwt;
        // The value arrives as epochSeconds and is stored unchanged, then exposed through
        // getRotationTimestamp and written to JSON as "timestamp".
        rotationTimestamp = epochSeconds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other)
            return true;

        if ((other == null) || (getClass() != other.getClass()))
            return false;

        final JwtRotationResult theOther = (JwtRotationResult) other;
        // Timestamps are compared exactly, so the same token rotated at two different times gives
        // unequal results.
        return jwt.equals(theOther.jwt) && (rotationTimestamp == theOther.rotationTimestamp);
    }

    public String getJwt() {
        return jwt;
    }

    public long getRotationTimestamp() {
        return rotationTimestamp;
    }

    @Override
    public int hashCode() {
        return Objects.hash(jwt, rotationTimestamp);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must match the reads in the Parcel constructor: string first, then long.
        dest.writeString(jwt);
        dest.writeLong(rotationTimestamp);
    }
}
