package com.cyletec.model.api;

/**
 * Similar to a {@link VibeApiSingleCallback} though indicates the state does not finish execution
 *
 * @param <T> type parameter
 */
@FunctionalInterface
public interface VibeApiObserver<T> {

    /**
     * Called when some value in the observer has been updated
     *
     * @param arg the updated value
     */
    void onUpdate(T arg);

}
