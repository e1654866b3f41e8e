/*
 * Turns a UserPlaceState into place arrival and departure events and posts them to the server in a
 * single StaysPayload. Each entry state becomes one PlaceEventRecord, the records are collected
 * into a list, and the whole list goes to StaysApi.postStays as one call.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.place.UserPlace;
import com.cyletec.model.domain.place.UserPlaceEntryState;
import com.cyletec.model.domain.place.UserPlaceState;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;

import java.time.Instant;
import java.util.List;

/**
 * Records the user `UserPlace` state server-side.
 *
 * @see UserPlaceState
 */
public class PlaceStateRecorder implements PlaceStateUpdater {
    private final StaysApi repository;

    public PlaceStateRecorder(StaysApi repository) {
        this.repository = repository;
    }

    @Override
    public final Completable updatePlaceState(final UserPlaceState state) {
        final List<UserPlaceEntryState> entryStates = state.getEntryStates();
        // An empty state completes at once and makes no network call.
        if (entryStates.isEmpty()) {
            return Completable.complete();
        } else {
            // Reference place for arrival confidence: the first place currently occupied, or else
            // the first entry's place.
            final UserPlace currentPlace = state.currentlyAt().stream()
                    .findFirst()
                    .orElse(entryStates.get(0).getUserPlace());
            return Observable.fromIterable(entryStates)
                    .map(s -> {
                        final var eventType = s.atUserPlace()
                                ? ArrivalEventType.ARRIVED
                                : ArrivalEventType.DEPARTED;
                        // Pairs each entry's creation time with the moment it is mapped, which is
                        // when the stream is subscribed, not when this method is called.
                        final var timestamps = new Timestamps(s.getCreatedAt(), Instant.now());
                        // Departures and single-entry states are CERTAIN. Among several entries,
                        // an arrival at the reference place is LIKELY and any other arrival is
                        // UNLIKELY; with arrivals at A and B while currently at A, A is LIKELY and
                        // B is UNLIKELY.
                        final var confidence = ArrivalEventType.DEPARTED == eventType
                                || 1 == entryStates.size()
                                ? Confidence.CERTAIN
                                : currentPlace.equals(s.getUserPlace())
                                ? Confidence.LIKELY
                                : Confidence.UNLIKELY;
                        return new PlaceEventRecord(
                                s.getUserPlace().getId(),
                                eventType,
                                timestamps,
                                confidence
                        );
                    })
                    .toList()
                    .map(StaysPayload::new)
                    .flatMapCompletable(repository::postStays)
                    .onErrorComplete(t -> true);
        }
    }
}
