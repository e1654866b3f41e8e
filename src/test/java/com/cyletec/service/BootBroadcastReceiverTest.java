package com.cyletec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;

import com.cyletec.di.CyleTecModules;
import com.cyletec.internal.BackgroundHost;
import com.cyletec.internal.PlayServices;

import de.dalridor.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.RecordingWebView.class, PlayServices.Availability.class, PlayServices.Location.class,
        PlayServices.Recognition.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.location"})
public class BootBroadcastReceiverTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = BackgroundHost.start();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void bootReceiverIsOnWhileRegisteredAndStartsTheSdkAfterBoot() throws Exception {
        final Application app = BackgroundHost.app();
        final PackageManager packages = app.getPackageManager();
        final ComponentName receiver = new ComponentName(app, BootBroadcastReceiver.class);
        AppHost.await(() -> packages.getComponentEnabledSetting(receiver)
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED, "the receiver off for no user");
        BackgroundHost.login();
        AppHost.await(() -> packages.getComponentEnabledSetting(receiver)
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED, "the receiver on for a registered user");

        // The device restarts: the app's process is gone, then Android delivers the boot broadcast.
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            app.unbindService(connection);
        }
        AppHost.await(() -> !CyleTecModules.isInitialized(), "the SDK's end");
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        AppHost.idle();
        final Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(VibeService.class.getName(), started.getComponent().getClassName());
    }
}
