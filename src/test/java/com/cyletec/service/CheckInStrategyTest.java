package com.cyletec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyletec.R;
import com.cyletec.capacitor.AccountPlugin;
import com.cyletec.capacitor.MainPlugin;

import de.dalridor.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An app configured for the CHECK_IN strategy: monitoring follows check-ins, so a registered user
 * cannot pause or resume it directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.RecordingWebView.class, ConfiguredResources.class})
public class CheckInStrategyTest {

    private static final String REFUSAL = "Current monitoring strategy prevents update of the active state directly";

    private AppHost host;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void pauseAndResumeAreRefused() throws Exception {
        ConfiguredResources.STRINGS.put(R.string.cyletec_monitoring_strategy_default, "CHECK_IN");
        host = AppHost.start();
        assertTrue(host.call(AccountPlugin.NAME, "anonymousLogin").getBoolean("success"));

        // The state the service answers with is built asynchronously from the login.
        final JSONObject[] state = new JSONObject[1];
        AppHost.await(() -> {
            try {
                state[0] = host.call(MainPlugin.NAME, "getState").getJSONObject("data");
                return state[0].getBoolean("registered");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "the registered state");
        assertEquals("CHECK_IN", state[0].getString("monitoringStrategy"));
        assertEquals(REFUSAL, error(host.call(MainPlugin.NAME, "pause")));
        assertEquals(REFUSAL, error(host.call(MainPlugin.NAME, "resume")));
    }

    private static String error(JSONObject answer) throws Exception {
        assertFalse(answer.toString(), answer.getBoolean("success"));
        return answer.getJSONObject("error").getString("message");
    }
}
