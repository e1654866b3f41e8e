package com.cyletec.model.domain.journey;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

/**
 * Real-time status of a stop of a {@link VibeTransportTrip}. Its constants carry the names of
 * {@link com.cyletec.model.domain.routing.TripStopStatus}, which it is converted from by name.
 *
 * @deprecated use {@link com.cyletec.model.domain.routing.TripStopStatus}
 */
@Deprecated(forRemoval = true)
public enum VibeTripStopStatus {
    PLANNED,
    CANCELLED,
    BEGIN_PARTIAL_CANCELLATION,
    END_PARTIAL_CANCELLATION,
    NOT_SERVICED,
    @JsonEnumDefaultValue
    UNPLANNED
}
