/*
 * Serves the Places API over two sources. UserPlaceRepository handles creating, listing, updating
 * and blocking user places, resolving addresses and streaming place state. RoutingDataSource
 * supplies points of interest and stops. Each request method wraps the source's Single or
 * Completable with subscribeSingle or subscribeCompletable, each with its own success and error
 * callback. Place-state observers go through one ObserverRelay built in the constructor, and
 * removal is sent to that same relay.
 */
package com.cyletec.vibe.internal;

import static com.cyletec.internal.ApiCallbackUtils.subscribeCompletable;
import static com.cyletec.internal.ApiCallbackUtils.subscribeSingle;

import com.cyletec.internal.RoutingDataSource;
import com.cyletec.internal.ObserverRelay;
import com.cyletec.internal.UserPlaceRepository;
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
import com.cyletec.vibe.Places;

import java.util.List;

class PlacesImpl implements Places {
    /**
     * Used for every user-place command and query here, and also as the origin of the state stream
     * wrapped by the relay.
     */
    private final UserPlaceRepository userPlaceService;
    /**
     * Used only for the POI and stop searches.
     */
    private final RoutingDataSource routingService;

    private final ObserverRelay<UserPlaceState> userPlaceStateObservable;

    PlacesImpl(UserPlaceRepository userPlaceService, RoutingDataSource routingService) {
        this.userPlaceService = userPlaceService;
        this.routingService = routingService;
        // One relay is built here over the repository's state stream. Every observer
        // added later shares it.
        this.userPlaceStateObservable = new ObserverRelay<>(userPlaceService.observeState());
    }

    @Override
    public void addUserPlaceStateObserver(VibeApiObserver<UserPlaceState> observer) {
        // Observers attach to the shared relay from the constructor, not to a new stream
        // per observer.
        this.userPlaceStateObservable.subscribe(observer);
    }

    @Override
    public void blockUserPlace(
            String placeProviderId, BlockReason reason, VibeApiCompletableCallback completionCallback, VibeApiErrorCallback errorCallback
    ) {
        // The provider id and reason are forwarded to the repository's unblockPlace completable;
        // completion and errors reach their separate callbacks, and nothing is returned.
        subscribeCompletable(
                userPlaceService.unblockPlace(placeProviderId, reason),
                completionCallback,
                errorCallback
        );
    }

    @Override
    public void createUserPlace(
            UserPlaceCreate newUserPlace, VibeApiSingleCallback<UserPlace> dataCallback, VibeApiErrorCallback errorCallback
    ) {
        // The created place, as returned by the repository, goes to dataCallback; a failed
        // creation goes to errorCallback.
        subscribeSingle(userPlaceService.createPlace(newUserPlace), dataCallback, errorCallback);
    }

    @Override
    public void fetchUserPlaces(VibeApiSingleCallback<List<UserPlace>> dataCallback, VibeApiErrorCallback errorCallback) {
        // The full list from getAllPlaces is passed through unfiltered.
        subscribeSingle(userPlaceService.getAllPlaces(), dataCallback, errorCallback);
    }

    @Override
    public void findPois(
            PoiRequest request, VibeApiSingleCallback<List<? extends Poi>> dataCallback, VibeApiErrorCallback errorCallback
    ) {
        // The wildcard element type lets getPois deliver a list of any Poi subtype to the callback
        // unchanged.
        subscribeSingle(routingService.getPois(request), dataCallback, errorCallback);
    }

    @Override
    public void findStops(StopRequest request, VibeApiSingleCallback<List<Stop>> dataCallback, VibeApiErrorCallback errorCallback) {
        // The stop request is forwarded as-is to the routing source.
        subscribeSingle(routingService.getStops(request), dataCallback, errorCallback);
    }

    @Override
    public void removeUserPlaceStateObserver(VibeApiObserver<UserPlaceState> observer) {
        // Removal goes to the same relay instance that addUserPlaceStateObserver subscribed to, so
        // both calls must be passed the same observer object.
        this.userPlaceStateObservable.unsubscribe(observer);
    }

    @Override
    public void reverseGeocode(
            GeoCoordinates geoCoordinates, VibeApiSingleCallback<Address> dataCallback, VibeApiErrorCallback errorCallback
    ) {
        // Address lookup here goes through UserPlaceRepository.getAddress, not through
        // ReverseGeocodeApi as in GeocodingImpl.
        subscribeSingle(userPlaceService.getAddress(geoCoordinates), dataCallback, errorCallback);
    }

    @Override
    public void updateUserPlace(
            UserPlaceUpdate updateUserPlace, VibeApiSingleCallback<UserPlace> dataCallback, VibeApiErrorCallback errorCallback
    ) {
        // The updated place as returned by the repository is what dataCallback receives.
        subscribeSingle(userPlaceService.updatePlace(updateUserPlace), dataCallback, errorCallback);
    }
}
