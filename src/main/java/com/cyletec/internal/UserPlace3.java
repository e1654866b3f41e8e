/*
 * Value object for a user place. Its fields are set once in the constructor and read back through
 * getters, and its labels live in a private list that callers can only read.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.PoiReference;
import com.cyletec.model.domain.place.UserPlaceLabel;
import com.cyletec.model.domain.place.UserPlaceSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A place of the user.
 */
public class UserPlace3  {
    /**
     * These fields are stored as passed, with no null checks.
     */
    private final String placeId;
    private final GeoCoordinates coordinates;
    private final String name;
    private final UserPlaceSource source;
    private final Address address;
    private final Radius category;
    private final PoiReference poiReference;
    /**
     * Owned list filled once from the constructor argument. It is never handed out directly, so
     * later changes to the caller's list do not reach it.
     */
    private final ArrayList<UserPlaceLabel> labels = new ArrayList<>();

    /**
     * Default constructor. The labels are copied; null results in an empty list.
     */
    public UserPlace3(
            String placeId,
            GeoCoordinates coordinates,
            String name,
            UserPlaceSource source,
            Address address,
            Radius category,
            PoiReference poiReference,
            List<UserPlaceLabel> labels
    ) {
        this.placeId = placeId;
        this.coordinates = coordinates;
        this.name = name;
        this.source = source;
        this.address = address;
        this.category = category;
        this.poiReference = poiReference;
        if (labels != null) {
            this.labels.addAll(labels);
        }
    }

    public final Address getAddress() {
        return address;
    }

    public final Radius getCategory() {
        return category;
    }

    public final String getPlaceId() {
        return placeId;
    }

    public final List<UserPlaceLabel> getLabels() {
        // Returns a read-only view, so callers cannot add or remove labels, although the label
        // elements themselves are shared.
        return Collections.unmodifiableList(labels);
    }

    public final GeoCoordinates getCoordinates() {
        return coordinates;
    }

    public final String getName() {
        return name;
    }

    public final PoiReference getPoiReference() {
        return poiReference;
    }

    public final UserPlaceSource getSource() {
        return source;
    }
}
