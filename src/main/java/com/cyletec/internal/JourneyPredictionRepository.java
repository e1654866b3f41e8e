/*
 * Fetches journey predictions for a location from JourneyPredictionApi and unwraps the prediction
 * list from the response.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.journey.prediction.JourneyPrediction;
import com.cyletec.model.domain.place.GeoCoordinates;

import io.reactivex.rxjava3.core.Single;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JourneyPredictionRepository implements JourneyPredictionSource {

    private final JourneyPredictionApi api;
    private final Clock clock;

    public JourneyPredictionRepository(JourneyPredictionApi api,
                                Clock clock) {
        this.api = api;
        this.clock = clock;
    }

    @Override
    public final Single<List<JourneyPrediction>> predictJourneys(GeoCoordinates location) {
        JourneyPredictionApi journeyPredictionApi = api;
        // With a null location the map stays empty and the API is still called, with no
        // parameters. Otherwise it carries the clock's epoch milliseconds and the coordinates as
        // decimal strings, for example latitude 52.5 becomes "52.5".
        Map<String, String> params = new ConcurrentHashMap<>();
        if (location != null) {
            params.put("timestamp", Long.toString(clock.getEpochMillis()));
            params.put("latitude", Double.toString(location.getLat()));
            params.put("longitude", Double.toString(location.getLon()));
        }
        return journeyPredictionApi.fetch(params).map(JourneyPredictionsResponse::getPredictions);
    }
}
