package com.cyletec.internal;

import net.jcip.annotations.Immutable;

@Immutable
public final class HeadingWeight {

    private final double minDistance;
    private final float bearing;
    private final Float heading;
    private final double distance;
    /**
     * The weight is computed on the first getWeight call and reused; every input is final, so the
     * cached value cannot go stale.
     */
    private boolean dirty = true;
    private double cachedWeight;

    /**
     * The weight is the distance term (distance - minDistance) / distance. If a heading is given,
     * it is scaled by how well the heading matches the bearing: 1 if both are equal, down to 0
     * if they point in opposite directions. The weight is computed once and then cached.
     */
    public HeadingWeight(double minDistance, float bearing, Float heading, double distance) {
        this.minDistance = minDistance;
        this.bearing = bearing;
        this.heading = heading;
        this.distance = distance;
    }

    public final double getMinDistance() {
        return minDistance;
    }

    public final double getWeight() {
        if (!dirty) {
            return cachedWeight;
        }

        // This is below 1 for any positive distance and negative when distance is below
        // minDistance. A distance of 0 gives NaN or infinity.
        var distanceWeight = (distance - minDistance) / distance;
        boolean noRelativeHeading = heading == null;
        if (noRelativeHeading) {
            dirty = false;
            cachedWeight = distanceWeight;
            return cachedWeight;
        }

        // Java's % keeps the dividend's sign, so the difference lies in (-360, 360) and is folded
        // into [-180, 180]. Heading 350 and bearing 10 give 340, folded to -20, scaling the weight
        // by 160/180, about 0.89.
        float diff = (heading - bearing) % 360;
        if (diff < -180) {
            diff += 360;
        } else if (diff > 180) {
            diff -= 360;
        }

        var heading = distanceWeight * ((180 - Math.abs(diff)) / 180);

        dirty = false;
        cachedWeight = heading;

        return cachedWeight;
    }
}
