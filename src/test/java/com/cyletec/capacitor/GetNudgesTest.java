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

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class GetNudgesTest {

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
    public void getNudgesGivesTheSubscribedCommunitiesNudgesWhoseConditionsHold() throws Exception {
        final Map<String, JSONObject> nudges = app.list("getNudges");
        final Map<String, String> types = new HashMap<>();
        for (JSONObject nudge : nudges.values()) {
            types.put(nudge.getString("id"), nudge.getString("type"));
        }
        // n-commute-summer's time range is over; the other communities are not subscribed.
        assertEquals(Map.of("n-commute-welcome", "INFO", "n-commute-coffee", "OFFER"), types);
        final JSONObject welcome = nudges.get("n-commute-welcome");
        assertEquals("c-green-commute", welcome.getString("communityId"));
        assertEquals("Welcome to Green Commute", welcome.getString("title"));
        assertEquals(app.base + "files/img/green-commute-welcome.png", welcome.getString("image"));
        assertEquals("#E8F5E9", welcome.getJSONObject("background").getString("color"));
        final JSONObject offer = nudges.get("n-commute-coffee").getJSONObject("offer");
        assertEquals("Free coffee", offer.getString("title"));
        assertEquals(app.base + "files/img/coffee-icon.png", offer.getString("icon"));
        assertTrue(offer.getLong("expires") > System.currentTimeMillis());
    }
}
