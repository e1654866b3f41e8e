package com.cyletec.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.cyletec.capacitor.CampaignsHost;
import com.cyletec.service.NudgePage;
import com.cyletec.vibe.Campaigns;
import com.cyletec.vibe.VibeSdk;

import de.dalridor.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class CampaignManagerTest {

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
    public void observersSeeTheNudgeCountAndARedeemedOfferWithItsVoucher() throws Exception {
        final Campaigns campaigns = VibeSdk.getInstance().getCampaigns();
        final List<Long> counts = new CopyOnWriteArrayList<>();
        final List<Map<String, String>> redeemed = new CopyOnWriteArrayList<>();
        final List<String> vouchers = new CopyOnWriteArrayList<>();
        campaigns.addNudgeListObserver(counts::add);
        campaigns.addOfferRedeemedObserver(redeemed::add);
        campaigns.addVoucherRedemptionObserver(vouchers::add);
        app.list("getNudges");
        AppHost.await(() -> !counts.isEmpty(), "the nudge count");

        final NudgePage page = new NudgePage();
        final String details = app.base + "files/nudge/n-commute-coffee";
        final int[] step = new int[1];
        NudgePage.meanwhile(() -> {
            final WebView webView = NudgePage.webView(app.host.activity());
            if (webView == null) {
                return false;
            }
            page.answer(webView);
            if (step[0] == 0 && details.equals(shadowOf(webView).getLastLoadedUrl())) {
                NudgePage.finishLoading(webView);
                step[0] = 1;
            } else if (step[0] == 1 && page.answered("CyleTec.updateVoucher()")) {
                NudgePage.tap(webView, "cyletec://nudgeDetail/redeem");
                step[0] = 2;
            } else if (step[0] == 2 && page.answered("CyleTec.redeemPromise.resolve()")) {
                return NudgePage.tap(webView, "cyletec://nudgeDetail/dismiss");
            }
            return false;
        });
        final JSONObject answer = app.call("showNudgeDetails", "nudgeId", "n-commute-coffee");
        assertTrue(answer.toString(), answer.getBoolean("success"));
        AppHost.await(() -> !redeemed.isEmpty() && !vouchers.isEmpty(), "the redemption observers");
        assertEquals(1, redeemed.size());
        assertEquals("n-commute-coffee", redeemed.get(0).get("nudgeId"));
        assertEquals(Set.of("nudgeId", "campaignId"), redeemed.get(0).keySet());
        assertEquals(List.of("n-commute-coffee"), vouchers);
        // The voucher image the backend made for the offer reaches the page.
        final String voucher = page.scripts.stream().filter(s -> s.startsWith("CyleTec.updateVoucher('"))
                .findFirst().orElseThrow();
        final byte[] png = Base64.decode(Uri.decode(voucher.substring(voucher.indexOf('\'') + 1, voucher.lastIndexOf('\''))), 0);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        AppHost.await(() -> page.metrics.containsAll(List.of("CAMPAIGN_OFFER_REDEEMED", "CAMPAIGN_OFFER_DISPLAYED")),
                "the offer metrics");
    }
}
