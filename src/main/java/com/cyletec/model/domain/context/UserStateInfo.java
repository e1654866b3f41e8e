/*
 * Holds an immutable snapshot of the user's state: the state with its idle reason and confidence,
 * the journey, leg and POI it refers to, an optional expiry, location attributes and free-form
 * string attributes. It is mapped for Jackson and Gson and carried over Android parcels, where
 * writeToParcel and the Parcel constructor must stay in step field by field. Builder assembles
 * instances, with its state methods setting the state together with the fields that belong to it.
 * atArrivalPoi, hasJourneyStarted and isExpired read the stored state without changing it.
 */
package com.cyletec.model.domain.context;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.Identified;
import com.cyletec.internal.InstantAdapter;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.journey.VibeJourneyIntent;
import com.cyletec.model.domain.journey.VibeLeg;
import com.cyletec.model.domain.place.Poi;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.time.Instant;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public class UserStateInfo implements Identified, Parcelable {
    /**
     * Idle with reason USER_IDLE, confidence 1.0, an empty id and every other reference null; the
     * same values the private no-argument constructor uses.
     */
    public static final UserStateInfo IDLE_FALLBACK = new UserStateInfo("", UserState.IDLE, UserStateIdleType.USER_IDLE,
                                                    1.0,
                                                    null, null, null, null, null, null, null);
    public static final Creator<UserStateInfo> CREATOR = new Creator<UserStateInfo>() {
        @Override
        public UserStateInfo createFromParcel(Parcel in) {
            return new UserStateInfo(in);
        }

        @Override
        public UserStateInfo[] newArray(int size) {
            return new UserStateInfo[size];
        }
    };
    @JsonProperty("attributes")
    @SerializedName("attributes")
    private final Map<String, String> attributes = new ConcurrentHashMap<>();
    @JsonProperty("id")
    @SerializedName("id")
    private final String id;
    @JsonProperty("state")
    @SerializedName("state")
    private final UserState state;
    @JsonProperty("idleReason")
    @SerializedName("idleReason")
    private final UserStateIdleType idleReason;
    /**
     * NON_ABSENT overrides the class-wide NON_DEFAULT for this field, so Jackson writes the score
     * even when it is 0.0.
     */
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    @JsonProperty("confidenceScore")
    @SerializedName("confidenceScore")
    private final double confidenceScore;
    @JsonProperty("journeyId")
    @SerializedName("journeyId")
    private final String journeyId;
    @JsonProperty("journeyIntent")
    @SerializedName("journeyIntent")
    private final VibeJourneyIntent journeyIntent;
    @JsonProperty("poi")
    @SerializedName("poi")
    private final Poi poi;
    @JsonProperty("legId")
    @SerializedName("legId")
    private final String legId;
    /**
     * Gson converts the Instant through InstantAdapter; the Jackson annotation only names the
     * property.
     */
    @JsonProperty("expires")
    @JsonAdapter(InstantAdapter.class)
    @SerializedName("expires")
    private final Instant expires;
    @JsonProperty("locationAttributes")
    private final transient LocationAttributes locationAttributes;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // Enums travel as ordinals, so state and idleReason must be non-null, and reordering
        // either enum's constants changes what previously written ordinals mean.
        dest.writeInt(state.ordinal());
        dest.writeInt(idleReason.ordinal());
        dest.writeDouble(confidenceScore);
        dest.writeString(journeyId);
        ParcelUtils.writeParcelable(dest, flags, journeyIntent);
        dest.writeParcelable(poi, flags);
        dest.writeString(legId);
        // -1 stands for no expiry; the Parcel constructor maps any negative value back to null,
        // while an expiry at exactly epoch 0 is written as 0 and survives.
        dest.writeLong(expires == null ? -1 : expires.toEpochMilli());
        ParcelUtils.writeParcelable(dest, flags, locationAttributes);
        // The count goes first so the reader knows how many key/value pairs follow.
        dest.writeInt(attributes.size());
        attributes.forEach((key, value) -> {
            dest.writeString(key);
            dest.writeString(value);
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private UserStateInfo() {
        this("", UserState.IDLE, UserStateIdleType.USER_IDLE, 1.0,
             null, null, null, null, null, null, null);
    }

    private UserStateInfo(Parcel in) {
        // A null id in the parcel throws NullPointerException here.
        id = Objects.requireNonNull(in.readString());
        state = ParcelUtils.readEnum(in, UserState.values());
        idleReason = ParcelUtils.readEnum(in, UserStateIdleType.values());
        confidenceScore = in.readDouble();
        journeyId = in.readString();
        journeyIntent = ParcelUtils.readParcelable(in, VibeJourneyIntent.CREATOR);
        // Read through ParcelUtils by class, paired with the dest.writeParcelable call for poi in
        // writeToParcel.
        poi = ParcelUtils.readParcelableByClass(in, Poi.class);
        legId = in.readString();
        long expiresMs = in.readLong();
        // Negative milliseconds mean no expiry, undoing the -1 written for null.
        expires = expiresMs < 0 ? null : Instant.ofEpochMilli(expiresMs);
        locationAttributes = ParcelUtils.readParcelable(in, LocationAttributes.CREATOR);
        // Reads the pair count, then that many key/value pairs in the order they were written.
        IntStream.range(0, in.readInt()).forEach(value -> {
            String key = in.readString();
            String attrValue = in.readString();
            //noinspection ResultOfMethodCallIgnored
            attributes.put(key, attrValue);
        });
    }

    @Deprecated
    public UserStateInfo(UserState state, UserStateIdleType idleType, double confidenceScore,
                         String journeyId, VibeJourneyIntent journeyIntent, Poi poi, String legId,
                         long expiresMs, LocationAttributes locationAttributes,
                         Map<String, String> attributes) {
        // Delegates with an empty id.
        this("", state, idleType, confidenceScore, journeyId, journeyIntent, poi, legId, expiresMs,
             locationAttributes, attributes);
    }

    @Deprecated
    public UserStateInfo(String id, UserState state, UserStateIdleType idleType,
                         double confidenceScore, String journeyId, VibeJourneyIntent journeyIntent,
                         Poi poi, String legId, long expiresMs,
                         LocationAttributes locationAttributes, Map<String, String> attributes) {
        // Zero or negative milliseconds mean no expiry; for example, 5000 becomes the instant five
        // seconds after the epoch.
        this(id, state, idleType, confidenceScore, journeyId, journeyIntent, poi, legId,
             expiresMs <= 0 ? null : Instant.ofEpochMilli(expiresMs),
             locationAttributes, attributes);
    }

    public UserStateInfo(String id, UserState state, UserStateIdleType idleType,
                         double confidenceScore, String journeyId, VibeJourneyIntent journeyIntent,
                         Poi poi, String legId, Instant expires,
                         LocationAttributes locationAttributes, Map<String, String> attributes) {
        this.id = id;
        this.state = state;
        this.idleReason = idleType;
        this.journeyId = journeyId;
        this.journeyIntent = journeyIntent;
        this.poi = poi;
        this.legId = legId;
        this.confidenceScore = confidenceScore;
        this.expires = expires;
        this.locationAttributes = locationAttributes;
        // A null map leaves the attributes empty; entries are copied, so later changes to the
        // caller's map do not reach this object.
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
    }

    public boolean atArrivalPoi(VibeJourney journey) {
        // Any missing reference, or a journey with no legs, answers false before the legs are
        // inspected.
        if (journeyId == null || legId == null || poi == null
            || journey == null || journey.getLegs().isEmpty()) {
            return false;
        }
        // An iterator positioned past the end, stepped back once, yields the last leg.
        VibeLeg lastLeg = journey.getLegs().listIterator(journey.getLegs().size()).previous();
        // True only in AT_POI when journey id, last leg id and that leg's arrival POI all match;
        // for example, leg "L2" of a two-leg journey with legs "L1","L2" passes, while "L1" fails.
        return state == UserState.AT_POI && journey.getId().equals(this.journeyId)
               && lastLeg.getId().equals(this.legId) && lastLeg.getArrivalPoi().equals(this.poi);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserStateInfo that = (UserStateInfo) o;
        // Ignores id, expires, locationAttributes and attributes, so instances differing only in
        // those compare equal; hashCode uses the same fields.
        return state == that.state &&
               idleReason == that.idleReason &&
               Double.compare(that.confidenceScore, confidenceScore) == 0 &&
               Objects.equals(journeyId, that.journeyId) &&
               Objects.equals(journeyIntent, that.journeyIntent) &&
               Objects.equals(poi, that.poi) &&
               Objects.equals(legId, that.legId);
    }

    public Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    public double getConfidenceScore() {
        return confidenceScore;
    }

    public long getExpires() {
        // Returns 0 when there is no expiry, the value that the deprecated constructor and
        // Builder.withExpiration(long) map back to null.
        return expires == null ? 0L : expires.toEpochMilli();
    }

    @Override
    public String getId() {
        return id;
    }

    public UserStateIdleType getIdleReason() {
        return idleReason;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public VibeJourneyIntent getJourneyIntent() {
        return journeyIntent;
    }

    public String getLegId() {
        return legId;
    }

    /**
     * @return location related attributes or {@code null} if none were set
     */
    public LocationAttributes getLocationAttributes() {
        return locationAttributes;
    }

    public Poi getPoi() {
        return poi;
    }

    public UserState getState() {
        return state;
    }

    /**
     * Check if the user has started the journey
     *
     * @return {@code true} if the user is on journey, {@code false} otherwise
     */
    public boolean hasJourneyStarted() {
        // ON_JOURNEY_LEG and AT_POI count as started; every other state falls through to false,
        // and a null state throws NullPointerException.
        switch (state) {
            case ON_JOURNEY_LEG:
            case AT_POI:
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(state, idleReason, confidenceScore, journeyId, journeyIntent, poi,
                            legId);
    }

    public boolean isExpired(long nowMs) {
        // No expiry is never expired, and the comparison is strict: with an expiry at 1000 ms, now
        // 1000 gives false and now 1001 gives true.
        return expires != null && expires.toEpochMilli() < nowMs;
    }

    @SuppressWarnings({
            "WeakerAccess", // public API
            "unused", // public API
            "UnusedReturnValue"
    })
    public static final class Builder {
        // Defaults are IDLE, NOT_APPLICABLE and confidence 0.0, unlike IDLE_FALLBACK's USER_IDLE
        // and 1.0; the id is fixed at construction.
        private final Map<String, String> attributes = new ConcurrentHashMap<>();
        private final String id;
        private double confidenceScore;
        private UserStateIdleType idleReason = UserStateIdleType.NOT_APPLICABLE;
        private Instant expires;
        private LocationAttributes locationAttributes;
        private String journeyId;
        private VibeJourneyIntent journeyIntent;
        private String legId;
        private Poi poi;
        private UserState state = UserState.IDLE;

        public Builder() {
            this("");
        }

        public Builder(String id) {
            this.id = id;
        }

        public UserStateInfo build() {
            // The constructor copies the attribute map, so reusing the builder does not alter
            // instances already built.
            return new UserStateInfo(id, state, idleReason, confidenceScore, journeyId,
                                     journeyIntent, poi, legId, expires, locationAttributes,
                                     attributes);
        }

        public Builder withAtPoiState(String journeyId, String legId, Poi poi) {
            this.state = UserState.AT_POI;
            // Resets the idle reason; journey intent, expiry and other fields set earlier are
            // kept.
            this.idleReason = UserStateIdleType.NOT_APPLICABLE;
            this.journeyId = journeyId;
            this.legId = legId;
            this.poi = poi;
            return this;
        }

        /**
         * Replace the internal attribute mapping with the given key, value pairs
         */
        public Builder withAttributes(Map<String, String> attributes) {
            // Clears first so the call replaces rather than merges, and a null map leaves no
            // attributes.
            this.attributes.clear();
            if (attributes != null) {
                this.attributes.putAll(attributes);
            }
            return this;
        }

        public Builder withConfidence(double confidenceScore) {
            this.confidenceScore = confidenceScore;
            return this;
        }

        public Builder withExpiration(long expiresMs) {
            // Zero or negative milliseconds clear the expiry, the same rule as the deprecated long
            // constructor.
            this.expires = expiresMs > 0 ? Instant.ofEpochMilli(expiresMs) : null;
            return this;
        }

        public Builder withExpiration(Instant expires) {
            this.expires = expires;
            return this;
        }

        public Builder withIdleState(UserStateIdleType idleReason) {
            // Only the state and reason change; journey, leg and POI values set earlier remain in
            // the built instance.
            this.state = UserState.IDLE;
            this.idleReason = idleReason;
            return this;
        }

        public Builder withJourneyIntent(VibeJourneyIntent journeyIntent) {
            this.journeyIntent = journeyIntent;
            return this;
        }

        public Builder withLocationAttributes(LocationAttributes locationAttributes) {
            this.locationAttributes = locationAttributes;
            return this;
        }

        public Builder withOnJourneyLegState(String journeyId, String legId) {
            // Leaves any POI set by an earlier withAtPoiState call in place.
            this.state = UserState.ON_JOURNEY_LEG;
            this.idleReason = UserStateIdleType.NOT_APPLICABLE;
            this.journeyId = journeyId;
            this.legId = legId;
            return this;
        }
    }
}
