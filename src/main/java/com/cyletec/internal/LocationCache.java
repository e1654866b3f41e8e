/*
 * Holds the last known location and up to 100 per-id HeadingWeight entries in least-recently-used
 * order. Setting a new location evicts every entry, so the cached weights only ever belong to the
 * current location.
 */
package com.cyletec.internal;

import android.util.LruCache;

import com.cyletec.model.domain.place.GeoCoordinates;

public final class LocationCache {

    private GeoCoordinates lastLocation;

    private final LruCache<String, HeadingWeight> cache = new LruCache<>(100);

    public final HeadingWeight getEntry(String id) {
        return cache.get(id);
    }

    public final GeoCoordinates getLastLocation() {
        return lastLocation;
    }

    public final void setLastLocation(GeoCoordinates newLocation) {
        lastLocation = newLocation;
        cache.evictAll();
    }

    public final void putEntry(String id, HeadingWeight heading) {
        HeadingWeight oldWeights = cache.put(id, heading);
    }

}
