package com.cyletec.vibe.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.domain.disruptions.DisruptionsNotificationState;
import com.cyletec.model.domain.journey.notification.DisruptionNotificationState;
import com.cyletec.vibe.Disruptions;
import com.cyletec.vibe.PushNotification;
import com.cyletec.vibe.VibeSdk;

import de.dalridor.AppHost;
import de.dalridor.ZupoMessagingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import stubs.backend.BackendState;

/**
 * The push token and the disruption notification settings, from the app's start against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class PushNotificationSettingsTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = AppHost.start();
        AppHost.await(VibeSdk::isInitialised, "the SDK's start");
    }

    @After
    public void stop() {
        host.stop();
    }

    /** One app start and one account for all scenarios, as the SDK's state lives as long as the process. */
    @Test
    public void pushTokenAndDisruptionNotificationSettingsReachTheBackend() throws Exception {
        final BackendState.Account account = pushTokenIsStoredAndSentWithTheDeviceRegistration();
        disruptionNotificationStateIsReadAndSavedAtTheBackend(account);
        deprecatedDisruptionsEnableAndSnoozeNotifications(account);
    }

    private BackendState.Account pushTokenIsStoredAndSentWithTheDeviceRegistration() throws Exception {
        // Firebase hands a new token to the app's messaging service.
        Robolectric.setupService(ZupoMessagingService.class).onNewToken("fcm-token-1");
        final BackendState.Account account = register();
        AppHost.await(() -> account.deviceRegistration() != null
                && "fcm-token-1".equals(account.deviceRegistration().path("pushToken").asText()), "the registration");
        VibeSdk.getInstance().getPushNotification().updatePushToken("fcm-token-2");
        AppHost.await(() -> "fcm-token-2".equals(account.deviceRegistration().path("pushToken").asText()), "the new token");
        assertEquals("android", account.deviceRegistration().path("platform").asText());
        return account;
    }

    private void disruptionNotificationStateIsReadAndSavedAtTheBackend(BackendState.Account account) throws Exception {
        final PushNotification push = VibeSdk.getInstance().getPushNotification();
        assertEquals(DisruptionNotificationState.NOT_MUTED,
                this.<DisruptionNotificationState>result(f -> push.fetchDisruptionNotificationState(f::complete, f::completeExceptionally)));
        final LocalDateTime until = LocalDateTime.now().plusHours(2).truncatedTo(ChronoUnit.MILLIS);
        result(f -> push.updateDisruptionNotificationState(new DisruptionNotificationState(until),
                () -> f.complete(null), f::completeExceptionally));
        assertTrue(account.notificationsMuted());
        assertEquals(new DisruptionNotificationState(until),
                this.<DisruptionNotificationState>result(f -> push.fetchDisruptionNotificationState(f::complete, f::completeExceptionally)));
        result(f -> push.updateDisruptionNotificationState(DisruptionNotificationState.NOT_MUTED,
                () -> f.complete(null), f::completeExceptionally));
        assertFalse(account.notificationsMuted());
    }

    @SuppressWarnings("removal")
    private void deprecatedDisruptionsEnableAndSnoozeNotifications(BackendState.Account account) throws Exception {
        final Disruptions disruptions = VibeSdk.getInstance().getDisruptions();
        assertFalse(this.<DisruptionsNotificationState>result(f -> disruptions.getDisruptionNotificationState(callback(f)))
                .getGlobal().areNotificationsMuted());
        assertTrue(this.<DisruptionsNotificationState>result(f -> disruptions.setDisruptionNotifications(false, callback(f)))
                .getGlobal().areNotificationsMuted());
        assertTrue(account.notificationsMuted());
        assertFalse(this.<DisruptionsNotificationState>result(f -> disruptions.setDisruptionNotifications(true, callback(f)))
                .getGlobal().areNotificationsMuted());
        assertFalse(account.notificationsMuted());
        final long until = System.currentTimeMillis() + 3_600_000;
        final DisruptionsNotificationState snoozed = result(f -> disruptions.setDisruptionNotifications(until, callback(f)));
        assertEquals(Long.valueOf(until), snoozed.getGlobal().getMutedUntil());
        assertTrue(account.notificationsMuted());
    }

    private BackendState.Account register() throws Exception {
        final JSONObject login = host.call("CyleTecAccount", "anonymousLogin");
        assertTrue(login.toString(), login.getBoolean("success"));
        return host.backendServer().state().account(login.getJSONObject("data").getString("value"));
    }

    /** Runs the call and waits for the value its callbacks are handed on the main thread. */
    private <T> T result(Consumer<CompletableFuture<T>> call) throws Exception {
        final CompletableFuture<T> future = new CompletableFuture<>();
        call.accept(future);
        AppHost.await(future::isDone, "the SDK's answer");
        return future.get();
    }

    @SuppressWarnings("removal")
    private static <T> VibeApiCallback<T> callback(CompletableFuture<T> future) {
        return new VibeApiCallback<>() {
            @Override
            public void onSuccess(T value) {
                future.complete(value);
            }

            @Override
            public void onError(Throwable error) {
                future.completeExceptionally(error);
            }
        };
    }
}
