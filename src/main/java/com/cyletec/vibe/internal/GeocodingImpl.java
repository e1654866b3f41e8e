/*
 * Reverse-geocodes a latitude and longitude through ReverseGeocodeApi, maps the AddressResponse to
 * its Address, and passes the result to subscribeSingle with separate success and error callbacks.
 */
package com.cyletec.vibe.internal;

import static com.cyletec.internal.ApiCallbackUtils.subscribeSingle;

import com.cyletec.internal.AddressResponse;
import com.cyletec.internal.ReverseGeocodeApi;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.place.Address;
import com.cyletec.vibe.Geocoding;

@Deprecated(forRemoval = true)
class GeocodingImpl implements Geocoding {
    private final ReverseGeocodeApi geocodingService;

    GeocodingImpl(ReverseGeocodeApi geocodingService) {
        this.geocodingService = geocodingService;
    }

    @Override
    public void reverseGeocode(
            double latitude, double longitude, VibeApiSingleCallback<Address> callback, VibeApiErrorCallback errorCallback
    ) {
        // No range check is done on the coordinates here; they reach the service exactly as given.
        subscribeSingle(
                geocodingService.reverseGeocode(latitude, longitude).map(AddressResponse::getAddress),
                callback,
                errorCallback
        );
    }
}
