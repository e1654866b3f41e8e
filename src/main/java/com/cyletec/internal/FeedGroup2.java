package com.cyletec.internal;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One row of feed_group: a legacy feed group with its score, last update time in epoch
 * milliseconds and position in the feed.
 */
@Getter
@AllArgsConstructor
public final class FeedGroup2 {
    private final String id;
    private final double score;
    private final long lastUpdated;
    private final int index;
}
