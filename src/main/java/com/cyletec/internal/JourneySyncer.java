package com.cyletec.internal;

import com.cyletec.model.domain.context.UserStateInfo;
import com.cyletec.model.domain.journey.VibeJourney;

import io.reactivex.rxjava3.core.Completable;

/**
 * Journey syncer
 */
public interface JourneySyncer {
    /**
     * Sync journey state
     *
     * @return completed when sync is finished
     */
    Completable flush();

    /**
     * Save journey state together with the user state.
     *
     * @param journey Journey
     * @param sus     user state info
     * @return completed when changes are saved
     */
    Completable saveJourneyState(VibeJourney journey, UserStateInfo sus);
}
