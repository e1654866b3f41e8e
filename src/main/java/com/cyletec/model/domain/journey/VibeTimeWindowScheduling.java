package com.cyletec.model.domain.journey;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.LocalTimeGsonAdapter;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Objects;
import java.util.TimeZone;

import net.jcip.annotations.Immutable;

/**
 * Scheduling configuration for a daily time window.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("TIME_WINDOW")
@Immutable
public class VibeTimeWindowScheduling extends Scheduling {

    /**
     * Creates an instance {@link VibeTimeWindowScheduling} from a {@link android.os.Parcel}.
     */
    public static final Parcelable.Creator<VibeTimeWindowScheduling> CREATOR =
            new Parcelable.Creator<VibeTimeWindowScheduling>() {

                @Override
                public VibeTimeWindowScheduling createFromParcel(Parcel in) {
                    return new VibeTimeWindowScheduling(in);
                }

                @Override
                public VibeTimeWindowScheduling[] newArray(int size) {
                    return new VibeTimeWindowScheduling[size];
                }
            };

    @JsonProperty("timeWindowStart")
    @JsonAdapter(LocalTimeGsonAdapter.class)
    @SerializedName("timeWindowStart")
    private final LocalTime timeWindowStart;

    @JsonProperty("timeWindowEnd")
    @JsonAdapter(LocalTimeGsonAdapter.class)
    @SerializedName("timeWindowEnd")
    private final LocalTime timeWindowEnd;

    /**
     * Both ends default to midnight in the system default zone.
     */
    private VibeTimeWindowScheduling() {
        this(LocalTime.MIDNIGHT, LocalTime.MIDNIGHT);
    }

    private VibeTimeWindowScheduling(Parcel in) {
        // The superclass reads its part first, matching writeToParcel, which also writes the
        // superclass first.
        super(in);
        // Times travel as nanoseconds of day, so full precision survives. For example, 08:30
        // becomes 30,600,000,000,000.
        this.timeWindowStart = LocalTime.ofNanoOfDay(in.readLong());
        this.timeWindowEnd = LocalTime.ofNanoOfDay(in.readLong());
    }

    /**
     * Instantiate a {@link VibeTimeWindowScheduling} object.
     *
     * @param timeWindowStart local time of day of start time frame
     * @param timeWindowEnd   local time of day of end time frame
     */
    public VibeTimeWindowScheduling(LocalTime timeWindowStart, LocalTime timeWindowEnd) {
        // The system default zone is taken once, at construction time.
        this(timeWindowStart, timeWindowEnd, ZoneId.systemDefault());
    }

    /**
     * Instantiate a {@link VibeTimeWindowScheduling} object.
     *
     * @param timeWindowStart local time of day of start time frame
     * @param timeWindowEnd   local time of day of end time frame
     * @param zoneId          zone for the time window
     */
    public VibeTimeWindowScheduling(LocalTime timeWindowStart, LocalTime timeWindowEnd,
            ZoneId zoneId) {
        // No order between start and end is enforced, so a window such as 22:00 to 06:00 is stored
        // as given.
        super(SchedulingType.TIME_WINDOW, zoneId);
        this.timeWindowStart = timeWindowStart;
        this.timeWindowEnd = timeWindowEnd;
    }

    /**
     * Instantiate a {@link VibeTimeWindowScheduling} object.
     *
     * @param timeWindowStart local time of day of start time frame
     * @param timeWindowEnd   local time of day of end time frame
     * @param timezone        zone for the time window
     * @deprecated use {@link #VibeTimeWindowScheduling(LocalTime, LocalTime, ZoneId)} instead
     */
    @Deprecated
    public VibeTimeWindowScheduling(org.joda.time.LocalTime timeWindowStart,
            org.joda.time.LocalTime timeWindowEnd, TimeZone timezone) {
        // Only hour, minute and second carry over, so the Joda milliseconds are dropped. The zone
        // is matched by its id.
        this(LocalTime.of(timeWindowStart.getHourOfDay(), timeWindowStart.getMinuteOfHour(),
                        timeWindowStart.getSecondOfMinute()),
                LocalTime.of(timeWindowEnd.getHourOfDay(), timeWindowEnd.getMinuteOfHour(),
                        timeWindowEnd.getSecondOfMinute()), ZoneId.of(timezone.getID()));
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
        // The class must match exactly, so this never equals another Scheduling subtype even when
        // the shared fields agree.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        var other = (VibeTimeWindowScheduling) obj;
        return this.timeWindowStart.equals(other.timeWindowStart) && this.timeWindowEnd.equals(
                other.timeWindowEnd);
    }

    /**
     * Getter for {@link #timeWindowEnd}.
     *
     * @return {@link #timeWindowEnd}
     */
    @JsonGetter("timeWindowEnd")
    public LocalTime getLocalTimeWindowEnd() {
        return this.timeWindowEnd;
    }

    /**
     * Getter for {@link #timeWindowStart}.
     *
     * @return {@link #timeWindowStart}
     */
    @JsonGetter("timeWindowStart")
    public LocalTime getLocalTimeWindowStart() {
        return this.timeWindowStart;
    }

    /**
     * Getter for {@link #timeWindowEnd}.
     *
     * @return {@link #timeWindowEnd}
     * @deprecated use {@link #getLocalTimeWindowEnd()} instead
     */
    @Deprecated
    public org.joda.time.LocalTime getTimeWindowEnd() {
        // The Joda conversion drops sub-second precision.
        return new org.joda.time.LocalTime(this.timeWindowEnd.getHour(),
                this.timeWindowEnd.getMinute(), this.timeWindowEnd.getSecond());
    }

    /**
     * Getter for {@link #timeWindowStart}.
     *
     * @return {@link #timeWindowStart}
     * @deprecated use {@link #getLocalTimeWindowStart()} instead
     */
    @Deprecated
    public org.joda.time.LocalTime getTimeWindowStart() {
        return new org.joda.time.LocalTime(this.timeWindowStart.getHour(),
                this.timeWindowStart.getMinute(), this.timeWindowStart.getSecond());
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash with both times, which matches the fields that equals
        // compares.
        return Objects.hash(super.hashCode(), this.timeWindowStart, this.timeWindowEnd);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, and the parcel constructor reads them in the same order.
        super.writeToParcel(dest, flags);
        dest.writeLong(timeWindowStart.toNanoOfDay());
        dest.writeLong(timeWindowEnd.toNanoOfDay());
    }
}
