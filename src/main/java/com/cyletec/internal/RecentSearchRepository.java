/*
 * Keeps recent searches as TripRecord rows in PlaceDao, keyed by timestamp, and reports each
 * successful save by pushing its timestamp onto savedIds. Departures, routing requests, single
 * POIs and POI pairs each take their own store path. The getters read records back, filtering
 * either by type or by age against clock's max age. observeIds is the only way out of the subject,
 * so subscribers hear only about saves that complete after they subscribe.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.routing.DeparturesRequest;
import com.cyletec.model.domain.routing.RoutingRequest;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class RecentSearchRepository implements TripRepository {
    /**
     * Emits the timestamp of each saved entry.
     */
    private final PublishSubject<Long> savedIds;
    /**
     * Stores the recent entries.
     */
    private final PlaceDao store;
    private final SearchConfig clock;

    public RecentSearchRepository(PlaceDao store, SearchConfig clock) {
        this.savedIds = PublishSubject.create();
        this.store = store;
        this.clock = clock;
    }

    @Override
    public final Completable saveDepartures(long timestamp, DeparturesRequest departures) {
        // clear() empties the store before the insert, so saving departures drops every earlier
        // record. The timestamp is emitted only if both steps complete.
        return store.clear()
                    .andThen(store.insert(new TripRecord(timestamp, null, departures, null, null)))
                    .doOnComplete(() -> emitDeparture(timestamp));
    }

    /**
     * Notifies the subscribers for departures of the change.
     */
    private void emitDeparture(long timestamp) {
        savedIds.onNext(timestamp);
    }

    @Override
    public final Completable saveRoutingRequest(long timestamp, RoutingRequest request) {
        // Records with an equal routing request are deleted before the insert, so the request ends
        // up stored once and the new row is not caught by that deletion. deleteByType(10) then
        // runs after the insert.
        return store.getAll()
                    .flatMapCompletable(records -> Observable.fromStream(records.stream())
                                                             .filter(r -> r.getRoutingRequest() != null && r.getRoutingRequest().equals(request))
                                                             .flatMapCompletable(r -> store.deleteById(r.getTimestamp())))
                    .andThen(store.insert(new TripRecord(timestamp, request, null, null, null)))
                    .andThen(store.deleteByType(10))
                    .doOnComplete(() -> emitRouting(timestamp));
    }

    /**
     * Notifies the subscribers for routing requests of the change.
     */
    private void emitRouting(long timestamp) {
        savedIds.onNext(timestamp);
    }

    @Override
    public final Completable savePoi(long timestamp, Poi poi) {
        return store.savePlace(timestamp, poi).doOnComplete(() -> emitPoi(timestamp));
    }

    /**
     * Notifies the subscribers for pois of the change.
     */
    private void emitPoi(long timestamp) {
        savedIds.onNext(timestamp);
    }

    @Override
    public final Completable saveWaypoints(long timestamp, Poi departure, Poi arrival) {
        return store.replacePlace(timestamp, departure, arrival)
                .doOnComplete(() -> emitPoiPair(timestamp));
    }

    private void emitPoiPair(long timestamp) {
        savedIds.onNext(timestamp);
    }

    @Override
    public final Maybe<Poi> getPoi(long ageMillis) {
        // The cutoff is ageMillis minus the configured max age. With ageMillis 100,000 and a max
        // age of 60,000, the first record holding a POI must be newer than 40,000.
        return this.findRecentEntry(ageMillis - clock.getMaxAgeMillis()).map(TripRecord::getDeparturePoi);
    }

    @Override
    public final Single<List<RoutingRequest>> getRoutingRequests() {
        // Rows from getByType(10) whose routing request is null are left out of the list.
        return store.getByType(10)
                .map((r) -> r.stream()
                        .map(TripRecord::getRoutingRequest)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList()));
    }

    @Override
    public final Maybe<Poi> getCachedPoi(long ageMillis) {
        return this.findRecentEntry(ageMillis - clock.getMaxAgeMillis())
                .map(TripRecord::getArrivalPoi);
    }

    @Override
    public final Observable<Long> observeIds() {
        // distinctUntilChanged drops a timestamp equal to the one just emitted, and hide() stops
        // callers from casting back to the subject and emitting.
        return savedIds.distinctUntilChanged().hide();
    }

    final Maybe<TripRecord> findRecentEntry(long cutoffTimestamp) {
        // Only the first record in store order that holds a departure or arrival POI is tested. If
        // it is not strictly newer than the cutoff, the result is empty, even when later records
        // would pass.
        return this.store.getAll()
                         .flatMapMaybe(records -> Maybe.fromOptional(records.stream()
                                                                              .filter(r -> r.getDeparturePoi() != null || r.getArrivalPoi() != null)
                                                                              .findFirst()
                                                                              .filter(r -> cutoffTimestamp < r.getTimestamp())));
    }
}
