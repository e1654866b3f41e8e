package com.cyletec.internal;

import androidx.annotation.Nullable;

import com.cyletec.model.domain.place.GeoCoordinates;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.time.Instant;
import java.util.concurrent.TimeUnit;

/**
 * Resolves the user state against a filter
 */
public final class ConditionEvaluator {

    private final LocationProvider locationProvider;
    private final Clock clock;

    public ConditionEvaluator(LocationProvider locationProvider, Clock clock) {
        this.locationProvider = locationProvider;
        this.clock = clock;
    }

    /**
     * Emits wrapped only when the filter is satisfied, otherwise completes empty.
     */
    public final <T> Maybe<T> emitIfSatisfied(T wrapped, Instant until, @Nullable TimeAndRadiusFilter constraints) {
        return isSatisfied(until, constraints)
                .flatMapMaybe(isSatisfied -> isSatisfied ? Maybe.just(wrapped) : Maybe.empty());
    }

    /**
     * Gives false once until has passed. Otherwise the location check decides.
     */
    public final Single<Boolean> isSatisfied(Instant until, @Nullable TimeAndRadiusFilter constraints) {
        return isTimeSatisfied(until).flatMapSingle(ignore -> isLocationSatisfied(constraints)).switchIfEmpty(Single.just(false));
    }

    public final Single<Boolean> isLocationSatisfied(@Nullable TimeAndRadiusFilter constraints) {
        // A null filter passes. Outside its time range the result is false. With no radius it
        // passes. Otherwise the location is fetched within 5 s, and a timeout, error or missing
        // location gives false.
        return constraints == null ? Single.just(true) :
                Maybe.<Boolean>create(emitter -> {
                    if (constraints.isWithinTimeRange(clock.getInstant())) emitter.onSuccess(true);
                    else emitter.onComplete();
                })
                        .flatMapSingle(ignore -> Maybe.fromCallable(constraints::getRadius)
                                .flatMapSingle(radius -> locationProvider.getCurrentOrFreshLocation()
                                                .timeout(5L, TimeUnit.SECONDS)
                                                .map(location -> new GeoCoordinates(location.getLatitude(),
                                                        location.getLongitude()))
                                                .flatMapSingle(coords -> Single.just(constraints.isWithinRadius(coords)))
                                                .onErrorComplete()
                                                .switchIfEmpty(Single.just(false))
                                )
                                .switchIfEmpty(Single.just(true))
                        ).switchIfEmpty(Single.just(false));
    }

    private Maybe<Boolean> isTimeSatisfied(Instant until) {
        return Maybe.create(emitter -> {
            // Completes empty when until is now or earlier, so until equal to now counts as
            // expired. A null until never expires.
            if (until != null && !until.isAfter(clock.getInstant())) emitter.onComplete();
            else emitter.onSuccess(true);
        });
    }
}
