package com.cyletec.internal;

import com.cyletec.model.domain.place.command.BlockReason;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * Details about why a place was blocked.
 */
@Immutable
@JsonIgnoreProperties(
        ignoreUnknown = true)
public class BlockDetails {

    /**
     * Unknown keys in the JSON are ignored because of ignoreUnknown on the class.
     */
    @JsonProperty(value = "reason")
    private final BlockReason reason;

    @JsonProperty(value = "timestamp")
    private final long timestamp;

    /**
     * Used for deserialization. A missing key keeps its default here: reason SYSTEM_UNSPECIFIED,
     * timestamp 0.
     */
    private BlockDetails() {
        this(BlockReason.SYSTEM_UNSPECIFIED, 0);
    }

    /**
     * @param reason
     *         the reason why the place was blocked.
     * @param timestamp
     *         when this information was created.
     */
    public BlockDetails(final BlockReason reason, final long timestamp) {
        // No checks are made: a null reason is stored as given.
        this.reason = reason;
        this.timestamp = timestamp;
    }

    /**
     * Returns the reason why the place was blocked.
     *
     * @return the reason why the place was blocked.
     */
    public final BlockReason getReason() {
        return reason;
    }

    /**
     * Returns the timestamp when this information was created.
     *
     * @return when this information was created.
     */
    public final long getTimestamp() {
        return timestamp;
    }
}
