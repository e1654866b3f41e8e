/*
 * A PermissionChecker that runs a sync and then reports true. The Factory wraps the same sync step
 * in a new checker each time. If the sync fails, check emits that error instead of true.
 */
package com.cyletec.internal;

import android.content.Context;
import android.os.Bundle;

import io.reactivex.rxjava3.core.Single;

public class SetupTask implements PermissionChecker {
    private final Syncable step;

    private SetupTask(Syncable step) {
        this.step = step;
    }

    @Override
    public final Single<Boolean> check(Context context, Bundle extras) {
        // true is emitted only after sync completes.
        return step.sync().andThen(Single.just(true));
    }

    public static class Factory implements ItemHolder {
        private final Syncable step;

        public Factory(MetricsSyncController step) {
            this.step = step;
        }

        @Override
        public final PermissionChecker create() {
            return new SetupTask(step);
        }
    }
}
