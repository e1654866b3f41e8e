/*
 * Tracks location permissions, Play services availability and location provider state, and keeps
 * each as a Boolean BehaviorSubject that refresh() fills. The constructor creates the subjects,
 * registers a ProvidersChangedReceiver for provider-change broadcasts and runs refresh once, and
 * each later broadcast runs refresh again. Callers can poll the is... getters, which read the
 * current subject value. They can also subscribe to the observe... streams, which start with the
 * latest stored value and skip repeats. Permission and Play services states stop being re-read
 * once they are true, while provider states are re-read on every refresh.
 */
package com.cyletec.data.source;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

public final class LocationStatusMonitor {
    /**
     * Each subject is empty until refresh writes it, and getValue() then returns null, which the
     * matching getter reports as false.
     */
    private final BehaviorSubject<Boolean> backgroundLocationGranted;
    private final BehaviorSubject<Boolean> coarseLocationGranted;
    private final BehaviorSubject<Boolean> fineLocationGranted;
    private final BehaviorSubject<Boolean> gmsAvailable;
    private final BehaviorSubject<Boolean> activityRecognitionGranted;
    private final BehaviorSubject<Boolean> networkProviderEnabled;
    private final BehaviorSubject<Boolean> providersEnabled;

    /**
     * A permission or Play services status that has become true keeps that value for the life of
     * this instance, because it is never read again. The provider states are read on every refresh.
     */
    public final void refresh(final Context context) {
        // Only permission and Play services states that are not yet known to be true are checked
        // again.
        if (!this.isGmsAvailable()) {
            // Only ConnectionResult.SUCCESS counts as available; any other result code stores
            // false, and the check is repeated on the next refresh.
            this.gmsAvailable.onNext(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
        }

        if (!this.isFineLocationGranted()) {
            this.fineLocationGranted.onNext(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            // Coarse is read only while fine is not granted, so if fine is granted on the first
            // refresh this subject is never written and stays empty.
            if (!this.isCoarseLocationGranted()) {
                this.coarseLocationGranted.onNext(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            }
        }

        if (!this.isBackgroundLocationGranted()) {
            // Before Android 10 (API 29), background location is not a separate runtime
            // permission, so it is stored as true without a check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                this.backgroundLocationGranted.onNext(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED);
            } else {
                this.backgroundLocationGranted.onNext(true);
            }
        }

        if (!this.isActivityRecognitionGranted()) {
            // Activity recognition became a runtime permission in API 29, so older versions store
            // true without a check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                this.activityRecognitionGranted.onNext(ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED);
            } else {
                this.activityRecognitionGranted.onNext(true);
            }
        }

        // If the service lookup returns null, both flags stay false and providersEnabled is
        // published as false rather than left unwritten.
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        if (locationManager != null) {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        // True when either provider is on; for example, GPS on with network off gives
        // providersEnabled true and networkProviderEnabled false.
        this.providersEnabled.onNext(gpsEnabled || networkEnabled);

        // Published on every refresh, so a provider switched off after being on moves this back to
        // false, unlike the permission subjects.
        this.networkProviderEnabled.onNext(readNetworkProviderEnabled(context));
    }

    private static boolean readNetworkProviderEnabled(final Context context) {

        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public LocationStatusMonitor(final Context context) {
        this(context, 0);
    }

    public LocationStatusMonitor(final Context context, final int reserved) {
        this.gmsAvailable = BehaviorSubject.create();
        this.fineLocationGranted = BehaviorSubject.create();
        this.coarseLocationGranted = BehaviorSubject.create();
        this.activityRecognitionGranted = BehaviorSubject.create();
        this.providersEnabled = BehaviorSubject.create();
        this.networkProviderEnabled = BehaviorSubject.create();
        this.backgroundLocationGranted = BehaviorSubject.create();

        context.registerReceiver(new ProvidersChangedReceiver(this), new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        // Runs after all subjects exist and the receiver is registered, so subscribers that arrive
        // after construction receive a stored state at once.
        this.refresh(context);
    }

    public final Flowable<Boolean> observeBackgroundLocationGranted() {
        // hide() stops callers from casting back to the subject and pushing values, and
        // distinctUntilChanged drops identical results from repeated refreshes. LATEST keeps only
        // the newest value for a slow subscriber.
        return this.backgroundLocationGranted.hide().distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST);
    }

    public final Flowable<Boolean> observeCoarseLocationGranted() {
        return this.coarseLocationGranted.hide().distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST);
    }

    public final Flowable<Boolean> observeFineLocationGranted() {
        return this.fineLocationGranted.hide().distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST);
    }

    public final Flowable<Boolean> observeGmsAvailable() {
        return this.gmsAvailable.hide().distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST);
    }

    public final Flowable<Boolean> observeNetworkProviderEnabled() {
        return this.networkProviderEnabled.hide().distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * combineLatest emits only after both the fine and coarse subjects have emitted at least once.
     * After that it recomputes fine OR coarse on each change, for example fine false and coarse
     * true gives true.
     */
    public final Flowable<Boolean> observeLocationPermissionGranted() {
        return Observable.combineLatest(
                this.fineLocationGranted.hide(),
                this.coarseLocationGranted.hide(),
                (fine, coarse) -> fine || coarse
        ).distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST);
    }

    public final Flowable<Boolean> observeProvidersEnabled() {
        return this.providersEnabled.hide().distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST);
    }

    public final Flowable<Boolean> observeActivityRecognitionGranted() {
        return this.activityRecognitionGranted.hide().distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST);
    }

    public final boolean isBackgroundLocationGranted() {
        // Boolean.TRUE.equals turns an empty subject (null) into false instead of throwing on
        // unboxing.
        return Boolean.TRUE.equals(this.backgroundLocationGranted.getValue());
    }

    public final boolean isCoarseLocationGranted() {
        return Boolean.TRUE.equals(this.coarseLocationGranted.getValue());
    }

    public final boolean isFineLocationGranted() {
        return Boolean.TRUE.equals(this.fineLocationGranted.getValue());
    }

    public final boolean isGmsAvailable() {
        return Boolean.TRUE.equals(this.gmsAvailable.getValue());
    }

    public final boolean isNetworkProviderEnabled() {
        return Boolean.TRUE.equals(this.networkProviderEnabled.getValue());
    }

    public final boolean isProvidersEnabled() {
        return Boolean.TRUE.equals(this.providersEnabled.getValue());
    }

    public final boolean isActivityRecognitionGranted() {
        return Boolean.TRUE.equals(this.activityRecognitionGranted.getValue());
    }
}
