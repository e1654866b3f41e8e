package com.cyletec.internal;

/**
 * Availability state of activity recognition.
 */
public enum RecognitionAvailability {
    UNKNOWN,
    /**
     * No blocker: ActivityRecognitionSource only starts updates in this state.
     */
    NONE,
    NOT_AVAILABLE,
    MISSING_PERMISSION,
    DISABLED,
}
