package com.cyletec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.cyletec.R;
import com.cyletec.model.domain.bookmark.VibeJourneyBookmark;
import com.cyletec.model.domain.routing.RouteRequestPoi;
import com.cyletec.model.domain.routing.RoutingRequest;
import com.cyletec.model.domain.routing.RoutingResponse;
import com.cyletec.vibe.VibeSdk;

import de.dalridor.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CompletableFuture;

/**
 * The foreground status notification of VibeService, as Robolectric's notification manager holds
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class StatusNotificationTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = AppHost.start();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void statusNotificationShowsIdleThenTheBookmarkedThenTheCheckedInJourney() throws Exception {
        AppHost.await(VibeSdk::isInitialised, "the SDK's start");
        AppHost.await(() -> "Ready for your next journey".equals(text(status())), "the idle notification");
        assertEquals("Journey assistant", title(status()));
        assertTrue((status().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Journey assistant", manager().getNotificationChannel("cyletec_status").getName());
        final JSONObject login = host.call("CyleTecAccount", "anonymousLogin");
        assertTrue(login.toString(), login.getBoolean("success"));
        assertTrue(host.call("CyleTecMain", "resume").getBoolean("success"));
        // A bookmarked journey leaving within the day shows while the user is not checked in.
        final RoutingRequest request = new RoutingRequest.Builder(new RouteRequestPoi.Builder().withId("s-central").build(),
                new RouteRequestPoi.Builder().withId("s-oerlikon").build()).departAfter(System.currentTimeMillis() + 3_600_000).build();
        final CompletableFuture<RoutingResponse> routes = new CompletableFuture<>();
        VibeSdk.getInstance().getRouting().findRoutes(request, routes::complete, routes::completeExceptionally);
        AppHost.await(routes::isDone, "the routes");
        final CompletableFuture<VibeJourneyBookmark> bookmark = new CompletableFuture<>();
        VibeSdk.getInstance().getBookmarks().createJourneyBookmark(routes.get().getOutboundJourneys().get(0),
                bookmark::complete, bookmark::completeExceptionally);
        AppHost.await(bookmark::isDone, "the bookmark");
        bookmark.get();
        AppHost.await(() -> "Going to Oerlikon?".equals(title(status())), "the bookmarked journey's notification");
        assertEquals("Your next connections to Oerlikon", text(status()));
        final CompletableFuture<Void> checkedIn = new CompletableFuture<>();
        VibeSdk.getInstance().getContext().checkIn(() -> checkedIn.complete(null), checkedIn::completeExceptionally);
        AppHost.await(checkedIn::isDone, "the check-in");
        checkedIn.get();
        AppHost.await(() -> "Have a good trip".equals(text(status())), "the on-journey notification");
        assertEquals("On your journey", title(status()));
        assertEquals("Show route", status().actions[0].title.toString());
        assertTrue(status().actions[0].actionIntent != null);
        assertNotNull(status().contentView);
        assertEquals(R.layout.cyletec_custom_notification, status().contentView.getLayoutId());
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification status() {
        for (Notification notification : shadowOf(manager()).getAllNotifications()) {
            if ("cyletec_status".equals(notification.getChannelId())) {
                return notification;
            }
        }
        return null;
    }

    private static String title(Notification notification) {
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification notification) {
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
