package com.cyletec.internal;

import com.cyletec.data.api.model.routing.RoutingResponse2;

import io.reactivex.rxjava3.core.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Retrofit interface for the routing service.
 */
public interface RoutingApi {

    /**
     * @return a {@link RoutingResponse2}
     */
    @GET("v2/pois")
    Single<RoutingResponse2> getPois(@QueryMap Map<String, String> params);

    /**
     * @return a {@link DepartureBoardResponse}
     */
    @Deprecated(forRemoval = true)
    @GET("v2/departures")
    Single<DepartureBoardResponse> getDeparturesV2(@QueryMap Map<String, String> params);

    /**
     * @return a {@link DeparturesResponse}
     */
    @GET("v1/departures")
    Single<DeparturesResponse> getDepartures(@QueryMap Map<String, String> params);

    /**
     * @return a {@link StopsResponse}
     */
    @GET("v1/stops")
    Single<StopsResponse> getStops(@QueryMap Map<String, String> params);

    /**
     * @return a {@link JourneysResponse}
     */
    @Deprecated(forRemoval = true)
    @GET("v1/journey")
    Single<JourneysResponse> getJourney(@QueryMap Map<String, String> params);

    /**
     * @return a {@link DataResponse4}
     */
    @POST("v2/journey")
    Single<DataResponse4> postJourney(@Body RouteSearchRequest routeSearchRequest);

    /**
     * @return a {@link TripResult}
     */
    @GET("v1/transport-trips/{tripId}")
    Single<TripResult> getTransportTrip(@Path("tripId") String id, @QueryMap Map<String, String> params);

}
