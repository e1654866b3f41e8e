/*
 * Step count at a timestamp that Jackson reads and writes under steps and timestamp, plus a
 * processed flag that stays mutable after construction.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StepSample {

    @JsonProperty("steps")
    private final int steps;

    @JsonProperty("timestamp")
    private final long timestamp;

    private boolean processed;

    // Required by Jackson json deserialization
    private StepSample() {
        this(0, 0L);
    }

    public StepSample(int steps, long timestamp) {
        this.timestamp = timestamp;
        this.steps = steps;
    }

    public final int getSteps() {
        return steps;
    }

    public final void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final boolean isProcessed() {
        return processed;
    }

    /**
     * Equality and hash use only timestamp, so two samples at the same time are equal even when
     * their steps or processed flags differ; e.g. a HashSet keeps just the first of them.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        StepSample that = (StepSample) o;
        return timestamp == that.timestamp;
    }

    @Override
    public final int hashCode() {
        return Long.valueOf(timestamp).hashCode();
    }
}
