package com.cyletec.model.api;

/**
 * Errors indicate an issue which stops the SDK from functioning until it is resolved.
 * <p>
 * VibeState parcels errors by ordinal, so the order of these constants is part of that format.
 */
public enum VibeStateError {
    /**
     * The SDK has not yet received a snapshot of its state from the service
     */
    INITIALIZING,
    /**
     * The device has not been registered with the service
     */
    NOT_REGISTERED,
    /**
     * No API key has been configured
     */
    MISSING_API_KEY,
    /**
     * The location permission has not been granted
     */
    LOCATION_PERMISSION_MISSING,
    /**
     * Location services are disabled on the device
     */
    LOCATION_DISABLED,
    /**
     * The activity recognition permission has not been granted
     */
    ACTIVITY_RECOGNITION_PERMISSION_MISSING
}
