/*
 * Declares reactive storage operations for feed groups and items keyed by string id. They cover
 * deleting a group, setting its expiry, bulk-inserting items and nudges, and reading a group's
 * items, a single item, or the last fetch time.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.time.Instant;
import java.util.List;

public interface FeedDao {
    Completable deleteGroup(String id);

    Completable setGroupExpiry(String id, Instant expiry);

    Completable insertItems(PlaceVisit2... items);

    Completable insertNudges(UserPlace3... nudges);

    Single<List<PlaceVisit2>> getItems(String id);

    Maybe<Instant> getLastFetched(String id);

    Maybe<PlaceVisit2> getItem(String id);
}
