package com.cyletec.internal;

import androidx.annotation.NonNull;

import com.cyletec.model.domain.campaign.Nudge;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.util.List;
import java.util.Map;

/**
 * operations on nudging
 */
@SuppressWarnings("unused")
public interface NudgeRepository {

    /**
     * gets all nudges available
     *
     * @return nudges
     */
    @NonNull
    Single<List<Nudge>> getAllNudges();

    /**
     * deletes a nudge
     *
     * @param nudgeId identifier
     */
    @NonNull
    Completable deleteNudge(@NonNull String nudgeId);

    /**
     * returns the state of the nudge
     *
     * @param nudgeId identifier
     */
    @NonNull
    Single<CommunityMessage> getNudgeState(@NonNull String nudgeId);

    /**
     * returns the nudge declaration
     *
     * @param nudgeId nudge identifier
     */
    @NonNull
    Single<TimestampedBytes> getNudge(@NonNull String nudgeId);

    /**
     * returns the nudge declaration if found one
     *
     * @param nudgeId nudge identifier
     */
    @NonNull
    Maybe<TimestampedBytes> findNudge(@NonNull String nudgeId);

    /**
     * notify when any nudge property changes
     *
     * @return stream of nudge properties
     */
    @NonNull
    Flowable<Map<String, String>> observeNudgeProperties();

    /**
     * notify when the nudge count changes
     *
     * @return stream of nudge counts
     */
    @NonNull
    Flowable<Long> observeNudgeCount();
}
