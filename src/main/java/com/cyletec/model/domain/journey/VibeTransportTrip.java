package com.cyletec.model.domain.journey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Describes a public transportation trip.
 *
 * @deprecated use {@link com.cyletec.model.domain.routing.TransportTrip}
 */
@Deprecated(forRemoval = true)
@Immutable
public class VibeTransportTrip {

    private final List<VibeTripStop> stops = new ArrayList<>();
    private final List<VibeServiceDetails> serviceDetails = new ArrayList<>();
    private final List<VibeServiceMessage> serviceMessages = new ArrayList<>();
    private final String polyline;
    private final boolean cancelled;

    /**
     * Null lists become empty lists. The elements are copied into lists owned by this trip.
     *
     * @param stops           the stops of the trip
     * @param serviceDetails  information about each transportation mean
     * @param serviceMessages messages about the service
     * @param polyline        the encoded polyline which describes the trip geometry
     * @param cancelled       if the trip is cancelled
     */
    public VibeTransportTrip(final List<VibeTripStop> stops,
                             final List<VibeServiceDetails> serviceDetails,
                             final List<VibeServiceMessage> serviceMessages,
                             final String polyline,
                             final boolean cancelled) {
        if (stops != null) {
            this.stops.addAll(stops);
        }
        if (serviceDetails != null) {
            this.serviceDetails.addAll(serviceDetails);
        }
        if (serviceMessages != null) {
            this.serviceMessages.addAll(serviceMessages);
        }
        this.polyline = polyline;
        this.cancelled = cancelled;
    }

    public List<VibeTripStop> getStops() {
        return Collections.unmodifiableList(stops);
    }

    public List<VibeServiceDetails> getServiceDetails() {
        return Collections.unmodifiableList(serviceDetails);
    }

    public List<VibeServiceMessage> getServiceMessages() {
        return Collections.unmodifiableList(serviceMessages);
    }

    public String getPolyline() {
        return polyline;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        final VibeTransportTrip trip = (VibeTransportTrip) object;
        return cancelled == trip.cancelled
            && stops.equals(trip.stops)
            && serviceDetails.equals(trip.serviceDetails)
            && serviceMessages.equals(trip.serviceMessages)
            && Objects.equals(polyline, trip.polyline);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stops, serviceDetails, serviceMessages, polyline, cancelled);
    }
}
