package com.cyletec.internal;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

/**
 * Plays the device's Google Play services under Robolectric, which has none: the services are
 * present, and every request of the location, geofencing and activity recognition clients is
 * accepted (a request for a fix answers none). Fixes, geofence and activity transitions reach the
 * app as the tests hand them to the app's receivers' PendingIntents. Tests use it with
 * {@code @Config(shadows = {PlayServices.Availability.class, PlayServices.Location.class,
 * PlayServices.Recognition.class}, instrumentedPackages = {"com.google.android.gms.common",
 * "com.google.android.gms.location"})}.
 */
public final class PlayServices {

    private PlayServices() {
    }

    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(LocationServices.class)
    public static class Location {
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            return accepting(FusedLocationProviderClient.class);
        }

        @Implementation
        protected static GeofencingClient getGeofencingClient(Context context) {
            return accepting(GeofencingClient.class);
        }
    }

    @Implements(ActivityRecognition.class)
    public static class Recognition {
        @Implementation
        protected static ActivityRecognitionClient getClient(Context context) {
            return accepting(ActivityRecognitionClient.class);
        }
    }

    private static <T> T accepting(Class<T> client) {
        return client.cast(Proxy.newProxyInstance(client.getClassLoader(), new Class<?>[] {client},
                (proxy, method, args) -> {
                    if (Task.class.isAssignableFrom(method.getReturnType())) {
                        return Tasks.forResult(null);
                    }
                    return switch (method.getName()) {
                        case "equals" -> proxy == args[0];
                        case "hashCode" -> System.identityHashCode(proxy);
                        case "toString" -> client.getSimpleName();
                        default -> null;
                    };
                }));
    }
}
