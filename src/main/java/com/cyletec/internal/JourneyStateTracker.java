/*
 * Decides, for each location fix and time, which POI or leg of one journey the user is at, by
 * merging matches from two estimators and choosing between them. resolveState filters the
 * candidates and sorts them by score, keeps at most two POI matches and two leg matches, and picks
 * one by rules on journey order, distance, fix accuracy and timing. Both estimators share the
 * per-leg DetailParam map built here, so setJourney keeps that map and the estimators in step when
 * the journey changes. resolveState blocks the calling thread on detail loads, and the last
 * non-idle result it keeps changes how the next call filters.
 */
package com.cyletec.internal;

import android.location.Location;

import com.cyletec.model.domain.context.TimeState;
import com.cyletec.model.domain.context.UserState;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.journey.VibeLeg;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.Poi;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class JourneyStateTracker implements Tagged {
    /**
     * Overwritten only while it is null or when the new result is not IDLE; while it holds a
     * non-idle state, candidates failing the details check are never accepted.
     */
    private JourneyMatch lastResult;
    /**
     * Keyed by leg id; the same map instance is handed to both estimators, so entries added or
     * removed by setJourney are visible to them.
     */
    private final ConcurrentHashMap<String, DetailParam> detailParamMap = new ConcurrentHashMap<>();
    /**
     * Its threshold serves both as the accuracy limit for a fix and as the minimum distance gap
     * that separates two POI matches.
     */
    private final ThresholdConfig thresholdConfig = new ThresholdConfig();
    private VibeJourney journey;
    private final JourneyDetailsProvider store;
    private final LocationLegEstimator legEstimator;
    private final LegStateProvider fallbackEstimator;

    public final JourneyMatch resolveState(Location location, LocalDateTime dateTime) {
        // True when the fix's accuracy radius is within the threshold; used only for the IDLE
        // matches built below.
        boolean isLocationAccuracyEnabled = location.getAccuracy() <= this.thresholdConfig.getThreshold();
        List<JourneyMatch> fallbackResults = this.fallbackEstimator.match(location, dateTime);
        List<JourneyMatch> matchResults = this.legEstimator.match(location, dateTime);
        // First pass keeps only candidates whose state passes the details reachability check; both
        // lists are merged and sorted by descending score.
        List<JourneyMatch> candidates = filterCandidates(Stream.concat(fallbackResults.stream(), matchResults.stream()), false)
                .collect(Collectors.toList());
        // without any checked candidate, accept unchecked ones unless something is already being tracked
        if (candidates.isEmpty() && (this.lastResult == null || this.lastResult.getState() == VibeState2.IDLE)) {
            candidates = filterCandidates(Stream.concat(fallbackResults.stream(), matchResults.stream()), true)
                    .collect(Collectors.toList());
        }
        // Up to two POI candidates and two leg candidates are taken from the sorted list; skip(1)
        // supplies the second of each kind, null when only one exists.
        JourneyMatch bestPoiMatch = candidates.stream()
                .filter(match -> UserState.AT_POI == match.getState().getState()).findAny().orElse(null);
        VibeState2 bestPoiState = bestPoiMatch == null ? null : bestPoiMatch.getState();
        JourneyMatch secondPoiMatch = candidates.stream()
                .filter(match -> UserState.AT_POI == match.getState().getState()).skip(1L).findAny().orElse(null);
        VibeState2 secondPoiState = secondPoiMatch == null ? null : secondPoiMatch.getState();
        JourneyMatch bestLegMatch = candidates.stream()
                .filter(match -> UserState.ON_JOURNEY_LEG == match.getState().getState()).findAny().orElse(null);
        VibeState2 bestLegState = bestLegMatch == null ? null : bestLegMatch.getState();
        JourneyMatch secondLegMatch = candidates.stream()
                .filter(match -> UserState.ON_JOURNEY_LEG == match.getState().getState()).skip(1L).findAny().orElse(null);
        VibeState2 secondLegState = secondLegMatch == null ? null : secondLegMatch.getState();
        JourneyMatch journeyMatch;
        // Two POI matches: they are ordered along the journey when possible, otherwise an on-time
        // one is taken.
        if (bestPoiState != null && secondPoiState != null) {
            Poi bestPoi = bestPoiState.requirePoi();
            VibeLeg bestLeg = bestPoiState.requireLeg();
            Poi secondPoi = secondPoiState.requirePoi();
            VibeLeg secondLeg = secondPoiState.requireLeg();
            // order the two POI matches along the journey
            JourneyMatch earlierMatch;
            JourneyMatch laterMatch;
            // Same leg: identical POIs cannot be ordered; otherwise the departure POI counts as
            // earlier, so a best POI that is not the departure is the later one.
            if (bestLeg.equals(secondLeg)) {
                if (bestPoi.equals(secondPoi)) {
                    earlierMatch = null;
                    laterMatch = null;
                } else if (!bestPoi.equals(bestLeg.getDeparturePoi())) {
                    laterMatch = bestPoiMatch;
                    earlierMatch = secondPoiMatch;
                } else {
                    earlierMatch = bestPoiMatch;
                    laterMatch = secondPoiMatch;
                }
            } else {
                // Different legs: indexOf gives -1 for an absent leg, so index <= 0 covers both
                // that and the first leg; best is earlier only if its leg directly precedes the
                // second and the POIs are the transfer point, best leg's arrival and second leg's
                // departure.
                VibeJourney currentJourney = this.journey;
                int secondIndex = currentJourney.getLegs().indexOf(secondLeg);
                boolean bestLegFirst;
                if (secondIndex <= 0) {
                    bestLegFirst = false;
                } else {
                    VibeLeg previousLeg = currentJourney.getLegs().get(secondIndex - 1);
                    bestLegFirst = bestLeg.getId().equals(previousLeg.getId());
                }
                // Otherwise the reverse transfer is tried, with the second leg directly preceding
                // the best leg; anything else leaves the pair unordered.
                if (!bestLegFirst || !secondPoi.equals(secondLeg.getDeparturePoi()) || !bestPoi.equals(bestLeg.getArrivalPoi())) {
                    VibeJourney journeyToCheck = this.journey;
                    int bestIndex = journeyToCheck.getLegs().indexOf(bestLeg);
                    boolean secondLegFirst;
                    if (bestIndex <= 0) {
                        secondLegFirst = false;
                    } else {
                        VibeLeg previousLeg = journeyToCheck.getLegs().get(bestIndex - 1);
                        secondLegFirst = secondLeg.getId().equals(previousLeg.getId());
                    }
                    if (secondLegFirst && bestPoi.equals(bestLeg.getDeparturePoi()) && secondPoi.equals(secondLeg.getArrivalPoi())) {
                        laterMatch = bestPoiMatch;
                        earlierMatch = secondPoiMatch;
                    } else {
                        earlierMatch = null;
                        laterMatch = null;
                    }
                } else {
                    earlierMatch = bestPoiMatch;
                    laterMatch = secondPoiMatch;
                }
            }
            // Unordered pair: only an ON_TIME match is accepted, the best one before the second.
            if (earlierMatch == null) {
                if (hasState(bestPoiMatch, TimeState.ON_TIME)) {
                    bestPoiMatch.setWeight(0.75);
                    journeyMatch = bestPoiMatch;
                } else if (hasState(secondPoiMatch, TimeState.ON_TIME)) {
                    secondPoiMatch.setWeight(0.75);
                    journeyMatch = secondPoiMatch;
                } else {
                    journeyMatch = JourneyMatch.noMatch();
                }
            } else {
                // Distance decides only when the fix is accurate and the two distances differ by
                // at least the threshold; e.g. threshold 50, accuracy 20, distances 10 and 80 give
                // a gap of 70, so the earlier POI at 10 wins if it is EARLY or ON_TIME.
                boolean distancesClose = Math.abs(earlierMatch.getDistance() - laterMatch.getDistance()) < this.thresholdConfig.getThreshold();
                if (!(location.getAccuracy() >= this.thresholdConfig.getThreshold()) && !distancesClose) {
                    if (earlierMatch.getDistance() <= laterMatch.getDistance() && hasState(earlierMatch, TimeState.EARLY, TimeState.ON_TIME)) {
                        earlierMatch.setWeight(0.75);
                        journeyMatch = earlierMatch;
                    } else if (hasState(laterMatch, TimeState.EARLY, TimeState.ON_TIME)) {
                        laterMatch.setWeight(0.75);
                        journeyMatch = laterMatch;
                    } else {
                        journeyMatch = JourneyMatch.noMatch();
                    }
                } else if (hasState(laterMatch, TimeState.ON_TIME)) {
                    laterMatch.setWeight(0.75);
                    journeyMatch = laterMatch;
                } else if (hasState(earlierMatch, TimeState.ON_TIME)) {
                    earlierMatch.setWeight(0.75);
                    journeyMatch = earlierMatch;
                } else if (hasState(laterMatch, TimeState.EARLY)) {
                    laterMatch.setWeight(0.75);
                    journeyMatch = laterMatch;
                } else if (hasState(earlierMatch, TimeState.EARLY)) {
                    earlierMatch.setWeight(0.75);
                    journeyMatch = earlierMatch;
                } else {
                    journeyMatch = JourneyMatch.noMatch();
                }
            }
        } else if (bestPoiState != null && bestLegState != null) {
            Poi bestPoi = bestPoiState.requirePoi();
            VibeLeg bestLeg = bestPoiState.requireLeg();
            // Holds the one or two leg candidates; bestLegMatch is non-null here, secondLegMatch
            // may be null.
            List<JourneyMatch> legMatches = Stream.of(new JourneyMatch[]{bestLegMatch, secondLegMatch})
                    .filter(Objects::nonNull).collect(Collectors.toList());
            // POI is where its leg departs: if a leg match is an on-time leg directly preceding
            // that leg, the user is at the transfer and the POI wins outright.
            if (bestPoi.equals(bestLeg.getDeparturePoi())) {
                if (!legMatches.stream().anyMatch(match -> isPrecededBy(bestLeg, match))) {
                    // Otherwise the first on-time leg match is kept unless the POI is EARLY or
                    // ON_TIME with a strictly higher score.
                    journeyMatch = legMatches.stream().filter(match -> hasState(match, TimeState.ON_TIME)).findFirst().orElse(null);
                    if (journeyMatch != null) {
                        if (!hasState(bestPoiMatch, TimeState.ON_TIME, TimeState.EARLY) || !(bestPoiMatch.getScore() > journeyMatch.getScore())) {
                            journeyMatch.setWeight(0.75);
                        } else {
                            journeyMatch = bestPoiMatch;
                            journeyMatch.setWeight(0.75);
                        }
                    } else if (!hasState(bestPoiMatch, TimeState.ON_TIME, TimeState.EARLY)) {
                        journeyMatch = JourneyMatch.noMatch();
                    } else {
                        journeyMatch = bestPoiMatch;
                        journeyMatch.setWeight(0.75);
                    }
                } else {
                    journeyMatch = bestPoiMatch;
                    journeyMatch.setWeight(0.75);
                }
            } else if (!bestPoi.equals(bestLeg.getArrivalPoi())) {
                journeyMatch = null;
            } else {
                // POI is where its leg arrives: an on-time leg match yields to the POI when it is
                // the POI's own leg, or when the POI is EARLY or ON_TIME with a higher score.
                journeyMatch = legMatches.stream().filter(match -> hasState(match, TimeState.ON_TIME)).findFirst().orElse(null);
                if (journeyMatch != null) {
                    if (bestLeg.equals(journeyMatch.getState().getLeg())
                            || hasState(bestPoiMatch, TimeState.EARLY, TimeState.ON_TIME) && bestPoiMatch.getScore() > journeyMatch.getScore()) {
                        journeyMatch = bestPoiMatch;
                    }
                    journeyMatch.setWeight(0.75);
                } else if (!hasState(bestPoiMatch, TimeState.EARLY, TimeState.ON_TIME)) {
                    journeyMatch = JourneyMatch.noMatch();
                } else {
                    journeyMatch = bestPoiMatch;
                    journeyMatch.setWeight(0.75);
                }
            }
        } else if (bestLegState == null || secondLegState == null) {
            if (bestPoiState != null) {
                if (hasState(bestPoiMatch, TimeState.EARLY, TimeState.ON_TIME)) {
                    journeyMatch = bestPoiMatch;
                } else {
                    // A lone POI that is not EARLY or ON_TIME becomes IDLE, keeping the POI's
                    // distance.
                    journeyMatch = new JourneyMatch(VibeState2.IDLE, 1.0, 1.0, TimeState.ON_TIME, bestPoiMatch.getDistance(), isLocationAccuracyEnabled);
                }
            } else if (bestLegState == null) {
                // No candidates at all: IDLE once departure minus the first leg's tolerance has
                // passed, null before that, e.g. departure 08:00 and tolerance 300000 ms give IDLE
                // after 07:55; the journey must have at least one leg.
                LegTimeContext firstLegContext = LegTimeContext.from(this.journey.getLegs().get(0));
                if (dateTime.isAfter(this.journey.getDepartureTime().minus(firstLegContext.getToleranceMillis(), ChronoUnit.MILLIS))) {
                    journeyMatch = new JourneyMatch(VibeState2.IDLE, 1.0, 1.0, TimeState.ON_TIME, Double.MAX_VALUE, isLocationAccuracyEnabled);
                    GeoCoordinates coordinates = GeoUtils.toCoordinates(location);
                    coordinates.getLat();
                    coordinates.getLon();
                } else {
                    journeyMatch = null;
                }
            } else {
                VibeLeg bestLeg = bestLegState.requireLeg();
                // A single leg candidate is reclassified with the flag that LocationLegEstimator
                // sets for HIGH-frequency legs, and accepted with weight 1.0 only if ON_TIME.
                TimeState bestLegTime = JourneyMatcher.classifyTime(dateTime, bestLeg.getDepartureTime(), bestLeg.getArrivalTime(), true, LegTimeContext.from(bestLeg));
                if (bestLegTime != TimeState.ON_TIME) {
                    journeyMatch = JourneyMatch.noMatch();
                } else {
                    bestLegMatch.setWeight(1.0);
                    bestLegMatch.setTimeState(bestLegTime);
                    journeyMatch = bestLegMatch;
                }
            }
        } else {
            VibeLeg bestLeg = bestLegState.requireLeg();
            VibeLeg secondLeg = secondLegState.requireLeg();
            // Two leg candidates and no POI: both are reclassified the same way and the first
            // ON_TIME one, best before second, wins with its weight unchanged.
            TimeState bestLegTime = JourneyMatcher.classifyTime(dateTime, bestLeg.getDepartureTime(), bestLeg.getArrivalTime(), true, LegTimeContext.from(bestLeg));
            TimeState secondLegTime = JourneyMatcher.classifyTime(dateTime, secondLeg.getDepartureTime(), secondLeg.getArrivalTime(), true, LegTimeContext.from(secondLeg));
            if (bestLegTime == TimeState.ON_TIME) {
                bestLeg.getDeparturePoi().getName();
                bestLegMatch.setTimeState(bestLegTime);
                journeyMatch = bestLegMatch;
            } else if (secondLegTime == TimeState.ON_TIME) {
                secondLeg.getDeparturePoi().getName();
                secondLegMatch.setTimeState(secondLegTime);
                journeyMatch = secondLegMatch;
            } else {
                journeyMatch = JourneyMatch.noMatch();
            }
        }
        // The chosen state's details are loaded synchronously before returning; a null encoded
        // request skips the load.
        if (journeyMatch != null) {
            VibeState2 state = journeyMatch.getState();
            String request = this.store.encodeRequest(state);
            if (request != null) {
                this.store.loadDetailsById(request).ignoreElement().blockingAwait();
            }
        }
        // IDLE and null results do not replace a kept non-idle match, except when nothing was kept
        // yet.
        if (this.lastResult == null || journeyMatch != null && journeyMatch.getState() != VibeState2.IDLE) {
            this.lastResult = journeyMatch;
        }
        // Callers must handle a null return as well as no-match and IDLE results.
        return journeyMatch;
    }

    // true when the match's on-time leg directly precedes the given leg in the journey
    private boolean isPrecededBy(VibeLeg leg, JourneyMatch targetMatch) {
        VibeLeg matchLeg = targetMatch.getState().getLeg();
        boolean preceded = false;
        if (matchLeg != null && targetMatch.getTimeState() == TimeState.ON_TIME) {
            VibeJourney currentJourney = this.journey;
            // indexOf uses equals; the predecessor leg is compared by id, not by equals.
            int index = currentJourney.getLegs().indexOf(leg);
            if (index > 0) {
                List<VibeLeg> legs = currentJourney.getLegs();
                index--;
                VibeLeg previousLeg = legs.get(index);
                preceded = matchLeg.getId().equals(previousLeg.getId());
            }
        }
        return preceded;
    }

    /**
     * Field initializers run before this body, so thresholdConfig is ready for the spans; a leg id
     * seen twice keeps the param of its last occurrence.
     */
    public JourneyStateTracker(VibeJourney journeyToTrack, JourneyDetailsProvider detailsProvider) {
        for (VibeLeg leg : journeyToTrack.getLegs()) {
            DetailParam param = DetailParam.create(leg, this.thresholdConfig.getHorizontalSpan(), this.thresholdConfig.getVerticalSpan(), this.thresholdConfig.getRange());
            this.detailParamMap.put(leg.getId(), param);
        }
        this.journey = journeyToTrack;
        this.store = detailsProvider;
        this.legEstimator = new LocationLegEstimator(journeyToTrack, this.thresholdConfig, this.detailParamMap);
        this.fallbackEstimator = new LegStateProvider(journeyToTrack, this.thresholdConfig, this.detailParamMap);
    }

    /**
     * Drops candidates with zero or negative weight or proximity; only then, unless
     * skipDetailsCheck is set, loads details and checks reachability, blocking once per candidate.
     * Sorting is by descending score, e.g. scores 0.4 and 0.9 give 0.9 first.
     */
    private Stream<JourneyMatch> filterCandidates(Stream<JourneyMatch> stream, boolean skipDetailsCheck) {
        return stream.filter(match -> {
            double weight = match.getWeight();
            return weight > 0.0 && match.getProximity() > 0.0 && (skipDetailsCheck || this.store.loadDetails(this.journey, this.detailParamMap)
                    .map(details -> details.isNodeReachable(this.store.encodeRequest(match.getState()))).blockingGet());
        }).sorted((first, second) -> Double.compare(second.getScore(), first.getScore()));
    }

    /**
     * Null-safe: a null match matches nothing; otherwise true when its time state equals any
     * listed candidate.
     */
    private static boolean hasState(JourneyMatch journeyMatch, TimeState... candidates) {
        if (journeyMatch == null) {
            return false;
        }
        return Arrays.stream(candidates).anyMatch(candidate -> candidate.equals(journeyMatch.getTimeState()));
    }

    public final VibeJourney getJourney() {
        return this.journey;
    }

    /**
     * Updates the shared map in place: known legs keep their existing param, new legs get one, and
     * ids absent from the new journey are removed before both estimators switch.
     */
    public final void setJourney(VibeJourney journeyToTrack) {
        ArrayList<String> legIds = new ArrayList<>();
        for (VibeLeg leg : journeyToTrack.getLegs()) {
            if (!this.detailParamMap.containsKey(leg.getId())) {
                DetailParam param = DetailParam.create(leg, this.thresholdConfig.getHorizontalSpan(), this.thresholdConfig.getVerticalSpan(), this.thresholdConfig.getRange());
                this.detailParamMap.put(leg.getId(), param);
            }
            legIds.add(leg.getId());
        }
        // ConcurrentHashMap's key iterator allows removal during iteration without
        // ConcurrentModificationException.
        for (Iterator<String> iterator = this.detailParamMap.keySet().iterator(); iterator.hasNext();) {
            String legId = iterator.next();
            if (!legIds.contains(legId)) {
                this.detailParamMap.remove(legId);
            }
        }
        this.journey = journeyToTrack;
        this.legEstimator.updateJourney(journeyToTrack, this.detailParamMap);
        this.fallbackEstimator.updateJourney(journeyToTrack, this.detailParamMap);
    }
}
