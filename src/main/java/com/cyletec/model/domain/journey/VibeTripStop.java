package com.cyletec.model.domain.journey;

import com.cyletec.model.domain.routing.Stop;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * A stop of a {@link VibeTransportTrip}. Times are epoch milliseconds and time zones are zone ids,
 * each null when unknown.
 *
 * @deprecated use {@link com.cyletec.model.domain.routing.TripStop}
 */
@Deprecated(forRemoval = true)
@Immutable
public class VibeTripStop {

    private final int stopIndex;
    private final Stop stop;
    private final Long arrivalPlanned;
    private final Long arrivalActual;
    private final String arrivalTimezone;
    private final String arrivalPlatformPlanned;
    private final String arrivalPlatformActual;
    private final Long departurePlanned;
    private final Long departureActual;
    private final String departureTimezone;
    private final String departurePlatformPlanned;
    private final String departurePlatformActual;
    private final VibeTransitOccupancy firstClassOccupancy;
    private final VibeTransitOccupancy secondClassOccupancy;
    private final String headsign;
    private final VibeTripStopStatus status;

    @SuppressWarnings("checkstyle:ParameterNumber")
    public VibeTripStop(final int stopIndex, final Stop stop,
                        final Long arrivalPlanned, final Long arrivalActual, final String arrivalTimezone,
                        final String arrivalPlatformPlanned, final String arrivalPlatformActual,
                        final Long departurePlanned, final Long departureActual, final String departureTimezone,
                        final String departurePlatformPlanned, final String departurePlatformActual,
                        final VibeTransitOccupancy firstClassOccupancy,
                        final VibeTransitOccupancy secondClassOccupancy,
                        final String headsign, final VibeTripStopStatus status) {
        this.stopIndex = stopIndex;
        this.stop = stop;
        this.arrivalPlanned = arrivalPlanned;
        this.arrivalActual = arrivalActual;
        this.arrivalTimezone = arrivalTimezone;
        this.arrivalPlatformPlanned = arrivalPlatformPlanned;
        this.arrivalPlatformActual = arrivalPlatformActual;
        this.departurePlanned = departurePlanned;
        this.departureActual = departureActual;
        this.departureTimezone = departureTimezone;
        this.departurePlatformPlanned = departurePlatformPlanned;
        this.departurePlatformActual = departurePlatformActual;
        this.firstClassOccupancy = firstClassOccupancy;
        this.secondClassOccupancy = secondClassOccupancy;
        this.headsign = headsign;
        this.status = status;
    }

    public int getStopIndex() {
        return stopIndex;
    }

    public Stop getStop() {
        return stop;
    }

    public Long getArrivalPlanned() {
        return arrivalPlanned;
    }

    public Long getArrivalActual() {
        return arrivalActual;
    }

    public String getArrivalTimezone() {
        return arrivalTimezone;
    }

    public String getArrivalPlatformPlanned() {
        return arrivalPlatformPlanned;
    }

    public String getArrivalPlatformActual() {
        return arrivalPlatformActual;
    }

    public Long getDeparturePlanned() {
        return departurePlanned;
    }

    public Long getDepartureActual() {
        return departureActual;
    }

    public String getDepartureTimezone() {
        return departureTimezone;
    }

    public String getDeparturePlatformPlanned() {
        return departurePlatformPlanned;
    }

    public String getDeparturePlatformActual() {
        return departurePlatformActual;
    }

    public VibeTransitOccupancy getFirstClassOccupancy() {
        return firstClassOccupancy;
    }

    public VibeTransitOccupancy getSecondClassOccupancy() {
        return secondClassOccupancy;
    }

    public String getHeadsign() {
        return headsign;
    }

    public VibeTripStopStatus getStatus() {
        return status;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        final VibeTripStop that = (VibeTripStop) object;
        return stopIndex == that.stopIndex && Objects.equals(stop, that.stop)
            && Objects.equals(arrivalPlanned, that.arrivalPlanned)
            && Objects.equals(arrivalActual, that.arrivalActual)
            && Objects.equals(arrivalTimezone, that.arrivalTimezone)
            && Objects.equals(arrivalPlatformPlanned, that.arrivalPlatformPlanned)
            && Objects.equals(arrivalPlatformActual, that.arrivalPlatformActual)
            && Objects.equals(departurePlanned, that.departurePlanned)
            && Objects.equals(departureActual, that.departureActual)
            && Objects.equals(departureTimezone, that.departureTimezone)
            && Objects.equals(departurePlatformPlanned, that.departurePlatformPlanned)
            && Objects.equals(departurePlatformActual, that.departurePlatformActual)
            && firstClassOccupancy == that.firstClassOccupancy
            && secondClassOccupancy == that.secondClassOccupancy
            && Objects.equals(headsign, that.headsign) && status == that.status;
    }

    @Override
    public int hashCode() {
        return Objects.hash(stopIndex, stop, arrivalPlanned, arrivalActual, arrivalTimezone, arrivalPlatformPlanned,
            arrivalPlatformActual, departurePlanned, departureActual, departureTimezone, departurePlatformPlanned,
            departurePlatformActual, firstClassOccupancy, secondClassOccupancy, headsign, status);
    }
}
