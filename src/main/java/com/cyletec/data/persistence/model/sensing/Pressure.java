package com.cyletec.data.persistence.model.sensing;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An air pressure sample in hundredths of a hectopascal (pascals), one pressure row. The upload
 * flag is stored but not written to JSON.
 */
public class Pressure {

    @JsonProperty("timestamp")
    private final long timestamp;

    @JsonProperty("pressure")
    private final int pressure;

    private boolean uploaded;

    public Pressure(int pressure, long timestamp) {
        this.pressure = pressure;
        this.timestamp = timestamp;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final int getPressure() {
        return pressure;
    }

    public final boolean isUploaded() {
        return uploaded;
    }

    public final void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * Unset values are 0.
     */
    public static class Builder {

        private int value;
        private long timestamp;

        public final Builder setValue(int value) {
            this.value = value;
            return this;
        }

        public final Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public final Pressure build() {
            return new Pressure(value, timestamp);
        }
    }
}
