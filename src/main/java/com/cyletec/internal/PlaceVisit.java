/*
 * Immutable record of a geofence transition at a moment in time, together with the regions
 * involved. The regions are copied into a set the record owns and exposed only read-only.
 */
package com.cyletec.internal;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.jcip.annotations.Immutable;

@Immutable
public class PlaceVisit {

    private final long timestamp;

    private final GeofenceTransition status;

    private final HashSet<GeofenceRegion> attributes = new HashSet<>();

    /**
     * Creates new place visit.
     *
     * @param timestamp  when that event occurred
     * @param status     current status
     * @param attributes list of attributes
     */
    public PlaceVisit(
            final long timestamp,
            final GeofenceTransition status,
            final Collection<GeofenceRegion> attributes
    ) {
        this.timestamp = timestamp;
        this.status = status;
        if (attributes != null) {
            // Copying means later changes to the caller's collection are not visible here;
            // duplicates collapse in the HashSet, and a null collection leaves the set empty.
            this.attributes.addAll(attributes);
        }
    }

    public final GeofenceTransition getStatus() {
        return status;
    }

    public final Set<GeofenceRegion> getAttributes() {
        return Collections.unmodifiableSet(attributes);
    }

    public final long getTimestamp() {
        return timestamp;
    }

}
