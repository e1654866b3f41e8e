package com.cyletec.data.persistence.model.sensing;

import com.cyletec.internal.FeatureStatus;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A state change of a sensing monitor, with the reason when one is given; one monitor_state row.
 * The upload flag is stored but not written to JSON.
 */
public class SensingRecord2 {

    @JsonProperty("timestamp")
    private final long timestamp;

    @JsonProperty("monitor")
    private final String monitor;

    @JsonProperty("state")
    private final FeatureStatus state;

    @JsonProperty("reason")
    private final String reason;

    private boolean upload;

    public SensingRecord2(long timestamp, String monitor, FeatureStatus state, String reason) {
        this.timestamp = timestamp;
        this.monitor = monitor;
        this.state = state;
        this.reason = reason;
    }

    /**
     * @return whether the row is marked for upload
     */
    public final boolean a() {
        return upload;
    }

    /**
     * Marks or unmarks the row for upload.
     */
    public final void a(boolean upload) {
        this.upload = upload;
    }

    /**
     * @return the monitor name
     */
    public final String b() {
        return monitor;
    }

    /**
     * @return the reason, may be null
     */
    public final String c() {
        return reason;
    }

    /**
     * @return the monitor's state
     */
    public final FeatureStatus d() {
        return state;
    }

    /**
     * @return the timestamp
     */
    public final long e() {
        return timestamp;
    }

    /**
     * The state is DISABLED and the timestamp 0 unless set.
     */
    public static class Builder {

        private final String monitor;
        private long timestamp;
        private FeatureStatus state = FeatureStatus.DISABLED;
        private String reason;

        public Builder(String monitor) {
            this.monitor = monitor;
        }

        public final Builder withTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public final Builder withEnabled(boolean enabled) {
            this.state = enabled ? FeatureStatus.ENABLED : FeatureStatus.DISABLED;
            return this;
        }

        public final Builder withReason(String reason) {
            this.reason = reason;
            return this;
        }

        /**
         * Sets the ERROR state with the error as reason.
         */
        public final Builder withError(String reason) {
            this.state = FeatureStatus.ERROR;
            this.reason = reason;
            return this;
        }

        public final SensingRecord2 build() {
            return new SensingRecord2(timestamp, monitor, state, reason);
        }
    }
}
