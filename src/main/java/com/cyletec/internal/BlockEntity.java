package com.cyletec.internal;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One row of user_place_block_details: why and when a user place was blocked. A blocked place is
 * left out of the place queries.
 */
@Getter
@AllArgsConstructor
public final class BlockEntity {
    private final String id;
    private final String reason;
    private final long timestamp;
}
