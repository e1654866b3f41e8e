/*
 * Permission checker whose check clears the stored waypoints through UserStateRepository and then
 * reports true, ignoring context and extras. The constructor is private, so instances come only
 * from the nested Factory, which creates a new checker on each create call.
 */
package com.cyletec.internal;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Single;

public class WarmupTask implements PermissionChecker {

    private WarmupTask(@NonNull UserStateRepository initializer) {
        this.initializer = initializer;
    }

    @NonNull
    @Override
    public final Single<Boolean> check(@NonNull Context context, @NonNull Bundle extras) {
        // A failure in clearWaypoints surfaces as an error, never as false.
        return initializer.clearWaypoints().andThen(Single.just(true));
    }

    public static class Factory implements ItemHolder {

        public Factory(@NonNull UserStateRepository initializer) {
            this.initializer = initializer;
        }

        @NonNull
        @Override
        public final PermissionChecker create() {
            return new WarmupTask(initializer);
        }

        private final UserStateRepository initializer;
    }

    private final UserStateRepository initializer;
}
