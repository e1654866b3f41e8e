/*
 * Jackson-bound backend response that holds a list of journeys under "data" and a route status
 * under "statusCode". Unknown JSON properties are ignored.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.journey.VibeJourney;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * Representation of a journey response from the backend.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Deprecated(forRemoval = true)
@Immutable
public class JourneysResponse extends BaseRecord {
    @JsonProperty("data")
    private final List<VibeJourney> journeys = new ArrayList<>();
    @JsonProperty("statusCode")
    private final RouteResultStatus statusCode;

    /**
     * The no-arg path used by Jackson starts the status at OK, so a response that lacks statusCode
     * reads as OK.
     */
    private JourneysResponse() {
        this(RouteResultStatus.OK);
    }

    public JourneysResponse(RouteResultStatus statusCode) {
        this.statusCode = statusCode;
    }

    public final List<VibeJourney> getJourneys() {
        // Callers get a read-only view of the owned list.
        return Collections.unmodifiableList(journeys);
    }

    public final RouteResultStatus getStatusCode() {
        return statusCode;
    }
}
