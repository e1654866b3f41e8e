package com.cyletec.model.domain.journey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.gson.annotations.SerializedName;

import java.time.ZoneId;
import java.util.Objects;
import java.util.TimeZone;

import net.jcip.annotations.Immutable;

/**
 * Scheduling configuration for a fixed timestamp.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("TIMESTAMP")
@Immutable
public class VibeTimestampScheduling extends Scheduling {

    /**
     * Creates an instance {@link VibeTimestampScheduling} from a {@link android.os.Parcel}.
     */
    public static final Parcelable.Creator<VibeTimestampScheduling> CREATOR =
            new Parcelable.Creator<>() {
                @Override
                public VibeTimestampScheduling createFromParcel(Parcel in) {
                    return new VibeTimestampScheduling(in);
                }

                @Override
                public VibeTimestampScheduling[] newArray(int size) {
                    return new VibeTimestampScheduling[size];
                }
            };

    @JsonProperty("timestamp")
    @SerializedName("timestamp")
    private final long timestamp;

    /**
     * Defaults to epoch millis 0 in the system default zone.
     */
    private VibeTimestampScheduling() {
        this(0L);
    }

    /**
     * Instantiate a {@link VibeTimestampScheduling} object using the local time zone.
     *
     * @param timestamp specified timestamp, epoch time in millis
     */
    public VibeTimestampScheduling(long timestamp) {
        // The system default zone is taken once, at construction time.
        this(timestamp, ZoneId.systemDefault());
    }

    /**
     * Instantiate a {@link VibeTimestampScheduling} object.
     *
     * @param timestamp specified timestamp, epoch time in millis
     * @param zoneId    zone for this scheduling
     */
    public VibeTimestampScheduling(long timestamp, ZoneId zoneId) {
        super(SchedulingType.TIMESTAMP, zoneId);
        this.timestamp = timestamp;
    }

    /**
     * Instantiate a {@link VibeTimestampScheduling} object.
     *
     * @param timestamp specified timestamp, epoch time in millis
     * @param timezone  zone for this scheduling
     * @deprecated use {@link #VibeTimestampScheduling(long, ZoneId)} instead
     */
    @Deprecated
    public VibeTimestampScheduling(long timestamp, TimeZone timezone) {
        // The zone is converted by its id only, and its rules then come from ZoneId.
        this(timestamp, ZoneId.of(timezone.getID()));
    }

    private VibeTimestampScheduling(Parcel in) {
        // The superclass part is read first, matching the order in writeToParcel.
        super(in);
        this.timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The class must match exactly, so another Scheduling type never compares equal even when
        // super.equals agrees.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        if (!(super.equals(obj))) {
            return false;
        }
        var other = (VibeTimestampScheduling) obj;
        return this.timestamp == other.timestamp;
    }

    /**
     * Getter for {@link #timestamp}.
     *
     * @return {@link #timestamp}
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals: the superclass state plus the timestamp.
        return Objects.hash(super.hashCode(), this.timestamp);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.timestamp);
    }
}
