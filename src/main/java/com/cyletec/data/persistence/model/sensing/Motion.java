package com.cyletec.data.persistence.model.sensing;

import com.cyletec.internal.ActivityType;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The most likely user activity at a time, one user_motion row. The confidence is the activity's
 * count in the recognition result. The upload flag is stored but not written to JSON.
 */
public class Motion {

    @JsonProperty("timestamp")
    private final long timestamp;

    @JsonProperty("activityType")
    private final ActivityType activityType;

    @JsonProperty("recordedTimestamp")
    private final long recordedTimestamp;

    @JsonProperty("confidence")
    private final int confidence;

    private boolean upload;

    public Motion(long timestamp, ActivityType activityType, long recordedTimestamp, int confidence) {
        this.timestamp = timestamp;
        this.activityType = activityType;
        this.recordedTimestamp = recordedTimestamp;
        this.confidence = confidence;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final ActivityType getActivityType() {
        return activityType;
    }

    public final long getRecordedTimestamp() {
        return recordedTimestamp;
    }

    public final int getConfidence() {
        return confidence;
    }

    public final boolean isUpload() {
        return upload;
    }

    public final void setUpload(boolean upload) {
        this.upload = upload;
    }

    /**
     * Timestamps and count are 0 unless set.
     */
    public static class Builder {

        private final ActivityType activityType;
        private long timestamp;
        private long recordedTimestamp;
        private int count;

        public Builder(ActivityType activityType) {
            this.activityType = activityType;
        }

        public final Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public final Builder setRecordedAt(long recordedTimestamp) {
            this.recordedTimestamp = recordedTimestamp;
            return this;
        }

        public final Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public final Motion build() {
            return new Motion(timestamp, activityType, recordedTimestamp, count);
        }
    }
}
