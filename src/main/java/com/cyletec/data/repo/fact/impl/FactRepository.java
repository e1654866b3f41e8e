/*
 * Serves fact tables from a local cache, refreshing a table when its stored instant has passed,
 * and announces each successful save on a shared stream. save picks a follow-up action per table.
 * For journey-intent tables that action is syncJourneyIntents, which checks the table type,
 * downloads the items, rewrites the cached group, stores each intent and sets a new expiry.
 * getLegs refreshes if stale and then reads the cached items. The deprecated lookups query the
 * remote API directly and cache nothing.
 */
package com.cyletec.data.repo.fact.impl;

import com.cyletec.internal.CompletableTask;
import com.cyletec.internal.EntityType;
import com.cyletec.internal.FactQueryApi;
import com.cyletec.internal.FeedDao;
import com.cyletec.internal.JourneyRecordRepository;
import com.cyletec.internal.ListResponse;
import com.cyletec.internal.LocalTable;
import com.cyletec.internal.PlaceVisit2;
import com.cyletec.internal.TypedAttribute;
import com.cyletec.internal.UserPlaceRepository;
import com.cyletec.internal.UserSubscription;
import com.cyletec.internal.VibeJourneyRepository;
import com.cyletec.model.domain.context.UserStateInfo;
import com.cyletec.model.domain.journey.VibeJourneyIntent;
import com.cyletec.model.domain.sidekick.TimelineInitiative;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import retrofit2.HttpException;

/**
 * An implementation of {@link JourneyRecordRepository} which fetches facts remotely and caches them locally.
 */
public final class FactRepository implements JourneyRecordRepository {
    /**
     * A PublishSubject holds no values, so subscribers of observeAll see only tables saved after
     * they subscribe.
     */
    private final PublishSubject<LocalTable> factSubject = PublishSubject.create();
    private final Flowable<LocalTable> factStream;
    private final CompletableTask labelMapper;
    private final FactQueryApi factApi;
    private final FeedDao factStore;
    private final VibeJourneyRepository journeyIntentStore;
    private final UserPlaceRepository placeStore;

    /**
     * Create an instance.
     *
     * @param factApi            for accessing remote data.
     * @param factStore          for accessing cached fact data.
     * @param labelMapper        runs the supplied store updates.
     * @param journeyIntentStore for storing and retrieving journey intents.
     * @param placeStore         for storing and retrieving place data.
     */
    public FactRepository(
            final FactQueryApi factApi,
            final FeedDao factStore,
            final CompletableTask labelMapper,
            final VibeJourneyRepository journeyIntentStore,
            final UserPlaceRepository placeStore) {
        this.factApi = factApi;
        this.factStore = factStore;
        this.labelMapper = labelMapper;
        this.journeyIntentStore = journeyIntentStore;
        this.placeStore = placeStore;
        // hide stops callers from casting back to the subject. BUFFER keeps every event for slow
        // subscribers, and share keeps one upstream subscription while any subscriber exists.
        this.factStream = factSubject.hide().toFlowable(BackpressureStrategy.BUFFER).share();
    }

    /**
     * Return a completable which will refresh local data if the data have passed their expiry date.
     *
     * @param localFacts fact type
     * @return completable which refreshes the data when needed
     */
    private Completable refreshIfStale(final LocalTable localFacts) {
        // A table with no stored instant falls back to EPOCH, which is before now, so its first
        // read always saves. Any stored instant earlier than the current time also triggers a
        // save.
        return this.factStore.getLastFetched(localFacts.getTableName())
                .switchIfEmpty(Single.just(Instant.EPOCH))
                .flatMapCompletable(lastFetched -> {
                    if (lastFetched.isBefore(Instant.now())) {
                        return this.save(localFacts);
                    } else {
                        return Completable.complete();
                    }
                });
    }

    @Override
    public final Completable save(final LocalTable fact) {
        // The chosen action runs only when the returned Completable is subscribed. The table is
        // announced on factSubject only after that action completes.
        final Completable postAction;
        switch(fact) {
            case BOOKMARKED_JOURNEY:
                postAction = journeyIntentStore.clearAll();
                break;
            case JOURNEY_INTENTS:
            case JOURNEY_INTENTS_WEEKDAYS:
            case JOURNEY_INTENTS_WEEKENDS:
                postAction = syncJourneyIntents(fact);
                break;
            case USER_PLACES:
                // The places are read only for the side effect of reading them, and the result is
                // discarded.
                postAction = placeStore.getAllPlaces().ignoreElement();
                break;
            default:
                postAction = Completable.complete();
                break;
        }
        // Only an HTTP 503 whose message is "base url unknown" is swallowed. It completes without
        // announcing the table, and every other error propagates.
        return Completable.defer(() -> postAction)
                .andThen(Completable.fromAction(() -> factSubject.onNext(fact)))
                .onErrorComplete(t -> t instanceof HttpException
                        && ((HttpException) t).code() == 503
                        && "base url unknown".equals(((HttpException) t).message()));
    }

    @Override
    public final Completable saveWithOptions(final LocalTable fact, final EntityType type) {
        // Validates and stores nothing. It completes when the table's type equals the given type,
        // and otherwise fails with a message naming the table, its type and the expected type.
        return Completable.create(emitter -> {
            if (fact.getType() == type) {
                emitter.onComplete();
            } else {
                emitter.onError(new IllegalArgumentException("Unexpected fact type: "
                        + fact.getType() + " for label: " + fact.getTableName() + ", expected: " + type));
            }
        });
    }

    @Override
    public final Flowable<LocalTable> observeAll() {
        return factStream;
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Maybe<TypedAttribute<UserSubscription>> findPlace(final String label) {
        // The first item of the remote list, or empty if the list is empty.
        return this.factApi.fetchPlaceFacts(label)
                .map(ListResponse::getItems)
                .flatMapObservable(Observable::fromIterable)
                .firstElement();
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Single<LocalTable> findPlaceWithOptions(
            final String label,
            final EntityType type) {
        // A type mismatch is turned into an empty result by onErrorComplete. An unknown name and a
        // known name with the wrong type therefore both end in the same IllegalArgumentException.
        return Maybe.fromOptional(Arrays.stream(LocalTable.values())
                .filter(it -> it.getTableName().equals(label)).findFirst())
                .flatMap(fact -> saveWithOptions(fact, type).andThen(Single.just(fact)).onErrorComplete())
                .switchIfEmpty(Single.error(new IllegalArgumentException("No fact label found matching " + label + " with type: " + type)));
    }

    @Override public final Single<List<VibeJourneyIntent>> getIntents(final List<String> label) {
        return this.journeyIntentStore.getIntentsByIds(label);
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Maybe<TypedAttribute<UserStateInfo>> getUserState() {
        // The first user-state item, or empty when the list is empty.
        return factApi.fetchUserStateFacts(LocalTable.USER_STATE.getTableName())
                .map(ListResponse::getItems)
                .flatMapMaybe(sideKickResponses -> Observable.fromIterable(sideKickResponses).firstElement());
    }

    @Override
    public final Single<List<PlaceVisit2>> getLegs(final LocalTable fact) {
        // Cached items are read only after the refresh completes, so a failed refresh fails the
        // read.
        return refreshIfStale(fact).andThen(factStore.getItems(fact.getTableName()));
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Single<List<TypedAttribute<TimelineInitiative>>> getTimeline(final String label) {
        // Items whose title or description is null are dropped.
        return this.factApi.fetchTimelineFacts(label)
                .map(ListResponse::getItems)
                .flatMapObservable(Observable::fromIterable)
                .filter(facts -> facts.getValue().getTitle() != null && facts.getValue().getDescription() != null)
                .toList();
    }

    /**
     * Fetch remote journey intent facts, then parse each into a journey intent and store any valid intents.
     *
     * @return Completable which parses journey intents.
     */
    public final Completable syncJourneyIntents(final LocalTable fact) {
        // Fails before any network call if the table's type is not JOURNEY_INTENT. The whole store
        // update is handed to labelMapper as a supplier, and deleteGroup runs first so the group
        // holds only this download's items.
        return saveWithOptions(fact, EntityType.JOURNEY_INTENT)
                .andThen(factApi.fetchJourneyIntentFacts(fact.getTableName()))
                .map(ListResponse::getItems)
                .flatMapCompletable(journeyIntents -> labelMapper.fromSupplier(() -> factStore.deleteGroup(fact.getTableName())
                        .andThen(Observable.fromIterable(journeyIntents))
                        .flatMapCompletable(attribute -> factStore
                                .insertItems(new PlaceVisit2(attribute))
                                .andThen(journeyIntentStore.saveIntents(
                                        attribute.getConfidence(),
                                        attribute.getValue())))
                        .andThen(factStore.setGroupExpiry(fact.getTableName(), Instant.now().plus(FactRepository.OneHour, ChronoUnit.MINUTES)))
                ));
    }

    /**
     * Counted in minutes where it is used.
     */
    static final int OneHour = 60;
}
