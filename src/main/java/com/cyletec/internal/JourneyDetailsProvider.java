package com.cyletec.internal;

import com.cyletec.model.domain.journey.VibeJourney;

import io.reactivex.rxjava3.core.Single;

import java.util.Map;

/**
 * Navigation graphs of journeys: the graph of a journey's legs and the path taken through it.
 */
public interface JourneyDetailsProvider {

    /**
     * The graph of the given journey, built from the legs' details when none is stored for it.
     */
    Single<NavigationPath> loadDetails(VibeJourney journey, Map<String, DetailParam> availableParams);

    /**
     * Adds the node with the given id to the path through the stored graph.
     */
    Single<NavigationPath> loadDetailsById(String id);

    /**
     * The id of the graph node for the given state, or null when the state has none.
     */
    String encodeRequest(VibeState2 state);
}
