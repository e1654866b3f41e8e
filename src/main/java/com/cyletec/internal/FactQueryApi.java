package com.cyletec.internal;

import com.cyletec.model.domain.context.UserStateInfo;
import com.cyletec.model.domain.journey.VibeJourneyIntent;
import com.cyletec.model.domain.sidekick.TimelineInitiative;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Standard API for querying time window scoped information from the backend.
 */
public interface FactQueryApi {

    /**
     * Returns the list of intents.
     *
     * @param label
     *         the time window label.
     *
     * @return The list of intents.
     */
    @GET(value = "v1/facts/{factLabel}")
    Single<ListResponse<VibeJourneyIntent>> fetchJourneyIntentFacts(@Path(value = "factLabel") String label);

    /**
     * Uses the same v1/facts/{factLabel} path as fetchJourneyIntentFacts. The label chooses the facts, and
     * the list is decoded as TimelineInitiative.
     */
    @Deprecated(forRemoval = true)
    @GET(value = "v1/facts/{factLabel}")
    Single<ListResponse<TimelineInitiative>> fetchTimelineFacts(@Path(value = "factLabel") String label);

    /**
     * Same path as fetchJourneyIntentFacts. The list is decoded as UserStateInfo.
     */
    @Deprecated(forRemoval = true)
    @GET(value = "v1/facts/{factLabel}")
    Single<ListResponse<UserStateInfo>> fetchUserStateFacts(@Path(value = "factLabel") String label);

    /**
     * Same path as fetchJourneyIntentFacts. The list is decoded as UserSubscription.
     */
    @Deprecated(forRemoval = true)
    @GET(value = "v1/facts/{factLabel}")
    Single<ListResponse<UserSubscription>> fetchPlaceFacts(@Path(value = "factLabel") String label);
}
