/*
 * Immutable three-axis acceleration reading with a timestamp, created only through the nested
 * builder. The builder gathers the axis values and the timestamp, and build() refuses to produce a
 * sample until a non-negative timestamp has been set.
 */
package com.cyletec.internal;

import net.jcip.annotations.Immutable;

@Immutable
@SuppressWarnings("checkstyle:AbbreviationAsWordInName")
public class AccelerationSample {

    private final long timestamp;

    private final float accelerationX;

    private final float accelerationY;

    private final float accelerationZ;

    private AccelerationSample(final long timestamp,
                               final float accelerationX, final float accelerationY,
                               final float accelerationZ) {
        this.timestamp = timestamp;
        this.accelerationX = accelerationX;
        this.accelerationY = accelerationY;
        this.accelerationZ = accelerationZ;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getAccelerationX() {
        return accelerationX;
    }

    public float getAccelerationY() {
        return accelerationY;
    }

    public float getAccelerationZ() {
        return accelerationZ;
    }

    /**
     * Axis values that are never set stay at the float default of 0, so a sample can legitimately
     * carry zero acceleration.
     */
    public static class Builder {
        private float accelerationX;
        private float accelerationY;
        private float accelerationZ;
        /**
         * -1 marks "not set"; any negative value fails build(), so 0 is accepted but -1 or -5 are
         * rejected.
         */
        private long timestamp = -1;

        public final Builder setAcceleration(
                final float newAccelerationX,
                final float newAccelerationY,
                final float newAccelerationZ
        ) {
            accelerationX = newAccelerationX;
            accelerationY = newAccelerationY;
            accelerationZ = newAccelerationZ;
            return this;
        }

        public final Builder setTimestamp(final long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Performs the only validation step; the private constructor itself checks nothing.
         */
        public final AccelerationSample build() {
            if (timestamp < 0) {
                throw new IllegalArgumentException("A timestamp is required");
            }
            return new AccelerationSample(timestamp, accelerationX, accelerationY, accelerationZ);
        }
    }

}
