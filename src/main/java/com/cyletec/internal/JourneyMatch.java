/*
 * Holds one journey match: the state, distance from the POI, distance to the destination, an
 * arrival flag and a maximum distance are fixed at construction, while the time state and a weight
 * can still be changed through setters.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.context.TimeState;

import net.jcip.annotations.Immutable;

@Immutable
public final class JourneyMatch {
    private final VibeState2 state;
    private final double distanceFromPoi;
    private final double distanceToDestination;
    private final boolean arrived;
    private final double maxDistance;
    private TimeState timeState;
    private double weight;

    /**
     * Arguments follow the constructor order state, distanceFromPoi, distanceToDestination,
     * timeState, maxDistance, arrived, so Double.MAX_VALUE becomes the maximum distance and false
     * the arrival flag.
     */
    public static JourneyMatch noMatch() {
        return new JourneyMatch(VibeState2.IDLE, 1.0, 1.0, TimeState.ON_TIME, Double.MAX_VALUE, false);
    }

    public JourneyMatch() {
        throw null;
    }

    public JourneyMatch(final VibeState2 state, final double distanceFromPoi, final double distanceToDestination,
                        final TimeState timeState, final double maxDistance, final boolean arrived) {
        this.state               = state;
        this.distanceFromPoi = distanceFromPoi;
        this.distanceToDestination = distanceToDestination;
        this.timeState = timeState;
        this.maxDistance         = maxDistance;
        this.arrived             = arrived;
        // Every instance starts with weight 1.0 until setWeight changes it.
        weight = 1.0;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(final double weight) {
        this.weight = weight;
    }

    public void setTimeState(final TimeState timeState) {
        this.timeState = timeState;
    }

    /**
     * Returns maxDistance, the fifth constructor argument, not a measured distance; getProximity
     * is the one that returns distanceFromPoi.
     */
    public double getDistance() {
        return maxDistance;
    }

    public double getProximity() {
        return distanceFromPoi;
    }

    public VibeState2 getState() {
        return state;
    }

    public double getDistanceToDestination() {
        return distanceToDestination;
    }

    public TimeState getTimeState() {
        return timeState;
    }

    /**
     * Sum of both weights. For noMatch this is 1.0 + 1.0 = 2.0.
     */
    public double getScore() {
        return distanceToDestination + distanceFromPoi;
    }

    public boolean isArrived() {
        return arrived;
    }
}
