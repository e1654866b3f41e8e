package com.cyletec.internal;

import static org.junit.Assert.assertEquals;

import com.cyletec.capacitor.CampaignsHost;
import com.cyletec.di.CyleTecModules;
import com.cyletec.model.domain.campaign.SubscriptionStatus;

import de.dalridor.AppHost;

import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.Instant;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class SubscriptionRepositoryTest {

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

    private String oldTownStatus() throws Exception {
        return app.list("getCommunities").get("c-old-town").getString("status");
    }

    @Test
    public void communitiesComeFromTheCacheUntilItExpires() throws Exception {
        oldTownStatus();
        final SubscriptionDao cache = CyleTecModules.getInstance().getServices().getAppComponent().getProfileCache();
        // A cached status the backend does not have, then the cache's expiry (deleteBefore stores it).
        cache.updateStatus("c-old-town", SubscriptionStatus.SUBSCRIBED)
                .andThen(cache.deleteBefore(Instant.now().plus(Duration.ofHours(1))))
                .subscribeOn(Schedulers.io()).blockingAwait();
        assertEquals("SUBSCRIBED", oldTownStatus());
        cache.deleteBefore(Instant.now().minusSeconds(1)).subscribeOn(Schedulers.io()).blockingAwait();
        assertEquals("NOT_SUBSCRIBED", oldTownStatus());
    }
}
