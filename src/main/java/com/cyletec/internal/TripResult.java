/*
 * JSON response wrapper that takes the TransportTrip from the required data property and ignores
 * unknown keys.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.routing.TransportTrip;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class TripResult extends BaseRecord {

    private final TransportTrip trip;

    @JsonCreator
    public TripResult(@JsonProperty(value = "data", required = true) final TransportTrip trip) {
        super();
        this.trip = trip;
    }

    public final TransportTrip getTrip() {
        return this.trip;
    }
}
