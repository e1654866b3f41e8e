/*
 * Mutable record pairing a metric with a timestamp and a flag, plus a count that starts at zero.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.Metric;

public class MetricSample {

    private final Metric metric;
    /**
     * The only mutable field; setCount overwrites the value rather than adding to it.
     */
    private int count = 0;
    private final long timestamp;
    private final boolean flagged;

    public MetricSample(Metric metric, long timestamp, boolean flagged) {
        this.metric = metric;
        this.timestamp = timestamp;
        this.flagged = flagged;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int value) {
        count = value;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final Metric getMetric() {
        return metric;
    }

    public final boolean isFlagged() {
        return flagged;
    }
}
