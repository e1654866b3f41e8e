package com.cyletec.internal;

import com.cyletec.data.persistence.model.sensing.Motion;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;

/**
 * Storage for collected sensing data.
 */
public interface SensingDao4 {
    Completable insertSensingRecord(Motion motion);

    Completable insertSensorSample(ActivityTransitionEvent2 rawSensorSample);

    Completable insertActivityRecord(TimestampHolder activityRecord);

    /**
     * Batch counterpart of insertSensingRecord. Samples and activity records have only single
     * inserts here.
     */
    Completable insertSensingRecords(Collection<Motion> records);

    Single<List<ActivityTransitionEvent2>> getSensorSamples();

    Single<List<TimestampHolder>> getActivityRecords(int limit, long offset);

    Completable deleteDataPoints(Collection<Observation> uploaded);

    Single<Integer> countDataPoints();

    Single<List<Observation>> getDataPoints(int limit, long offset);

    Completable deleteSensorSamples(Collection<ActivityTransitionEvent2> sensorSamples);

    Single<Integer> countSensorSamples();

    Single<Integer> countSensorSamplesInRange(int limit, long newerThan);

    Completable markDataPointsUploaded(Collection<Observation> uuids);

    Single<Integer> countPendingRecords();

    Single<Integer> countDataPointsInRange(int limit, long newerThan);

    Completable deleteActivityRecords(Collection<TimestampHolder> records);

    Single<List<TimestampHolder>> getAllActivityRecords();

    Single<Integer> countActivityRecordsInRange(int limit, long newerThan);

    Single<List<Observation>> getAllObservations();

    Single<List<ActivityTransitionEvent2>> getSensorSamplesInRange(int limit, long newerThan);

    Single<Integer> countAllRecords();

    Single<Integer> countRecordsInRange(int limit, long newerThan);

    Single<List<Motion>> getSensingRecords();

    Single<List<Motion>> getSensingRecordsInRange(int limit, long newerThan);
}
