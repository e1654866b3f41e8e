package com.cyletec.model.domain.journey;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyletec.internal.LocalDateAdapter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

/**
 * Represents on which days a {@link Vibe} shall be repeated to create new vibes according to the
 * active days as well as on which time period the vibes shall be repeated.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class VibeRepeating implements Parcelable {

    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<VibeRepeating> CREATOR =
            new Parcelable.Creator<VibeRepeating>() {
                @Override
                public VibeRepeating createFromParcel(Parcel in) {
                    return new VibeRepeating(in);
                }

                @Override
                public VibeRepeating[] newArray(int size) {
                    return new VibeRepeating[size];
                }
            };

    /**
     * Both dates are serialized as "startDate"/"endDate" through LocalDateAdapter for Gson and
     * through the property names for Jackson. A null date means that side of the period is
     * unbounded.
     */
    @JsonProperty("startDate")
    @JsonAdapter(LocalDateAdapter.class)
    @SerializedName("startDate")
    private final LocalDate localStartDate;
    @JsonProperty("endDate")
    @JsonAdapter(LocalDateAdapter.class)
    @SerializedName("endDate")
    private final LocalDate localEndDate;
    /**
     * This set starts out empty and is never null, so the constructors and the parcel reader only
     * add to it, and equals and hashCode use it directly.
     */
    @JsonProperty("activeDays")
    @SerializedName("activeDays")
    private final Set<java.time.DayOfWeek> activeDaysOfWeek = new HashSet<>();

    /**
     * Maps by numeric value (java.time numbers MONDAY as 1 through SUNDAY as 7), so both day types
     * must number the days the same way.
     */
    @NonNull
    @Deprecated
    private static DayOfWeek convert(@NonNull java.time.DayOfWeek dayOfWeek) {
        return DayOfWeek.of(dayOfWeek.getValue());
    }

    /**
     * Copies year, month and day field by field. A null date stays null and then means no bound.
     */
    @Nullable
    private static LocalDate convert(@Nullable org.joda.time.LocalDate jodaLocalDate) {
        if (jodaLocalDate == null) {
            return null;
        }
        return LocalDate.of(
                jodaLocalDate.getYear(),
                jodaLocalDate.getMonthOfYear(),
                jodaLocalDate.getDayOfMonth());
    }

    /**
     * A null collection stays null, which the set constructor treats as no active days. Duplicate
     * days collapse into one entry.
     */
    @Nullable
    @Deprecated
    private static Set<java.time.DayOfWeek> convert(
            @Nullable Collection<DayOfWeek> daysOfWeek) {
        if (daysOfWeek == null) {
            return null;
        }
        return daysOfWeek.stream()
                .map(dayOfWeek -> java.time.DayOfWeek.of(dayOfWeek.getValue()))
                .collect(Collectors.toSet());
    }

    /**
     * Instantiates a new vibe repeat object with no restrictions.
     *
     * <p>Used by GSON and Jackson for deserialization.
     */
    private VibeRepeating() {
        // The cast and the typed empty array select the java.time varargs constructor. The result
        // has no date bounds and no active days, so it is never active on any date.
        this((LocalDate)null, null, new java.time.DayOfWeek[0]);
    }

    /**
     * Must read in exactly the order writeToParcel writes: a presence byte for the start date
     * (then its epoch day if the byte is 1), the same for the end date, then a count followed by
     * that many day ordinals.
     */
    private VibeRepeating(@NonNull Parcel in) {
        if (in.readByte() == 0) {
            localStartDate = null;
        } else {
            long epochDay = in.readLong();
            localStartDate = LocalDate.ofEpochDay(epochDay);
        }
        if (in.readByte() == 0) {
            localEndDate = null;
        } else {
            long epochDay = in.readLong();
            localEndDate = LocalDate.ofEpochDay(epochDay);
        }
        // The count is read once. Each following int indexes java.time.DayOfWeek.values(), so 0 is
        // MONDAY and 6 is SUNDAY. A value outside 0..6 throws ArrayIndexOutOfBoundsException.
        IntStream.range(0, in.readInt())
                .forEach(index -> activeDaysOfWeek.add(
                        java.time.DayOfWeek.values()[in.readInt()]));
    }

    /**
     * Instantiates a new vibe repeat.
     *
     * @param localStartDate the start date
     * @param localEndDate   the end date
     * @param activeDays     the active days
     */
    public VibeRepeating(
            @Nullable LocalDate localStartDate,
            @Nullable LocalDate localEndDate,
            @Nullable Set<java.time.DayOfWeek> activeDays) {
        this.localStartDate = localStartDate;
        this.localEndDate = localEndDate;
        // A null set gives no active days. The elements are copied, so later changes to the
        // caller's set do not reach this object.
        if (activeDays != null) {
            this.activeDaysOfWeek.addAll(activeDays);
        }
    }

    /**
     * Instantiates a new vibe repeat.
     *
     * @param localStartDate the start date
     * @param localEndDate   the end date
     * @param daysOfWeek     the active days
     */
    public VibeRepeating(
            @Nullable LocalDate localStartDate,
            @Nullable LocalDate localEndDate,
            @NonNull java.time.DayOfWeek... daysOfWeek) {
        // Repeated days collapse into one entry. An empty argument list gives no active days.
        this(
                localStartDate,
                localEndDate,
                Arrays.stream(daysOfWeek).collect(Collectors.toSet())
        );
    }

    /**
     * Instantiates a new vibe repeat.
     *
     * @param activeDays    the active days
     * @param jodaStartDate the start date
     * @param jodaEndDate   the end date
     * @deprecated Please use {@link #VibeRepeating(LocalDate, LocalDate, Set)} instead
     */
    @SuppressWarnings("ConstantConditions")
    @Deprecated(forRemoval = true)
    public VibeRepeating(
            @Nullable Set<DayOfWeek> activeDays,
            @Nullable org.joda.time.LocalDate jodaStartDate,
            @Nullable org.joda.time.LocalDate jodaEndDate) {
        // Note that the days come first here, unlike in the java.time constructors.
        this(convert(jodaStartDate), convert(jodaEndDate), convert(activeDays));
    }

    /**
     * Instantiates a new vibe repeat.
     *
     * @param jodaStartDate the start date
     * @param jodaEndDate   the end date
     * @param activeDays    the active days
     * @deprecated Please use {@link #VibeRepeating(LocalDate, LocalDate, java.time.DayOfWeek...)}
     *     instead
     */
    @Deprecated(forRemoval = true)
    public VibeRepeating(
            @Nullable org.joda.time.LocalDate jodaStartDate,
            @Nullable org.joda.time.LocalDate jodaEndDate,
            @NonNull DayOfWeek... activeDays) {
        this(Arrays.stream(activeDays).collect(Collectors.toSet()), jodaStartDate, jodaEndDate);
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
        // Compares exact classes, so an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VibeRepeating that = (VibeRepeating)o;
        return Objects.equals(localStartDate, that.localStartDate)
                && Objects.equals(localEndDate, that.localEndDate)
                && activeDaysOfWeek.equals(that.activeDaysOfWeek);
    }

    /**
     * Gets the days on which the vibe repetition shall be used to generate new vibes.
     *
     * @return the active days
     * @deprecated Please use {@link #getActiveDaysOfWeek()} instead
     */
    @NonNull
    @Deprecated(forRemoval = true)
    public Set<DayOfWeek> getActiveDays() {
        // Builds a new converted set on every call. Changes to it are rejected and do not affect
        // this object.
        return Collections.unmodifiableSet(
                activeDaysOfWeek.stream()
                        .map(VibeRepeating::convert)
                        .collect(Collectors.toSet()));
    }

    /**
     * Gets the days on which the vibe repetition shall be used to generate new vibes.
     *
     * @return the active days
     */
    @NonNull
    public Set<java.time.DayOfWeek> getActiveDaysOfWeek() {
        // A read-only view of the internal set, not a copy.
        return Collections.unmodifiableSet(activeDaysOfWeek);
    }

    /**
     * Gets the date until which the vibe repetition shall be used to generate new vibes.
     *
     * @return the end date or null if no boundary is given
     * @deprecated Please use {@link #getLocalEndDate()} instead
     */
    @Nullable
    @Deprecated(forRemoval = true)
    public org.joda.time.LocalDate getEndDate() {
        return localEndDate == null ? null :
                new org.joda.time.LocalDate(
                        localEndDate.getYear(),
                        localEndDate.getMonthValue(),
                        localEndDate.getDayOfMonth());
    }

    /**
     * Gets the date until which the vibe repetition shall be used to generate new vibes in the
     * local time zone.
     *
     * @return the end date or null if no boundary is given
     */
    @Nullable
    public LocalDate getLocalEndDate() {
        return localEndDate;
    }

    /**
     * Gets the date starting from which the vibe repetition shall be used to generate new vibes in
     * the local time zone.
     *
     * @return the start date in the local time zone or null if no boundary is given
     */
    @Nullable
    public LocalDate getLocalStartDate() {
        return localStartDate;
    }

    /**
     * Gets the date starting from which the vibe repetition shall be used to generate new vibes.
     *
     * @return the start date or null if no boundary is given
     * @deprecated Please use {@link #getLocalStartDate()} instead
     */
    @Nullable
    @Deprecated(forRemoval = true)
    public org.joda.time.LocalDate getStartDate() {
        return localStartDate == null ? null :
                new org.joda.time.LocalDate(
                        localStartDate.getYear(),
                        localStartDate.getMonthValue(),
                        localStartDate.getDayOfMonth());
    }

    @Override
    public int hashCode() {
        return Objects.hash(localStartDate, localEndDate, activeDaysOfWeek);
    }

    /**
     * Checks whether a vibe repetition is active on the specified day.
     *
     * @param date the date
     * @return true, if is active on date
     */
    public boolean isActiveOnDate(@NonNull java.time.LocalDate date) {
        // Both bounds are inclusive: a date equal to the start or end date counts as inside. A
        // null bound leaves that side open. With no active days, or with a start after the end,
        // this is never true.
        return !(localStartDate != null && date.isBefore(localStartDate))
                && !(localEndDate != null && date.isAfter(localEndDate))
                && this.activeDaysOfWeek.contains(date.getDayOfWeek());
    }

    /**
     * Checks whether a vibe repetition is active on the specified day.
     *
     * @param date the date
     * @return true, if is active on date
     * @deprecated Please use {@link #isActiveOnDate(LocalDate)} instead
     */
    @Deprecated(forRemoval = true)
    public boolean isActiveOnDate(@NonNull org.joda.time.LocalDate date) {
        // Converts field by field, so the result matches the java.time overload for the same
        // calendar day.
        return isActiveOnDate(LocalDate.of(date.getYear(), date.getMonthOfYear(),
                date.getDayOfMonth()));
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        // The write order must match the Parcel constructor: start date, end date, then the days.
        if (localStartDate == null) {
            parcel.writeByte((byte)0);
        } else {
            parcel.writeByte((byte)1);
            parcel.writeLong(localStartDate.toEpochDay());
        }
        if (localEndDate == null) {
            parcel.writeByte((byte)0);
        } else {
            parcel.writeByte((byte)1);
            parcel.writeLong(localEndDate.toEpochDay());
        }
        parcel.writeInt(activeDaysOfWeek.size());
        // Writes ordinals (MONDAY = 0), not getValue (MONDAY = 1), because the reader indexes
        // values(). The set's iteration order does not matter, because the reader adds the days
        // back into a set.
        activeDaysOfWeek.forEach(dayOfWeek -> parcel.writeInt(dayOfWeek.ordinal()));
    }
}
