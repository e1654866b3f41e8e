/*
 * Converts platform location fixes into Location2 records and inserts them into the location sink.
 * The same path, persistLocation, serves both the continuous stream subscribed in onStart and the
 * single fix fetched by flush. Each fix first passes through the location mapper's matchLocation.
 * That returns a Maybe, so a fix can be dropped before a record is built. checkAvailable reports a
 * disable reason when the source is off. When it is on, it reports an enable reason naming the
 * widest location permission granted.
 */
package com.cyletec.internal.sensing.monitoring.impl.location;

import android.location.Location;
import android.os.Build;

import com.cyletec.data.persistence.model.sensing.Location2;
import com.cyletec.data.source.LocationStatusMonitor;
import com.cyletec.internal.Clock;
import com.cyletec.internal.ConditionMonitor;
import com.cyletec.internal.GeoUtils;
import com.cyletec.internal.LocationProvider;
import com.cyletec.internal.LocationService;
import com.cyletec.internal.SensingDao;
import com.cyletec.internal.SensingRecordDao;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Monitor that keeps track of location updates using {@link LocationProvider}
 */
public class LocationMonitor extends ConditionMonitor {

	private final LocationProvider locationSource;
	private final SensingRecordDao locationSink;
	private final LocationService locationMapper;
	private final LocationStatusMonitor permissions;
	private final CompositeDisposable disposables = new CompositeDisposable();

	public LocationMonitor(
			final SensingDao sensingDao,
			final Clock clock,
			final LocationProvider locationSource,
			final SensingRecordDao locationSink,
			final LocationService locationMapper,
			final LocationStatusMonitor permissions) {
		super("locations", sensingDao, clock);
		this.locationSource = locationSource;
		this.locationSink = locationSink;
		this.locationMapper = locationMapper;
		this.permissions = permissions;
	}

	/**
	 * The record time comes from the fix and the recorded time from the clock. Accuracy, altitude,
	 * speed and bearing are set only when the fix reports them.
	 */
	private Location2 buildRecord(final Location location) {
		final Location2.Builder builder = new Location2.Builder(location.getTime())
				.setRecordedAt(this.clock.getEpochMillis())
				.setMocked(GeoUtils.isMockLocation(location));
		if (location.hasAccuracy()) {
			builder.setCoordinates(location.getLatitude(), location.getLongitude(), location.getAccuracy());
		}
		else {
			builder.setCoordinates(location.getLatitude(), location.getLongitude());
		}
		if (location.hasAltitude()) {
			// The altitude, speed and bearing accuracy getters exist only from API 26 (O), so
			// older devices, or fixes without that accuracy, get the bare value. For example, a
			// fix with altitude on API 25 stores the altitude with no vertical accuracy.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
					location.hasVerticalAccuracy()) {
				builder.setAltitude(
						location.getAltitude(),
						location.getVerticalAccuracyMeters()
				);
			}
			else {
				builder.setAltitude(location.getAltitude());
			}
		}
		if (location.hasSpeed()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
					location.hasSpeedAccuracy()) {
				builder.setSpeed(
						location.getSpeed(),
						location.getSpeedAccuracyMetersPerSecond()
				);
			}
			else {
				builder.setSpeed(location.getSpeed());
			}
		}
		if (location.hasBearing()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
					location.hasBearingAccuracy()) {
				builder.setBearing(
						location.getBearing(),
						location.getBearingAccuracyDegrees()
				);
			}
			else {
				builder.setBearing(location.getBearing());
			}
		}
		return builder.build();
	}

	final Completable persistLocation(final Location location) {
		// fromCallable makes a null fix an empty Maybe, so nothing is inserted. An empty result
		// from matchLocation also skips the insert.
		return Maybe.fromCallable(() -> location)
				.flatMap(this.locationMapper::matchLocation)
				.map(this::buildRecord)
				.flatMapCompletable(this.locationSink::insert);
	}

	@Override
	public final boolean isRunning() {
		return this.locationSource.isEnabled();
	}

	@Override
	protected final Single<Boolean> checkAvailable() {
		// Only the first enabled value is used. When it is false, the availability is mapped to a
		// reason, e.g. DISABLED gives "disabled", and false is emitted.
		return this.locationSource.observeEnabled().firstOrError().flatMap(granted -> {
			if (!granted) {
				switch (this.locationSource.getAvailability()) {
					case MISSING_PERMISSION:
						return this.disableWithError("denied").andThen(Single.just(false));
					case DISABLED:
						return this.disableWithError("disabled").andThen(Single.just(false));
					case NOT_AVAILABLE:
						return this.disableWithError("unavailable").andThen(Single.just(false));
					default:
						return this.disableWithError("unknown").andThen(Single.just(false));
				}
			}
			// Permissions are checked from widest to narrowest, so background access wins over
			// fine, and fine over coarse. If none is granted, no reason is recorded but true is
			// still emitted.
			return Completable.defer(() -> {
				final String logName;
				if (this.permissions.isBackgroundLocationGranted()) {
					logName = "Background location permission enabled";
				}
				else if (this.permissions.isFineLocationGranted()) {
					logName = "Location whilst app is active permission enabled";
				}
				else if (this.permissions.isCoarseLocationGranted()) {
					logName = "Approximate location whilst app is active permission enabled";
				}
				else {
					return Completable.complete();
				}
				return this.enableWithReason(logName);
			}).andThen(Single.just(true));
		});
	}

	@Override
	public final Completable flush() {
		// Persists one fix, current or freshly requested, through the same mapping and insert as
		// the stream.
		return this.locationSource.getCurrentOrFreshLocation()
				.flatMapCompletable(this::persistLocation);
	}

	@Override
	protected final void onStart() {
		// Reading and persisting both run on io. Any error reports "unknown" through a blocking
		// call in the error handler, and the stream stays terminated until the next onStart.
		this.disposables.add(this.locationSource
				.observeValues()
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.flatMapCompletable(this::persistLocation)
				.subscribe(
						() -> {
							//no-op
						},
						throwable -> this.disableWithError("unknown").blockingAwait()
				)
		);
	}

	@Override
	protected final void onStop() {
		// Disposes the location stream; nothing is written on stop.
		this.disposables.clear();
	}
}
