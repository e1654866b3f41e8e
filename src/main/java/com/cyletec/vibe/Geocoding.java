package com.cyletec.vibe;

import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.GeoCoordinates;

/**
 * Interface providing methods related to geocoding
 */
@Deprecated(forRemoval = true)
public interface Geocoding {
    /**
     * Reverse geocode geographical coordinates.
     *
     * @param latitude  geographical coordinates latitude, a number in [-90, 90]
     * @param longitude geographical coordinates longitude, a number in [-180, 180]
     * @param onSuccess the callback for successful completion. Called with an address for the given
     *                  coordinates.
     * @param onError   the callback for error handling.
     */
    void reverseGeocode(double latitude,
                        double longitude,
                        VibeApiSingleCallback<Address> onSuccess,
                        VibeApiErrorCallback onError);

    /**
     * Reverse geocode geographical coordinates.
     *
     * @param gpsCoordinate the coordinates.
     * @param onSuccess     the callback for successful completion. Called with an address for the
     *                      given coordinates.
     * @param onError       the callback for error handling.
     */
    default void reverseGeocode(GeoCoordinates gpsCoordinate,
                                VibeApiSingleCallback<Address> onSuccess,
                                VibeApiErrorCallback onError) {
        // The coordinate overload forwards to the double one here, the reverse of the direction in
        // Places. A null gpsCoordinate throws NullPointerException to the caller instead of
        // reaching onError.
        reverseGeocode(gpsCoordinate.getLat(), gpsCoordinate.getLon(), onSuccess, onError);
    }
}
