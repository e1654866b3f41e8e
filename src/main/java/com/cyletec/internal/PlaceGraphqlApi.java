/*
 * Retrofit interface in which every method POSTs its request object to the same graphql path and
 * maps the reply to its own response type. The body decides which GraphQL operation runs, because
 * the path never differs between calls.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.place.BlockUserPlaceResponse;
import com.cyletec.data.api.model.place.DeleteUserPlaceResponse;
import com.cyletec.data.api.model.place.GetUserPlacesResponse;
import com.cyletec.data.api.model.place.NewUserPlaceResponse;
import com.cyletec.data.api.model.place.UpdateUserPlaceResponse;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PlaceGraphqlApi {

    @POST("graphql")
    Single<GetUserPlacesResponse> searchPlaces(@Body UserPlacesQuery request);

    @POST("graphql")
    Single<NewUserPlaceResponse> fetchPlaceReviews(@Body UserPlaceMutation request);

    @POST("graphql")
    Single<UpdateUserPlaceResponse> fetchPlaceAttributes(@Body UpdatePlaceRequest request);

    @POST("graphql")
    Single<DeleteUserPlaceResponse> fetchPlaceDetails(@Body DeleteUserPlaceMutation request);

    @POST("graphql")
    Single<BlockUserPlaceResponse> fetchPlaceSummary(@Body BlockUserPlaceMutation request);

}
