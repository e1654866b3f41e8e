package com.cyletec.internal;

/**
 * This class represent an activity Observation, and holds metadata information
 */
@SuppressWarnings("checkstyle:VisibilityModifier")
public class Observation {
    /**
     * the timestamp of the monitored event
     */
    private final long timestamp;

    /**
     * the source of the observation
     */
    private final ActivityType source;

    /**
     * the timestamp at which the activity was recorded
     */
    private final long recordedTimestamp;
    /**
     * the rate of confidence, interval between 0 to 100
     */
    private final int confidence;

    /**
     * the visibility status
     */
    private boolean visible;

    /**
     * Constructs an Observation instance with filled-in fields
     */
    public Observation(long timestamp, ActivityType source, long recordedTimestamp, int confidence) {
        // This constructor runs none of the range checks in Builder.build().
        this.timestamp = timestamp;
        this.source = source;
        this.recordedTimestamp = recordedTimestamp;
        this.confidence = confidence;
    }

    /**
     * @return the source of the observation
     */
    public final ActivityType getSource() {
        return source;
    }

    /**
     * Sets the visible property
     *
     * @param visible the new visibility status
     */
    public final void setVisible(boolean visible) {
        // visible is the only mutable field and starts false, so an instance can change after it
        // is shared.
        this.visible = visible;
    }

    /**
     * @return activity confidence rate
     */
    public final int getConfidence() {
        return confidence;
    }

    /**
     * @return timestamp at which the activity was recorded
     */
    public final long getRecordedTimestamp() {
        return recordedTimestamp;
    }

    /**
     * @return timestamp of the monitored event
     */
    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * @return visible property
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * The source is fixed when the builder is created. The other fields start at -1 so build() can
     * tell they were never set.
     */
    public static class Builder {
        private final ActivityType source;
        private long timestamp = -1;
        private long recordedTimestamp = -1;
        private int confidence = -1;

        public Builder(final ActivityType source) {
            this.source = source;
        }

        public final Builder setConfidence(final int confidence) {
            this.confidence = confidence;
            return this;
        }

        public final Builder setTimestamp(final long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public final Builder setRecordedTimestamp(final long recordedTimestamp) {
            this.recordedTimestamp = recordedTimestamp;
            return this;
        }

        /**
         * Confidence must lie in 0..100 inclusive and both timestamps must be zero or more.
         * Confidence is checked first, so an unset confidence is reported even when the timestamps
         * are also missing.
         */
        public final Observation build() {
            if (confidence < 0 || confidence > 100) {
                throw new IllegalArgumentException("Confidence must be a value between zero and 100");
            }
            if (timestamp < 0) {
                throw new IllegalArgumentException("Timestamp must be provided");
            }
            if (recordedTimestamp < 0) {
                throw new IllegalArgumentException("Recoded timestamp must be provided");
            }
            return new Observation(timestamp, source, recordedTimestamp, confidence);
        }
    }
}
