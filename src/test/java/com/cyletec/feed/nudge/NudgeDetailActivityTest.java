package com.cyletec.feed.nudge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.cyletec.R;
import com.cyletec.capacitor.CampaignsHost;
import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.domain.feed.FeedContent;
import com.cyletec.service.NudgePage;
import com.cyletec.ui.feed.nudge.NudgeDetailActivityResult;
import com.cyletec.vibe.Feed;
import com.cyletec.vibe.VibeSdk;

import de.dalridor.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class NudgeDetailActivityTest {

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
    public void legacyNudgePageReturnsAnUnsubscriptionAsItsResult() throws Exception {
        final Feed feed = VibeSdk.getInstance().getFeed();
        final CompletableFuture<FeedContent> synced = new CompletableFuture<>();
        feed.getFeed(new VibeApiCallback<>() {
            @Override
            public void onSuccess(FeedContent content) {
                synced.complete(content);
            }

            @Override
            public void onError(Throwable throwable) {
                synced.completeExceptionally(throwable);
            }
        });
        AppHost.await(synced::isDone, "the feed");
        synced.get();

        final Intent intent = feed.getNudgeDetailActivityIntent(RuntimeEnvironment.getApplication(), "n-commute-welcome");
        final NudgeDetailActivity activity = Robolectric.buildActivity(NudgeDetailActivity.class, intent).setup().get();
        final WebView webView = ((NudgeDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_placeholder)).requireView().findViewById(R.id.content_view);
        AppHost.await(() -> (app.base + "files/nudge/n-commute-welcome").equals(shadowOf(webView).getLastLoadedUrl()),
                "the nudge page");
        NudgePage.finishLoading(webView);
        AppHost.idle();
        assertTrue(new NudgePage().answer(webView));

        assertTrue(NudgePage.tap(webView, "cyletec://nudgeDetail?action=unsubscribe&communityId=c-green-commute"));
        AppHost.await(activity::isFinishing, "the result");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("c-green-commute", shadowOf(activity).getResultIntent()
                .getStringExtra(NudgeDetailActivityResult.EXTRA_DID_UNSUBSCRIBE_FROM_COMMUNITY));
        assertEquals("NOT_SUBSCRIBED", app.account().subscriptions().get("c-green-commute"));
    }
}
