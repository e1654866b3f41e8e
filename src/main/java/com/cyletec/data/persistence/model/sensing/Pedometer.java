package com.cyletec.data.persistence.model.sensing;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Steps counted over a span, one pedometer row. The upload flag is stored but not written to
 * JSON.
 */
public class Pedometer {

    @JsonProperty("startTimestamp")
    private final long startTimestamp;

    @JsonProperty("endTimestamp")
    private final long endTimestamp;

    @JsonProperty("steps")
    private final int steps;

    private boolean upload;

    public Pedometer(long startTimestamp, long endTimestamp, int steps) {
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        this.steps = steps;
    }

    public final long getStartTimestamp() {
        return startTimestamp;
    }

    public final long getEndTimestamp() {
        return endTimestamp;
    }

    public final int getSteps() {
        return steps;
    }

    public final boolean isUpload() {
        return upload;
    }

    public final void setUpload(boolean upload) {
        this.upload = upload;
    }

    /**
     * The score is the number of steps in the span. Unset values are 0.
     */
    public static class Builder {

        private long startTime;
        private long endTime;
        private int score;

        public final Builder startTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public final Builder endTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public final Builder score(int score) {
            this.score = score;
            return this;
        }

        public final Pedometer build() {
            return new Pedometer(startTime, endTime, score);
        }
    }
}
