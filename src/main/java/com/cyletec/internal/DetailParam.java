package com.cyletec.internal;

import android.util.Range;

import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.journey.VibeLeg;
import com.cyletec.model.domain.place.GeoCoordinates;

import net.jcip.annotations.Immutable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The shape of one leg as straight segments, from its departure stop through the points of its
 * polyline to its arrival stop. Locations are matched against the segment nearest to them.
 */
@Immutable
public final class DetailParam {
    private final List<GeoSegment> segments;
    private final BoundingBox bounds;
    private final double corridorMeters;

    private DetailParam(List<GeoSegment> segments, BoundingBox bounds, double corridorMeters) {
        this.segments = segments;
        this.bounds = bounds;
        this.corridorMeters = corridorMeters;
    }

    /**
     * The polyline holds lat/lon triples separated by commas; the third value of each triple is
     * not used. The bounds reach horizontalSpan meters east and west and verticalSpan meters north
     * and south of the shape. Walking legs get the lower end of the range as corridor, all others
     * the upper end.
     */
    public static DetailParam create(VibeLeg leg, double horizontalSpan, double verticalSpan,
            Range<Double> range) {
        final List<GeoCoordinates> points = new ArrayList<>();
        points.add(leg.getDeparturePoi().getLocation());
        final String polyline = leg.getPolyline();
        if (polyline != null && !polyline.isEmpty()) {
            final String[] values = polyline.split(",");
            for (int i = 0; i + 1 < values.length; i += 3) {
                points.add(new GeoCoordinates(Double.parseDouble(values[i].trim()),
                        Double.parseDouble(values[i + 1].trim())));
            }
        }
        points.add(leg.getArrivalPoi().getLocation());

        final List<GeoSegment> segments = new ArrayList<>();
        for (int i = 1; i < points.size(); i++) {
            segments.add(new GeoSegment(points.get(i - 1), points.get(i)));
        }
        final BoundingBox latBounds = GeoUtils.boundingBox(points, verticalSpan);
        final BoundingBox lonBounds = GeoUtils.boundingBox(points, horizontalSpan);
        final BoundingBox bounds = new BoundingBox(
                new GeoCoordinates(latBounds.getNorthEastCorner().getLat(), lonBounds.getNorthEastCorner().getLon()),
                new GeoCoordinates(latBounds.getSouthWestCorner().getLat(), lonBounds.getSouthWestCorner().getLon()));
        final double corridor = leg.getTransitMode() == ModeOfTransport.WALKING
                ? range.getLower() : range.getUpper();
        return new DetailParam(Collections.unmodifiableList(segments), bounds, corridor);
    }

    /**
     * Weighs the location by its distance to the nearest segment, and the heading by how well it
     * follows that segment. Null when the location lies outside the bounds of the leg.
     */
    public HeadingWeight computeHeading(GeoCoordinates location, Float heading) {
        if (!bounds.contains(location)) {
            return null;
        }
        GeoSegment nearest = null;
        double minDistance = Double.MAX_VALUE;
        for (GeoSegment segment : segments) {
            final double distance = segment.distanceTo(location);
            if (distance < minDistance) {
                minDistance = distance;
                nearest = segment;
            }
        }
        return nearest == null ? null
                : new HeadingWeight(minDistance, nearest.getBearing(), heading, corridorMeters);
    }

    /**
     * The first segment that passes within the tolerance in meters of the location, or null.
     */
    public GeoSegment findAt(GeoCoordinates location, float tolerance) {
        for (GeoSegment segment : segments) {
            if (segment.distanceTo(location) <= tolerance) {
                return segment;
            }
        }
        return null;
    }
}
