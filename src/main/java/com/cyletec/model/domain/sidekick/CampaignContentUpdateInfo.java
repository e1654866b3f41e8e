/*
 * Holds a pair of strings, a type and an identifier, that Jackson can fill from the JSON keys
 * "type" and "id" and that Android can pass through a Parcel. The Parcel constructor reads the two
 * strings in the same order that writeToParcel writes them, so the two methods must change
 * together. Instances are values: equals and hashCode both use exactly these two fields.
 */
package com.cyletec.model.domain.sidekick;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Represents the result of the content update for a campaign.
 *
 */
@Immutable
@Deprecated(forRemoval = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class CampaignContentUpdateInfo implements Parcelable {

    /**
     * Parcelable creation instance.
     *
     */
    public static final Creator<CampaignContentUpdateInfo> CREATOR = new Creator<>() {
        /**
         * {@inheritDoc}
         */
        @Override
        public CampaignContentUpdateInfo createFromParcel(final Parcel in) {
            return new CampaignContentUpdateInfo(in);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public CampaignContentUpdateInfo[] newArray(final int size) {
            return new CampaignContentUpdateInfo[size];
        }
    };
    @JsonProperty("type")
    private final String vibeType;

    @JsonProperty("id")
    private final String identifier;

    @SuppressWarnings("unused")
    private CampaignContentUpdateInfo() {
        // Empty strings rather than null keep both fields non-null if Jackson creates the instance
        // through this constructor and the JSON omits a key. equals relies on that, because it
        // calls equals on each field directly.
        this("", "");
    }

    private CampaignContentUpdateInfo(final Parcel in) {
        // A parcel must carry vibeType first and identifier second, and both must be non-null. A
        // null string makes requireNonNull throw NullPointerException.
        vibeType = Objects.requireNonNull(in.readString());
        identifier = Objects.requireNonNull(in.readString());
    }

    @SuppressWarnings("WeakerAccess")
    public CampaignContentUpdateInfo(final String vibeType, final String identifier) {
        this.vibeType = vibeType;
        this.identifier = identifier;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final CampaignContentUpdateInfo that = (CampaignContentUpdateInfo) o;
        // This is true only when both fields are equal. For example, ("ride", "42") equals
        // ("ride", "42") but not ("ride", "43").
        return !(!vibeType.equals(that.vibeType) || !identifier.equals(that.identifier));
    }

    /**
     * Retrieves the vibe identifier.
     *
     * @return The vibe identifier
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Retrieves the vibe type.
     *
     * @return The vibe type
     */
    public String getVibeType() {
        return vibeType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return Objects.hash(vibeType, identifier);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(vibeType);
        dest.writeString(identifier);
    }
}
