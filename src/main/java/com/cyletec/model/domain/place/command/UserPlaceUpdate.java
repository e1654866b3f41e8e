/*
 * Immutable command changing an existing user place, identified by id and carrying its full new
 * location, name, address, POI reference and labels. Builder starts from a UserPlace, copying each
 * field, so any field not overridden keeps its current value. Jackson builds it through the
 * private creator, which requires id and location. withPoiReference can rewrite several fields at
 * once, so the order of builder calls decides which values win.
 */
package com.cyletec.model.domain.place.command;

import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.place.PoiReference;
import com.cyletec.model.domain.place.UserPlace;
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
public class UserPlaceUpdate {

    private final Address address;
    private final List<UserPlaceLabel> labels = new ArrayList<>();
    private final GeoCoordinates location;
    private final String name;
    private final PoiReference poiReference;
    private final String id;

    /**
     * id and location must be present in JSON; the other fields may be absent and then stay null,
     * with labels empty.
     */
    @JsonCreator
    private UserPlaceUpdate(
            @JsonProperty(value = "id", required = true)
                    String id,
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
        this.id = id;
        this.location = location;
        this.name = name;
        this.address = address;
        this.poiReference = poiReference;
        if (labels != null) {
            this.labels.addAll(labels);
        }
    }

    public Address getAddress() {
        return address;
    }

    public String getId() {
        return id;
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
     * The id comes only from the source place and cannot be changed through the builder.
     */
    public static class Builder {

        private final String id;
        private final Set<UserPlaceLabel> labels = new HashSet<>();
        private Address address;
        private GeoCoordinates location;
        private String name;
        private PoiReference poiReference;

        public Builder(final UserPlace place) {
            this.id = place.getId();
            this.location = place.getLocation();
            this.name = place.getName();
            this.address = place.getAddress();
            this.poiReference = place.getPoiReference();
            // The place's labels go into a set, so any duplicates are dropped.
            this.labels.addAll(place.getLabels());
        }

        public UserPlaceUpdate build() {
            // Labels are copied into the command at each build, so the builder can keep being
            // changed afterwards.
            return new UserPlaceUpdate(id, location, name, address, poiReference, labels);
        }

        public Builder withAddress(final Address address) {
            this.address = address;
            return this;
        }

        public Builder withLabels(final Collection<UserPlaceLabel> labels) {
            // Replaces all labels, including those copied from the place; passing null clears
            // them.
            this.labels.clear();
            if (labels != null) {
                this.labels.addAll(labels);
            }
            return this;
        }

        public Builder withLocation(final double latitude, final double longitude) {
            return withLocation(new GeoCoordinates(latitude, longitude));
        }

        public Builder withLocation(final GeoCoordinates location) {
            this.location = location;
            return this;
        }

        public Builder withName(final String name) {
            this.name = name;
            return this;
        }

        public Builder withPoiReference(final Poi poi) {
            // A null Poi removes only the reference and keeps the current name, location and
            // address.
            if (poi == null) {
                this.poiReference = null;
            } else {
                // A Poi overwrites name, location and address, so a withName call made before this
                // is lost and one made after it wins.
                this.name = poi.getName();
                this.location = poi.getLocation();
                this.address = poi.getAddress();
                this.poiReference = new PoiReference(
                        poi.getSourceName(),
                        poi.getSourceId(),
                        poi.getPlaceType(),
                        poi.getCategories());
            }
            return this;
        }
    }
}
