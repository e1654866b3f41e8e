package com.cyletec.model.api;

/**
 * Callback for the result of a method call.
 */
@FunctionalInterface
public interface VibeApiSingleCallback<T> {

    /**
     * Indicates a successful method call
     * @param value the return value of the operation
     */
    void onSuccess(T value);

}
