package com.cyletec.model.domain.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.InstantDeserializer;
import com.cyletec.data.json.InstantSerializer;
import com.cyletec.internal.InstantAdapter;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.ZoneIdAdapter;
import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.UserActivity;
import com.cyletec.model.domain.journey.VibeTransitDetails;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.Poi;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

/**
 * A point in the user's timeline: where and when the user was, with the device location, the
 * searched location and the POI that the waypoint refers to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE, defaultImpl = Waypoint.class)
@Immutable
public class Waypoint implements TimelineActivity, UserActivity {

    public static final Parcelable.Creator<Waypoint> CREATOR = new Parcelable.Creator<>() {
        @Override
        public Waypoint createFromParcel(Parcel source) {
            return new Waypoint(source);
        }

        @Override
        public Waypoint[] newArray(int size) {
            return new Waypoint[size];
        }
    };

    @JsonProperty("id")
    @SerializedName("id")
    private final String id;
    @JsonProperty("waypointType")
    @SerializedName("waypointType")
    private final WaypointType waypointType;
    @JsonProperty("createdTimestamp")
    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonAdapter(InstantAdapter.class)
    @SerializedName("createdTimestamp")
    private final Instant createdAt;
    @JsonProperty("timezone")
    @JsonAdapter(ZoneIdAdapter.class)
    @SerializedName("timezone")
    private final ZoneId zoneId;
    @JsonProperty("receivedTimestamp")
    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonAdapter(InstantAdapter.class)
    @SerializedName("receivedTimestamp")
    private final Instant receivedTime;
    @JsonProperty("deviceLocation")
    @SerializedName("deviceLocation")
    private final GeoCoordinates deviceLocation;
    @JsonProperty("deviceLocationHorizontalAccuracy")
    @SerializedName("deviceLocationHorizontalAccuracy")
    private final Float deviceLocationHorizontalAccuracy;
    @JsonProperty("deviceLocationProvider")
    @SerializedName("deviceLocationProvider")
    private final String deviceLocationProvider;
    @JsonProperty("deviceLocationTimestamp")
    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonAdapter(InstantAdapter.class)
    @SerializedName("deviceLocationTimestamp")
    private final Instant deviceLocationTime;
    @JsonProperty("poi")
    @SerializedName("poi")
    private final Poi poi;
    @JsonProperty("searchLocation")
    @SerializedName("searchLocation")
    private final GeoCoordinates searchLocation;
    @JsonProperty("searchLocationHorizontalAccuracy")
    @SerializedName("searchLocationHorizontalAccuracy")
    private final Float searchLocationHorizontalAccuracy;
    @JsonProperty("searchLocationTimestamp")
    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonAdapter(InstantAdapter.class)
    @SerializedName("searchLocationTimestamp")
    private final Instant searchLocationTime;
    @JsonProperty("journeyId")
    @SerializedName("journeyId")
    private final String journeyId;
    @JsonProperty("transitMode")
    @SerializedName("transitMode")
    private final ModeOfTransport transitMode;
    @JsonProperty("transitDetails")
    @SerializedName("transitDetails")
    private final VibeTransitDetails transitDetails;
    @JsonProperty("attributes")
    @SerializedName("attributes")
    private final Map<String, String> attributes = new HashMap<>();

    // Only deserializers use this constructor; the JSON then supplies the real values.
    private Waypoint() {
        this("", WaypointType.LOCATION, Instant.EPOCH, null, null, null, null, null, null, null, null, null, null,
             null, ModeOfTransport.UNKNOWN, null, null);
    }

    /**
     * The attributes are copied, and a null map gives no attributes.
     */
    protected Waypoint(String id, WaypointType waypointType, Instant createdAt, ZoneId zoneId,
                       Instant receivedTime, GeoCoordinates deviceLocation,
                       Float deviceLocationHorizontalAccuracy, String deviceLocationProvider,
                       Instant deviceLocationTime, Poi poi, GeoCoordinates searchLocation,
                       Float searchLocationHorizontalAccuracy, Instant searchLocationTime,
                       String journeyId, ModeOfTransport transitMode,
                       VibeTransitDetails transitDetails, Map<String, String> attributes) {
        this.id = id;
        this.waypointType = waypointType;
        this.createdAt = createdAt;
        this.zoneId = zoneId;
        this.receivedTime = receivedTime;
        this.deviceLocation = deviceLocation;
        this.deviceLocationHorizontalAccuracy = deviceLocationHorizontalAccuracy;
        this.deviceLocationProvider = deviceLocationProvider;
        this.deviceLocationTime = deviceLocationTime;
        this.poi = poi;
        this.searchLocation = searchLocation;
        this.searchLocationHorizontalAccuracy = searchLocationHorizontalAccuracy;
        this.searchLocationTime = searchLocationTime;
        this.journeyId = journeyId;
        this.transitMode = transitMode;
        this.transitDetails = transitDetails;
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
    }

    // Must read in exactly the order writeToParcel writes.
    protected Waypoint(Parcel source) {
        id = source.readString();
        waypointType = ParcelUtils.readEnum(source, WaypointType.values());
        createdAt = ParcelUtils.readInstant(source);
        final String zone = source.readString();
        zoneId = zone == null ? null : ZoneId.of(zone);
        receivedTime = ParcelUtils.readInstant(source);
        deviceLocation = ParcelUtils.readParcelable(source, GeoCoordinates.CREATOR);
        deviceLocationHorizontalAccuracy = ParcelUtils.readFloat(source);
        deviceLocationProvider = source.readString();
        deviceLocationTime = ParcelUtils.readInstant(source);
        poi = ParcelUtils.readParcelableByClass(source, Poi.class);
        searchLocation = ParcelUtils.readParcelable(source, GeoCoordinates.CREATOR);
        searchLocationHorizontalAccuracy = ParcelUtils.readFloat(source);
        searchLocationTime = ParcelUtils.readInstant(source);
        journeyId = source.readString();
        transitMode = ParcelUtils.readEnum(source, ModeOfTransport.values());
        transitDetails = ParcelUtils.readParcelable(source, VibeTransitDetails.CREATOR);
        IntStream.range(0, source.readInt()).forEach(i -> {
            final String key = source.readString();
            final String value = source.readString();
            attributes.put(key, value);
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(waypointType.ordinal());
        ParcelUtils.writeInstant(dest, createdAt);
        dest.writeString(zoneId == null ? null : zoneId.getId());
        ParcelUtils.writeInstant(dest, receivedTime);
        ParcelUtils.writeParcelable(dest, flags, deviceLocation);
        ParcelUtils.writeFloat(dest, deviceLocationHorizontalAccuracy);
        dest.writeString(deviceLocationProvider);
        ParcelUtils.writeInstant(dest, deviceLocationTime);
        // Written with its class name, so a Poi subclass is read back as that subclass.
        dest.writeParcelable(poi, flags);
        ParcelUtils.writeParcelable(dest, flags, searchLocation);
        ParcelUtils.writeFloat(dest, searchLocationHorizontalAccuracy);
        ParcelUtils.writeInstant(dest, searchLocationTime);
        dest.writeString(journeyId);
        dest.writeInt(transitMode.ordinal());
        ParcelUtils.writeParcelable(dest, flags, transitDetails);
        dest.writeInt(attributes.size());
        attributes.forEach((key, value) -> {
            dest.writeString(key);
            dest.writeString(value);
        });
    }

    @Override
    public TimelineActivityType getTimelineActivityType() {
        return TimelineActivityType.WAYPOINT;
    }

    public String getId() {
        return id;
    }

    public WaypointType getWaypointType() {
        return waypointType;
    }

    /**
     * @return when the waypoint was created
     */
    public Instant getCreatedAt() {
        return createdAt;
    }

    /**
     * @return the zone the waypoint was created in, or null if unknown
     */
    public ZoneId getZoneId() {
        return zoneId;
    }

    /**
     * @return when the backend received the waypoint, or null if unknown
     */
    public Instant getReceivedTime() {
        return receivedTime;
    }

    public GeoCoordinates getDeviceLocation() {
        return deviceLocation;
    }

    public Float getDeviceLocationHorizontalAccuracy() {
        return deviceLocationHorizontalAccuracy;
    }

    public String getDeviceLocationProvider() {
        return deviceLocationProvider;
    }

    public Instant getDeviceLocationTime() {
        return deviceLocationTime;
    }

    public Poi getPoi() {
        return poi;
    }

    public GeoCoordinates getSearchLocation() {
        return searchLocation;
    }

    public Float getSearchLocationHorizontalAccuracy() {
        return searchLocationHorizontalAccuracy;
    }

    public Instant getSearchLocationTime() {
        return searchLocationTime;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public ModeOfTransport getTransitMode() {
        return transitMode;
    }

    public VibeTransitDetails getTransitDetails() {
        return transitDetails;
    }

    /**
     * @return a read-only view of the custom attributes
     */
    public Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Waypoint)) {
            return false;
        }
        final Waypoint that = (Waypoint) o;
        return Objects.equals(id, that.id) && waypointType == that.waypointType
               && Objects.equals(createdAt, that.createdAt) && Objects.equals(zoneId, that.zoneId)
               && Objects.equals(receivedTime, that.receivedTime)
               && Objects.equals(deviceLocation, that.deviceLocation)
               && Objects.equals(deviceLocationHorizontalAccuracy, that.deviceLocationHorizontalAccuracy)
               && Objects.equals(deviceLocationProvider, that.deviceLocationProvider)
               && Objects.equals(deviceLocationTime, that.deviceLocationTime)
               && Objects.equals(poi, that.poi) && Objects.equals(searchLocation, that.searchLocation)
               && Objects.equals(searchLocationHorizontalAccuracy, that.searchLocationHorizontalAccuracy)
               && Objects.equals(searchLocationTime, that.searchLocationTime)
               && Objects.equals(journeyId, that.journeyId) && transitMode == that.transitMode
               && Objects.equals(transitDetails, that.transitDetails) && attributes.equals(that.attributes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, waypointType, createdAt, zoneId, receivedTime, deviceLocation,
                            deviceLocationHorizontalAccuracy, deviceLocationProvider, deviceLocationTime, poi,
                            searchLocation, searchLocationHorizontalAccuracy, searchLocationTime, journeyId,
                            transitMode, transitDetails, attributes);
    }

    /**
     * A builder for waypoints.
     */
    public static class Builder {
        private final WaypointType type;
        private String id = "";
        private Instant createdAt;
        private GeoCoordinates deviceLocation;
        private Float deviceLocationHorizontalAccuracy;
        private String deviceLocationProvider;
        private Instant deviceLocationTime;
        private Poi poi;
        private GeoCoordinates searchLocation;
        private Float searchLocationHorizontalAccuracy;
        private Instant searchLocationTime;
        private Map<String, String> attributes;

        public Builder(WaypointType type) {
            this.type = type;
        }

        /**
         * The zone is the system default at the moment of building.
         *
         * @return the new waypoint
         */
        public Waypoint build() {
            return new Waypoint(id, type, createdAt, ZoneId.systemDefault(), null, deviceLocation,
                                deviceLocationHorizontalAccuracy, deviceLocationProvider, deviceLocationTime, poi,
                                searchLocation, searchLocationHorizontalAccuracy, searchLocationTime, null,
                                ModeOfTransport.UNKNOWN, null, attributes);
        }

        public Builder withId(String id) {
            this.id = id;
            return this;
        }

        public Builder createdAt(Instant createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        /**
         * @param location the location fix of the device
         * @param time     when the fix was taken
         * @param accuracy the horizontal accuracy of the fix, in meters
         * @param provider the provider of the fix
         * @return this builder
         */
        public Builder withDeviceLocation(GeoCoordinates location, Instant time, float accuracy, String provider) {
            this.deviceLocation = location;
            this.deviceLocationTime = time;
            this.deviceLocationHorizontalAccuracy = accuracy;
            this.deviceLocationProvider = provider;
            return this;
        }

        public Builder withPoi(Poi poi) {
            this.poi = poi;
            return this;
        }

        /**
         * @param poi            the POI of the waypoint
         * @param searchLocation the location the POI was searched at
         * @param time           when the search location was taken
         * @param accuracy       the horizontal accuracy of the search location, in meters
         * @return this builder
         */
        public Builder withPoi(Poi poi, GeoCoordinates searchLocation, Instant time, float accuracy) {
            this.poi = poi;
            this.searchLocation = searchLocation;
            this.searchLocationTime = time;
            this.searchLocationHorizontalAccuracy = accuracy;
            return this;
        }

        public Builder withCustomAttributes(Map<String, String> attributes) {
            this.attributes = attributes;
            return this;
        }
    }
}
