/*
 * Scores one location reading against every leg of a journey and collects candidate matches at
 * each leg's departure and arrival stops. For each leg it measures the distance to both stops,
 * classifies the reading's time against the scheduled times, and adds a JourneyMatch only for a
 * stop whose time state is EARLY or ON_TIME. Departure stops use the horizontal span as their
 * radius and arrival stops the vertical span. Each match carries a linear proximity score, a time
 * weight, the raw distance and whether the reading met the accuracy threshold.
 */
package com.cyletec.internal;

import android.location.Location;
import android.util.Pair;

import com.cyletec.model.domain.context.TimeState;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.journey.VibeLeg;
import com.cyletec.model.domain.place.GeoCoordinates;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class LegStateProvider extends JourneyMatcher {
	public LegStateProvider(VibeJourney journey, ThresholdConfig settings, Map<String, DetailParam> map) {
		super(journey, settings, map);
	}

	@Override
	protected final List<JourneyMatch> matchJourney(Location loc, LocalDateTime time) {
		boolean accurateLocal;
		// Accuracy exactly equal to the threshold still counts as accurate.
		if (loc.getAccuracy() <= this.settings.getThreshold()) {
			accurateLocal = true;
		} else {
			accurateLocal = false;
		}

		boolean finalAccurate = accurateLocal;
		ArrayList matchesList = new ArrayList();
		// Only these two time states produce matches, and any other state from classifyTime skips
		// that stop.
		List finalTimeStates = Arrays.asList(new TimeState[] {TimeState.EARLY, TimeState.ON_TIME});
		java.util.List<VibeLeg> legs = this.journey.getLegs();

		for (VibeLeg leg : legs) {
			boolean originClose = false;
			double originRadius = this.settings.getHorizontalSpan();
			double originDistance = GeoUtils.distanceMeters(loc, leg.getDeparturePoi().getLocation());
			if (originDistance <= originRadius) {
				originClose = true;
			} else {
				originClose = false;
			}

			Pair originPairDeparture = Pair.create((Object) Boolean.valueOf(originClose), originDistance);
			// The raw departure distance, later passed into the match next to its score.
			double originDepartureWeightLocal = (double) originPairDeparture.second;
			// Time weight of the reading against the scheduled departure, computed by
			// JourneyMatcher.
			double originDepartureWeightVal = JourneyMatcher.proximityWeight(leg.getDepartureTime(), time);
			boolean destinationClose = false;
			double destRadius = this.settings.getVerticalSpan();
			double destDistance = GeoUtils.distanceMeters(loc, leg.getArrivalPoi().getLocation());
			if (destDistance <= destRadius) {
				destinationClose = true;
			} else {
				destinationClose = false;
			}

			Pair destPairArrival = Pair.create((Object) Boolean.valueOf(destinationClose), destDistance);
			double destArrivalValLocal = (double) destPairArrival.second;
			double destArrivalWeightVal = JourneyMatcher.proximityWeight(leg.getArrivalTime(), time);
			LegTimeContext ctx = LegTimeContext.from(leg);
			// The same scheduled time fills both time arguments for departure, and likewise for
			// arrival below.
			TimeState departureTimeStateLocal = JourneyMatcher.classifyTime(time, leg.getDepartureTime(), leg.getDepartureTime(), true, ctx);
			TimeState arrivalTimeStateLocal = JourneyMatcher.classifyTime(time, leg.getArrivalTime(), leg.getArrivalTime(), true, ctx);
			TimeState finalDepartureTime = departureTimeStateLocal;
			TimeState finalArrivalTime = arrivalTimeStateLocal;

			if (finalTimeStates.contains(departureTimeStateLocal)) {
				GeoCoordinates depCoord = leg.getDeparturePoi().getLocation();
				double departureRadiusLocal = this.settings.getHorizontalSpan();
				double distDep = GeoUtils.distanceMeters(loc, depCoord);
				// Linear falloff: with a 200 m radius and 50 m distance, (200 − 50) / 200 = 0.75;
				// at 0 m the score is 1.0, and at 200 m or beyond it is 0. A zero radius always
				// takes the 0 branch, so the division never runs with a zero divisor.
				double departureProximity = distDep >= departureRadiusLocal ? (double) 0 : (departureRadiusLocal - distDep) / departureRadiusLocal;
				matchesList.add(
					new JourneyMatch(
						VibeState2.atPoi(leg, leg.getDeparturePoi()),
						departureProximity,
						originDepartureWeightVal,
						finalDepartureTime,
						originDepartureWeightLocal,
						finalAccurate
					)
				);
			}

			if (finalTimeStates.contains(arrivalTimeStateLocal)) {
				GeoCoordinates arrCoord = leg.getArrivalPoi().getLocation();
				double radiusArrival = this.settings.getVerticalSpan();
				double distArr = GeoUtils.distanceMeters(loc, arrCoord);
				// Same falloff against the vertical span: a 100 m radius and 25 m distance give
				// 0.75.
				double arrivalProximity = distArr >= radiusArrival ? (double) 0 : (radiusArrival - distArr) / radiusArrival;
				matchesList.add(
					new JourneyMatch(
						VibeState2.atPoi(leg, leg.getArrivalPoi()),
						arrivalProximity,
						destArrivalWeightVal,
						finalArrivalTime,
						destArrivalValLocal,
						finalAccurate
					)
				);
			}
		}

		// Each leg adds zero, one or two matches, in leg order with departure before arrival, so a
		// journey with no legs returns an empty list.
		return matchesList;
	}
}
