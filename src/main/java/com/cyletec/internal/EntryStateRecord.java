package com.cyletec.internal;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One row of user_place_state: the latest entry state of a user place, keyed by the place id.
 */
@Getter
@AllArgsConstructor
public final class EntryStateRecord {
    private final String id;
    private final double score;
    private final boolean presentAtPlace;
    private final Instant createdAt;
}
