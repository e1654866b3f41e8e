/*
 * Answers place-related Sidekick queries by combining local repositories. journeyStore supplies
 * stored facts, timelines and places; bookmarks supplies saved journeys and intents; places
 * supplies user places; and factSource evaluates individual facts. Several queries load facts, run
 * each through factSource.emitIfSatisfied so that facts with an empty result drop out, and collect
 * the rest into a list. Every query ends in ApiCallbackUtils.subscribeSingle with the caller's
 * VibeApiCallback as the error handler. The one field not taken straight from a constructor
 * argument is factLabelObservers, which is built once from journeyStore's change stream.
 */
package com.cyletec.vibe.internal;

import com.cyletec.internal.ApiCallbackUtils;
import com.cyletec.internal.ConditionEvaluator;
import com.cyletec.internal.EntityType;
import com.cyletec.internal.JourneyRecordRepository;
import com.cyletec.internal.LocalTable;
import com.cyletec.internal.ObserverRelay;
import com.cyletec.internal.PlaceVisit2;
import com.cyletec.internal.UserPlaceRepository;
import com.cyletec.internal.VibeJourneyRepository;
import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.api.VibeApiObserver;
import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.bookmark.VibeJourneyBookmark;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.journey.VibeJourneyIntent;
import com.cyletec.model.domain.place.UserPlace;
import com.cyletec.model.domain.sidekick.TimelineInitiative;
import com.cyletec.model.domain.sidekick.Voucher;
import com.cyletec.vibe.Sidekick;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collections;
import java.util.List;

/**
 * Deprecation warnings are suppressed because the whole class and every interface method it
 * implements are marked deprecated.
 */
@SuppressWarnings("deprecation")
@Deprecated(forRemoval = true)
class SidekickImpl implements Sidekick {
    private final JourneyRecordRepository journeyStore;
    private final VibeJourneyRepository bookmarks;
    private final UserPlaceRepository places;
    /**
     * Every query calls this through flatMapMaybe, so each evaluation contributes at most one
     * value, and an empty result leaves that fact out.
     */
    private final ConditionEvaluator factSource;

    /**
     * The relay is created in the constructor from journeyStore.observeAll() mapped to each
     * emitted LocalTable's table name. The add and remove observer methods register and unregister
     * callers on this one relay.
     */
    private final ObserverRelay<String> factLabelObservers;

    SidekickImpl(
            final JourneyRecordRepository journeyStore,
            final VibeJourneyRepository bookmarks,
            final UserPlaceRepository places,
            final ConditionEvaluator factSource) {
        this.journeyStore = journeyStore;
        this.bookmarks = bookmarks;
        this.places = places;
        this.factSource = factSource;

        this.factLabelObservers = new ObserverRelay<>(
                journeyStore.observeAll().map(LocalTable::getTableName));
    }

    /**
     * Returns the labels of the facts that match the query and survive filtering and evaluation. A
     * null confidence keeps every fact; otherwise only facts whose confidence is that same object
     * are kept. Each kept fact is evaluated at its own timestamp and type.
     */
    private Single<List<String>> collectLabels(LocalTable query, Confidence confidence) {
        // onErrorComplete turns a failed evaluation into an empty result, so one bad fact is
        // skipped instead of failing the whole list. For example, three facts where one has
        // another confidence and one fails evaluation yield a list of one label. Because
        // flatMapMaybe merges its results, labels appear in the order the evaluations finish.
        return journeyStore.getLegs(query)
                .flatMapObservable(Observable::fromIterable)
                .filter(fact -> confidence == null || confidence == fact.getConfidence())
                .flatMapMaybe(fact -> factSource.emitIfSatisfied(fact, fact.getTimestamp(), fact.getType())
                    .onErrorComplete())
                .map(PlaceVisit2::getLabel)
                .toList();
    }

    @Override
    @Deprecated
    public void addFactLabelUpdateObserver(final VibeApiObserver<String> observer) {
        factLabelObservers.subscribe(observer);
    }

    @Override
    @Deprecated
    public void getAllCachedVibeJourneys(final VibeApiCallback<List<VibeJourney>> callback) {
        ApiCallbackUtils.subscribeSingle(
                bookmarks.getAllJourneys(),
                callback,
                callback
        );
    }

    @Override
    @Deprecated
    public void getCachedVibeJourney(
            final String journeyId,
            final VibeApiCallback<VibeJourney> callback) {
        // toSingle turns the lookup into a Single, so an empty lookup is reported through the
        // error side instead of as a null journey.
        ApiCallbackUtils.subscribeSingle(
                bookmarks.getJourney(journeyId).toSingle(),
                callback,
                callback
        );
    }

    @Override
    @Deprecated
    public void getTimelineInitiatives(
            final String placeId,
            final VibeApiCallback<List<TimelineInitiative>> callback
    ) {
        // Each timeline entry is a conditional fact evaluated against its own value, expiry and
        // constraints. Only the satisfied ones end up in the initiative list, so a timeline whose
        // facts all fail their conditions yields an empty list.
        ApiCallbackUtils.subscribeSingle(journeyStore.getTimeline(placeId)
                        .flatMapObservable(Observable::fromIterable)
                        .flatMapMaybe(conditionalFact ->
                                factSource.emitIfSatisfied(
                                conditionalFact.getValue(),
                                conditionalFact.getExpiry(),
                                conditionalFact.getConstraints()
                        )).toList(),
                list -> {
                    // A null callback simply drops the result list.
                    if (callback != null) {
                        callback.onSuccess(list);
                    }
                }, callback);
    }

    @Override
    @Deprecated
    public void getUserPlaceFacts(
            final String placeId,
            final VibeApiCallback<List<UserPlace>> callback) {
        ApiCallbackUtils.subscribeSingle(
                this.places.getAllPlaces(),
                callback,
                callback);
    }

    @Override
    @Deprecated
    public void getVibeJourneyIntents(final String placeId,
            final VibeApiCallback<List<VibeJourneyIntent>> callback) {
        // Delegates with a null confidence, which collectLabels treats as "keep every fact".
        getVibeJourneyIntents(placeId, null, callback);
    }

    @Override
    @Deprecated
    public void getVibeJourneyIntents(
            final String placeId,
            final Confidence confidence,
            final VibeApiCallback<List<VibeJourneyIntent>> callback) {
        // This is a three-step chain. First it finds the place's query restricted to journey
        // intents, then it collects the surviving fact labels, and finally it uses those labels as
        // IDs to fetch intents from bookmarks. If no label survives, getIntentsByIds receives an
        // empty list.
        ApiCallbackUtils.subscribeSingle(
                journeyStore.findPlaceWithOptions(placeId, EntityType.JOURNEY_INTENT)
                        .flatMap(query -> collectLabels(query, confidence))
                        .flatMap(bookmarks::getIntentsByIds),
                callback,
                callback);
    }

    @Override
    @Deprecated
    public void getVibeJourneys(final String placeId,
            final VibeApiCallback<List<VibeJourney>> callback) {
        // A null confidence makes the filter in the three-argument overload accept every journey.
        getVibeJourneys(placeId, null, callback);
    }

    @Override
    @Deprecated
    public void getVibeJourneys(
            final String placeId,
            final Confidence confidence,
            final VibeApiCallback<List<VibeJourney>> callback) {
        // Unwraps every bookmark to its journey and keeps those whose confidence equals the
        // requested one. For example, bookmarks holding journeys with confidences A, B and A,
        // filtered for A, give two journeys in bookmark order; with a null confidence all three
        // are kept.
        ApiCallbackUtils.subscribeSingle(bookmarks.getAllBookmarks()
                        .flatMapObservable(Observable::fromIterable)
                        .map(VibeJourneyBookmark::getJourney)
                        .filter(journey -> confidence == null || confidence.equals(
                                journey.getConfidence())).toList(),
                (list) -> {
                    if (callback != null) {
                        callback.onSuccess(list);
                    }
                },
                callback);
    }

    @Override
    @Deprecated
    public void getVouchers(
            final String placeId,
            final VibeApiCallback<List<Voucher>> callback) {
        // Finds the place's fact and evaluates it. A satisfied result is treated as a user
        // subscription, and its tickets with status exactly "VALID" each become a Voucher. That
        // Voucher combines the subscription's status and active-card flag with the ticket's own
        // fields. For example, two VALID tickets and one with any other status give two vouchers.
        // If no place is found or the evaluation is empty, switchIfEmpty yields an empty list
        // instead of an error.
        ApiCallbackUtils.subscribeSingle(
                journeyStore.findPlace(placeId)
                        .flatMap(fact -> factSource.emitIfSatisfied(
                                        fact.getValue(),
                                        fact.getExpiry(),
                                        fact.getConstraints())
                        )
                        .flatMapSingle(userSubscription ->
                                Observable.fromIterable(userSubscription.getVouchers())
                                        .filter(ticket -> "VALID".equals(ticket.getStatus()))
                                        .map(ticket -> new Voucher(
                                                userSubscription.getSubscriptionStatus(),
                                                userSubscription.isActiveCard(),
                                                ticket.getExternalId(),
                                                ticket.getBarcodeUrl(),
                                                ticket.getImageUrl(),
                                                ticket.getStatus(),
                                                ticket.getDescription(),
                                                ticket.getExpiryTimestamp()))
                                        .toList()
                        )
                        .switchIfEmpty(Single.just(Collections.emptyList())),
                (list) -> {
                    if (callback != null) {
                        callback.onSuccess(list);
                    }
                },
                callback);
    }

    @Override
    @Deprecated
    public void removeFactLabelUpdateObserver(
            final VibeApiObserver<String> observer) {
        // Removes an observer from the same relay that addFactLabelUpdateObserver registered it
        // on.
        factLabelObservers.unsubscribe(observer);
    }
}
