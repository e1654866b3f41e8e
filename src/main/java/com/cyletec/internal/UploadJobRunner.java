package com.cyletec.internal;

import android.content.Context;
import android.os.Bundle;

import io.reactivex.rxjava3.core.Single;

public class UploadJobRunner implements PermissionChecker {

    private final SyncScheduler syncJob;

    private UploadJobRunner(SyncScheduler syncJob) {
        this.syncJob = syncJob;
    }

    /**
     * Runs the sync, forced if the "forced" argument is set, and emits {@code true} when it completes.
     */
    @Override
    public final Single<Boolean> check(Context context, Bundle args) {
        // A missing "forced" key means an unforced sync.
        var forced = args.getBoolean("forced", false);
        
        // Emits true only after the sync completes; a failed sync arrives as an error, never as
        // false.
        return syncJob.sync(forced).andThen(Single.just(true));
    }

    // Creates runners with the scheduler taken from the provider
    public static class Factory implements ItemHolder {

        private final ValueProvider<SyncScheduler> provider;

        public Factory(ValueProvider<SyncScheduler> provider) {
            this.provider = provider;
        }

        @Override
        public final PermissionChecker create() {
            // The provider is called on every create, so each runner takes the scheduler it
            // supplies at that moment.
            return new UploadJobRunner(provider.call());
        }
    }
}
