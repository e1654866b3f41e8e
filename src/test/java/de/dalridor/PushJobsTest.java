package de.dalridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyletec.di.CyleTecModules;
import com.cyletec.model.api.VibeApiObserver;
import com.cyletec.vibe.VibeSdk;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Pushes as Firebase hands them to the app: those for the SDK reach its handlers, the others the
 * page's listeners of Capacitor's push plugin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class PushJobsTest {

    private static final String CAMPAIGNS_CHANNEL = "cyletec_campaigns";

    private AppHost host;
    /** What a push threw on Firebase's thread. */
    private final AtomicReference<Throwable> failure = new AtomicReference<>();

    @After
    public void stop() {
        host.stop();
    }

    /**
     * One app start for all scenarios (the SDK's state lives as long as the process): a push while
     * the SDK starts first, then the others after the anonymous login, each from its own state. The
     * order keeps the campaign n-commute-welcome until the vibe_type scenario has looked for it,
     * and the fact and unawaited rich push metrics out of the scenarios that count metrics.
     */
    @Test
    public void pushesReachTheirHandlersAndThePage() throws Exception {
        pushWhileTheSdkStartsIsHandledOnceItHasStarted();
        AppHost.await(VibeSdk::isInitialised, "the SDK's start");
        final JSONObject login = host.call("CyleTecAccount", "anonymousLogin");
        assertTrue(login.toString(), login.getBoolean("success"));
        vibeTypePushRemovesTheEndedCampaign();
        campaignPushPostsNotificationWithLinkAndReportsIt();
        dispatcherRunsEveryHandlerWhoseKeyThePushHolds();
        campaignPushPostsNothingWithoutConsent();
        factLabelPushResyncsThatFact();
        otherPushesReachThePageListenersAndSdkPushesDoNot();
        sensingBurstPushStartsLocationBurst();
    }

    private void pushWhileTheSdkStartsIsHandledOnceItHasStarted() throws Exception {
        host = AppHost.start();
        AppHost.await(CyleTecModules::isInitialized, "the SDK's modules");
        assertFalse(VibeSdk.isInitialised());
        push(Map.of("vibe", "{\"title\":\"Early\",\"message\":\"Before the start\"}"));
        AppHost.await(() -> !posted(CAMPAIGNS_CHANNEL).isEmpty(), "the campaign notification");
        assertEquals("Early", posted(CAMPAIGNS_CHANNEL).get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    private void campaignPushPostsNotificationWithLinkAndReportsIt() throws Exception {
        clearNotifications();
        push(Map.of("vibe", "{\"title\":\"Coffee\",\"message\":\"On us today\",\"action\":\"https://dalridor.de/offer\"}"));
        AppHost.await(() -> !posted(CAMPAIGNS_CHANNEL).isEmpty(), "the campaign notification");
        final Notification notification = posted(CAMPAIGNS_CHANNEL).get(0);
        assertEquals("Coffee", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("On us today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("https://dalridor.de/offer",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        assertEquals("On us today", metricAtBackend("RICH_PUSH_NOTIFICATION", "title", "Coffee").path("body").asText());
    }

    private void campaignPushPostsNothingWithoutConsent() throws Exception {
        clearNotifications();
        final int events = eventCount();
        final List<String> updated = new CopyOnWriteArrayList<>();
        final VibeApiObserver<String> observer = updated::add;
        VibeSdk.getInstance().getSidekick().addFactLabelUpdateObserver(observer);
        CyleTecModules.getInstance().getServices().getConsentStore().setEnabled(false);
        // The fact's re-sync tells that the push has been through the consent check.
        push(Map.of("vibe", "{\"title\":\"Refused\",\"message\":\"Not shown\",\"factLabel\":\"journey_intents\"}"));
        AppHost.await(() -> updated.contains("journey_intents"), "the refused push");
        // Later observers would be handed this update again while this one keeps the relay running.
        VibeSdk.getInstance().getSidekick().removeFactLabelUpdateObserver(observer);
        CyleTecModules.getInstance().getServices().getConsentStore().setEnabled(true);
        push(Map.of("vibe", "{\"title\":\"Allowed\",\"message\":\"Shown\"}"));
        AppHost.await(() -> !posted(CAMPAIGNS_CHANNEL).isEmpty(), "the allowed notification");
        metricAtBackend("RICH_PUSH_NOTIFICATION", "title", "Allowed");
        assertEquals(1, posted(CAMPAIGNS_CHANNEL).size());
        assertEquals("Allowed", posted(CAMPAIGNS_CHANNEL).get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1, metrics("RICH_PUSH_NOTIFICATION", events).size());
    }

    private void vibeTypePushRemovesTheEndedCampaign() throws Exception {
        assertTrue(nudgeIds().contains("n-commute-coffee"));
        host.backendServer().state().endCampaign("n-commute-coffee");
        assertTrue("the feed is cached until a push says otherwise", nudgeIds().contains("n-commute-coffee"));
        push(Map.of("vibe", "{\"vibe_type\":\"n-commute-coffee\"}"));
        AppHost.await(() -> !nudgeIds().contains("n-commute-coffee"), "the campaign's removal");
        assertTrue(nudgeIds().contains("n-commute-welcome"));
        metricAtBackend("CAMPAIGN_PUSH_NOTIFICATION", "campaignId", "n-commute-coffee");
    }

    private void factLabelPushResyncsThatFact() throws Exception {
        final List<String> updated = new CopyOnWriteArrayList<>();
        VibeSdk.getInstance().getSidekick().addFactLabelUpdateObserver(updated::add);
        push(Map.of("vibe", "{\"factLabel\":\"no_such_fact\"}"));
        push(Map.of("vibe", "{\"factLabel\":\"journey_intents\"}"));
        AppHost.await(() -> updated.contains("journey_intents"), "the re-synced fact");
        metricAtBackend("FACT_PUSH_NOTIFICATION", "factLabel", "journey_intents");
        metricAtBackend("UNCLASSIFIED_ERROR", "errorMessage", "Unexpected fact label to update no_such_fact");
        assertEquals(List.of("journey_intents"), updated);
    }

    private void sensingBurstPushStartsLocationBurst() throws Exception {
        assertFalse(CyleTecModules.getInstance().getServices().getSessionManager().getLocation().isBursting());
        push(Map.of("vibe", "{\"sensingBurstDuration\":\"30000\"}"));
        AppHost.await(() -> CyleTecModules.getInstance().getServices().getSessionManager().getLocation().isBursting(),
                "the location burst");
    }

    private void otherPushesReachThePageListenersAndSdkPushesDoNot() throws Exception {
        clearNotifications();
        deliver(1_000, Map.of("vibe", "{\"title\":\"For the SDK\"}"),
                Map.of("ride", "r-17", "status", "delayed"));
        final JSONObject received = host.call("PushNotifications", "addListener",
                new JSONObject().put("eventName", "pushNotificationReceived"));
        assertTrue(received.toString(), received.getBoolean("success"));
        final JSONObject data = received.getJSONObject("data").getJSONObject("data");
        assertEquals("r-17", data.getString("ride"));
        assertEquals("delayed", data.getString("status"));
        assertFalse(data.has("vibe"));
        AppHost.await(() -> !posted(CAMPAIGNS_CHANNEL).isEmpty(), "the SDK's notification");
        assertNull(failure.get());
    }

    private void dispatcherRunsEveryHandlerWhoseKeyThePushHolds() throws Exception {
        clearNotifications();
        final int events = eventCount();
        push(Map.of("vibe", "{\"unknown\":\"x\"}"));
        push(Map.of("vibe", "not json"));
        push(Map.of("vibe", "{\"message\":\"Only a message\",\"vibe_type\":\"n-commute-welcome\"}"));
        AppHost.await(() -> !posted(CAMPAIGNS_CHANNEL).isEmpty(), "the campaign notification");
        metricAtBackend("CAMPAIGN_PUSH_NOTIFICATION", "campaignId", "n-commute-welcome");
        assertEquals("", metricAtBackend("RICH_PUSH_NOTIFICATION", "body", "Only a message").path("title").asText(""));
        assertEquals(1, posted(CAMPAIGNS_CHANNEL).size());
        assertEquals("Only a message", posted(CAMPAIGNS_CHANNEL).get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(metrics("FACT_PUSH_NOTIFICATION", events).isEmpty());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Dismisses the notifications of the scenarios before, as the user would. */
    private static void clearNotifications() {
        notifications().cancelAll();
    }

    private static List<Notification> posted(String channel) {
        final List<Notification> posted = new ArrayList<>();
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            if (channel.equals(notification.getChannelId())) {
                posted.add(notification);
            }
        }
        return posted;
    }

    private List<String> nudgeIds() {
        try {
            final JSONObject answer = host.call("CyleTecCampaigns", "getNudges");
            final List<String> ids = new ArrayList<>();
            for (int i = 0; i < answer.getJSONObject("data").getJSONArray("value").length(); i++) {
                ids.add(answer.getJSONObject("data").getJSONArray("value").getJSONObject(i).getString("id"));
            }
            return ids;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private int eventCount() {
        return host.backendServer().state().sdkEvents().size();
    }

    /** The metrics of the type the backend received after its first {@code from} events. */
    private List<JsonNode> metrics(String type, int from) {
        final List<JsonNode> events = host.backendServer().state().sdkEvents();
        final List<JsonNode> found = new ArrayList<>();
        for (JsonNode event : events.subList(from, events.size())) {
            if (type.equals(event.path("type").asText())) {
                found.add(event);
            }
        }
        return found;
    }

    /** Leaves the app and comes back until a metric of the type with the field's value has been uploaded. */
    private JsonNode metricAtBackend(String type, String field, String value) throws TimeoutException {
        final long end = System.currentTimeMillis() + 20_000;
        while (true) {
            for (JsonNode metric : metrics(type, 0)) {
                if (value.equals(metric.path(field).asText())) {
                    return metric;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new TimeoutException("no " + type + " with " + field + " " + value + " at the backend");
            }
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.activity());
            sleep(300);
            AppHost.idle();
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(host.activity());
            sleep(700);
            AppHost.idle();
        }
    }

    private static RemoteMessage message(Map<String, String> data) {
        final Bundle bundle = new Bundle();
        data.forEach(bundle::putString);
        bundle.putString("from", "dalridor-sender");
        return new RemoteMessage(bundle);
    }

    /**
     * Hands the pushes to the app's messaging service after the delay, as Firebase does: on a
     * thread of its own.
     */
    @SafeVarargs
    private Thread deliver(long delay, Map<String, String>... pushes) {
        final ZupoMessagingService service = Robolectric.setupService(ZupoMessagingService.class);
        final Thread firebase = new Thread(() -> {
            sleep(delay);
            for (Map<String, String> data : pushes) {
                service.onMessageReceived(message(data));
            }
        }, "Firebase-Messaging-Intent-Handle");
        firebase.setUncaughtExceptionHandler((thread, error) -> failure.set(error));
        firebase.start();
        return firebase;
    }

    private void push(Map<String, String> data) throws TimeoutException {
        final Thread firebase = deliver(0, data);
        AppHost.await(() -> !firebase.isAlive(), "the push");
        assertNull(failure.get());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
