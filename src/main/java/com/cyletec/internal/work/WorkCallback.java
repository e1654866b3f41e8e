/*
 * Bridges the remote worker callback to the emitter created in DelegatingWorker.delegateWork,
 * turning a WorkOutcome into a WorkManager Result.
 */
package com.cyletec.internal.work;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;

import com.cyletec.service.VibeWorkerCallback;

import io.reactivex.rxjava3.core.SingleEmitter;

class WorkCallback extends VibeWorkerCallback.VibeWorkerCallbackStub {
    final SingleEmitter<ListenableWorker.Result> emitter;

    WorkCallback(SingleEmitter<ListenableWorker.Result> emitter) {
        this.emitter = emitter;
    }

    @Override
    public final void onWorkResult(@NonNull WorkOutcome outcome) {
        boolean isSuccessful = outcome.isSuccessful();
        // A successful outcome maps to success, an unsuccessful one without a cause to retry, and
        // one with a cause to failure.
        if (isSuccessful) {
            emitter.onSuccess(ListenableWorker.Result.success());
        } else if (outcome.getCause() == null) {
            emitter.onSuccess(ListenableWorker.Result.retry());
        } else {
            emitter.onSuccess(ListenableWorker.Result.failure());
        }
    }
}
