package com.cyletec.model.api;

/**
 * Callback for a method call that completes without a value.
 */
@FunctionalInterface
public interface VibeApiCompletableCallback {

    /**
     * Indicates completion of a method call
     */
    void onComplete();

}
