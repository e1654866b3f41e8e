package com.cyletec.internal;

import com.cyletec.model.domain.journey.prediction.JourneyPrediction;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * Wraps the "data" array of journey predictions. Unknown JSON fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class JourneyPredictionsResponse extends BaseRecord {

    @JsonProperty("data")
    private final List<JourneyPrediction> predictions = new ArrayList<>();

    /**
     * Used by Jackson. The list starts empty, so a response without "data" yields no predictions.
     */
    private JourneyPredictionsResponse() {
    }

    public final List<JourneyPrediction> getPredictions() {
        return Collections.unmodifiableList(predictions);
    }
}
