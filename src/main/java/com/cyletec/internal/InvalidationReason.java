/*
 * Five constants: NOT_VALIDATED and four INVALIDATED_ variants, ordinals zero to four.
 */
package com.cyletec.internal;

public enum InvalidationReason {
    NOT_VALIDATED,
    INVALIDATED_UNREACHABLE,
    INVALIDATED_ARRIVED_AT_DESTINATION,
    INVALIDATED_DISTANCE_FROM_DESTINATION,
    INVALIDATED_TIME_WINDOW_ENDED
}
