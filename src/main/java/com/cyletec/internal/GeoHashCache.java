/*
 * Decides whether a position lies inside a sensing region stored as a sorted set of geohash
 * prefixes. waitFor completes at once when dao.hasPendingSince(stamp) emits true; otherwise it
 * fetches the region from source, replaces the stored hashes on the scheduler and then marks the
 * stamp synced. loadHashes builds one shared, cached Maybe of the stored hashes, and replaceHashes
 * nulls that cache so the next lookup rereads the dao. matchLocation and isNearby both reduce to
 * isCoveredByHash.
 */
package com.cyletec.internal;

import android.location.Location;

import ch.hsr.geohash.GeoHash;

import com.cyletec.data.api.model.sensing.GeohashSetResponse;
import com.cyletec.model.domain.place.GeoCoordinates;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.TreeSet;

public class GeoHashCache implements LocationService {
	private final AxonApi source;
	private final TimestampDao dao;
	private final CompletableTask scheduler;
	/**
	 * Lazily built Maybe of the stored hashes, guarded by this object's monitor; null means the
	 * next loadHashes call rebuilds it.
	 */
	private Maybe<TreeSet<String>> cachedHashes;

	public GeoHashCache(AxonApi source, TimestampDao dao, CompletableTask scheduler) {
		this.source = source;
		this.dao = dao;
		this.scheduler = scheduler;
	}

	/**
	 * An empty stored set counts as covering every point, while no data at all (loadHashes empty)
	 * yields false through switchIfEmpty.
	 */
	private Single<Boolean> isCoveredByHash(double latitude, double longitude) {
		return this.loadHashes().flatMapSingle(hashSet ->
			Single.<Boolean>create(emitter -> {
				boolean isCovered;
				if (hashSet.isEmpty()) {
					isCovered = true;
				} else {
					// Encodes the position at 12 base32 characters, which is the full-length hash
					// that shorter stored prefixes are compared against.
					String geoHash = GeoHash.withCharacterPrecision(latitude, longitude, 12).toBase32();
					// covered when the nearest stored hash below it is a prefix of the location's hash
					String floor = hashSet.floor(geoHash);
					// Example: with the set {"u0", "u1x"}, a hash "u0ab…" has floor "u0", which is
					// a prefix, so it is covered; "u1a…" also has floor "u0", which is not a
					// prefix, so it is not covered.
					isCovered = floor != null && geoHash.startsWith(floor);
				}

				emitter.onSuccess(isCovered);
			})
		).switchIfEmpty(Single.just(false));
	}

	/**
	 * Runs on the scheduler: the dao is cleared, then each hash is marked with markSyncedById, and
	 * a null collection only clears because Maybe.fromCallable then completes empty. The cache is
	 * dropped only after the write completes, so any set cached mid-write is discarded.
	 */
	private Completable replaceHashes(Collection<String> hashes) {
		return this.scheduler.fromSupplier(() ->
			this.dao.clear().andThen(
				Maybe.fromCallable(() -> hashes)
					.flatMapObservable(iterable -> Observable.fromIterable(iterable))
					.flatMapCompletable(this.dao::markSyncedById)
			)
		).andThen(
			Completable.fromAction(() -> {
				synchronized (GeoHashCache.this) {
					GeoHashCache.this.cachedHashes = null;
				}
			})
		);
	}

	@Override
	public final Completable waitFor(long stamp) {
		return this.dao.hasPendingSince(stamp).flatMapCompletable(hasPending -> {
			if (hasPending) return Completable.complete();
			return GeoHashCache.this.source
				.fetchSensingRegion()
				.map(GeohashSetResponse::getGeohashes)
				.flatMapCompletable(GeoHashCache.this::replaceHashes)
				.andThen(GeoHashCache.this.dao.markSynced(stamp));
		});
	}

	/**
	 * Synchronized so that concurrent callers share one Maybe, and cache() makes the dao query run
	 * once and replay its result until replaceHashes resets it. The result is empty when
	 * hasPending emits false.
	 */
	final Maybe<TreeSet<String>> loadHashes() {
		synchronized (this) {
			if (this.cachedHashes == null) {
				this.cachedHashes = this.dao
					.hasPending()
					.flatMapMaybe(hasPending -> {
						if (!hasPending) return Maybe.empty();

						return GeoHashCache.this.dao
							.get()
							.doOnSuccess(hashes -> {
								if (!hashes.isEmpty()) {
									hashes.size();
								}
							})
							.map(hashes -> new TreeSet<>(hashes))
							.toMaybe();
					})
					.cache();
			}

			return this.cachedHashes;
		}
	}

	@Override
	public final Maybe<Location> matchLocation(Location location) {
		// A null location yields an empty result rather than an error.
		if (location == null) return Maybe.empty();

		return this.isCoveredByHash(location.getLatitude(), location.getLongitude())
			.flatMapMaybe(isCovered -> {
				if (isCovered) return Maybe.just(location);
				return Maybe.empty();
			});
	}

	@Override
	public final Single<Boolean> isNearby(GeoCoordinates coordinates) {
		// Null coordinates count as not nearby.
		return coordinates == null
			? Single.just(false)
			: this.isCoveredByHash(coordinates.getLat(), coordinates.getLon());
	}
}
