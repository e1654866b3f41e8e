package com.cyletec.model.api;

/**
 * @deprecated will be removed in a future version
 */
@Deprecated(forRemoval = true)
public interface VibeApiCallback<T> extends VibeApiSingleCallback<T>, VibeApiErrorCallback {
}
