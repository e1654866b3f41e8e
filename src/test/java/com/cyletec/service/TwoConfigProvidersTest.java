package com.cyletec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.cyletec.capacitor.internal.VibeSdkCapacitor;
import com.cyletec.di.CyleTecModules;
import com.cyletec.internal.BackgroundHost;
import com.cyletec.internal.PlayServices;
import com.cyletec.internal.work.WorkOutcome;
import com.cyletec.model.api.VibeConfigProvider;
import com.cyletec.model.api.data.VibeSdkConfigResult;

import de.dalridor.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

        // Work that WorkManager hands the service now is retried later: its state manager was never made.
        final Intent worker = new Intent("worker");
        final VibeService service = Robolectric.buildService(VibeService.class, worker).create().get();
        final WorkOutcome[] outcome = new WorkOutcome[1];
        ((VibeWorkerBinding) service.onBind(worker)).enqueueWork("job", new VibeWorkerCallback.VibeWorkerCallbackStub() {
            @Override
            public void onWorkResult(WorkOutcome result) {
                outcome[0] = result;
            }
        }, new Bundle());
        AppHost.await(() -> outcome[0] != null, "the work's outcome");
        assertFalse(outcome[0].isSuccessful());
        assertNull(outcome[0].getCause());
    }
}
