/*
 * Immutable command carrying the data for a new user place: location, optional name, address, POI
 * reference and labels. Jackson creates it through the private creator, which requires location.
 * Code uses Builder, starting from coordinates or from a Poi and then overriding single fields.
 * Labels pass through a set in the builder, so duplicates are dropped before they reach the
 * command's list.
 */
package com.cyletec.model.domain.place.command;

import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.place.PoiReference;
import com.cyletec.model.domain.place.UserPlaceLabel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserPlaceCreate {

    private final Address address;
    /**
     * Own copy of the labels, exposed only through an unmodifiable view.
     */
    private final List<UserPlaceLabel> labels = new ArrayList<>();
    private final GeoCoordinates location;
    private final String name;
    private final PoiReference poiReference;

    @JsonCreator
    private UserPlaceCreate(
            @JsonProperty(value = "location", required = true)
                    GeoCoordinates location,
            @JsonProperty("name")
                    String name,
            @JsonProperty("address")
                    Address address,
            @JsonProperty("poiReference")
                    PoiReference poiReference,
            @JsonProperty("labels")
                    Collection<UserPlaceLabel> labels
    ) {
        this.location = location;
        this.name = name;
        this.address = address;
        this.poiReference = poiReference;
        // Missing labels in JSON give an empty list rather than null.
        if (labels != null) {
            this.labels.addAll(labels);
        }
    }

    public Address getAddress() {
        return address;
    }

    public List<UserPlaceLabel> getLabels() {
        return Collections.unmodifiableList(labels);
    }

    public GeoCoordinates getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public PoiReference getPoiReference() {
        return poiReference;
    }


    /**
     * Labels are held in a HashSet, so repeats collapse to one and the order given to withLabels
     * is not kept.
     */
    public static class Builder {

        private final Set<UserPlaceLabel> labels = new HashSet<>();
        private Address address;
        private GeoCoordinates location;
        private String name;
        private PoiReference poiReference;

        public Builder(final double latitude, final double longitude) {
            this(new GeoCoordinates(latitude, longitude));
        }

        public Builder(GeoCoordinates location) {
            this.location = location;
        }

        /**
         * Copies location, name and address from the Poi and makes a reference to it; later
         * withName or withAddress calls replace those values.
         */
        public Builder(Poi poi) {
            this(poi.getLocation());
            this.name = poi.getName();
            this.address = poi.getAddress();
            this.poiReference = new PoiReference(poi);
        }

        public UserPlaceCreate build() {
            // Each build copies the current labels, so later builder changes do not alter commands
            // already built.
            return new UserPlaceCreate(location, name, address, poiReference, labels);
        }

        public Builder withAddress(final Address address) {
            this.address = address;
            return this;
        }

        public Builder withLabels(final Collection<UserPlaceLabel> labels) {
            // Replaces the labels instead of adding to them; passing null leaves none.
            this.labels.clear();
            if (labels != null) {
                this.labels.addAll(labels);
            }
            return this;
        }

        public Builder withName(final String name) {
            this.name = name;
            return this;
        }

        public Builder withPoiReference(final PoiReference poiReference) {
            this.poiReference = poiReference;
            return this;
        }
    }
}
