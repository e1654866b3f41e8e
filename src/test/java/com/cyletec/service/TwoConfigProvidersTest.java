package com.cyletec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;

import com.cyletec.capacitor.internal.VibeSdkCapacitor;
import com.cyletec.di.CyleTecModules;
import com.cyletec.internal.BackgroundHost;
import com.cyletec.internal.PlayServices;
import com.cyletec.model.api.VibeConfigProvider;
import com.cyletec.model.api.data.VibeSdkConfigResult;

import de.dalridor.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.RecordingWebView.class, PlayServices.Availability.class, PlayServices.Location.class,
        PlayServices.Recognition.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.location"})
public class TwoConfigProvidersTest {

    /** A second provider of the host app, beside ConfigProviderTest's. */
    public static class OtherConfigProvider extends VibeConfigProvider {
        static int asked;

        @Override
        protected VibeSdkConfigResult provideConfig(Context context) {
            asked++;
            return new VibeSdkConfigResult.Builder().withApiKey(AppHost.API_KEY).build();
        }
    }

    private AppHost host;

    @Before
    public void start() throws Exception {
        ConfigProviderTest.declare(new ConfigProviderTest.HostConfigProvider());
        ConfigProviderTest.declare(new OtherConfigProvider());
        host = AppHost.start();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void twoConfigProvidersStopTheSdksStart() throws Exception {
        // The service holds a wake lock while it starts; the start ends either way.
        AppHost.await(() -> {
            final PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            return lock != null && "VibeService::init".equals(shadowOf(lock).getTag()) && !lock.isHeld();
        }, "the end of the SDK's start");
        assertFalse(CyleTecModules.isInitialized());
        assertFalse(VibeSdkCapacitor.isInitialised());
        assertEquals(0, ConfigProviderTest.HostConfigProvider.asked + OtherConfigProvider.asked);
    }
}
