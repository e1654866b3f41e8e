package com.cyletec.internal;

import android.content.Context;
import android.os.Bundle;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.cyletec.internal.work.DelegatingWorker;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Queues the SDK's jobs with WorkManager and runs them when their worker calls back. Every job is
 * a DelegatingWorker tagged with the job name; the factory registered under that name creates the
 * task that does the work.
 */
public final class WorkScheduler {
    private static final String METRICS = "com.cyletec.jobs.MetricsWorker";
    private static final String UPLOAD = "com.cyletec.jobs.UploadWorker";
    private static final String UPLOAD_SINGLE_SHOT = "com.cyletec.jobs.UploadWorker.SingleShot";
    private static final String SENSING_DAEMON = "com.cyletec.jobs.SensingDaemonWorker";
    private static final String JOURNEY_INTENT_FACT_SYNC = "com.cyletec.jobs.JourneyIntentFactSyncWorker";
    private static final String CHECK_IN_STATE_SYNC = "com.cyletec.jobs.CheckInStateSyncWorker";
    private static final String JWT_ROTATION = "com.cyletec.jobs.JwtRotationInitiator";

    private final WorkManager workManager;
    private final Map<String, ItemHolder> factories = new ConcurrentHashMap<>();

    public WorkScheduler(WorkManager workManager) {
        this.workManager = workManager;
    }

    /**
     * A later registration under the same job name replaces the earlier factory.
     */
    public void registerWorker(String jobName, ItemHolder factory) {
        factories.put(jobName, factory);
    }

    /**
     * Creates a task from the factory registered under the job name and runs it. An unknown name
     * fails with IllegalArgumentException.
     */
    public Single<Boolean> runWorker(Context context, String jobName, Bundle extras) {
        return Single.defer(() -> {
            ItemHolder factory = factories.get(jobName);
            if (factory == null) {
                return Single.error(new IllegalArgumentException("No worker registered for " + jobName));
            }
            return factory.create().check(context, extras);
        });
    }

    public Completable enqueueMetrics() {
        return enqueuePeriodic(METRICS, true);
    }

    public Completable enqueueSensingDaemon() {
        return enqueuePeriodic(SENSING_DAEMON, false);
    }

    public Completable enqueuePeriodicUpload() {
        return enqueuePeriodic(UPLOAD, true);
    }

    public Completable enqueueJourneyIntentFactSync() {
        return enqueuePeriodic(JOURNEY_INTENT_FACT_SYNC, true);
    }

    /**
     * The rotation job checks on each run whether the identifier is due for rotation.
     */
    public Completable enqueueJwtRotation() {
        return enqueuePeriodic(JWT_ROTATION, true);
    }

    /**
     * Queues one upload after the delay in milliseconds, replacing a single-shot upload still
     * waiting.
     */
    public Completable enqueueUploadSingleShot(long delay) {
        return Completable.fromAction(() -> workManager.enqueueUniqueWork(UPLOAD_SINGLE_SHOT,
                ExistingWorkPolicy.REPLACE,
                oneTime(UPLOAD).setInitialDelay(Math.max(delay, 0), TimeUnit.MILLISECONDS).build()));
    }

    /**
     * Queues one upload that runs with the "forced" argument set, in place of a waiting
     * single-shot upload.
     */
    public Completable enqueueForcedUpload() {
        return Completable.fromAction(() -> workManager.enqueueUniqueWork(UPLOAD_SINGLE_SHOT,
                ExistingWorkPolicy.REPLACE,
                oneTime(UPLOAD).setInputData(new Data.Builder().putBoolean("forced", true).build()).build()));
    }

    /**
     * Queued at once when called, replacing a sync still waiting.
     */
    public void enqueueCheckInStateSync() {
        workManager.enqueueUniqueWork(CHECK_IN_STATE_SYNC, ExistingWorkPolicy.REPLACE,
                oneTime(CHECK_IN_STATE_SYNC).build());
    }

    /**
     * Cancels the work carrying the tag, and the unique work of that name.
     */
    public Completable cancelWorkByTag(String tag) {
        return Completable.fromAction(() -> {
            workManager.cancelAllWorkByTag(tag);
            workManager.cancelUniqueWork(tag);
        });
    }

    /**
     * Cancels every job of the SDK; work of the host app is left alone.
     */
    public Completable cancelAllWorkers() {
        return Completable.fromAction(() -> workManager.cancelAllWorkByTag(DelegatingWorker.class.getName()));
    }

    private Completable enqueuePeriodic(String jobName, boolean needsNetwork) {
        return Completable.fromAction(() -> workManager.enqueueUniquePeriodicWork(jobName,
                ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(DelegatingWorker.class,
                        PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
                        .addTag(jobName)
                        .setConstraints(constraints(needsNetwork))
                        .build()));
    }

    private static OneTimeWorkRequest.Builder oneTime(String jobName) {
        return new OneTimeWorkRequest.Builder(DelegatingWorker.class)
                .addTag(jobName)
                .setConstraints(constraints(true));
    }

    private static Constraints constraints(boolean needsNetwork) {
        return new Constraints.Builder()
                .setRequiredNetworkType(needsNetwork ? NetworkType.CONNECTED : NetworkType.NOT_REQUIRED)
                .build();
    }
}
