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
     * @return Observable with changes in GPS state.
     */
    Observable<DeviceState> observeDeviceState();

    /**
     * Returns the last location.
     *
     * @return Last {@link Location}
     */
    Maybe<Location> getLastLocation();

    /**
     * Returns the current location.
     *
     * @return Current {@link Location}
     */
    Maybe<Location> getCurrentLocation();

    /**
     * Sets location interval.
     *
     * @param time
     *         in milliseconds
     */
    void setInterval(long time);

    /**
     * Sets fastest possible location interval.
     *
     * @param interval
     *         in milliseconds
     */
    void setFastestInterval(long interval);

    /**
     * Sets accuracy of location.
     *
     * @param enabled
     *         Accuracy enabled flag.
     */
    void setHighAccuracy(boolean enabled);

    /**
     * Sets passive location updates.
     *
     * @param enabled
     *         passive location updates enabled flag.
     */
    void setPassive(boolean enabled);

    /**
     * Returns if high accuracy is enabled.
     *
     * @return True if high accuracy is enabled.
     */
    boolean isHighAccuracy();

    /**
     * Returns if passive mode is on.
     *
     * @return True if passive location update is enabled.
     */
    boolean isPassiveEnabled();

    /**
     * Returned synchronously. This differs from the location getters, which are Maybe and can
     * complete without a location.
     */
    RecognitionAvailability getRecognitionAvailability();
}
