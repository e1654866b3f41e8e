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
public class DefaultJourneyIntentSource implements JourneyIntentSource {
    @NonNull
    private final JourneyIntentRepository repository;
    @NonNull
    private final UserStateResolver stateResolver;

    public DefaultJourneyIntentSource(@NonNull final JourneyIntentRepository repository,
                                      @NonNull final UserStateResolver stateResolver) {
        this.repository = repository;
        this.stateResolver = stateResolver;
    }

    /**
     * Stores the query in the repository, resolves the user states of its legs
     * and turns them into journey intents.
     */
    @NonNull
    @CheckResult
    private Single<List<VibeJourneyIntent>> fetchIntents(@NonNull final JourneyIntentQuery query) {
        // The query is saved before the legs are read. A leg whose state fails to resolve or
        // resolves empty is dropped, so the state list can be shorter than the leg list.
        return repository.saveWithOptions(query, IntentDataType.JOURNEY_INTENT)
                .andThen(repository.getLegs(query)
                        .flatMapObservable(Observable::fromIterable)
                        .flatMapMaybe(leg -> stateResolver.resolveState(leg.getActivity(), leg.getStartLocation(), leg.getEndLocation()).onErrorComplete())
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
        return fetchIntents(JourneyIntentQuery.JOURNEY_INTENTS_WEEKENDS);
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
                .flatMap(leg -> stateResolver.resolveState(leg.getCurrentActivity(), leg.getEndLocation(), leg.getLastLocation()))
                .switchIfEmpty(Single.just(UserStateInfo.IDLE_FALLBACK));
    }


    /**
     * Retrieves the journey intents.
     */
    @NonNull
    @CheckResult
    @Override
    public final Single<List<VibeJourneyIntent>> getPendingIntents() {
        return fetchIntents(JourneyIntentQuery.JOURNEY_INTENTS);
    }

    /**
     * Retrieves the journey intents for weekdays.
     */
    @NonNull
    @CheckResult
    @Override
    public final Single<List<VibeJourneyIntent>> getCompletedIntents() {
        return fetchIntents(JourneyIntentQuery.JOURNEY_INTENTS_WEEKDAYS);
    }
}
