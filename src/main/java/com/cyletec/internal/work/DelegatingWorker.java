/*
 * Runs a WorkManager job by forwarding it to a bound service. createWork takes the job name from
 * the worker's tags, binds through VibeService, converts the input Data to a Bundle, and then
 * waits for the remote callback to emit a Result. While the delegated work runs, the binding is
 * held in a field so that onStopped can cancel the named job. The field is cleared when the
 * delegated Single terminates.
 */
package com.cyletec.internal.work;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;
import androidx.work.rxjava3.RxWorker;

import com.cyletec.service.VibeService;
import com.cyletec.service.VibeWorkerBinding;

import io.reactivex.rxjava3.core.Single;

import java.util.Arrays;

/**
 * Worker that delegates the job named by its tag to the bound Vibe service.
 */
public class DelegatingWorker extends RxWorker {
    /**
     * This is non-null only from binding until the delegated Single terminates, and onStopped uses
     * it to decide whether a remote cancel is needed.
     */
    private VibeWorkerBinding delegate;
    private String delegateName;

    /**
     * Ctor.
     */
    public DelegatingWorker(@NonNull Context appContext,
                            @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    static Single<Result> delegateWork(VibeWorkerBinding worker,
                                       String jobName,
                                       Bundle data) {
        final long now = System.nanoTime();
        // This Single emits only when WorkCallback reports an outcome, or at once with failure if
        // enqueueWork throws.
        return Single.<Result>create(emitter -> {
            try {
                worker.enqueueWork(
                        jobName,
                        new WorkCallback(emitter),
                        data);
            } catch (Exception ignored) {
                // The remote call failed, so the work ends as failed.
                emitter.onSuccess(Result.failure());
            }
        }).doOnSuccess(result -> {
            final long time = System.nanoTime();
            final boolean success = result instanceof Result.Success;
        });
    }

    @NonNull
    @Override
    public final Single<Result> createWork() {
        // Any tag other than the three worker-class names counts as the job name. With several
        // such tags, findAny leaves the choice unspecified, and with none the name is "".
        delegateName = getTags().stream()
                .filter(tag -> !"com.cyletec.jobs.DelegatingWorker".equals(tag)
                        && !"DelegatingWorker".equals(tag)
                        && !DelegatingWorker.class.getName().equals(tag))
                .findAny()
                .orElse("");
        // Without a job name, the work fails without binding the service.
        if (delegateName.equals("")) {
            return Single.just(Result.failure());
        }
        // Errors from binding or delegation become a failure Result instead of an error signal.
        return VibeService.bindWorker(getApplicationContext())
                .flatMap(worker -> {
                    delegate = worker;
                    return delegateWork(worker, delegateName, toBundle(getInputData()))
                            .doOnTerminate(() -> delegate = null);
                })
                .onErrorReturn(t -> Result.failure());
    }

    @Override
    public final void onStopped() {
        Arrays.toString(getTags().toArray());
        // The field is copied to a local so that clearing it in doOnTerminate between the check
        // and the call cannot cause a null dereference.
        final VibeWorkerBinding current = delegate;
        if (current != null) {
            try {
                current.cancelWork(delegateName);
            } catch (RemoteException ignored) {
            }
        }
        super.onStopped();
    }

    /**
     * Only String and Boolean values are copied, and nulls and other types are dropped. For
     * example, {a:"x", n:3, b:true} becomes a Bundle holding only a and b.
     */
    static Bundle toBundle(Data data) {
        final Bundle b = new Bundle();
        data.getKeyValueMap().forEach((k, v) -> {
            if (v == null) {
                return;
            }
            if (v instanceof String) {
                b.putString(k, (String) v);
            } else if (v instanceof Boolean) {
                b.putBoolean(k, (Boolean) v);
            }
        });
        return b;
    }
}
