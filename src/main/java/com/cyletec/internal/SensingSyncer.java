/*
 * Keeps locally stored visits in step with the latest circular region held by SensingDao2. In
 * sync, a visit whose center and radius match the latest region does nothing. A different region
 * is first written as a visit record, then the new visit is stored. With no stored region, the
 * visit is stored directly. syncAll writes a clock-stamped record for the latest region, if one
 * exists, and writes run through the scheduler's fromSupplier.
 */
package com.cyletec.internal;

import com.cyletec.data.persistence.model.sensing.Visit;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

public class SensingSyncer implements SensingSync {
	private final SensingDao2 local;
	private final Clock clock;
	private final CompletableTask scheduler;

	/**
	 * The record keeps the region's own timestamp while createdAt and sentAt both take the given
	 * timestamp, and andThen starts clear only after the insert completes.
	 */
	private Completable createRecord(CircularRegion region, long timestamp) {
		return Single.just(
			new Visit.Builder()
				.withCenterAndRadius(region.getCenter(), region.getRadius())
				.withTimestamp(region.getTimestamp())
				.withCreatedAt(timestamp)
				.withSentAt(timestamp)
				.build())
			.flatMapCompletable(this.local::insert)
			.andThen(this.local.clear());
	}

	private Completable pushRecord(Visit visit) {
		return Single.<CircularRegion>create(emitter -> {
			CircularRegion region = new CircularRegion.Builder()
				.setCenterAndRadius(visit.getCenter(), visit.getRadius())
				.setTimestamp(visit.getArrivalTimestamp())
				.build();
			emitter.onSuccess(region);
		}).flatMapCompletable(region -> local.delete(region).andThen(local.insert(visit)));
	}

	@Override
	public final Completable syncAll() {
		return this.scheduler.fromSupplier(() ->
			this.local
				.getLatest()
				.flatMapCompletable(region ->
					createRecord(region, SensingSyncer.this.clock.getEpochMillis())));
	}

	@Override
	public final Completable sync(Visit visit) {
		return this.local
			.getLatest()
			.switchIfEmpty(this.scheduler.fromSupplier(() -> SensingSyncer.this.pushRecord(visit)).toMaybe())
			.flatMapCompletable(latestRecord -> {
				// the stored region already matches the visit
				if (latestRecord.getCenter().equals(visit.getCenter())
						&& Float.compare(latestRecord.getRadius(), visit.getRadius()) == 0) {
					return Completable.complete();
				}
				return this.scheduler.fromSupplier(() ->
					createRecord(latestRecord, visit.getArrivalTimestamp()).andThen(pushRecord(visit)));
			});
	}

	public SensingSyncer(SensingDao2 local, Clock clock, CompletableTask scheduler) {
		this.local = local;
		this.clock = clock;
		this.scheduler = scheduler;
	}
}
