package com.cyletec.internal;

import androidx.annotation.NonNull;

import com.cyletec.model.domain.place.GeoCoordinates;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.Set;

/**
 * Repository interface for geo zones.
 *
 */
public interface SavedPlaceStore {

	/**
	 * Saves the given coordinates.
	 *
	 * @param locationCoord The {@link GeoCoordinates} to save.
	 * @return {@link Completable} which indicates successful insertion or throws error.
	 */
	@NonNull
	Completable save(@NonNull final GeoCoordinates locationCoord);

	/**
	 * Find and return a list of zones with given ids.
	 *
	 * @param ids the ids of zones
	 * @return {@link Single} containing the zones
	 */

	@NonNull
	Single<Set<GeoZone>> findAllByIds(@NonNull Collection<String> ids);

	/**
	 * Find and return a list of zones that are nearby to the given coordinate.
	 *
	 * @param coordinates The coordinates around which we want to search the zones
	 * @return {@link Single} containing the set of zones discovered
	 */
	@NonNull
	Single<Set<GeoZone>> findZonesNear(@NonNull GeoCoordinates coordinates);

	/**
	 * Find and return a list of zones that are nearby to the given geozone area.
	 *
	 * @param zone The zones around which we want to search the zones
	 * @return {@link Single} containing the set of zones discovered
	 */
	@NonNull
	Single<Set<GeoZone>> findZonesAround(@NonNull GeoZone zone);

	/**
	 * Finds the zone with the given id.
	 *
	 * @param id identifier used for fetching.
	 * @return the zone, if found.
	 */
	Maybe<GeoZone> findById(@NonNull String id);

	/**
	 * Delete all entries older than the given timestamp.
	 *
	 * @param timestamp the given timestamp
	 * @return {@link Completable} which indicates successful deletion or throws error.
	 */
	@NonNull
	Completable deleteBefore(long timestamp);
}
