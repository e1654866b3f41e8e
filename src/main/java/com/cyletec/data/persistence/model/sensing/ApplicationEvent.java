package com.cyletec.data.persistence.model.sensing;

import com.cyletec.internal.AppEventType;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An application or SDK lifecycle event, one application_event row. The upload flag is stored but
 * not written to JSON.
 */
public class ApplicationEvent {

    @JsonProperty("timestamp")
    private final long timestamp;

    @JsonProperty("event")
    private final AppEventType event;

    private boolean upload;

    public ApplicationEvent(long timestamp, AppEventType event) {
        this.timestamp = timestamp;
        this.event = event;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final AppEventType getEvent() {
        return event;
    }

    public final boolean isUpload() {
        return upload;
    }

    public final void setUpload(boolean upload) {
        this.upload = upload;
    }

    /**
     * The timestamp is 0 unless set.
     */
    public static class Builder {

        private final AppEventType event;
        private long timestamp;

        public Builder(AppEventType event) {
            this.event = event;
        }

        public final Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public final ApplicationEvent build() {
            return new ApplicationEvent(timestamp, event);
        }
    }
}
