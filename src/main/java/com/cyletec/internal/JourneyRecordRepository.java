package com.cyletec.internal;

import com.cyletec.model.domain.context.UserStateInfo;
import com.cyletec.model.domain.journey.VibeJourneyIntent;
import com.cyletec.model.domain.sidekick.TimelineInitiative;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * Storage and lookup for journey intent queries and related legs, intents and timeline data.
 * Members marked forRemoval are deprecated and slated for deletion, so new callers should avoid
 * relying on them.
 */
public interface JourneyRecordRepository {

  Completable save(LocalTable visit);

  Completable saveWithOptions(LocalTable visit, EntityType options);

  Flowable<LocalTable> observeAll();

  @Deprecated(forRemoval = true)
  Maybe<TypedAttribute<UserSubscription>> findPlace(String placeId);

  @Deprecated(forRemoval = true)
  Single<LocalTable> findPlaceWithOptions(String placeId, EntityType options);

  Single<List<VibeJourneyIntent>> getIntents(List<String> errors);

  @Deprecated(forRemoval = true)
  Maybe<TypedAttribute<UserStateInfo>> getUserState();

  Single<List<PlaceVisit2>> getLegs(LocalTable expected);

  @Deprecated(forRemoval = true)
  Single<List<TypedAttribute<TimelineInitiative>>> getTimeline(String language);
}
