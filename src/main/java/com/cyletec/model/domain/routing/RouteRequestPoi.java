/*
 * Immutable point of interest for a route request, holding an id, name, location and UIC id, any
 * of which may be null. Callers build instances with the nested Builder, which rejects a point
 * that has no id, name or coordinates, or use the shared MISSING instance whose fields are all
 * null. The same four fields drive equals, hashCode and the Parcel round trip. writeToParcel and
 * the Parcel constructor must keep the same field order, because Parcel reads are positional. Gson
 * and Jackson map the fields by their annotated keys.
 */
package com.cyletec.model.domain.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * The POI info for the route request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public class RouteRequestPoi implements Parcelable {

    /**
     * Missing routing point.
     */
    public static final RouteRequestPoi MISSING = new RouteRequestPoi();

    @SerializedName("id")
    @JsonProperty("id")
    private final String id;

    @SerializedName("name")
    @JsonProperty("name")
    private final String name;

    @SerializedName("location")
    @JsonProperty("location")
    private final GeoCoordinates location;

    @SerializedName("uicId")
    @JsonProperty("uicId")
    private final String uicId;

    /**
     * Backs MISSING with all four fields null, which skips the Builder's at-least-one-field check.
     */
    private RouteRequestPoi() {
        this(null, null, null, null);
    }

    private RouteRequestPoi(String id, String name, GeoCoordinates location, String uicId) {
        this.id = id;
        this.name = name;
        this.location = location;
        this.uicId = uicId;
    }

    /**
     * Reads in exactly the order writeToParcel writes (id, name, location, uicId). The location
     * goes through ParcelUtils with GeoCoordinates.CREATOR, matching the writeParcelable call on
     * the write side.
     */
    private RouteRequestPoi(Parcel parcel) {
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.location = ParcelUtils.readParcelable(parcel, GeoCoordinates.CREATOR);
        this.uicId = parcel.readString();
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
        // Compares exact runtime classes, so an instance of a subclass is never equal to a plain
        // RouteRequestPoi.
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        RouteRequestPoi poi = (RouteRequestPoi) o;
        // Objects.equals treats two nulls as equal, so MISSING equals any other instance whose
        // four fields are all null.
        return Objects.equals(poi.getId(), this.id)
                && Objects.equals(poi.getName(), this.name)
                && Objects.equals(poi.getLocation(), this.location)
                && Objects.equals(poi.getUicId(), this.uicId);
    }

    public String getId() {
        return this.id;
    }

    public GeoCoordinates getLocation() {
        return this.location;
    }

    public String getName() {
        return this.name;
    }

    public String getUicId() {
        return this.uicId;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal instances always share a hash
        // code.
        return Objects.hash(this.id, this.name, this.location, this.uicId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // Must stay between name and uicId to match the read order in the Parcel constructor.
        ParcelUtils.writeParcelable(dest, flags, this.location);
        dest.writeString(this.uicId);
    }

    public static final Creator<RouteRequestPoi> CREATOR = new Creator<RouteRequestPoi>() {
        @Override
        public RouteRequestPoi createFromParcel(Parcel source) {
            return new RouteRequestPoi(source);
        }

        @Override
        public RouteRequestPoi[] newArray(int size) {
            return new RouteRequestPoi[size];
        }
    };

    /**
     * A simple builder for {@link RouteRequestPoi}.
     */
    public static class Builder {

        private String id;
        private String name;
        private String uicId;
        private GeoCoordinates coordinates;

        /**
         * Builds a new instance of {@link RouteRequestPoi}.
         *
         * @return {@link RouteRequestPoi}.
         * @throws IllegalArgumentException  If none of id, name and coordinates is set.
         */
        public RouteRequestPoi build() {
            // uicId does not count here: a builder given only withUicId("x") still throws, while
            // one given only a name succeeds.
            if (id == null && name == null && coordinates == null) {
                throw new IllegalArgumentException("At least one parameter must be set");
            }
            return new RouteRequestPoi(id, name, coordinates, uicId);
        }

        /**
         * Sets the POI coordinates.
         *
         * @param latitude  Latitude.
         * @param longitude Longitude.
         * @return This builder.
         */
        public Builder withCoordinates(double latitude, double longitude) {
            // Each call replaces any coordinates set before, whichever overload set them.
            this.coordinates = new GeoCoordinates(latitude, longitude);
            return this;
        }

        /**
         * Sets the POI coordinates.
         *
         * @param coordinates {@link GeoCoordinates}.
         * @return This builder.
         */
        public Builder withCoordinates(GeoCoordinates coordinates) {
            // Passing null clears the coordinates, so build then throws unless an id or name is
            // set.
            this.coordinates = coordinates;
            return this;
        }

        /**
         * Sets POI id.
         *
         * @param id The POI id.
         * @return This builder.
         */
        public Builder withId(String id) {
            this.id = id;
            return this;
        }

        /**
         * Sets POI name.
         *
         * @param name The POI name.
         * @return This builder.
         */
        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Sets POI UIC id.
         *
         * @param uicId The POI UIC id.
         * @return This builder.
         */
        public Builder withUicId(String uicId) {
            this.uicId = uicId;
            return this;
        }
    }
}
