/*
 * Immutable circle with a center, a radius and a timestamp. It is built through a Builder that
 * rejects a missing center, radius or timestamp.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.GeoCoordinates;

/**
 * Circular region with a center and a radius, recorded at a timestamp.
 */
public class CircularRegion {

    private final long timestamp;

    private final GeoCoordinates center;

    private final float radius;

    public CircularRegion(long timestamp,
                          GeoCoordinates center, float radius) {
        this.timestamp = timestamp;
        this.center = center;
        this.radius = radius;
    }

    public final GeoCoordinates getCenter() {
        return center;
    }

    public final float getRadius() {
        return radius;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public static class Builder {

        /**
         * -1 marks an unset timestamp; build rejects any negative value, so zero is the smallest
         * timestamp accepted.
         */
        private long timestamp = -1;

        private GeoCoordinates center;

        /**
         * Boxed so that null can show setCenterAndRadius was never called.
         */
        private Float radius;

        public final Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Center and radius are always set together in one call.
         */
        public final Builder setCenterAndRadius(GeoCoordinates center, float radius) {
            this.center = center;
            this.radius = radius;
            return this;
        }

        public final CircularRegion build() {
            // The region is checked before the timestamp, so a builder missing both fails with the
            // region message.
            if (center == null || radius == null) {
                throw new IllegalArgumentException("Circular region must be provided");
            }

            if (timestamp < 0) {
                throw new IllegalArgumentException("Timestamp must be provided");
            }

            return new CircularRegion(timestamp, center, radius);
        }
    }
}
