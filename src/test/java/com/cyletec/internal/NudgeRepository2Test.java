package com.cyletec.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cyletec.capacitor.CampaignsHost;
import com.cyletec.service.NudgePage;

import de.dalridor.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class NudgeRepository2Test {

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
    public void showNudgeDetailsRejectsAnUnknownNudge() throws Exception {
        app.list("getNudges");
        final NudgePage page = new NudgePage();
        final JSONObject answer = app.call("showNudgeDetails", "nudgeId", "n-unknown");
        assertFalse(answer.getBoolean("success"));
        assertEquals("Nudge not found", answer.getJSONObject("error").getString("message"));
        assertNull(NudgePage.dialog(app.host.activity()));
        AppHost.await(() -> page.metrics.contains("UNCLASSIFIED_ERROR"), "the error metric");
    }
}
