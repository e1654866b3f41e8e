package com.cyletec.data.source;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.cyletec.data.source.location.gms.FusedLocationSource;
import com.cyletec.internal.PlayServices;
import com.cyletec.internal.RecognitionAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The location availability the SDK's fused location source reports follows the location providers as
 * the user turns them off and on again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.Availability.class, instrumentedPackages = "com.google.android.gms.common")
public class LocationStatusMonitorTest {

    @Test
    public void availabilityFollowsTheProvidersAfterTheyWereEnabled() {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        setProviders(app, locationManager, true);
        final FusedLocationSource source = new FusedLocationSource(null, null, null, new LocationStatusMonitor(app));
        assertEquals(RecognitionAvailability.NONE, source.getAvailability());

        setProviders(app, locationManager, false);
        assertEquals(RecognitionAvailability.DISABLED, source.getAvailability());

        setProviders(app, locationManager, true);
        assertEquals(RecognitionAvailability.NONE, source.getAvailability());
    }

    /** Turns GPS and network location on or off and broadcasts the change, as the system does. */
    private static void setProviders(Application app, LocationManager locationManager, boolean enabled) {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
