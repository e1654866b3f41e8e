package com.cyletec.internal;

import static com.cyletec.internal.BackgroundHost.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import de.dalridor.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.RecordingWebView.class, PlayServices.Availability.class, PlayServices.Location.class,
        PlayServices.Recognition.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.location"})
public class MetricsJobTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = BackgroundHost.start();
        BackgroundHost.login();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void recordedMetricReachesTheBackendThroughTheMetricsJob() throws Exception {
        final MetricsDao metrics = BackgroundHost.services().getAppComponent().getMetricsStore();
        BackgroundHost.pause(1000);
        final int before = read(metrics.countAll());
        // A campaign push is recorded as a campaign metric.
        host.push(Map.of("vibe", "{\"vibe_type\":\"n-commute-coffee\"}"));
        AppHost.await(() -> read(metrics.countAll()) > before, "the recorded metric");
        assertFalse(campaignMetricSent());

        assertTrue(BackgroundHost.runJobs("com.cyletec.jobs.MetricsWorker") > 0);
        AppHost.await(this::campaignMetricSent, "the metric's upload");
        AppHost.await(() -> read(metrics.countAll()) == 0, "the uploaded metrics' removal");
        final JsonNode event = host.backendServer().state().sdkEvents().stream()
                .filter(e -> "CAMPAIGN_PUSH_NOTIFICATION".equals(e.path("type").asText())).findFirst().orElseThrow();
        assertEquals(host.backendServer().state().accounts().get(0).vid(), event.path("vid").asText());
    }

    private boolean campaignMetricSent() {
        return host.backendServer().state().sdkEvents().stream()
                .anyMatch(e -> "CAMPAIGN_PUSH_NOTIFICATION".equals(e.path("type").asText())
                        && "n-commute-coffee".equals(e.path("campaignId").asText()));
    }
}
