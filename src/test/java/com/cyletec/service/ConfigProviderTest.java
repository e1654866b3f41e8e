package com.cyletec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.cyletec.di.CyleTecModules;
import com.cyletec.internal.AppComponent2;
import com.cyletec.internal.BackgroundHost;
import com.cyletec.internal.PlayServices;
import com.cyletec.internal.ServiceContainer;
import com.cyletec.internal.ServiceLocator;
import com.cyletec.internal.VibeSessionManager;
import com.cyletec.internal.VibeStateStore;
import com.cyletec.model.api.VibeConfigProvider;
import com.cyletec.model.api.data.MonitoringStrategy;
import com.cyletec.model.api.data.VibeSdkConfigResult;

import de.dalridor.AppHost;

import io.reactivex.rxjava3.schedulers.Schedulers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.RecordingWebView.class, PlayServices.Availability.class, PlayServices.Location.class,
        PlayServices.Recognition.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.location"})
public class ConfigProviderTest {

    /** A host app's config provider: the backend's key and the check-in strategy. */
    public static class HostConfigProvider extends VibeConfigProvider {
        static int asked;

        @Override
        protected VibeSdkConfigResult provideConfig(Context context) {
            asked++;
            return new VibeSdkConfigResult.Builder().withApiKey(AppHost.API_KEY)
                    .withMonitoringStrategy(MonitoringStrategy.CHECK_IN).build();
        }
    }

    private AppHost host;

    /** Declares the provider as a host app's manifest would, with the RECONFIGURE action. */
    static void declare(VibeConfigProvider provider) {
        final Context app = BackgroundHost.app();
        final ComponentName component = new ComponentName(app, provider.getClass());
        final IntentFilter filter = new IntentFilter("com.cyletec.sdk.action.RECONFIGURE");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(component, filter);
        app.registerReceiver(provider, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Before
    public void start() throws Exception {
        final Context app = BackgroundHost.app();
        // The manifest names a key the backend does not know: only the provider's key can reach it.
        final ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("com.cyletec.sdk.api_key", "unknown-app");
        declare(new HostConfigProvider());
        host = BackgroundHost.start();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void providersKeyAndStrategyOverrideTheAppsOwnAndAnotherKeyLogsOut() throws Exception {
        BackgroundHost.login();
        final JSONObject state = host.call("CyleTecMain", "getState").getJSONObject("data");
        assertTrue(state.getBoolean("registered"));
        // The app's resources name CONTINUOUS.
        assertEquals("CHECK_IN", state.getString("monitoringStrategy"));
        assertEquals(1, HostConfigProvider.asked);

        // The next start with the provider naming another key: VibeService builds its session
        // manager from the SDK's modules and configures it with the resolved config.
        final ServiceContainer services = BackgroundHost.services();
        final AppComponent2 components = CyleTecModules.getInstance().getComponents();
        final ServiceLocator sources = services.getSessionManager();
        new VibeSessionManager(new VibeStateStore(), services.getConfigRepo(), components.getJourneyProcessor(),
                components.getSyncManager().getContextMonitor(), components.getWorkerHub().getSensingProcessor(),
                sources.getDeviceStateSource(), sources.getContextSource(), sources.getClock(),
                sources.getDeviceConfigSource(), sources.getSensorEventSource(), services.getSensingRouter(),
                services.getConfigProvider())
                .configure(new VibeSdkConfigResult.Builder().withApiKey("another-app")
                        .withMonitoringStrategy(MonitoringStrategy.CHECK_IN).build())
                .subscribeOn(Schedulers.io()).blockingAwait();
        AppHost.await(() -> !registered(), "the logout");
        assertEquals("another-app", BackgroundHost.read(services.getConfigProvider().getApiKey().toSingle()));
    }

    private boolean registered() {
        try {
            return host.call("CyleTecMain", "getState").getJSONObject("data").getBoolean("registered");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
