package com.cyletec.internal;

import androidx.annotation.NonNull;

import net.jcip.annotations.Immutable;

/**
 * A vector that comes with a timestamp
 */
@Immutable
public class TimestampedVector {

    private final long timestamp;
    private final float x;
    private final float y;
    private final float z;

    /**
     * Private, so instances only come from the Builder, which enforces the timestamp rule.
     */
    private TimestampedVector(long timestamp, float x, float y, float z) {
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * @return the timestamp of the record
     */
    public long getTimestamp() {
        return timestamp;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    /**
     * Builder for TimestampedVector
     */
    public static class Builder {

        /**
         * -1 marks "not set". The timestamp must be set explicitly to zero or more before build.
         */
        private long timestamp = -1;
        /**
         * Components not given through setVector stay 0.
         */
        private float x;
        private float y;
        private float z;

        /**
         * Sets the components of the vector
         *
         * @param x x component of the vector
         * @param y y component of the vector
         * @param z z component of the vector
         * @return the builder
         */
        @NonNull
        public final Builder setVector(
                float x,
                float y,
                float z
        ) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        /**
         * @param timestamp timestamp of the record
         * @return the builder
         */
        @NonNull
        public final Builder setTimestamp(
                long timestamp
        ) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * @return a TimestampedVector from the builder
         */
        @NonNull
        public final TimestampedVector build() {
            // Zero is accepted. Any negative value, including the unset default, is rejected.
            if (timestamp < 0L) {
                throw new IllegalArgumentException("A timestamp is required");
            }
            return new TimestampedVector(
                    timestamp,
                    x,
                    y,
                    z
            );
        }
    }
}
