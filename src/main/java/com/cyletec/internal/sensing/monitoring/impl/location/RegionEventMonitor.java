/*
 * Turns geofence transitions from the region source into RegionEvent records and passes them to
 * the region store. onStart subscribes to the source. For each visit, storeEvents builds one event
 * per region for entry or exit transitions and hands the whole list over in one call.
 * checkAvailable maps an unavailable source to a reason for disableWithError. Any stream error
 * reports "unknown" and ends the subscription.
 */
package com.cyletec.internal.sensing.monitoring.impl.location;

import com.cyletec.data.persistence.model.sensing.RegionEvent;
import com.cyletec.internal.Clock;
import com.cyletec.internal.ConditionMonitor;
import com.cyletec.internal.GeofenceRegion;
import com.cyletec.internal.GeofenceTransition;
import com.cyletec.internal.PlaceEntryStore;
import com.cyletec.internal.RecognitionAvailability;
import com.cyletec.internal.SensingDao;
import com.cyletec.internal.SensingSampleDao2;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Set;

/**
 * Monitor that stores geofence events around the user
 */
public class RegionEventMonitor extends ConditionMonitor {

	private final PlaceEntryStore regionSource;
	private final SensingSampleDao2 regionStore;
	private final CompositeDisposable disposables = new CompositeDisposable();

	public RegionEventMonitor(
			final SensingDao sensingDao,
			final Clock clock,
			final PlaceEntryStore regionSource,
			final SensingSampleDao2 regionStore) {
		super("regionEvents", sensingDao, clock);
		this.regionSource = regionSource;
		this.regionStore = regionStore;
	}

	@Override
	protected final Single<Boolean> checkAvailable() {
		// An enabled source yields true at once. Otherwise its availability is read lazily and
		// mapped to a reason, e.g. NOT_AVAILABLE gives "unavailable", before emitting false.
		if (this.regionSource.isEnabled()) {
			return Single.just(true);
		}
		return Completable.defer(() -> {
			final RecognitionAvailability status = this.regionSource.getStore();
			String status1;
			switch (status) {
				case NOT_AVAILABLE:
					status1 = "unavailable";
					break;
				case DISABLED:
					status1 = "disabled";
					break;
				case MISSING_PERMISSION:
					status1 = "denied";
					break;
				default:
					status1 = "unknown";
			}
			return this.disableWithError(status1);
		}).andThen(Single.just(false));
	}

	/**
	 * An empty region set, or any transition other than ENTRY or EXIT, yields no write. The event
	 * timestamps come from the clock while mapping, not from the visit, so regions in one visit
	 * can differ by the milliseconds spent building.
	 */
	private Completable storeEvents(
			final GeofenceTransition transition,
			final Set<GeofenceRegion> regions) {
		if (regions.isEmpty()) {
			return Completable.complete();
		}
		else if (GeofenceTransition.ENTRY == transition ||
				GeofenceTransition.EXIT == transition) {
			return Observable.fromIterable(regions)
					.map(region -> new RegionEvent.Builder(transition)
							.setRegion(region)
							.setTimestamp(this.clock.getEpochMillis())
							.build())
					.toList()
					.flatMapCompletable(this.regionStore::deleteSamples);
		}
		return Completable.complete();
	}

	@Override
	public final boolean isRunning() {
		return this.regionSource.isEnabled();
	}

	@Override
	protected final void onStart() {
		// Each visit supplies its transition as the status and its regions as the attributes.
		this.disposables.add(this.regionSource
				.observeValues()
				.flatMapCompletable(visit -> this.storeEvents(
						visit.getStatus(),
						visit.getAttributes()
				))
				.onErrorResumeNext(error -> this.disableWithError("unknown"))
				.subscribeOn(Schedulers.io())
				.subscribe(() -> {
					//no-op
				})
		);
	}

	@Override
	protected final void onStop() {
		this.disposables.clear();
	}
}
