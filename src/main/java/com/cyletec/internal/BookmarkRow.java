package com.cyletec.internal;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One row of journey_bookmark: a bookmark of a stored journey, kept with a deleted flag until the
 * deletion has reached the backend.
 */
@Getter
@AllArgsConstructor
public final class BookmarkRow {
    private final String id;
    private final Instant createdTimestamp;
    private final boolean deleted;
    private final String journeyId;
}
