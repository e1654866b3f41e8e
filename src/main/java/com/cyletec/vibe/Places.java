package com.cyletec.vibe;

import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiObserver;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.place.UserPlace;
import com.cyletec.model.domain.place.UserPlaceState;
import com.cyletec.model.domain.place.command.BlockReason;
import com.cyletec.model.domain.place.command.UserPlaceCreate;
import com.cyletec.model.domain.place.command.UserPlaceUpdate;
import com.cyletec.model.domain.routing.PoiRequest;
import com.cyletec.model.domain.routing.Stop;
import com.cyletec.model.domain.routing.StopRequest;

import java.util.List;

/**
 * Interface providing methods related to searching for and creating custom POIs
 */
public interface Places {
    /**
     * Finds POIs for a specified query that matches either public POI data or user-defined
     * user places.
     * <p>
     * This can be used in the UI to provide search functionality for autocomplete or free search.
     * Results are presented as a list of {@link Poi}s.
     *
     * @param poiRequest the POI request query.
     * @param callback   callback for successful completion. Called with a list of {@link Poi}s
     *                   that match the query.
     * @param onError    callback for error handling.
     */
    void findPois(PoiRequest poiRequest,
                  VibeApiSingleCallback<List<? extends Poi>> callback,
                  VibeApiErrorCallback onError);

    /**
     * Returns a list of nearby stops for the specified request.
     *
     * @param stopRequest specifies where to search for stops.
     * @param callback    callback for successful completion. Called with a list of {@link Stop}s.
     * @param onError     callback for error handling.
     */
    void findStops(StopRequest stopRequest,
                   VibeApiSingleCallback<List<Stop>> callback,
                   VibeApiErrorCallback onError);

    /**
     * Creates a user-defined user place.
     *
     * @param userPlaceCreate user place to insert
     * @param onSuccess       callback for successful completion.
     *                        Called with the added {@link UserPlace}.
     * @param onError         callback for error handling.
     */
    void createUserPlace(UserPlaceCreate userPlaceCreate,
                         VibeApiSingleCallback<UserPlace> onSuccess,
                         VibeApiErrorCallback onError);

    /**
     * Updates a user-defined user place.
     *
     * @param userPlaceUpdate user place to update
     * @param onSuccess       callback for successful completion.
     *                        Called with the updated {@link UserPlace}.
     * @param onError         callback for error handling.
     */
    void updateUserPlace(UserPlaceUpdate userPlaceUpdate,
                         VibeApiSingleCallback<UserPlace> onSuccess,
                         VibeApiErrorCallback onError);

    /**
     * Blocks a user-defined user place specified by its unique {@code placeId}.
     *
     * @param placeId  a {@code placeId} to block
     * @param reason   the reason to block the given user place
     * @param callback callback callback for successful completion.
     * @param onError  callback for error handling.
     */
    void blockUserPlace(String placeId,
                        BlockReason reason,
                        VibeApiCompletableCallback callback,
                        VibeApiErrorCallback onError);

    /**
     * Provides an observer for user place. It is allowed to add multiple observers for user place.
     *
     * @param observer the observer.
     */
    void addUserPlaceStateObserver(VibeApiObserver<UserPlaceState> observer);

    /**
     * Removes the user place observer(s).
     *
     * @param observer the observer.
     */
    void removeUserPlaceStateObserver(VibeApiObserver<UserPlaceState> observer);

    /**
     * Returns all available user-defined places.
     *
     * @param onSuccess Contains all user places.
     * @param onError   callback for error handling.
     * @see #addUserPlaceStateObserver(VibeApiObserver)
     */
    void fetchUserPlaces(VibeApiSingleCallback<List<UserPlace>> onSuccess, VibeApiErrorCallback onError);

    /**
     * Reverse geocodes the given latitude and longitude. Invalid coordinates are reported to
     * {@code onError}.
     *
     * @param latitude  latitude in degrees.
     * @param longitude longitude in degrees.
     * @param onSuccess Called with the address for the given coordinates.
     * @param onError   callback for error handling.
     */
    default void reverseGeocode(double latitude, double longitude,
                                VibeApiSingleCallback<Address> onSuccess,
                                VibeApiErrorCallback onError) {
        // Only IllegalArgumentException is caught. Any other exception from building the
        // coordinates, or thrown synchronously by the delegated call, propagates to the caller.
        try {
            // Construction comes first, so any IllegalArgumentException it throws is reported
            // before a request is made.
            GeoCoordinates geoCoordinates = new GeoCoordinates(latitude, longitude);
            // Reached only when the coordinates were built. An IllegalArgumentException thrown
            // synchronously by this call is also routed to onError below.
            reverseGeocode(geoCoordinates, onSuccess, onError);
        } catch (IllegalArgumentException e) {
            // With a null onError, the exception is dropped and neither callback is called, so the
            // caller gets no result at all.
            if (onError != null) {
                // The caught IllegalArgumentException itself is handed over, not wrapped.
                onError.onError(e);
            }
        }
    }

    /**
     * Reverse geocodes the given coordinates. See also {@link #reverseGeocode(double, double,
     * VibeApiSingleCallback, VibeApiErrorCallback)}.
     *
     * @param gpsCoordinate the coordinates.
     * @param onSuccess     Called with the address for the given coordinates.
     * @param onError       callback for error handling.
     */
    void reverseGeocode(GeoCoordinates gpsCoordinate,
                        VibeApiSingleCallback<Address> onSuccess,
                        VibeApiErrorCallback onError);
}
