package com.cyletec.internal;

import com.cyletec.model.domain.place.UserPlaceState;

import io.reactivex.rxjava3.core.Completable;

/**
 * Updates the user place state.
 */
public interface PlaceStateUpdater {
    /** Updates the user place state.
     *
     * @param state the user place state to set.
     * @return a {@code Completable} which completes when the update is done
     */
    Completable updatePlaceState(UserPlaceState state);
}
