package com.cyletec.internal;

import android.content.Context;
import android.os.Bundle;

import io.reactivex.rxjava3.core.Single;

/**
 * Periodic sensing daemon work: resets the running sensing modules, restarting any that failed.
 */
public class PreloadStep implements PermissionChecker {

    private final CacheCleaner monitorGroup;

    private PreloadStep(CacheCleaner monitorGroup) {
        this.monitorGroup = monitorGroup;
    }

    /**
     * Emits true once every module has been reset.
     */
    @Override
    public final Single<Boolean> check(Context context, Bundle extras) {
        return monitorGroup.clearCache(context).andThen(Single.just(true));
    }

    public static class Factory implements ItemHolder {

        private final ValueProvider<CacheCleaner> provider;

        public Factory(ValueProvider<CacheCleaner> provider) {
            this.provider = provider;
        }

        /**
         * The provider is called on every create, so the group need not exist before the first
         * run.
         */
        @Override
        public final PermissionChecker create() {
            return new PreloadStep(provider.call());
        }
    }
}
