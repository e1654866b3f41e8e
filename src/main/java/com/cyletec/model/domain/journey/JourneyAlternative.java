package com.cyletec.model.domain.journey;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Represents a data structure for linking journeys which are related to each other.
 */
@Immutable
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class JourneyAlternative implements Parcelable {
    public static final Creator<JourneyAlternative> CREATOR = new Creator<>() {
        @Override
        public JourneyAlternative createFromParcel(Parcel in) {
            return new JourneyAlternative(in);
        }

        @Override
        public JourneyAlternative[] newArray(int size) {
            return new JourneyAlternative[size];
        }
    };

    @JsonProperty("journeyId")
    private final String journeyId;

    /**
     * Describes the type of relation between the currently selected journey and the current alternative.
     */
    @JsonProperty("type")
    private final JourneyAlternativeType type;

    /**
     * Default constructor for Jackson deserialization.
     */
    private JourneyAlternative() {
        // Placeholder values: an empty id and UNKNOWN. With NON_DEFAULT, a field equal to these
        // values is left out of Jackson output.
        this("", JourneyAlternativeType.UNKNOWN);
    }

    /**
     * Creates an alternative for the given journey.
     */
    @JsonCreator
    public JourneyAlternative(
            @JsonProperty(value = "journeyId", required = true)
            final String journeyId,
            @JsonProperty("type")
            final JourneyAlternativeType type) {
        super();

        // The id is not checked. equals and writeToParcel dereference both fields, so the id
        // must be non-null. JSON without "type" passes null here, which is stored as UNKNOWN.
        this.journeyId = journeyId;
        this.type = type != null ? type : JourneyAlternativeType.UNKNOWN;
    }

    /**
     * Parcel deserialization.
     */
    private JourneyAlternative(final Parcel in) {
        // Reads in writeToParcel order: the id string, then the type ordinal. A null id string
        // fails here rather than producing an instance with a null id.
        this(
                Objects.requireNonNull(in.readString()),
                ParcelUtils.readEnum(in, JourneyAlternativeType.values()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        // Compares exact classes, so a subclass instance never equals a JourneyAlternative.
        if (obj == null || getClass() != obj.getClass()) return false;

        final JourneyAlternative that = (JourneyAlternative) obj;
        return journeyId.equals(that.journeyId) && type.equals(that.type);
    }

    public String getJourneyId() {
        return journeyId;
    }

    public JourneyAlternativeType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(journeyId, type);
    }

    /**
     * Serialize this object to a parcel.
     *
     * @param dest  the parcel to write data to
     * @param flags ignored
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(journeyId);
        // The type is stored by ordinal and read back through values(). Writer and reader must use
        // the same constant order of JourneyAlternativeType.
        dest.writeInt(type.ordinal());
    }
}
