/*
 * Serves saved places from a place index and fills that index tile by tile from AxonApi's
 * fetchTransitNodes. Tiles are keyed by four-character geohash prefixes: loadTile checks the tile
 * store for a prefix and, if it is absent, fetches the prefix's places, stamps each with the
 * prefix and saves them to the index. save and findZonesAround trigger tile loads, and
 * findZonesAround reads the index only after they finish; the other lookups read the index
 * directly. The synchronized recentPrefixes set, shared by every caller, keeps one prefix from
 * being loaded twice at once.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.GeoCoordinates;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GeoTileLoader implements SavedPlaceStore {

    private final AxonApi localStore;
    private final PlaceStore placeIndex;
    private final KeyValueStore2 tileStore;
    private final CompletableTask executor;
    /**
     * Prefixes with a load in progress; an entry is added when a load starts and removed in
     * doFinally, so it never outlives its load.
     */
    private final Set<String> recentPrefixes = Collections.synchronizedSet(new HashSet<>());

    public GeoTileLoader(
            AxonApi localStore,
            PlaceStore placeIndex,
            KeyValueStore2 tileMetaStore,
            CompletableTask taskExecutor) {
        this.localStore = localStore;
        this.placeIndex = placeIndex;
        tileStore = tileMetaStore;
        executor = taskExecutor;
    }

    /** Loads the tiles covering the bounding box around the given location. */
    @Override
    public final Completable save(GeoCoordinates location) {
        // A null location makes the Maybe empty, so the call completes without loading anything.
        return Maybe.fromCallable(() -> location)
                .flatMapCompletable(
                        geoCoordinates -> {
                            BoundingBox boundingBox =
                                    GeoUtils.boundingBox(geoCoordinates, 2000.0);
                            // Each geohash covering the bounding box corners goes through
                            // loadTile; flatMapCompletable runs the loads together and completes
                            // when all have, or fails if any fails.
                            return Observable.fromIterable(
                                            GeoUtils.geohashes(
                                                    4 /* char */,
                                                    boundingBox.getTopLeft(),
                                                    boundingBox.getTopRight(),
                                                    boundingBox.getBottomLeft(),
                                                    boundingBox.getTopRight()))
                                    .flatMapCompletable(this::loadTile);
                        });
    }

    private Completable loadTile(String tile) {
        if (tile.length() < 4) {
            // prefixes shorter than four characters are skipped
            return Completable.complete();
        }
        // Longer geohashes are cut to their first four characters, for example "u4pruy" becomes
        // "u4pr", so every finer geohash inside a tile maps to the same load.
        final String _pre = (tile.length() > 4) ? tile.substring(0, 4) : tile;
        // only one load per prefix at a time
        if (recentPrefixes.add(_pre)) {
            return tileStore
                    .exists(_pre)
                    .flatMapCompletable(
                            has -> {
                                // A prefix already recorded in the tile store counts as loaded, so
                                // its places are not fetched again.
                                if (has) {
                                    return Completable.complete();
                                } else {
                                    return localStore
                                            .fetchTransitNodes(_pre)
                                            .map(PayloadResponse::getPayloads)
                                            .flatMapCompletable(
                                                    places -> {
                                                        int size = places.size();
                                                        // The save runs through the executor: the prefix is
                                                        // inserted into and then deleted from the tile
                                                        // store, then every fetched place gets the prefix as
                                                        // its geohash and the whole list is saved to
                                                        // placeIndex in one call; andThen keeps these steps
                                                        // in that order.
                                                        return executor.fromSupplier(
                                                                () ->
                                                                        tileStore
                                                                                .insert(_pre)
                                                                                .andThen(tileStore.delete(_pre))
                                                                                .andThen(
                                                                                        Observable.fromIterable(places)
                                                                                                .map(
                                                                                                        geoZone -> {
                                                                                                            geoZone
                                                                                                                    .setGeohash(
                                                                                                                            _pre);
                                                                                                            return geoZone;
                                                                                                        })
                                                                                                .toList()
                                                                                                .flatMapCompletable(
                                                                                                        placeIndex::save)));
                                    });
                                }
                            })
                    .doFinally(() -> recentPrefixes.remove(_pre));
        }
        // Reached when the prefix is already being loaded; completing here doesn't mean its places
        // are in the index yet.
        return Completable.complete();
    }

    @Override
    public final Maybe<GeoZone> findById(String id) {
        return placeIndex.getById(id);
    }

    @Override
    public final Single<Set<GeoZone>> findZonesAround(GeoZone relatee) {
        // A null relatee yields an empty set. Otherwise each connected geohash that GeoUtils
        // accepts is loaded first, and only after every load completes does andThen look up the
        // connected node ids, so places from freshly loaded tiles are found; duplicate results
        // collapse in the HashSet.
        return relatee == null
                ? Single.just(Collections.emptySet())
                : Observable.fromIterable(relatee.getConnectedGeohashes())
                        .flatMapCompletable(
                                geohash ->
                                        GeoUtils.isGeohash(geohash)
                                                ? loadTile(geohash)
                                                : Completable.complete())
                        .andThen(
                                placeIndex
                                        .getByIds(relatee.getConnectedNodes())
                                        .map(HashSet::new));
    }

    @Override
    public final Single<Set<GeoZone>> findZonesNear(GeoCoordinates pos) {
        // A null position gives an empty set through switchIfEmpty; otherwise the index is queried
        // for the box between the position and a point GeoUtils derives from its latitude and the
        // 2000.0 distance.
        return Maybe.fromCallable(() -> pos)
                .flatMapSingle(
                        origin -> {
                            GeoCoordinates offset =
                                    GeoUtils.offsetCoordinates(origin.getLat(), 2000.0);
                            return placeIndex.getInBounds(
                                    origin.getLat(),
                                    origin.getLon(),
                                    offset.getLat(),
                                    offset.getLon());
                        })
                .switchIfEmpty(Single.just(Collections.emptyList()))
                .map(HashSet::new);
    }

    @Override
    public final Single<Set<GeoZone>> findAllByIds(Collection<String> customIds) {
        return placeIndex.getByIds(customIds).map(HashSet::new);
    }

    @Override
    public final Completable deleteBefore(long age) {
        // When existsById reports an entry for age nothing is removed; otherwise the whole tile
        // store is cleared first and the entry for age deleted after.
        return tileStore
                .existsById(age)
                .flatMapCompletable(
                        keep -> {
                            // delete old tiles
                            if (keep) {
                                return Completable.complete();
                            } else {
                                return tileStore.clear().andThen(tileStore.deleteById(age));
                            }
                        });
    }
}
