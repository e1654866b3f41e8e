package com.cyletec.internal;

import android.location.Location;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;

/**
 * Manages GPS state changes and collects GPS coordinates.
 */
public interface LocationProvider extends FlowableSetting<Location> {

    /**
     * Checks current GPS state.
     *
     * @return Observable with changes in the scan mode.
     */
    Observable<ScanMode> observeModes();

    /**
     * Returns a recent cached location, or else requests a fresh one.
     *
     * @return Last {@link Location}
     */
    Maybe<Location> getCurrentOrFreshLocation();

    /**
     * Requests a fresh location.
     *
     * @return Current {@link Location}
     */
    Maybe<Location> requestSingleLocation();

    /**
     * Keeps bursting for the given time.
     *
     * @param durationMillis
     *         in milliseconds
     */
    void keepActiveFor(long durationMillis);

    /**
     * Keeps bursting for the given time or until an accurate location arrives.
     *
     * @param durationMillis
     *         in milliseconds
     */
    void keepPendingFor(long durationMillis);

    /**
     * Sets active location updates.
     *
     * @param active
     *         active flag.
     */
    void setActive(boolean active);

    /**
     * Holds bursting until released.
     *
     * @param indefinite
     *         hold flag.
     */
    void setManualHold(boolean indefinite);

    /**
     * Returns if active location updates are on.
     *
     * @return True if active.
     */
    boolean isActive();

    /**
     * Returns if bursting is on.
     *
     * @return True if bursting.
     */
    boolean isBursting();

    /**
     * Returned synchronously. This differs from the location getters, which are Maybe and can
     * complete without a location.
     */
    RecognitionAvailability getAvailability();
}
