package com.cyletec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.cyletec.R;
import com.cyletec.capacitor.MainPlugin;

import de.dalridor.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An app without an API key (neither in its manifest nor in its resources): the SDK starts and
 * tells so in its state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.RecordingWebView.class, ConfiguredResources.class})
public class MissingApiKeyTest {

    private AppHost host;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void stateHasMissingApiKeyAndTheSdkCountsAsInitialised() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ConfiguredResources.STRINGS.put(R.string.cyletec_api_key, "");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("com.cyletec.sdk.api_key");
        host = AppHost.start();

        final JSONObject state = host.call(MainPlugin.NAME, "getState");
        assertTrue(state.toString(), state.getBoolean("success"));
        final String errors = state.getJSONObject("data").getJSONArray("errors").toString();
        assertTrue(errors, errors.contains("MISSING_API_KEY"));
        assertTrue(errors, errors.contains("NOT_REGISTERED"));
        assertEquals(true, host.call(MainPlugin.NAME, "isInitialised").getJSONObject("data").get("value"));
    }
}
