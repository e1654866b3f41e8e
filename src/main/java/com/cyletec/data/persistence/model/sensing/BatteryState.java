package com.cyletec.data.persistence.model.sensing;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A battery status change, one battery_status row. The state is the BatteryManager status code.
 * The upload flag is stored but not written to JSON.
 */
public class BatteryState {

    @JsonProperty("timestamp")
    private final long timestamp;

    @JsonProperty("state")
    private final int state;

    private boolean upload;

    public BatteryState(int state, long timestamp) {
        this.state = state;
        this.timestamp = timestamp;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final int getState() {
        return state;
    }

    public final boolean isUpload() {
        return upload;
    }

    public final void setUpload(boolean upload) {
        this.upload = upload;
    }
}
