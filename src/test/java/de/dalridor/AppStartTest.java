package de.dalridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyletec.capacitor.internal.VibeSdkCapacitor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class AppStartTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = AppHost.start();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void appStartsWithItsPluginsAndTheSdkLeavesInitializing() throws Exception {
        for (String plugin : new String[] {"CyleTecMain", "CyleTecAuth", "CyleTecAccount", "CyleTecCampaigns"}) {
            assertNotNull(plugin, host.activity().getBridge().getPlugin(plugin));
        }
        AppHost.await(() -> {
            try {
                return host.call("CyleTecMain", "isInitialised").getJSONObject("data").getBoolean("value");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "the SDK's start");
        assertTrue(VibeSdkCapacitor.isInitialised());
        final JSONObject state = host.call("CyleTecMain", "getState");
        assertTrue(state.toString(), state.getBoolean("success"));
        assertEquals(false, state.getJSONObject("data").getBoolean("registered"));
    }
}
