package com.cyletec.model.api;

/**
 * A deprecated version of VibeApiCallback with an alternative callback function name
 *
 * @param <T> param type
 */
@Deprecated(forRemoval = true)
public interface ApiCallback<T> extends VibeApiCallback<T> {

    void success(T data);

    /**
     * Errors are dropped by default. Implementers who need them must override onError.
     */
    @Override
    default void onError(Throwable error) {
        // Swallows errors
    }

    @Override
    default void onSuccess(T data) {
        success(data);
    }

}
