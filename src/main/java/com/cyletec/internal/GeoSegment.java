package com.cyletec.internal;

import com.cyletec.model.domain.place.GeoCoordinates;

import net.jcip.annotations.Immutable;

/**
 * Simple immutable wrapper for a line segment between two endpoints.
 * Calculates distances between the given points and the segment between
 * the endpoint using the perpendicular equation to get an accurate distance.
 */
@Immutable
public final class GeoSegment {
    private final GeoCoordinates start;
    private final GeoCoordinates end;
    private final double slope;
    private final double perpendicularSlope;
    private final double intercept;
    private final float bearing;

    /**
     * Calculation done using the following formulas:
     * y = x * slope + intercept
     * y = x * perpendicularSlope + intercept2
     * calculate the intercept2 for the perpendicular line going through the point and
     * then calculate the intersection point of the line and the perpendicular line
     * this will be the closest point to the given line
     */
    public final double distanceTo(final GeoCoordinates closeTo) {
        // calculate the intersection point, set to MISSING and overwrite if possible
        GeoCoordinates closestPoint = GeoCoordinates.MISSING;
        // The projection runs only when none of closeTo, start and end equals MISSING; otherwise
        // closestPoint stays MISSING. The math treats lon as x and lat as y in plain degrees, and
        // only the final distance uses haversine meters.
        if (!closestPoint.equals(closeTo)
                && !closestPoint.equals(start)
                && !closestPoint.equals(end)) {
            if (slope == 0) {
                // shortcut for horizontal lines - keep lat constant
                closestPoint = new GeoCoordinates(intercept, closeTo.getLon());
            } else if (Double.isInfinite(slope)) {
                // shortcut for vertical lines - keep lon constant
                closestPoint = new GeoCoordinates(closeTo.getLat(), intercept);
            } else {
                // build a perpendicular equation going through the given point
                final double interceptPerp = closeTo.getLat() - perpendicularSlope * closeTo.getLon();
                // calculate where equations are equal, that is the intercept point
                final double lon = (interceptPerp - intercept) / (slope - perpendicularSlope);
                // calculate the corresponding lat using the x and other line equation
                closestPoint = new GeoCoordinates(lon * slope + intercept, lon);
            }
        }
        // now make sure this point is actually within the given line segment
        if (Double.isInfinite(slope)) {
            // Strict ordering of the endpoints means equal endpoints match neither branch, so a
            // zero-length segment always falls back to the endpoint distance.
            if ((start.getLat() < end.getLat() && closestPoint.getLat() >= start.getLat() && closestPoint.getLat() <= end.getLat())
                    || (start.getLat() > end.getLat() && closestPoint.getLat() >= end.getLat() && closestPoint.getLat() <= start.getLat())) {
                // maps to the vertical line between start and end
                return GeoUtils.haversineMeters(closeTo, closestPoint);
            }
        } else {
            if ((start.getLon() < end.getLon() && closestPoint.getLon() >= start.getLon() && closestPoint.getLon() <= end.getLon())
                    || (start.getLon() > end.getLon() && closestPoint.getLon() >= end.getLon() && closestPoint.getLon() <= start.getLon())) {
                // maps to the line between start and end
                return GeoUtils.haversineMeters(closeTo, closestPoint);
            }
        }
        // the intersection point is outside the given line, map the point to the closer edge
        return Math.min(GeoUtils.haversineMeters(closeTo, start), GeoUtils.haversineMeters(closeTo, end));
    }

    public GeoSegment(final GeoCoordinates start, final GeoCoordinates end) {
        this.start = start;
        this.end = end;
        // The slope is always delta lat over delta lon, whichever endpoint comes first. For
        // example, start (lat 0, lon 0) and end (lat 2, lon 1) give slope 2, perpendicular slope
        // -0.5 and intercept 0. Equal lats give slope 0, and equal lons with different lats give
        // an infinite slope.
        if (start.equals(end)) {
            // zero-length segment, treated as having slope 0
            this.slope = 0;
        } else {
            // calculate slope
            final double latDelta;
            final double lonX;
            final double lonY;
            if (start.getLat() < end.getLat()) {
                latDelta = start.getLat() - end.getLat();
                lonX = start.getLon();
                lonY = end.getLon();
            } else {
                latDelta = end.getLat() - start.getLat();
                lonX = end.getLon();
                lonY = start.getLon();
            }
            // finish the calculation of the slope
            this.slope = latDelta / (lonX - lonY);
        }
        // the perpendicular slope is the negative reciprocal
        this.perpendicularSlope = -(1 / slope);
        // The meaning of intercept depends on the case. It is the fixed lat for a horizontal
        // segment, the fixed lon for a vertical one, and otherwise the lat where lon is 0. The
        // perpendicular slope, which is infinite or zero in the first two cases, is used only in
        // the general case.
        this.intercept = slope == 0
                ? start.getLat()
                : Double.compare(slope, Double.NEGATIVE_INFINITY) == 0 || Double.compare(slope, Double.POSITIVE_INFINITY) == 0
                ? start.getLon()
                : start.getLat() - start.getLon() * slope;
        this.bearing = GeoUtils.bearingDegrees(start, end);
    }

    public final float getBearing() {
        return bearing;
    }

    public final GeoCoordinates getEnd() {
        return end;
    }

    public final GeoCoordinates getStart() {
        return start;
    }
}
