package com.cyletec.model.domain.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.InstantDeserializer;
import com.cyletec.data.json.InstantSerializer;
import com.cyletec.internal.EnumCollectionDeserializer;
import com.cyletec.internal.EnumCollectionSerializer;
import com.cyletec.internal.EnumJson;
import com.cyletec.internal.ParcelUtils;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;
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
 * Class that is used to describe timeline request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public class TimelineRequest implements Parcelable {

    /**
     * Default limit of amount of returned timeline items that will be used.
     */
    public static final int DEFAULT_LIMIT = 100;
    /**
     * {@link Parcelable} Creator.
     */
    public static final Creator<TimelineRequest> CREATOR = new Creator<>() {
        @Override
        public TimelineRequest createFromParcel(final Parcel source) {
            return new TimelineRequest(source);
        }

        @Override
        public TimelineRequest[] newArray(final int size) {
            return new TimelineRequest[size];
        }
    };
    @JsonProperty("userActivityTypes")
    @JsonAlias("types")
    @JsonDeserialize(using = EnumCollectionDeserializer.class)
    @JsonSerialize(using = EnumCollectionSerializer.class)
    private final Set<TimelineActivityType> activityTypes = new HashSet<>();
    @JsonProperty("sinceTimestamp")
    @JsonAlias("start")
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonSerialize(using = InstantSerializer.class)
    private final Instant startTimeRange;
    @JsonProperty("beforeTimestamp")
    @JsonAlias("end")
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonSerialize(using = InstantSerializer.class)
    private final Instant endTimeRange;
    @JsonProperty("limit")
    private final int limit;
    @JsonProperty("includeIncorrect")
    private final boolean includeIncorrect;

    /**
     * With NON_DEFAULT on the class, Jackson compares against this instance, so null times, limit
     * 0, false and an empty type set are left out of JSON.
     */
    private TimelineRequest() {
        this(null, null, 0, false, null);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either order without
     * the other corrupts every field after the change.
     */
    private TimelineRequest(final Parcel parcel) {
        startTimeRange = ParcelUtils.readInstant(parcel);
        endTimeRange = ParcelUtils.readInstant(parcel);
        limit = parcel.readInt();
        includeIncorrect = parcel.readByte() != 0;
        // Activity types arrive as a count followed by ordinals. An ordinal outside the range of
        // TimelineActivityType.values() throws ArrayIndexOutOfBoundsException.
        IntStream.range(0, parcel.readInt())
            .forEach(i -> activityTypes.add(TimelineActivityType.values()[parcel.readInt()]));
    }

    /**
     * A null or missing type collection leaves the set empty. A missing limit arrives as 0, which
     * getLimit reports as null.
     */
    @JsonCreator
    private TimelineRequest(@JsonProperty("sinceTimestamp") final Instant startTimeRange,
                            @JsonProperty("beforeTimestamp") final Instant endTimeRange,
                            @JsonProperty("limit") final int limit,
                            @JsonProperty("includeIncorrect") final boolean includeIncorrect,
                            @JsonProperty("userActivityTypes") final Collection<TimelineActivityType> activityTypes) {
        this.startTimeRange = startTimeRange;
        this.endTimeRange = endTimeRange;
        this.limit = limit;
        this.includeIncorrect = includeIncorrect;
        if (activityTypes != null) {
            this.activityTypes.addAll(activityTypes);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        final TimelineRequest that = (TimelineRequest) object;
        // Activity types are compared as sets, so the order they were added in does not matter.
        return (Objects.equals(startTimeRange, that.startTimeRange)
                && (Objects.equals(endTimeRange, that.endTimeRange)
                && (limit == that.limit)
                && (includeIncorrect == that.includeIncorrect)
                && activityTypes.equals(that.activityTypes)));
    }

    /**
     * Get user activity types filter.
     *
     * @return user activity types filter if specified.
     */
    public Set<TimelineActivityType> getActivityTypes() {
        return Collections.unmodifiableSet(activityTypes);
    }

    /**
     * Get end time as provided in initialization of the request through
     * {@link Builder#before(long)}.
     *
     * @return end time if present, null if not.
     */
    public Instant getEndTimeRange() {
        return endTimeRange;
    }

    /**
     * Get limit of amount of returned timeline items.
     *
     * @return limit value, will return null when limit is not larger than zero.
     */
    public Integer getLimit() {
        // Zero or negative means no limit is set. This happens when JSON omits "limit", because
        // the builder never lets a non-positive value through.
        if (limit > 0) {
            return limit;
        }
        return null;
    }

    /**
     * Get start time as provided in initialization of the request through
     * {@link Builder#after(long)}.
     *
     * @return start time if present, null if not.
     */
    public Instant getStartTimeRange() {
        return startTimeRange;
    }

    /**
     * Get end time of request time range (expressed as amount milliseconds from
     * 1970-01-01T00:00:00Z) whenever one was set. Use {@link Builder#before(long)} to do this.
     * <p>
     * Calling this method is the same as {@code getEndTimeRange().toEpochMilli()}
     *
     * @return end time of request time range in milliseconds from epoch when configured as part of
     * the request. {@code null} otherwise.
     * @deprecated Deprecated in favor of {@link #getEndTimeRange()}
     */
    @Deprecated(forRemoval = true)
    public Long getTimeRangeEnd() {
        return endTimeRange == null ? null : endTimeRange.toEpochMilli();
    }

    /**
     * Get start time of request time range (expressed as amount milliseconds from
     * 1970-01-01T00:00:00Z) whenever one was set. Use {@link Builder#after(long)} to do this.
     * <p>
     * Calling this method is the same as {@code getStartTimeRange().toEpochMilli()}
     *
     * @return start time of request time range in milliseconds from epoch when configured as part
     * of the request. {@code null} otherwise.
     * @deprecated Deprecated in favor of {@link #getStartTimeRange()}
     */
    @Deprecated(forRemoval = true)
    public Long getTimeRangeStart() {
        return startTimeRange == null ? null : startTimeRange.toEpochMilli();
    }

    /**
     * Fetch user activity types filter.
     *
     * @return user activity types filter
     * @deprecated use {@link #getActivityTypes()}
     */
    @Deprecated(forRemoval = true)
    public Set<UserActivityType> getUserActivityTypes() {
        // Conversion goes through the serialized name, not the ordinal, so the two enums may list
        // their constants in different orders.
        return activityTypes.stream()
            .map(type -> EnumJson.enumFromString(UserActivityType.class,
                EnumJson.enumToString(type))).collect(Collectors.toSet());
    }

    @Override
    public int hashCode() {
        return Objects.hash(startTimeRange, endTimeRange, limit, includeIncorrect, activityTypes);
    }

    /**
     * Fetch filter which indicates whether timeline response will also include entries that are
     * marked as incorrect.
     *
     * @return {@code true} if incorrect timeline places should be included, {@code false} if not.
     */
    public boolean willIncludeIncorrect() {
        return includeIncorrect;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must mirror the Parcel constructor.
        ParcelUtils.writeInstant(dest, startTimeRange);
        ParcelUtils.writeInstant(dest, endTimeRange);
        dest.writeInt(limit);
        dest.writeByte((byte) (includeIncorrect ? 1 : 0));
        dest.writeInt(activityTypes.size());
        // Ordinals are written, so reordering TimelineActivityType constants changes the meaning
        // of already parceled data.
        activityTypes.forEach(type -> dest.writeInt(type.ordinal()));
    }

    /**
     * Request builder.
     */
    public static class Builder {

        /**
         * Stays null until filterActivities is called. The request then gets an empty type set.
         */
        private Set<TimelineActivityType> activityTypes;
        boolean incorrect;
        private Instant timeRangeEnd;
        private Instant timeRangeStart;
        /**
         * An Integer, so an unset limit (null, replaced by the default) can be told apart from an
         * invalid one.
         */
        private Integer limit;

        /**
         * The value is milliseconds since the epoch.
         */
        public Builder after(final long time) {
            return after(Instant.ofEpochMilli(time));
        }

        public Builder after(final Instant start) {
            timeRangeStart = start;
            return this;
        }

        public Builder before(final long time) {
            return before(Instant.ofEpochMilli(time));
        }

        public Builder before(final Instant end) {

            timeRangeEnd = end;
            return this;
        }

        /**
         * Builds {@link TimelineRequest} based on query parameters that were set before the method
         * was called. If limit was not set then default one will be used.
         *
         * @return {@link TimelineRequest} based on defined request builder parameters.
         * @throws IllegalArgumentException if defined parameters are not valid (starting time is
         *                                  later then the end time or limit value is not larger
         *                                  than zero)
         */
        public TimelineRequest build() {
            // A non-positive limit is rejected here. Only an unset limit falls through to the
            // default below.
            if (limit != null && limit <= 0) {
                throw new IllegalArgumentException("Defined limit must be larger than zero");
            }
            if (null == limit) { // If limit was not set, let's use a default limit
                // This writes the default back into the builder, so later build calls also use 100
                // unless limitResults is called again.
                limit = TimelineRequest.DEFAULT_LIMIT;
            }
            // The check uses a strict isAfter, so start equal to end is accepted. A range open on
            // either side is never checked.
            if (timeRangeStart != null
                    && timeRangeEnd != null
                    && timeRangeStart.isAfter(timeRangeEnd)) {
                throw new IllegalArgumentException("When both start and end time instances are "
                    + "defined then start must come before end");
            }
            return new TimelineRequest(timeRangeStart,
                timeRangeEnd,
                limit,
                incorrect,
                activityTypes);
        }

        /**
         * Configure filter to take only data matching selected activity types.
         *
         * @param activityTypes activity types to be selected
         * @return this
         */
        public Builder filterActivities(final TimelineActivityType... activityTypes) {
            // Each call replaces the previous filter rather than adding to it. UNKNOWN is dropped
            // and duplicates collapse, so passing only UNKNOWN yields an empty set. A null array
            // throws NullPointerException.
            this.activityTypes = Arrays.stream(activityTypes)
                .filter(act -> TimelineActivityType.UNKNOWN != act)
                .collect(Collectors.toSet());
            return this;
        }

        /**
         * Configure filter to take only data matching selected activity types.
         *
         * @param activityTypes activity types to be selected
         * @return this
         * @deprecated Use {@link #filterActivities(TimelineActivityType...)}
         */
        @Deprecated(forRemoval = true)
        public Builder filterUserActivities(final UserActivityType... activityTypes) {
            // Each value is mapped by its serialized name, then passed through the same UNKNOWN
            // filtering.
            return filterActivities(Arrays.stream(activityTypes).map(
                    e -> EnumJson.enumFromString(TimelineActivityType.class, EnumJson.enumToString(e)))
                .collect(Collectors.toList())
                .toArray(new TimelineActivityType[0]));
        }

        /**
         * Include places marked as incorrect.
         *
         * @return this
         */
        public Builder includeIncorrect() {
            // Once set, this can only be cleared again through the deprecated boolean overload.
            incorrect = true;
            return this;
        }

        /**
         * Configure request to include incorrect places also in response.
         *
         * @param includeIncorrect whether incorrect places should be included in response or not
         * @return this
         * @deprecated use {@link #includeIncorrect()}
         */
        @Deprecated(forRemoval = true)
        public Builder includeIncorrect(final boolean includeIncorrect) {
            this.incorrect = includeIncorrect;
            return this;
        }

        /**
         * Limit returned results to specified amount.
         *
         * @param limit results limit.
         * @return this
         */
        public Builder limitResults(final int limit) {
            this.limit = limit;
            return this;
        }
    }
}
