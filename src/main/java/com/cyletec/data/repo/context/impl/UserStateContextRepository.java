/*
 * Records a user's sensing state for a journey in a local record store only when it differs from
 * the latest stored state, and later posts the latest state remotely. saveJourneyState reads the
 * latest stored state and passes it to emitUnlessDuplicate, which decides whether the incoming
 * fact is new. If it is, clearOtherJourney drops stored states of the incoming journey when the
 * latest stored state belongs to another journey, and recordState then builds and inserts the new
 * SensingState. flush takes the latest stored state, converts it with toRecord, posts it and
 * deletes the stored states of its journey. The clock supplies the query bounds and the new
 * timestamps.
 */
package com.cyletec.data.repo.context.impl;

import com.cyletec.internal.ActiveJourneyApi;
import com.cyletec.internal.Clock;
import com.cyletec.internal.JourneyEventType;
import com.cyletec.internal.JourneyLegEvent;
import com.cyletec.internal.JourneySyncer;
import com.cyletec.internal.RecordStore;
import com.cyletec.internal.SensingState;
import com.cyletec.internal.Timestamps;
import com.cyletec.internal.LegEndType;
import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.context.UserState;
import com.cyletec.model.domain.context.UserStateInfo;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.journey.VibeLeg;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeEmitter;

import java.time.Instant;
import java.util.List;

/**
 * A {@link JourneySyncer} which tracks user states on a journey to recognise when a new state should be saved.
 */
public class UserStateContextRepository implements JourneySyncer {
    private final Clock clock;
    private final RecordStore journeyRepository;
    private final ActiveJourneyApi factRepository;

    public UserStateContextRepository(
            final ActiveJourneyApi factRepository,
            final RecordStore journeyRepository,
            final Clock clock) {
        this.factRepository = factRepository;
        this.journeyRepository = journeyRepository;
        this.clock = clock;
    }

    /**
     * Compare the incoming state with the latest stored one and, if it is different, store it locally.
     *
     * @param journey        - the journey for which the state is being updated
     * @param userStateFacts - the user fact received
     * @return
     *  - a {@link Completable} which, when subscribed to, will process the user fact and perform side effects
     */
    @Override
    public final Completable saveJourneyState(final VibeJourney journey,
                                              final UserStateInfo userStateFacts) {
        // Nothing runs until subscription. If emitUnlessDuplicate completes empty,
        // flatMapCompletable completes without clearing or inserting. recordState is deferred, so
        // its leg lookup and timestamp happen only after clearing has finished.
        return journeyRepository.getRangeFiltered(1, clock.getEpochMillis(), true)
                .flatMapMaybe(sensingStates -> Maybe.<VibeJourney>create(emitter -> emitUnlessDuplicate(sensingStates, journey, userStateFacts, emitter)))
                .flatMapCompletable(currentJourney -> clearOtherJourney(currentJourney.getId()).andThen(Completable.defer(() -> recordState(userStateFacts, journey))));
    }

    /**
     * Only the first stored state is compared, and an empty list always lets the journey through.
     * The emitter completes empty for a duplicate and otherwise emits the journey.
     */
    private void emitUnlessDuplicate(final List<SensingState> knownSensingState, final VibeJourney journey,
                                     final UserStateInfo userStateInfo, final MaybeEmitter<VibeJourney> emitter) {
        if (knownSensingState.size() > 0) {
            final SensingState knownSenseState = knownSensingState.get(0);

            final VibeLeg currentLeg;
            if (userStateInfo.getLegId() != null) {
                currentLeg = journey.getLegWithId(userStateInfo.getLegId());
            } else {
                currentLeg = null;
            }

            // The endpoint is derived only when both a POI and a resolved leg exist. The POI is
            // compared by reference with the leg's departure POI, so any other object, even an
            // equal but distinct one, counts as ARRIVAL.
            final LegEndType tripEndpoint = userStateInfo.getPoi() != null && currentLeg != null ?
                    userStateInfo.getPoi() == currentLeg.getDeparturePoi() ? LegEndType.DEPARTURE : LegEndType.ARRIVAL :
                    null;

            // A stored state without a label matches any incoming leg id, including null.
            final boolean legMatches = knownSenseState.getLabel() != null ? knownSenseState.getLabel().equals(userStateInfo.getLegId()) : true;

            // Two nulls also count as a match, so a stored state with no kind matches a fact that
            // has no POI or no resolvable leg.
            final boolean tripEndpointMatches = knownSenseState.getKind() == tripEndpoint;

            final boolean sensingStateMatches = knownSenseState.getIdentifier().equals(journey.getId()) && legMatches;

            final boolean userJourneyEventMatches = sensingStateMatches
                    && knownSenseState.getSource() == findJourneyEventType(userStateInfo);

            // In the second branch, once an active ARRIVAL state is stored for this journey, every
            // further fact for that journey is treated as a duplicate, whatever its leg or event
            // type.
            if ((sensingStateMatches && userJourneyEventMatches && tripEndpointMatches)
                    || (journey.getId().equals(knownSenseState.getIdentifier())
                    && knownSenseState.isActive()
                    && knownSenseState.getKind() == LegEndType.ARRIVAL)) {
                // same as the latest known state, nothing to save
                emitter.onComplete();
                return;
            }
        }
        emitter.onSuccess(journey);
    }

    /**
     * Delete the stored states of the given journey unless it is the journey of the latest stored state.
     *
     * @param journeyId journey id
     * @return The result of executing this step
     */
    private Completable clearOtherJourney(final String journeyId) {
        // If the store holds no state, the Maybe is empty and this completes without deleting. For
        // example, if the latest state belongs to journey A and the incoming journey is B, the
        // states stored under B are deleted before the new B state is inserted.
        return journeyRepository
                .getRange(1, clock.getEpochMillis())
                .flatMapMaybe(sensingStates -> Maybe.fromOptional(sensingStates.stream().findFirst()))
                .flatMapCompletable(currentState -> {
                    if (currentState.getIdentifier().equals(journeyId)) {
                        return Completable.complete();
                    } else {
                        return journeyRepository.deleteById(journeyId);
                    }
                });
    }

    /**
     * @param userStateFacts User state fact.
     * @return The result of saving the state of the user.
     */
    private CompletableSource recordState(
            final UserStateInfo userStateFacts, final VibeJourney journey) {

        // Both flags stay false when the leg id is null or the journey has no leg with that id.
        boolean isFirstLegInJourney = false;
        boolean isLastLegInJourney = false;
        final LegEndType tripEndpoint;

        if (userStateFacts.getLegId() != null) {
            final VibeLeg currentLeg = journey.getLegWithId(userStateFacts.getLegId());

            if (currentLeg != null) {
                // The leg is compared by identity with the first and last list entries, so a
                // single-leg journey gets both flags true.
                isFirstLegInJourney = currentLeg == journey.getLegs().get(0);
                isLastLegInJourney = currentLeg == journey.getLegs().get(journey.getLegs().size() - 1);
            }

            // Here the endpoint also requires the AT_POI state, so an ON_JOURNEY_LEG fact that
            // carries a POI is stored with a null endpoint.
            tripEndpoint = userStateFacts.getState() == UserState.AT_POI && userStateFacts.getPoi() != null && currentLeg != null ?
                    userStateFacts.getPoi() == currentLeg.getDeparturePoi() ? LegEndType.DEPARTURE : LegEndType.ARRIVAL :
                    null;


        } else {
            tripEndpoint = null;
        }


        final JourneyEventType userJourneyEventType = findJourneyEventType(userStateFacts);

        double confidenceScore = userStateFacts.getConfidenceScore();
        // The thresholds are strict: 0.8 gives CERTAIN, exactly 0.75 gives LIKELY, and 0.25 or
        // below gives UNLIKELY.
        Confidence confidence = confidenceScore > 0.75 ? Confidence.CERTAIN : (confidenceScore > 0.25 ? Confidence.LIKELY : Confidence.UNLIKELY);

        // The timestamp is read from the clock at insert time, not when the fact arrived.
        final SensingState userState = new SensingState(
                journey.getId(),
                userStateFacts.getLegId(),
                tripEndpoint,
                userJourneyEventType,
                isFirstLegInJourney,
                isLastLegInJourney,
                clock.getEpochMillis(),
                confidence, false);

        return journeyRepository
                .insert(userState);
    }

    /**
     * Also used by the duplicate check, so stored and incoming event types are mapped the same
     * way. A null state throws NullPointerException from the enum switch.
     */
    private static JourneyEventType findJourneyEventType(final UserStateInfo userStateFacts) {
        final JourneyEventType userJourneyEventType;
        switch (userStateFacts.getState()) {
            case ON_JOURNEY_LEG:
                userJourneyEventType = JourneyEventType.USER_STARTED_JOURNEY_LEG;
                break;
            case AT_POI:
                userJourneyEventType = JourneyEventType.USER_ARRIVED_AT_STOP;
                break;
            default:
                userJourneyEventType = JourneyEventType.UNKNOWN;
                break;
        }
        return userJourneyEventType;
    }

    /**
     * Posts the latest stored state and then deletes the stored states of its journey.
     */
    @Override
    public final Completable flush() {
        // The filter flag is false here, whereas saveJourneyState passes true. An empty list gives
        // an empty Maybe, and switchIfEmpty with an empty Maybe keeps it empty, so flush completes
        // without posting or deleting.
        return journeyRepository.getRangeFiltered(1, clock.getEpochMillis(), false)
                .flatMapMaybe(sensingStates -> Maybe.fromOptional(sensingStates.stream().findFirst()))
                .switchIfEmpty(Completable.fromAction(() -> {
                }).toMaybe())
                .map(this::toRecord)
                .flatMapCompletable(sensingState -> factRepository.postActiveJourney(sensingState)
                        .andThen(Completable.defer(() -> journeyRepository.deleteByKey(sensingState.getJourneyId()))));
    }

    /**
     * Timestamps pairs the stored time of the state with the clock's current instant at
     * conversion.
     */
    private JourneyLegEvent toRecord(final SensingState sensingState) {
        return new JourneyLegEvent(
                sensingState.getIdentifier(),
                sensingState.getLabel(),
                sensingState.getKind(),
                sensingState.isStationary(),
                sensingState.isActive(),
                sensingState.getSource(),
                sensingState.getConfidence(),
                new Timestamps(
                        Instant.ofEpochMilli(sensingState.getTimestampMillis()),
                        clock.getInstant())
        );
    }
}
