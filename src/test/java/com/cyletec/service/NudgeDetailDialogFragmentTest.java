package com.cyletec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cyletec.capacitor.CampaignsHost;

import de.dalridor.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class NudgeDetailDialogFragmentTest {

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
    public void showNudgeDetailsShowsTheNudgePageUntilItIsDismissed() throws Exception {
        app.list("getNudges");
        final NudgePage page = new NudgePage();
        final String details = app.base + "files/nudge/n-commute-welcome";
        final String learnMore = app.base + "files/legal/community/c-green-commute";
        final NudgeDetailDialogFragment[] shown = new NudgeDetailDialogFragment[1];
        final int[] step = new int[1];
        NudgePage.meanwhile(() -> {
            final WebView webView = NudgePage.webView(app.host.activity());
            if (webView == null) {
                return false;
            }
            page.answer(webView);
            if (step[0] == 0 && details.equals(shadowOf(webView).getLastLoadedUrl())) {
                shown[0] = NudgePage.dialog(app.host.activity());
                NudgePage.finishLoading(webView);
                step[0] = 1;
            } else if (step[0] == 1 && page.answered("CyleTec.loadNudge(") && page.metrics.contains("CAMPAIGN_DETAILS_OPENED")) {
                NudgePage.tap(webView, "cyletec://nudgeDetail?action=open&id=GENERIC");
                step[0] = 2;
            } else if (step[0] == 2 && learnMore.equals(shadowOf(webView).getLastLoadedUrl())) {
                return NudgePage.tap(webView, "cyletec://nudgeDetail/dismiss");
            }
            return false;
        });
        final JSONObject answer = app.call("showNudgeDetails", "nudgeId", "n-commute-welcome");
        assertTrue(answer.toString(), answer.getBoolean("success"));
        assertEquals(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen, shown[0].getTheme());
        assertNull(NudgePage.dialog(app.host.activity()));
        assertTrue(page.scripts.get(0), page.scripts.get(0).contains("\"id\":\"n-commute-welcome\""));
        AppHost.await(() -> page.metrics.containsAll(List.of("CAMPAIGN_DETAILS_OPENED_FIRST_TIME",
                "CAMPAIGN_ACTION_OPENED_FIRST_TIME", "CAMPAIGN_ACTION_OPENED")), "the campaign metrics");
    }
}
