/*
 * Immutable record of uploads: an id while an upload is outstanding, the last timestamp and a
 * running failure count. New records are derived through the inner Builder, which reads the record
 * it was created from and applies success, failure, timestamp and id changes in build. Jackson
 * ignores unknown properties when reading and omits null or zero fields when writing.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class UploadRecord {
    /**
     * All-default instance with a null id, timestamp 0 and no failures, so none of its fields are
     * written.
     */
    public static final UploadRecord EMPTY = new UploadRecord();
    @JsonProperty("uploadId")
    private final UUID uploadId;
    @JsonProperty("timestamp")
    private final long timestamp;
    @JsonProperty("failureCount")
    private final int failureCount;

    private UploadRecord() {
        this(null, 0L, 0);
    }

    public UploadRecord(UUID id, long millis, int failures) {
        this.uploadId = id;
        this.timestamp = millis;
        this.failureCount = failures;
    }

    public int getFailureCount() {
        return this.failureCount;
    }

    public UUID getUploadId() {
        return this.uploadId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * The builder is bound to this record; each value left unset falls back to this record's in
     * build.
     */
    public Builder builder() {
        return new Builder();
    }

    public class Builder {
        private UUID uploadId;
        private Long timestamp;
        private boolean failed;
        private boolean succeeded;

        private Builder() {
        }

        public final Builder setTimestamp(long value) {
            this.timestamp = Long.valueOf(value);
            return this;
        }

        public final Builder setUploadId(UUID value) {
            // Checks the outer record, not the builder, so a new id can only be set when the
            // record has none, and a second call on one builder overwrites the first.
            if (UploadRecord.this.uploadId == null) {
                this.uploadId = value;
                return this;
            }
            throw new IllegalStateException("Cannot set new upload id if previous upload has not (yet) completed");
        }

        public final Builder markFailed() {
            this.failed = true;
            return this;
        }

        public final Builder markSucceeded() {
            this.succeeded = true;
            return this;
        }

        public final UploadRecord build() {
            // Either outcome needs an explicit timestamp, else IllegalArgumentException.
            if ((this.succeeded || this.failed) && this.timestamp == null) {
                throw new IllegalArgumentException("Timestamp must be provided on success or failure");
            }
            long newTimestamp = this.timestamp == null ? UploadRecord.this.timestamp : this.timestamp.longValue();
            // Success clears the id; otherwise a newly set id wins over the record's.
            UUID newUploadId = this.succeeded ? null : this.uploadId == null ? UploadRecord.this.uploadId : this.uploadId;
            // Stored back so repeated build calls on this builder reuse the resolved id.
            this.uploadId = newUploadId;
            // a successful upload resets the failure count
            int newFailureCount = this.succeeded ? 0 : UploadRecord.this.failureCount;
            // Failure counts only when not also marked succeeded, e.g. record (id, 100, 2) with
            // markFailed().setTimestamp(200) builds (id, 200, 3), and with markSucceeded() instead
            // builds (null, 200, 0).
            if (!this.succeeded && this.failed) {
                newFailureCount++;
            }
            return new UploadRecord(this.uploadId, newTimestamp, newFailureCount);
        }
    }
}
