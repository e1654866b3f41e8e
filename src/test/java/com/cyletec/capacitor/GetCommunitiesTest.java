package com.cyletec.capacitor;

import static org.junit.Assert.assertEquals;

import de.dalridor.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class GetCommunitiesTest {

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
    public void getCommunitiesListsTheBackendsCommunitiesWithinTheirTime() throws Exception {
        final Map<String, JSONObject> communities = app.list("getCommunities");
        // c-winter-ride has ended, c-night-line has not started yet.
        assertEquals(List.of("c-green-commute", "c-city-bike", "c-old-town"), List.copyOf(communities.keySet()));
        final JSONObject green = communities.get("c-green-commute");
        assertEquals("Green Commute", green.getString("name"));
        assertEquals("MOBILITY", green.getString("category"));
        assertEquals("SUBSCRIBED", green.getString("status"));
        assertEquals("NOT_SUBSCRIBED", communities.get("c-city-bike").getString("status"));
        assertEquals(app.base + "files/legal/community/c-green-commute", green.getString("terms"));
        assertEquals(app.base + "files/img/green-commute-logo.png", green.getString("logo"));
        assertEquals(app.base + "files/img/green-commute-background.png", green.getString("backgroundImage"));
        assertEquals("#2E7D32", green.getString("backgroundColor"));
    }
}
