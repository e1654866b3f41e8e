package com.cyletec.internal;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.cyletec.model.domain.context.UserStateInfo;
import com.cyletec.model.domain.journey.VibeJourneyIntent;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * Builds journey intents from repository queries and resolved user states.
 */
public class DefaultJourneyIntentSource implements JourneyIntentProvider {
    @NonNull
    private final JourneyRecordRepository repository;
    @NonNull
    private final ConditionEvaluator stateResolver;

    public DefaultJourneyIntentSource(@NonNull final JourneyRecordRepository repository,
                                      @NonNull final ConditionEvaluator stateResolver) {
        this.repository = repository;
        this.stateResolver = stateResolver;
    }

    /**
     * Stores the query in the repository, keeps the legs whose conditions hold
     * and turns their ids into journey intents.
     */
    @NonNull
    @CheckResult
    private Single<List<VibeJourneyIntent>> fetchIntents(@NonNull final LocalTable query) {
        // The query is saved before the legs are read. A leg whose check fails or whose
        // conditions do not hold is dropped, so the id list can be shorter than the leg list.
        return repository.saveWithOptions(query, EntityType.JOURNEY_INTENT)
                .andThen(repository.getLegs(query)
                        .flatMapObservable(Observable::fromIterable)
                        .flatMapMaybe(leg -> stateResolver.emitIfSatisfied(leg.getPlaceId(), leg.getTimestamp(), leg.getType()).onErrorComplete())
                        .toList()
                        .flatMap(repository::getIntents)
                );
    }

    /**
     * Retrieves the journey intents for weekends.
     */
    @NonNull
    @CheckResult
    @Override
    public final Single<List<VibeJourneyIntent>> getIntents() {
        return fetchIntents(LocalTable.JOURNEY_INTENTS_WEEKENDS);
    }

    /**
     * Attempts to derive the user state from the repository,
     * or returns the idle fallback state if that was unavailable.
     *
     * @return A Single producing the user state, either derived or the idle fallback state.
     */
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated(forRemoval = true)
    @NonNull
    @CheckResult
    @Override
    public final Single<UserStateInfo> getUserState() {
        // An empty repository result or an empty resolution both give IDLE_FALLBACK. Errors from
        // either step are passed on unchanged.
        return repository.getUserState()
                .flatMap(leg -> stateResolver.emitIfSatisfied(leg.getValue(), leg.getExpiry(), leg.getConstraints()))
                .switchIfEmpty(Single.just(UserStateInfo.IDLE_FALLBACK));
    }


    /**
     * Retrieves the journey intents.
     */
    @NonNull
    @CheckResult
    @Override
    public final Single<List<VibeJourneyIntent>> getPendingIntents() {
        return fetchIntents(LocalTable.JOURNEY_INTENTS);
    }

    /**
     * Retrieves the journey intents for weekdays.
     */
    @NonNull
    @CheckResult
    @Override
    public final Single<List<VibeJourneyIntent>> getCompletedIntents() {
        return fetchIntents(LocalTable.JOURNEY_INTENTS_WEEKDAYS);
    }
}
