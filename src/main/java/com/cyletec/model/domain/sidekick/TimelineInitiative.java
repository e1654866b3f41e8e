/*
 * Carries one initiative record: ids, a goal, start and end timestamps, per-language title and
 * description maps, a list of integer ids, an optional last-arrival timestamp, a flag and a day
 * count. Gson or Jackson can fill it from JSON, where three of the timestamps also accept older
 * "...Date" key names. The Parcel constructor can also fill it, and it must read the fields in
 * exactly the order that writeToParcel writes them. The collections are created empty at
 * declaration and filled only during construction. The getters expose the list as a read-only view
 * and pick the title or description text by the default locale's language.
 */
package com.cyletec.model.domain.sidekick;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.Identified;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

/**
 * Represents a timeline initiative
 *
 */
@Immutable
@Deprecated(forRemoval = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimelineInitiative implements Identified, Parcelable {

    /**
     * Parcelable creation instance.
     *
     */
    public static final Creator<TimelineInitiative> CREATOR = new Creator<>() {
        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("deprecation")
        @Override
        public TimelineInitiative createFromParcel(final Parcel in) {
            return new TimelineInitiative(in);
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("deprecation")
        @Override
        public TimelineInitiative[] newArray(final int size) {
            return new TimelineInitiative[size];
        }
    };
    @SerializedName("title")
    @JsonProperty("title")
    private final Map<String, String> titleMap = new HashMap<>();
    @SerializedName("description")
    @JsonProperty("description")
    private final Map<String, String> descriptionMap = new HashMap<>();
    @SerializedName("sensingTimelineIds")
    @JsonProperty("sensingTimelineIds")
    private final List<Integer> sensingTimelineIds = new ArrayList<>();
    @SerializedName("id")
    @JsonProperty("id")
    private final String id;
    @SerializedName("communityId")
    @JsonProperty("communityId")
    private final String communityId;
    @SerializedName("initiativeId")
    @JsonProperty("initiativeId")
    private final String initiativeId;
    @SerializedName("goal")
    @JsonProperty("goal")
    private final int goal;
    /**
     * When reading JSON, Gson's alternate name and Jackson's JsonAlias both accept
     * "initiativeStartDate" as well as "initiativeStartTimestamp". Writing uses the primary name.
     */
    @SerializedName(value = "initiativeStartTimestamp", alternate = "initiativeStartDate")
    @JsonProperty("initiativeStartTimestamp")
    @JsonAlias("initiativeStartDate")
    private final long initiativeStartTimestamp;
    @SerializedName(value = "initiativeEndTimestamp", alternate = "initiativeEndDate")
    @JsonProperty("initiativeEndTimestamp")
    @JsonAlias("initiativeEndDate")
    private final long initiativeEndTimestamp;
    @SerializedName(value = "lastJourneyArrivalTimestamp", alternate = "lastJourneyArrivalDate")
    @JsonProperty("lastJourneyArrivalTimestamp")
    @JsonAlias("lastJourneyArrivalDate")
    private final Long lastJourneyArrivalTimestamp;
    @SerializedName("hasEligibleBookmarks")
    @JsonProperty("hasEligibleBookmarks")
    private final boolean eligibleBookmarks;
    @SerializedName("daysWithEligibleJourneys")
    @JsonProperty("daysWithEligibleJourneys")
    private final int daysWithEligibleJourneys;

    @SuppressWarnings("unused")
    private TimelineInitiative() {
        // The main constructor skips the null maps and list, leaving the empty collections. The
        // empty strings keep the ids non-null if Gson or Jackson builds the instance here and the
        // JSON lacks them, which equals depends on.
        this("", "", "", 0, 0, 0, null, null, null, null, false, 0);
    }

    private TimelineInitiative(final Parcel in) {
        id = Objects.requireNonNull(in.readString());
        communityId = Objects.requireNonNull(in.readString());
        initiativeId = Objects.requireNonNull(in.readString());
        goal = in.readInt();
        initiativeStartTimestamp = in.readLong();
        initiativeEndTimestamp = in.readLong();
        // Each map arrives as a count followed by that many key and value strings. For a count of
        // 2 the loop reads four strings, such as "en", "Ride", "fr", "Rouler". The count is read
        // once, when the range is created.
        IntStream.range(0, in.readInt()).forEach(i -> {
            final String key = in.readString();
            final String value = in.readString();
            //noinspection DataFlowIssue
            this.titleMap.put(key, value);
        });
        IntStream.range(0, in.readInt()).forEach(i -> {
            final String key = in.readString();
            final String value = in.readString();
            //noinspection DataFlowIssue
            this.descriptionMap.put(key, value);
        });
        // readList appends into the empty list created at declaration, keeping the order in which
        // writeList wrote the elements.
        in.readList(sensingTimelineIds, Integer.class.getClassLoader());
        // A presence byte comes before the optional timestamp. A 0 means null and no long follows;
        // any other value means a long follows.
        lastJourneyArrivalTimestamp = in.readByte() == 0 ? null : in.readLong();
        // Any non-zero byte reads as true, and writeToParcel writes only 0 or 1.
        eligibleBookmarks = in.readByte() != 0;
        daysWithEligibleJourneys = in.readInt();
    }

    @SuppressWarnings("WeakerAccess")
    public TimelineInitiative(final String id, final String communityId, final String initiativeId, final int goal,
                              final long initiativeStartTimestamp, final long initiativeEndTimestamp,
                              final Map<String, String> titleMap, final Map<String, String> descriptionMap,
                              final List<Integer> sensingTimelineIds, final Long lastJourneyArrivalTimestamp,
                              final boolean eligibleBookmarks, final int daysWithEligibleJourneys) {
        this.id = id;
        this.communityId = communityId;
        this.initiativeId = initiativeId;
        this.goal = goal;
        this.initiativeStartTimestamp = initiativeStartTimestamp;
        this.initiativeEndTimestamp = initiativeEndTimestamp;
        // Null collections are allowed and leave the field empty. The entries are copied, so later
        // changes to the caller's map or list do not affect this object.
        if (titleMap != null) {
            this.titleMap.putAll(titleMap);
        }
        if (descriptionMap != null) {
            this.descriptionMap.putAll(descriptionMap);
        }
        if (sensingTimelineIds != null) {
            this.sensingTimelineIds.addAll(sensingTimelineIds);
        }
        this.lastJourneyArrivalTimestamp = lastJourneyArrivalTimestamp;
        this.eligibleBookmarks = eligibleBookmarks;
        this.daysWithEligibleJourneys = daysWithEligibleJourneys;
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
        final TimelineInitiative that = (TimelineInitiative) o;
        // This is true only when every field matches. Primitives are compared by value, and the
        // strings, maps and list by equals. The nullable arrival timestamp uses Objects.equals, so
        // two records that both lack it compare equal. Map equality ignores order, so
        // {"en":"A","fr":"B"} equals the same map built in the opposite order.
        return !(goal != that.goal || initiativeStartTimestamp != that.initiativeStartTimestamp ||
                initiativeEndTimestamp != that.initiativeEndTimestamp ||
                eligibleBookmarks != that.eligibleBookmarks ||
                daysWithEligibleJourneys != that.daysWithEligibleJourneys || !id.equals(that.id) ||
                !communityId.equals(that.communityId) || !initiativeId.equals(that.initiativeId) ||
                !titleMap.equals(that.titleMap) || !descriptionMap.equals(that.descriptionMap) ||
                !sensingTimelineIds.equals(that.sensingTimelineIds) ||
                !Objects.equals(lastJourneyArrivalTimestamp, that.lastJourneyArrivalTimestamp));
    }

    /**
     * Retrieves the community identifier
     *
     * @return The ID (immutable)
     */
    public String getCommunityId() {
        return communityId;
    }

    /**
     * Retrieves the number of days with eligible journeys
     *
     * @return The days count
     */
    public int getDaysWithEligibleJourneys() {
        return daysWithEligibleJourneys;
    }

    /**
     * Retrieves the initiative description in the default locale's language, falling back to English
     *
     * @return The description
     */
    public String getDescription() {
        // getLanguage returns only the language code, for example "fr" for a French locale
        // whatever its country.
        final String language = Locale.getDefault().getLanguage();
        // The code checks containsKey rather than testing get for null, so a key present with a
        // null value returns null instead of falling back. With default language "de" and only
        // "en" in the map, the "en" text is returned; if "en" is also absent, the result is null.
        if (descriptionMap.containsKey(language)) {
            return descriptionMap.get(language);
        } else {
            return descriptionMap.get("en");
        }
    }

    /**
     * Retrieves the initiative goal
     *
     * @return The goal
     */
    public int getGoal() {
        return goal;
    }

    /**
     * Retrieves the identifier
     *
     * @return The ID (immutable)
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * Retrieves the initiative end timestamp
     *
     * @return The end date timestamp
     */
    public long getInitiativeEndTimestamp() {
        return initiativeEndTimestamp;
    }

    /**
     * Retrieves the initiative identifier
     *
     * @return The identifier (immutable)
     */
    public String getInitiativeId() {
        return initiativeId;
    }

    /**
     * Retrieves the initiative start timestamp
     *
     * @return The start date timestamp
     */
    public long getInitiativeStartTimestamp() {
        return initiativeStartTimestamp;
    }

    /**
     * Retrieves the arrival timestamp of the last journey
     *
     * @return The arrival (last journey) date timestamp; null if not set
     */
    public Long getLastJourneyArrivalTimestamp() {
        return lastJourneyArrivalTimestamp;
    }

    /**
     * Retrieves the sensing timeline identifiers
     *
     * @return The sensing timeline IDs (immutable)
     */
    public List<Integer> getSensingTimelineIds() {
        // A read-only view of the internal list, so callers cannot add or remove ids. The list is
        // never changed after construction.
        return Collections.unmodifiableList(sensingTimelineIds);
    }

    /**
     * Retrieves the initiative title in the default locale's language, falling back to English
     *
     * @return The title
     */
    public String getTitle() {
        final String language = Locale.getDefault().getLanguage();
        // Same lookup as getDescription. With default language "es" and titles for "en" and "fr",
        // the "en" title is returned.
        if (titleMap.containsKey(language)) {
            return titleMap.get(language);
        } else {
            return titleMap.get("en");
        }
    }

    /**
     * Retrieves if the initiative has eligible bookmarks
     *
     * @return If the initiative has eligible bookmarks
     */
    public boolean hasEligibleBookmarks() {
        return eligibleBookmarks;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Uses the same twelve fields as equals, so equal records always hash alike.
        return Objects.hash(id, communityId, initiativeId, goal, initiativeStartTimestamp, initiativeEndTimestamp,
                titleMap, descriptionMap, sensingTimelineIds, lastJourneyArrivalTimestamp, eligibleBookmarks,
                daysWithEligibleJourneys);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(communityId);
        dest.writeString(initiativeId);
        dest.writeInt(goal);
        dest.writeLong(initiativeStartTimestamp);
        dest.writeLong(initiativeEndTimestamp);
        // The size is written before the pairs so the Parcel constructor knows how many pairs to
        // read. The pair order follows HashMap iteration and does not matter, because the reader
        // rebuilds a map.
        dest.writeInt(titleMap.size());
        titleMap.forEach((key, value) -> {
            dest.writeString(key);
            dest.writeString(value);
        });
        dest.writeInt(descriptionMap.size());
        descriptionMap.forEach((key, value) -> {
            dest.writeString(key);
            dest.writeString(value);
        });
        dest.writeList(sensingTimelineIds);
        // A missing timestamp is written as a lone 0 byte, and a present one as a 1 byte followed
        // by the long, matching the presence check when reading.
        if (lastJourneyArrivalTimestamp == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(lastJourneyArrivalTimestamp);
        }
        dest.writeByte((byte) (eligibleBookmarks ? 1 : 0));
        // This is the last field in the layout. Any field added after it must be read at the same
        // point, at the end of the Parcel constructor.
        dest.writeInt(daysWithEligibleJourneys);
    }
}
