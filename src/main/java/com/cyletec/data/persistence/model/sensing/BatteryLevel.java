package com.cyletec.data.persistence.model.sensing;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A battery level reading, one battery_level row. The upload flag is stored but not written to
 * JSON.
 */
public class BatteryLevel {

    @JsonProperty("timestamp")
    private final long timestamp;

    @JsonProperty("level")
    private final float level;

    private boolean upload;

    public BatteryLevel(long timestamp, float level) {
        this.timestamp = timestamp;
        this.level = level;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final float getLevel() {
        return level;
    }

    public final boolean isUpload() {
        return upload;
    }

    public final void setUpload(boolean upload) {
        this.upload = upload;
    }
}
