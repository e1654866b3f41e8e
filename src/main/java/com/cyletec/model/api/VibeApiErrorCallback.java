package com.cyletec.model.api;

/**
 * Callback for an error of a method call.
 */
@FunctionalInterface
public interface VibeApiErrorCallback {

    /**
     * Indicates a fatal error in a method call
     * @param error the error that was encountered
     */
    void onError(Throwable error);
}
