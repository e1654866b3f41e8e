package com.cyletec.internal;

import com.cyletec.data.json.InstantDeserializer;
import com.cyletec.model.domain.journey.VibeJourney;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * Result of a route search: outbound and return journeys, the journeys suggested as alternatives,
 * and the search and fare context. Unknown JSON fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class JourneySearchResponse {

    @JsonProperty("outboundJourneys")
    private final List<VibeJourney> outboundJourneys = new ArrayList<>();

    @JsonProperty("returnJourneys")
    private final List<VibeJourney> returnJourneys = new ArrayList<>();

    @JsonProperty("journeyNudges")
    private final List<JourneyAlternative2> journeyNudges = new ArrayList<>();

    @JsonProperty("searchId")
    private final String searchId = null;

    @JsonProperty("searchExpiry")
    @JsonDeserialize(using = InstantDeserializer.class)
    private final Instant searchExpiry = null;

    @JsonProperty("fareProvider")
    private final String fareProvider = null;

    @JsonProperty("fareData")
    private final String fareData = null;

    @JsonProperty("pagingContext")
    private final String pagingContext = null;

    public final List<VibeJourney> getOutboundJourneys() {
        return Collections.unmodifiableList(outboundJourneys);
    }

    public final List<VibeJourney> getReturnJourneys() {
        return Collections.unmodifiableList(returnJourneys);
    }

    public final List<JourneyAlternative2> getJourneyNudges() {
        return Collections.unmodifiableList(journeyNudges);
    }

    public final String getSearchId() {
        return searchId;
    }

    public final Instant getSearchExpiry() {
        return searchExpiry;
    }

    public final String getFareProvider() {
        return fareProvider;
    }

    public final String getFareData() {
        return fareData;
    }

    public final String getPagingContext() {
        return pagingContext;
    }
}
