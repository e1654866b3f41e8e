/*
 * Carries a fixed timestamp, written to JSON as "timestamp", plus a mutable flag that starts false
 * and can be set after construction.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TimestampHolder {
    @JsonProperty("timestamp")
    private final long timestamp;
    private boolean flag;

    public TimestampHolder(long timestamp) {
        this.timestamp = timestamp;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setFlag(boolean flag) {
        this.flag = flag;
    }
    public final boolean isFlag() {
        return flag;
    }
}
