package com.cyletec.capacitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.cyletec.vibe.VibeSdk;

import de.dalridor.AppHost;
import de.dalridor.MainActivity;

import org.json.JSONArray;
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
import java.util.concurrent.CompletableFuture;

/**
 * The SDK's state through CyleTecMain (isInitialised, getState, VIBE_STATE_CHANGED, pause and
 * resume) from the app's start, with the app's CONTINUOUS strategy. One start per class: the SDK
 * lives as long as the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class MainPluginTest {

    private AppHost host;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void stateFollowsLoginPermissionsPauseAndResume() throws Exception {
        host = AppHost.start();
        assertEquals(true, data(call("isInitialised")).get("value"));
        final JSONObject state = data(call("getState"));
        assertFalse(state.getBoolean("registered"));
        assertEquals("CONTINUOUS", state.getString("monitoringStrategy"));
        assertEquals(List.of("NOT_REGISTERED"), names(state.getJSONArray("errors")));
        assertEquals("Not registered", error(call("pause")));
        assertEquals("Not registered", error(call("resume")));

        // Login turns monitoring on; Robolectric grants no location or activity permission.
        assertTrue(host.call(AccountPlugin.NAME, "anonymousLogin").getBoolean("success"));
        awaitState(s -> s.getBoolean("registered") && s.getBoolean("active")
                && names(s.getJSONArray("errors")).containsAll(
                        List.of("LOCATION_PERMISSION_MISSING", "ACTIVITY_RECOGNITION_PERMISSION_MISSING")));
        assertEquals(true, data(call("isInitialised")).get("value"));

        assertTrue(call("pause").getBoolean("success"));
        awaitState(s -> !s.getBoolean("active"));
        assertTrue(call("resume").getBoolean("success"));
        awaitState(s -> s.getBoolean("active"));

        final var app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        awaitState(s -> s.getJSONArray("errors").length() == 0
                && names(s.getJSONArray("warnings")).equals(List.of("NOT_AUTHORIZED_FOR_PRECISE_LOCATIONS")));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final JSONObject current = awaitState(s -> s.getJSONArray("warnings").length() == 0);

        // Every event is a new state, and the last one is the current state.
        AppHost.await(() -> same(current, events().get(events().size() - 1).optJSONObject("data")), "the state's event");
        final List<JSONObject> sent = events();
        for (int i = 1; i < sent.size(); i++) {
            assertFalse(sent.get(i).toString(), same(sent.get(i - 1).getJSONObject("data"), sent.get(i).getJSONObject("data")));
        }
        assertTrue(sent.stream().map(e -> e.optJSONObject("data"))
                .anyMatch(e -> e.optBoolean("registered") && !e.optBoolean("active")));

        // A page started again gets the current state, not the states before it.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.await(() -> events().size() > sent.size(), "the new page's state");
        final List<JSONObject> again = events();
        assertEquals(sent.size() + 1, again.size());
        assertTrue(same(current, again.get(sent.size()).getJSONObject("data")));

        final CompletableFuture<Void> checkIn = new CompletableFuture<>();
        VibeSdk.getInstance().getContext().checkIn(() -> checkIn.complete(null), checkIn::completeExceptionally);
        AppHost.await(checkIn::isDone, "check-in");
        checkIn.get();
        // The refusal reads the service's last state, which follows the check-in shortly after.
        final List<Boolean> checkedIn = new java.util.concurrent.CopyOnWriteArrayList<>();
        VibeSdk.getInstance().getContext().addUserCheckedInObserver(checkedIn::add);
        AppHost.await(() -> {
            try {
                return checkedIn.contains(true) && data(call("getState")).optBoolean("active");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "the checked-in state");
        assertEquals("Unable to pause SDK while checked-in", error(call("pause")));
    }

    private JSONObject call(String method) throws Exception {
        return host.call(MainPlugin.NAME, method);
    }

    private static JSONObject data(JSONObject answer) throws Exception {
        assertTrue(answer.toString(), answer.getBoolean("success"));
        return answer.getJSONObject("data");
    }

    private static String error(JSONObject answer) throws Exception {
        assertFalse(answer.toString(), answer.getBoolean("success"));
        return answer.getJSONObject("error").getString("message");
    }

    private List<JSONObject> events() {
        try {
            return host.events(MainPlugin.VIBE_STATE_CHANGED);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private interface StateCondition {
        boolean test(JSONObject state) throws Exception;
    }

    /** Asks for the state until it matches; getState answers the latest state the SDK built. */
    private JSONObject awaitState(StateCondition condition) throws Exception {
        final JSONObject[] state = new JSONObject[1];
        AppHost.await(() -> {
            try {
                state[0] = data(call("getState"));
                return condition.test(state[0]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "a state matching the condition");
        return state[0];
    }

    private static List<String> names(JSONArray array) {
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            names.add(array.optString(i));
        }
        return names.stream().sorted().toList();
    }

    private static boolean same(JSONObject a, JSONObject b) {
        return a.optBoolean("registered") == b.optBoolean("registered") && a.optBoolean("active") == b.optBoolean("active")
                && a.optString("monitoringStrategy").equals(b.optString("monitoringStrategy"))
                && names(a.optJSONArray("errors")).equals(names(b.optJSONArray("errors")))
                && names(a.optJSONArray("warnings")).equals(names(b.optJSONArray("warnings")));
    }
}
