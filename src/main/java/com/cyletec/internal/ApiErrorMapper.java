package com.cyletec.internal;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.rxjava3.core.Single;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Turns Retrofit HTTP failures into a typed result through ErrorResolver. One shared ObjectMapper
 * parses every error body.
 */
public final class ApiErrorMapper {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private ApiErrorMapper() {
    }

    @FunctionalInterface
    public interface ErrorResolver<T extends BaseRecord> {

        /**
         * Implement to map API errors into local types.
         *
         * @param code The HTTP status code.
         * @param error The parsed error response, or one built from the exception message.
         * @return A result in terms of the source/local model.
         */
        Single<T> resolve(int code, ErrorResponse error);

        /**
         * Maps HTTP errors through {@link #resolve(int, ErrorResponse)}.
         *
         * @param e The thrown exception.
         * @return A mapped single or a single emitting the same exception.
         */
        default Single<T> resolveError(Throwable e) {
            // Only HttpException carries a status code and a body. Any other throwable is passed
            // through unchanged.
            if (e instanceof HttpException) {
                final var httpException = (HttpException) e;
                return handleHttpError(httpException, httpException.code());
            }
            return Single.error(e);
        }

        private Single<T> handleHttpError(HttpException exception, int code) {
            // Parsing runs inside create, so the body is read on subscription, not when
            // resolveError is called.
            return Single.<ErrorResponse>create(emitter -> {
                    ErrorResponse handled = null;
                    final var response = exception.response();
                    try {
                        if (response != null) {
                            // try-with-resources closes the error body even when parsing throws.
                            try (final var body = response.errorBody()) {
                                if (body != null) {
                                    handled = MAPPER.readValue(body.charStream(),
                                            ErrorResponse.class);
                                }
                            }
                        }
                    } catch (IOException ignored) {

                    }
                    // A null response, a missing body or unparseable JSON all end here, so resolve
                    // always gets a non-null error.
                    if (handled == null) {
                        handled = new ErrorResponse(exception.message(), null);
                    }
                    emitter.onSuccess(handled);

                }).flatMap(error -> resolve(code, error));
        }
    }
}
