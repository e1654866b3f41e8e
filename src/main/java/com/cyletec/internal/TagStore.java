package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Supplier;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Store for event tags.
 */
@Deprecated
public class TagStore {

    /**
     * Supplies EMPTY_INSTANCE whenever the store has no value.
     */
    private final Supplier<Single<EventsMessage>> defaultTags =
            () -> Single.just(EventsMessage.EMPTY_INSTANCE);

    private final ReactiveStore<EventsMessage> store;

    /**
     * Creates new store.
     *
     * @param store backing store
     */
    public TagStore(final ReactiveStore<EventsMessage> store) {
        this.store = store;
    }

    /**
     * Saves event tags, or purges the store when there are none.
     *
     * @param regions event tags
     * @return completable for saving events
     */
    public final Completable saveTags(final List<String> regions) {
        // A null or empty list purges the store instead of saving an empty string.
        if (regions == null || regions.isEmpty()) {
            return store.purge();
        } else {
            // The current value is ignored and overwritten. Tags are joined with ';', so ["a","b"]
            // is stored as "a;b".
            return store
                    .replace(defaultTags, current ->
                            Single.just(
                                    new EventsMessage(regions
                                            .stream()
                                            .collect(Collectors.joining(";")))));
        }
    }

    /**
     * Loads event tags.
     *
     * @return a single for loading the tags, joined by ';'.
     */
    public final Single<String> loadTags() {
        // Returns the stored joined string, or the empty instance's events when nothing is saved.
        return store
                .fetch(defaultTags)
                .map(EventsMessage::getEvents);
    }

}
