/*
 * Store contract, also a FlowableSetting of PlaceVisit, for GeofenceRegion records: reactive bulk
 * insert and update, deletion by ids, a deleteStale variant taking a timestamp and ids, a live
 * list stream, and lookup by ids returning a map.
 */
package com.cyletec.internal;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface PlaceEntryStore extends FlowableSetting<PlaceVisit> {

    Completable delete(@NonNull Collection<String> ids);

    Completable deleteStale(long beforeTimestamp, @NonNull Collection<String> ids);

    Flowable<List<GeofenceRegion>> observeAll();

    Single<Map<String, GeofenceRegion>> getByIds(@NonNull String... placeIds);

    Completable insertAll(@NonNull Collection<GeofenceRegion> records);

    Completable updateAll(@NonNull Collection<GeofenceRegion> records);

    RecognitionAvailability getStore();
}
