package com.cyletec.model.api;

/**
 * Warnings indicate an issue which may impact the performance of the SDK
 * or contextual updates considerably but do not stop the SDK from functioning.
 */
public enum VibeStateWarning {
    /**
     * Locations collected have been mocked
     */
    LOCATIONS_MOCKED("One or more locations collected by the Vibe SDK were mocked."),
    /**
     * While location permissions are granted, the SDK cannot access location updates when in the background
     */
    LOCATION_PERMISSION_WHILST_USING_APP("The SDK cannot access location updates when in the background. "
        + "Some Vibe SDK functionality is degraded without background location data."),
    /**
     * The user has not authorized precise locations
     */
    NOT_AUTHORIZED_FOR_PRECISE_LOCATIONS("The user has not given authorization for precise locations. "
        + "Some Vibe SDK functionality is degraded without precise location data."),
    /**
     * The notification channel used by the SDK for showing notifications of its foreground service
     * has been disabled
     */
    NOTIFICATION_CHANNEL_DISABLED("The SDK is unable to show notifications for its foreground service "
        + "on the User State channel. This could impact the quality "
        + "of captured data and/or the responsiveness of contextual updates");

    /**
     * VibeState parcels warnings by ordinal, so the order of these constants is part of that
     * format. Reordering them changes how existing parcels read.
     */
    private final String message;

    VibeStateWarning(String message) {
        this.message = message;
    }

    /**
     * Get the message associated with a particular enum type
     *
     * @return the readable message associated with the type
     */
    public String getMessage() {
        // Fixed English text, the same for every locale.
        return message;
    }
}
