/*
 * Scores every leg of the journey against one location fix, giving one leg match per leg in
 * journey order. matchJourney settles a bearing and an accuracy flag once per fix and passes them
 * to estimateLeg, which combines a time weight, a cached heading model for the leg and a time
 * classification. The per-leg DetailParam map, the journey, the threshold settings and the
 * previous fix come from JourneyMatcher.
 */
package com.cyletec.internal;

import android.location.Location;

import com.cyletec.model.domain.context.TimeState;
import com.cyletec.model.domain.journey.VibeFrequency;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.journey.VibeLeg;
import com.cyletec.model.domain.place.GeoCoordinates;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class LocationLegEstimator extends JourneyMatcher {
    /**
     * Holds the last location and one heading model per leg id.
     */
    private final LocationCache locationCache = new LocationCache();

    public LocationLegEstimator(VibeJourney journey, ThresholdConfig config, Map<String, DetailParam> detailParamMap) {
        super(journey, config, detailParamMap);
    }

    private JourneyMatch estimateLeg(boolean locationAccuracyEnabled, LocalDateTime dateTime, Location locationToMatch, Float bearing, VibeLeg leg) {
        double tDelta;
        DetailParam details = this.overrides.get(leg.getId());
        // A leg without detail params gets zero weights and maximum distance.
        if (details == null) {
            return new JourneyMatch(VibeState2.onJourneyLeg(leg), 0.0d, 0.0d, TimeState.ON_TIME, Double.MAX_VALUE, locationAccuracyEnabled);
        }
        // Time weight is 1.0 strictly between departure and arrival; at or outside that window it
        // is the larger proximity weight of the two ends.
        if (!leg.getDepartureTime().isBefore(dateTime) || !leg.getArrivalTime().isAfter(dateTime)) {
            tDelta = Math.max(JourneyMatcher.proximityWeight(leg.getDepartureTime(), dateTime), JourneyMatcher.proximityWeight(leg.getArrivalTime(), dateTime));
        } else {
            tDelta = 1.0d;
        }
        String legId = leg.getId();
        GeoCoordinates currentLocation = GeoUtils.toCoordinates(locationToMatch);
        GeoCoordinates lastLocation = this.locationCache.getLastLocation();
        // The cached last location only advances after a move of 25 m or more.
        if (lastLocation == null || GeoUtils.haversineMeters(lastLocation, currentLocation) >= 25.0d) {
            this.locationCache.setLastLocation(currentLocation);
        }
        // A heading model is computed only when none is cached for the leg; once cached it is
        // reused for later fixes, while a null model is not cached, so computing is retried next
        // time.
        HeadingWeight model = this.locationCache.getEntry(legId);
        if (model == null) {
            model = details.computeHeading(currentLocation, bearing);
            if (model != null) {
                this.locationCache.putEntry(legId, model);
            }
        }
        // No model means zero heading weight and maximum distance.
        double headingWeight = model == null ? 0.0d : model.getWeight();
        double distance = model == null ? Double.MAX_VALUE : model.getMinDistance();
        // The high-frequency flag passed to classifyTime is true only when frequency info exists
        // and is HIGH.
        return new JourneyMatch(VibeState2.onJourneyLeg(leg), headingWeight, tDelta, JourneyMatcher.classifyTime(dateTime, leg.getDepartureTime(), leg.getArrivalTime(), leg.getFrequencyInfo() != null && leg.getFrequencyInfo().getFrequencyType() == VibeFrequency.HIGH, LegTimeContext.from(leg)), distance, locationAccuracyEnabled);
    }

    @Override
    protected final List<JourneyMatch> matchJourney(Location locationToMatch, LocalDateTime dateTime) {
        Float bearing;
        if (locationToMatch.hasBearing()) {
            bearing = Float.valueOf(locationToMatch.getBearing());
        } else {
            bearing = null;
        }
        Location lastLocation = this.lastLocation;
        // derive a bearing from the previous fix when the movement exceeds both accuracies
        if (bearing == null && lastLocation != null) {
            // Example: previous fix 60 m away with accuracies 10 and 15 gives 60 - 25 = 35 > 25,
            // so the bearing between the fixes is used.
            if (GeoUtils.distanceMeters(lastLocation, locationToMatch) - ((double) (locationToMatch.getAccuracy() + lastLocation.getAccuracy())) > 25.0d) {
                bearing = Float.valueOf(lastLocation.bearingTo(locationToMatch));
            }
        }
        // A fix without accuracy counts as inaccurate.
        boolean accurate = locationToMatch.hasAccuracy() && locationToMatch.getAccuracy() <= this.settings.getThreshold();
        // Copied into an effectively final variable so the lambda can capture it.
        final Float finalBearing = bearing;
        return this.journey.getLegs().stream()
                .map(leg -> estimateLeg(accurate, dateTime, locationToMatch, finalBearing, leg))
                .collect(Collectors.toList());
    }
}
