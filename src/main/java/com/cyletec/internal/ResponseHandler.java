/*
 * Turns a Retrofit response into a Completable. A successful body goes to a BodyHandler together
 * with its eTag header. 304 Not Modified completes without the handler, and any other status fails
 * with an HttpException.
 */
package com.cyletec.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

import retrofit2.HttpException;
import retrofit2.Response;

public class ResponseHandler {

    @NonNull
    public static <T> Completable handleResponse(
            @NonNull final Response<T> response,
            @NonNull final BodyHandler<T> handler
    ) {
        // isSuccessful covers codes 200 to 299 only, so 304 is handled in the else branch.
        if (response.isSuccessful()) {
            // OkHttp header lookup ignores case, so an "ETag" header matches too. The value is
            // null when absent.
            final String eTag = response.headers().get("eTag");
            // A null body makes fromCallable complete empty, so the handler is not called even
            // though it accepts a null body.
            return Maybe
                    .fromCallable(response::body)
                    .flatMapCompletable(body -> handler.handle(body, eTag));
        } else {
            // not modified
            if (304 == response.code()) {
                return Completable.complete();
            } else {
                return Completable.error(new HttpException(response));
            }
        }
    }

    private ResponseHandler() {

    }

    /**
     * @param <T> type of the response body
     */
    @FunctionalInterface
    public interface BodyHandler<T> {

        @NonNull
        Completable handle(@Nullable T body, @Nullable String eTag);
    }
}
