package com.cyletec.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;

import com.cyletec.model.domain.place.GeoCoordinates;

import ch.hsr.geohash.GeoHash;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Distances, areas and geohashes on coordinates and Android locations.
 */
public final class GeoUtils {

    /**
     * Mean earth radius in meters.
     */
    private static final double EARTH_RADIUS_METERS = 6_371_008.8;

    private static final String GEOHASH_CHARACTERS = "0123456789bcdefghjkmnpqrstuvwxyz";

    /**
     * Accuracy in meters below which a location is good enough to work with.
     */
    private static final float USABLE_ACCURACY_METERS = 200F;

    private GeoUtils() {
    }

    /**
     * Great-circle distance in meters.
     */
    public static double haversineMeters(GeoCoordinates from, GeoCoordinates to) {
        final double lat1 = Math.toRadians(from.getLat());
        final double lat2 = Math.toRadians(to.getLat());
        final double dLat = lat2 - lat1;
        final double dLon = Math.toRadians(to.getLon() - from.getLon());
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static double distanceMeters(Location from, GeoCoordinates to) {
        final float[] results = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLat(), to.getLon(), results);
        return results[0];
    }

    public static double distanceMeters(Location from, Location to) {
        return from.distanceTo(to);
    }

    /**
     * Initial bearing from one point to the other, in degrees.
     */
    public static float bearingDegrees(GeoCoordinates from, GeoCoordinates to) {
        final float[] results = new float[2];
        Location.distanceBetween(from.getLat(), from.getLon(), to.getLat(), to.getLon(), results);
        return results[1];
    }

    public static GeoCoordinates toCoordinates(Location location) {
        return new GeoCoordinates(location.getLatitude(), location.getLongitude());
    }

    /**
     * The latitude and longitude spans in degrees that the given distance covers at the given
     * latitude.
     */
    public static GeoCoordinates offsetCoordinates(double latitude, double meters) {
        final double latDelta = Math.toDegrees(meters / EARTH_RADIUS_METERS);
        final double lonDelta = Math.min(GeoCoordinates.MAX_LONGITUDE,
                latDelta / Math.max(Math.cos(Math.toRadians(latitude)), 1e-6));
        return new GeoCoordinates(Math.min(latDelta, GeoCoordinates.MAX_LATITUDE), lonDelta);
    }

    /**
     * The box reaching the given distance from the center in every direction.
     */
    public static BoundingBox boundingBox(GeoCoordinates center, double meters) {
        return boundingBox(Set.of(center), meters);
    }

    /**
     * The smallest box holding every point, widened by the given distance on every side.
     */
    public static BoundingBox boundingBox(Collection<GeoCoordinates> points, double meters) {
        double minLat = GeoCoordinates.MAX_LATITUDE;
        double maxLat = GeoCoordinates.MIN_LATITUDE;
        double minLon = GeoCoordinates.MAX_LONGITUDE;
        double maxLon = GeoCoordinates.MIN_LONGITUDE;
        for (GeoCoordinates point : points) {
            final GeoCoordinates offset = offsetCoordinates(point.getLat(), meters);
            minLat = Math.min(minLat, point.getLat() - offset.getLat());
            maxLat = Math.max(maxLat, point.getLat() + offset.getLat());
            minLon = Math.min(minLon, point.getLon() - offset.getLon());
            maxLon = Math.max(maxLon, point.getLon() + offset.getLon());
        }
        return new BoundingBox(
                new GeoCoordinates(Math.min(maxLat, GeoCoordinates.MAX_LATITUDE), Math.min(maxLon, GeoCoordinates.MAX_LONGITUDE)),
                new GeoCoordinates(Math.max(minLat, GeoCoordinates.MIN_LATITUDE), Math.max(minLon, GeoCoordinates.MIN_LONGITUDE)));
    }

    /**
     * The distinct geohashes of the given precision that hold the points.
     */
    public static Set<String> geohashes(int precision, GeoCoordinates... points) {
        final Set<String> hashes = new LinkedHashSet<>();
        for (GeoCoordinates point : points) {
            hashes.add(GeoHash.withCharacterPrecision(point.getLat(), point.getLon(), precision).toBase32());
        }
        return hashes;
    }

    public static boolean isGeohash(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (GEOHASH_CHARACTERS.indexOf(value.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isMockLocation(Location location) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? location.isMock()
                : location.isFromMockProvider();
    }

    public static boolean isUsable(Location location) {
        return location.hasAccuracy() && location.getAccuracy() < USABLE_ACCURACY_METERS;
    }

    /**
     * Time since the fix was taken, in milliseconds.
     */
    public static long fixAgeMillis(Location location) {
        return (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1_000_000L;
    }

    /**
     * Whether the device location setting is on.
     */
    public static boolean isLocationProviderEnabled(Context context) {
        final LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
