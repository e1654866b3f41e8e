package com.cyletec.model.domain.place;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.LocalTimeGsonAdapter;
import com.cyletec.internal.ParcelUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.time.LocalTime;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Represents an opening interval for a point of interest.
 * <p>
 * An opening period has an opening day of the week and an opening time, and optionally a close day of the week and a
 * close time.
 * </p>
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OpenPeriod implements Parcelable {

  /**
   * An {@link OpenPeriod} representing an interval that is always open.
   */
  public static final OpenPeriod ALWAYS_OPEN = new OpenPeriod(1, LocalTime.MIDNIGHT, null, null);

  /**
   * Parcelable creation helper.
   */
  public static final Parcelable.Creator<OpenPeriod> CREATOR = new Parcelable.Creator<OpenPeriod>() {

    @Override
    public OpenPeriod createFromParcel(Parcel parcel) {
      return new OpenPeriod(parcel);
    }

    @Override
    public OpenPeriod[] newArray(int size) {
      return new OpenPeriod[size];
    }
  };

  /**
   * The day of the week on which this interval opens.
   */
  @SerializedName("openDayOfWeek")
  @JsonProperty("openDayOfWeek")
  private final int openDayOfWeek;

  /**
   * The open time of this interval.
   */
  @JsonAdapter(LocalTimeGsonAdapter.class)
  @SerializedName("openTime")
  @JsonProperty("openTime")
  private final LocalTime openTime;

  /**
   * The day of the week on which this interval closes, if any.
   */
  @SerializedName("closeDayOfWeek")
  @JsonProperty("closeDayOfWeek")
  private final Integer closeDayOfWeek;

  /**
   * The close time of this interval.
   */
  @JsonAdapter(LocalTimeGsonAdapter.class)
  @SerializedName("closeTime")
  @JsonProperty("closeTime")
  private final LocalTime closeTime;

  @SuppressWarnings("unused")
  private OpenPeriod() {
    // The same values as ALWAYS_OPEN: day 1 at midnight, with no close day or time.
    this(1, LocalTime.MIDNIGHT, null, null);
  }

  /**
   * Creates an {@link OpenPeriod}.
   *
   * @param openDayOfWeek  the open day of the week
   * @param openTime       the open time
   * @param closeDayOfWeek the close day of the week
   * @param closeTime      the close time
   */
  public OpenPeriod(int openDayOfWeek, LocalTime openTime, Integer closeDayOfWeek, LocalTime closeTime) {
    this.openDayOfWeek = openDayOfWeek;
    this.openTime = openTime;
    this.closeDayOfWeek = closeDayOfWeek;
    this.closeTime = closeTime;
  }

  /**
   * Creates an {@link OpenPeriod}.
   *
   * @param openDayOfWeek  the open day of the week
   * @param openTime       the open time
   * @param closeDayOfWeek the close day of the week
   * @param closeTime      the close time
   * @deprecated use {@link #OpenPeriod(int, LocalTime, Integer, LocalTime)}
   */
  @Deprecated
  public OpenPeriod(int openDayOfWeek, org.joda.time.LocalTime openTime, Integer closeDayOfWeek, org.joda.time.LocalTime closeTime) {
    this.openDayOfWeek = openDayOfWeek;
    // Only hour, minute and second are kept, so a Joda 10:15:30.500 becomes 10:15:30.
    this.openTime = LocalTime.of(openTime.getHourOfDay(), openTime.getMinuteOfHour(), openTime.getSecondOfMinute());
    this.closeDayOfWeek = closeDayOfWeek;
    // A null close time stays null, meaning the period has no closing time.
    this.closeTime = closeTime == null
                     ? null
                     : LocalTime.of(closeTime.getHourOfDay(), closeTime.getMinuteOfHour(), closeTime.getSecondOfMinute());
  }

  protected OpenPeriod(final Parcel parcel) {
    // The read order must match writeToParcel: open day int, open time as nano-of-day long,
    // nullable close day, then a flag byte and an optional close time long.
    this.openDayOfWeek = parcel.readInt();
    // Nano-of-day keeps full precision, so times round-trip exactly, unlike the Joda conversion.
    this.openTime = LocalTime.ofNanoOfDay(parcel.readLong());
    this.closeDayOfWeek = ParcelUtils.readInteger(parcel);
    // The flag byte 0 marks a null close time, and no long follows it.
    if (parcel.readByte() == 0) {
      this.closeTime = null;
    } else {
      this.closeTime = LocalTime.ofNanoOfDay(parcel.readLong());
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    // Exact class match, so a subclass instance with equal fields is not equal.
    if (other == null || getClass() != other.getClass()) {
      return false;
    }

    final OpenPeriod that = (OpenPeriod) other;
    return Objects.equals(this.openDayOfWeek, that.openDayOfWeek)
           && Objects.equals(this.openTime, that.openTime)
           && Objects.equals(this.closeDayOfWeek, that.closeDayOfWeek)
           && Objects.equals(this.closeTime, that.closeTime);
  }

  /**
   * @return the close day of the week.
   */
  public Integer getCloseDayOfWeek() {
    return closeDayOfWeek;
  }

  /**
   * @return the close time.
   */
  public LocalTime getCloseLocalTime() {
    return closeTime;
  }

  /**
   * @return the close time.
   * @deprecated use {@link #getCloseLocalTime()}
   */
  @Deprecated
  public org.joda.time.LocalTime getCloseTime() {
    // A null close time maps to null rather than throwing. Sub-second precision is dropped.
    return this.closeTime == null
           ? null
           : new org.joda.time.LocalTime(closeTime.getHour(), closeTime.getMinute(), closeTime.getSecond());
  }

  /**
   * @return the open day of the week.
   */
  public int getOpenDayOfWeek() {
    return openDayOfWeek;
  }

  /**
   * @return the open time.
   */
  public LocalTime getOpenLocalTime() {
    return openTime;
  }

  /**
   * @return the open time.
   * @deprecated Use {@link #getOpenLocalTime()}
   */
  @Deprecated
  public org.joda.time.LocalTime getOpenTime() {
    // openTime must be non-null here and in writeToParcel; neither guards against null.
    return new org.joda.time.LocalTime(openTime.getHour(), openTime.getMinute(), openTime.getSecond());
  }

  @Override
  public int hashCode() {
    return Objects.hash(openDayOfWeek, openTime, closeDayOfWeek, closeTime);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(openDayOfWeek);
    dest.writeLong(openTime.toNanoOfDay());
    // Written through ParcelUtils because closeDayOfWeek is a nullable Integer. The matching read
    // is ParcelUtils.readInteger.
    ParcelUtils.writeInteger(dest, closeDayOfWeek);
    if (closeTime == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeLong(closeTime.toNanoOfDay());
    }
  }

}
