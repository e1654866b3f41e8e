package com.cyletec.internal;

import com.cyletec.model.domain.place.GeoCoordinates;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * A rectangular area given by its north-east and south-west corners. Top is north and right is
 * east.
 */
@Immutable
public class BoundingBox {

    @JsonProperty("northEastCorner")
    private final GeoCoordinates northEastCorner;

    @JsonProperty("southWestCorner")
    private final GeoCoordinates southWestCorner;

    public BoundingBox(final GeoCoordinates northEastCorner, final GeoCoordinates southWestCorner) {
        this.northEastCorner = northEastCorner;
        this.southWestCorner = southWestCorner;
    }

    public final GeoCoordinates getNorthEastCorner() {
        return northEastCorner;
    }

    public final GeoCoordinates getSouthWestCorner() {
        return southWestCorner;
    }

    public final GeoCoordinates getTopLeft() {
        return new GeoCoordinates(northEastCorner.getLat(), southWestCorner.getLon());
    }

    public final GeoCoordinates getTopRight() {
        return northEastCorner;
    }

    public final GeoCoordinates getBottomLeft() {
        return southWestCorner;
    }

    /**
     * Points on the edges count as inside.
     */
    public final boolean contains(final GeoCoordinates location) {
        return location.getLat() >= southWestCorner.getLat() && location.getLat() <= northEastCorner.getLat()
                && location.getLon() >= southWestCorner.getLon() && location.getLon() <= northEastCorner.getLon();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final BoundingBox that = (BoundingBox) o;
        return Objects.equals(northEastCorner, that.northEastCorner)
                && Objects.equals(southWestCorner, that.southWestCorner);
    }

    @Override
    public int hashCode() {
        return Objects.hash(northEastCorner, southWestCorner);
    }
}
