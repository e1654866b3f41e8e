package com.cyletec.vibe.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.routing.StopRequest;
import com.cyletec.model.domain.timeline.TimelineRequest;
import com.cyletec.vibe.VibeSdk;

import de.dalridor.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class VibeServicesTest {

    private final Map<String, Object> answers = new ConcurrentHashMap<>();

    /**
     * The service builds CyleTecModules through init against the backend stand-in, and the
     * client's VibeServices.register hands every public module its implementation: each module
     * answers a call, synchronous ones on the main thread, where the deferred proxy refuses them
     * while it has no delegate.
     */
    @Test
    public void everyPublicModuleReachesItsImplementation() throws Exception {
        final AppHost host = AppHost.start();
        try {
            AppHost.await(VibeSdk::isInitialised, "the SDK's start");
            final VibeSdk.Instance sdk = VibeSdk.getInstance();
            assertNotNull(sdk.getFeed().getNudgeDetailActivityIntent(RuntimeEnvironment.getApplication(), "n-1"));
            assertFalse(sdk.getPushNotification().handlePush("unknown", Map.of()));
            sdk.getAccount().anonymousLogin(answer("Account"), error("Account"));
            AppHost.await(() -> answers.containsKey("Account"), "Account");
            sdk.getAuth().checkIsRegistered(answer("Auth"));
            sdk.getBookmarks().fetchJourneyBookmarks(answer("Bookmarks"), error("Bookmarks"));
            sdk.getCampaigns().fetchCommunities(answer("Campaigns"), error("Campaigns"));
            sdk.getContext().fetchWeekdayJourneyIntents(answer("Context"), error("Context"));
            sdk.getDisruptions().getDisruptionNotificationState(callback("Disruptions"));
            sdk.getGeocoding().reverseGeocode(47.3779, 8.5403, answer("Geocoding"), error("Geocoding"));
            sdk.getPlaces().fetchUserPlaces(answer("Places"), error("Places"));
            sdk.getProfile().fetchPrivacyPolicyUri(answer("Profile"), error("Profile"));
            sdk.getRouting().findStops(new StopRequest.Builder().byName("Zürich").build(),
                    answer("Routing"), error("Routing"));
            sdk.getSidekick().getAllCachedVibeJourneys(callback("Sidekick"));
            sdk.getTimeline().getUserActivities(new TimelineRequest.Builder().build(),
                    answer("Timeline"), error("Timeline"));
            AppHost.await(() -> answers.size() == 12, "every module");
            answers.forEach((module, answer) -> assertFalse(module + ": " + answer, answer instanceof Throwable));
            assertEquals(host.backendServer().state().accounts().get(0).vid(), answers.get("Account"));
            assertEquals(true, answers.get("Auth"));
            assertTrue(answers.get("Profile").toString(), ((Uri) answers.get("Profile")).toString()
                    .startsWith(host.backendServer().baseUrl()));
        } finally {
            host.stop();
        }
    }

    private <T> VibeApiSingleCallback<T> answer(String module) {
        return value -> answers.put(module, value == null ? "null" : value);
    }

    private VibeApiErrorCallback error(String module) {
        return error -> answers.put(module, error);
    }

    private <T> VibeApiCallback<T> callback(String module) {
        return new VibeApiCallback<>() {
            @Override
            public void onSuccess(T value) {
                answers.put(module, value == null ? "null" : value);
            }

            @Override
            public void onError(Throwable error) {
                answers.put(module, error);
            }
        };
    }
}
