package com.cyletec.internal;

import java.time.Instant;

/**
 * A set of bytes with a key and an associated timestamp.
 */
public class TimestampedBytes {

    private final String key;

    private final byte[] bytes;

    private final Instant timestamp;

    /**
     * Creates a new instance.
     *
     * @param keyArg       the key
     * @param bytesArg     the bytes
     * @param valueInstant the timestamp
     */
    public TimestampedBytes(final String keyArg, final byte[] bytesArg,
            final Instant valueInstant) {
        this.key = keyArg;
        // The array is copied on the way in and on the way out, so callers cannot change the
        // stored bytes. A null array throws here.
        this.bytes = bytesArg.clone();
        this.timestamp = valueInstant;
    }

    public final String getKey() {
        return key;
    }

    public final byte[] getBytes() {
        return bytes.clone();
    }

    public final Instant getTimestamp() {
        return timestamp;
    }
}
