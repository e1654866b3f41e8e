/*
 * Immutable Jackson model of a user place: id, coordinates, name, address, timezone, source,
 * labels, detection and block details, and an optional point-of-interest reference. Jackson builds
 * it with the private constructor and then fills the final fields from JSON. Fields missing from
 * the input keep the constructor values: an empty id, NaN coordinates, null references, source
 * USER and an empty label list.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.PoiReference;
import com.cyletec.model.domain.place.UserPlaceLabel;
import com.cyletec.model.domain.place.UserPlaceSource;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserPlace2 {

    private UserPlace2() {
        this(UserPlaceSource.USER);
    }

    public UserPlace2(UserPlaceSource source) {
        this.id = "";
        // NaN marks coordinates that were never set. Because NaN never equals itself, a check for
        // a missing position has to use Double.isNaN.
        this.latitude = Double.NaN;
        this.longitude = Double.NaN;
        this.name = null;
        this.address = null;
        this.timezone = null;
        this.source = source;
        this.placeDetectionDetails = null;
        this.blockDetails = null;
        this.poi = null;
    }

    @JsonProperty("address")
    private final Address address;

    public final Address getAddress() {
        return address;
    }

    @JsonProperty("blockDetails")
    private final BlockDetails blockDetails;

    public final BlockDetails getBlockDetails() {
        return blockDetails;
    }

    @JsonProperty("placeDetectionDetails")
    private final Radius placeDetectionDetails;

    public final Radius getPlaceDetectionDetails() {
        return placeDetectionDetails;
    }

    @JsonProperty("id")
    private final String id;

    public final String getId() {
        return id;
    }

    /**
     * The getter returns a read-only view, so callers cannot add or remove labels, though the view
     * still reflects the underlying list.
     */
    @JsonProperty("labels")
    private final List<UserPlaceLabel> labels = new ArrayList<>();

    public final List<UserPlaceLabel> getLabels() {
        return Collections.unmodifiableList(labels);
    }

    /**
     * The latitude is read as "lat" or "latitude", and the longitude as "lon", "lng" or
     * "longitude"; output always uses lat and lon.
     */
    @JsonAlias({"latitude"})
    @JsonProperty("lat")
    private final double latitude;

    public final double getLatitude() {
        return latitude;
    }

    @JsonAlias({"lng", "longitude"})
    @JsonProperty("lon")
    private final double longitude;

    public final double getLongitude() {
        return longitude;
    }

    @JsonProperty("name")
    private final String name;

    public final String getName() {
        return name;
    }

    @JsonProperty("timezone")
    private final String timezone;

    @JsonProperty("poi")
    private final PoiReference poi;

    public final PoiReference getPoi() {
        return poi;
    }

    @JsonProperty("source")
    private final UserPlaceSource source;

    public final UserPlaceSource getSource() {
        return source;
    }

}
