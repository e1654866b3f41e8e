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

/** Scheduling information indicating time of the day in a particular time zone. */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("LOCAL_TIME")
public class VibeLocalTimeScheduling extends Scheduling {
	public static final Parcelable.Creator<VibeLocalTimeScheduling> CREATOR = new Parcelable.Creator<VibeLocalTimeScheduling>() {
		@Override
		public VibeLocalTimeScheduling createFromParcel(Parcel in) {
			return new VibeLocalTimeScheduling(in);
		}

		@Override
		public VibeLocalTimeScheduling[] newArray(int size) {
			return new VibeLocalTimeScheduling[size];
		}
	};
	@JsonProperty("localTime")
	@JsonAdapter(LocalTimeGsonAdapter.class)
	@SerializedName("localTime")
	private final LocalTime localTime;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass state is written first because the Parcel constructor calls super(in)
		// before reading localTime.
		super.writeToParcel(dest, flags);
		// This stores the time as nanoseconds since midnight. For example, 08:30 is 30,600 s,
		// which is 30,600,000,000,000 ns, and it is read back with LocalTime.ofNanoOfDay.
		dest.writeLong(localTime.toNanoOfDay());
	}

	/**
	 * Creates a scheduling from the given serialized form.
	 *
	 * @param in Parcel to read from.
	 */
	private VibeLocalTimeScheduling(Parcel in) {
		super(in);
		localTime = LocalTime.ofNanoOfDay(in.readLong());
	}

	/**
	 * Creates a scheduling for the given local time in the system default time zone.
	 *
	 * @param localTime Time of the day of the event. Must not be {@code null}.
	 */
	public VibeLocalTimeScheduling(LocalTime localTime) {
		// The zone is fixed when this object is created, so a later change to the system default
		// zone does not affect it.
		this(localTime, ZoneId.systemDefault());
	}

	/**
	 * Default constructor for deserialization only.
	 * <p/>
	 * Do not use this constructor otherwise, but use
	 * {@link VibeLocalTimeScheduling#VibeLocalTimeScheduling(LocalTime)} instead.
	 */
	private VibeLocalTimeScheduling() {
		// Midnight in the system default zone is used as a placeholder.
		this(LocalTime.MIDNIGHT);
	}

	/**
	 * Creates a scheduling for the given local time in the given time zone.
	 *
	 * @param localTime Time of the day of the event. Must not be {@code null}.
	 * @param timeZone  Time zone of the scheduling.
	 */
	public VibeLocalTimeScheduling(LocalTime localTime, ZoneId timeZone) {
		super(SchedulingType.LOCAL_TIME, timeZone);
		this.localTime = localTime;
	}

	/**
	 * Creates a scheduling for the given Joda-Time local time in the given time zone.
	 *
	 * @param localTime Time of the day of the event. Must not be {@code null}.
	 * @param timeZone  Time zone of the scheduling. Must not be {@code null}.
	 */
	@Deprecated
	public VibeLocalTimeScheduling(org.joda.time.LocalTime localTime, TimeZone timeZone) {
		// Only hours, minutes and seconds are carried over. For example, 08:30:15.250 becomes
		// 08:30:15.
		this(
				LocalTime.of(
						localTime.getHourOfDay(),
						localTime.getMinuteOfHour(),
						localTime.getSecondOfMinute()
				),
				ZoneId.of(timeZone.getID())
		);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		VibeLocalTimeScheduling that = (VibeLocalTimeScheduling) o;
		return super.equals(o) && localTime.equals(that.localTime);
	}

	/**
	 * Gets the time of the day.
	 *
	 * @return Time of the day in the scheduling's time zone.
	 * @deprecated Use {@link #getTimeOfDay()} instead.
	 */
	@Deprecated
	public org.joda.time.LocalTime getLocalTime() {
		// Sub-second precision is dropped here. For example, 08:30:15.5 comes back as 08:30:15.
		return new org.joda.time.LocalTime(localTime.getHour(), localTime.getMinute(),
				localTime.getSecond()
		);
	}

	/**
	 * Gets the time of the day.
	 *
	 * @return Time of the day in the scheduling's time zone.
	 */
	@JsonGetter("localTime")
	public LocalTime getTimeOfDay() {
		return localTime;
	}

	@Override
	public int hashCode() {
		// This combines the inherited hash with localTime to match equals().
		return Objects.hash(super.hashCode(), localTime);
	}
}
