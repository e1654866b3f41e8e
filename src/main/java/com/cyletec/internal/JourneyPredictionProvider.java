/*
 * Predicts journeys from the device's current position: it asks the location sensor for a fix
 * within five seconds, turns that fix into coordinates and passes them to the prediction source.
 */
package com.cyletec.internal;

import com.cyletec.internal.sensing.location.LocationSensor;
import com.cyletec.model.domain.journey.prediction.JourneyPrediction;
import com.cyletec.model.domain.place.GeoCoordinates;

import io.reactivex.rxjava3.core.Single;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class JourneyPredictionProvider implements PredictionApi
{

    private final JourneyPredictionSource source;
    private final LocationSensor locationSensor;

    public JourneyPredictionProvider(final JourneyPredictionSource source, final LocationSensor locationSensor)
    {
        this.source = source;
        this.locationSensor = locationSensor;
    }

    @Override
    public final Single<List<JourneyPrediction>> getPredictions()
    {
        // If the sensor's Maybe completes without a location, switchIfEmpty turns that into an
        // IllegalStateException error instead of an empty result.
        return locationSensor.getLocationWithin(5, TimeUnit.SECONDS)
                             .map(location -> new GeoCoordinates(location.getLatitude(), location.getLongitude()))
                             .flatMapSingle(source::predictJourneys)
                             .switchIfEmpty(Single.error(new IllegalStateException("Current location not known")));
    }

}
