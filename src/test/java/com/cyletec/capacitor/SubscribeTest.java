package com.cyletec.capacitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dalridor.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class SubscribeTest {

    private CampaignsHost app;

    @Before
    public void start() throws Exception {
        app = CampaignsHost.start();
    }

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void subscribeAndUnsubscribeReachTheBackendAndReadBack() throws Exception {
        app.list("getCommunities");
        assertTrue(app.call("subscribe", "communityId", "c-city-bike").getBoolean("success"));
        assertTrue(app.call("unsubscribe", "communityId", "c-green-commute").getBoolean("success"));
        assertEquals("SUBSCRIBED", app.account().subscriptions().get("c-city-bike"));
        assertEquals("NOT_SUBSCRIBED", app.account().subscriptions().get("c-green-commute"));
        final Map<String, JSONObject> communities = app.list("getCommunities");
        assertEquals("SUBSCRIBED", communities.get("c-city-bike").getString("status"));
        assertEquals("NOT_SUBSCRIBED", communities.get("c-green-commute").getString("status"));
    }
}
