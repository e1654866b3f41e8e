/*
 * Holds an immutable request for a waypoint: a place of interest, an optional location to search
 * around, and a map of string attributes. It moves between processes as an Android Parcel and to
 * and from JSON through Jackson. The Builder gathers the values and passes them to the private
 * JSON creator constructor, which copies the attributes into the instance's own map. Location
 * objects are copied on the way in through the Builder and on the way out through the getter, so a
 * caller's Location never shares state with the stored one.
 */
package com.cyletec.model.domain.context;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.LocationJson;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.place.Poi;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class WaypointRequest implements Parcelable {
    /**
     * Rebuilds instances through the private Parcel constructor, which reads fields in the same
     * order that writeToParcel writes them.
     */
    public static final Creator<WaypointRequest> CREATOR = new Creator<>() {
        @Override
        public WaypointRequest createFromParcel(final Parcel parcel) {
            return new WaypointRequest(parcel);
        }

        @Override
        public WaypointRequest[] newArray(final int size) {
            return new WaypointRequest[size];
        }
    };
    @JsonProperty("attributes")
    private final Map<String, String> attributes = new HashMap<>();
    @JsonProperty("poi")
    private final Poi poi;
    @JsonProperty("location")
    @JsonDeserialize(using = LocationJson.LocationDeserializer.class)
    @JsonSerialize(using = LocationJson.LocationSerializer.class)
    private final Location searchLocation;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(this.poi, flags);
        ParcelUtils.writeParcelable(dest, flags, this.searchLocation);
        // Attributes are written as a count followed by alternating key and value strings; a map
        // of two entries writes 2, k1, v1, k2, v2.
        dest.writeInt(this.attributes.size());
        this.attributes.forEach((k, v) -> {
            dest.writeString(k);
            dest.writeString(v);
        });
    }

    private WaypointRequest(final Parcel parcel) {
        this.poi = ParcelUtils.<Poi>readParcelableByClass(parcel, Poi.class);
        this.searchLocation = ParcelUtils.<Location>readParcelable(parcel, Location.CREATOR);
        // Reads the count first, then reads each entry's key before its value, because Java
        // evaluates the put arguments left to right.
        IntStream.range(0, parcel.readInt())
                                 .forEach(i -> this.attributes.put(parcel.readString(), parcel.readString()));
    }

    @JsonCreator
    private WaypointRequest(@JsonProperty("poi") final Poi poi,
            @JsonProperty("location") final Location searchLocation,
            @JsonProperty("attributes") final Map<String, String> attributes) {
        this.poi = poi;
        this.searchLocation = searchLocation;
        // Null attributes, as when the Builder never called withAttributes, leave the map empty.
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        final WaypointRequest that = (WaypointRequest) o;

        return Objects.equals(this.poi, that.poi)
                && Objects.equals(this.searchLocation, that.searchLocation)
                && this.attributes.equals(that.attributes);
    }

    public Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(this.attributes);
    }

    public Poi getPoi() {
        return this.poi;
    }

    public Location getSearchLocation() {
        // Returns a copy so callers cannot change the stored Location through the returned object.
        return this.searchLocation == null
                ? null
                : new Location(this.searchLocation);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal requests always produce equal hash codes.
        return Objects.hash(this.poi, this.searchLocation, this.attributes);
    }

    public static final class Builder {
        private Map<String, String> attributes;
        private Poi poi;
        private Location searchLocation;

        public Builder atLocation(final Poi poi) {
            return this.atLocation(poi, null);
        }

        public Builder atLocation(final Poi poi,
                                             final Location searchLocation) {
            this.poi = poi;
            this.searchLocation = searchLocation == null
                                  ? null
                                  : new Location(searchLocation);
            return this;
        }

        public WaypointRequest build() {
            return new WaypointRequest(this.poi, this.searchLocation, this.attributes);
        }

        public Builder withAttributes(final Map<String, String> attributes) {
            // Only wraps the caller's map in a read-only view; the real copy happens when build
            // passes it to the constructor, so changes made to the map between this call and build
            // still show up.
            this.attributes = attributes == null ? null : Collections.unmodifiableMap(attributes);
            return this;
        }
    }
}
