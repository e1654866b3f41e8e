package com.cyletec.vibe.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.cyletec.model.domain.bookmark.VibeJourneyIntentBookmark;
import com.cyletec.model.domain.context.ActiveJourneyState;
import com.cyletec.model.domain.context.UserState;
import com.cyletec.model.domain.context.UserStateInfo;
import com.cyletec.model.domain.context.WaypointRequest;
import com.cyletec.model.domain.journey.VibeJourneyIntent;
import com.cyletec.model.domain.journey.VibeRepeating;
import com.cyletec.model.domain.journey.prediction.JourneyPrediction;
import com.cyletec.model.domain.routing.Stop;
import com.cyletec.model.domain.routing.StopRequest;
import com.cyletec.service.source.FusedLocationBroadcastReceiver;
import com.cyletec.vibe.Context;
import com.cyletec.vibe.VibeSdk;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationResult;

import de.dalridor.AppHost;

import java.time.DayOfWeek;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.RecordingWebView.class, ContextServiceTest.PlayServices.class},
        instrumentedPackages = "com.google.android.gms.common")
public class ContextServiceTest {

    /** The device has Google Play services. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(android.content.Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private AppHost host;
    private Context context;

    @Before
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        host = Answer.startRegistered();
        context = VibeSdk.getInstance().getContext();
    }

    @After
    public void stop() {
        host.stop();
    }

    private static Stop stop(String name) throws Exception {
        final Answer<List<Stop>> stops = new Answer<>();
        VibeSdk.getInstance().getRouting().findStops(new StopRequest.Builder().byName(name).build(), stops, stops);
        return stops.get("findStops").get(0);
    }

    private static void bookmarkIntent(Stop from, Stop to, DayOfWeek... days) throws Exception {
        final VibeJourneyIntent intent = new VibeJourneyIntent.Builder().departingFrom(from).arrivingTo(to)
                .withRepetition(new VibeRepeating(null, null, days)).build();
        final Answer<VibeJourneyIntentBookmark> created = new Answer<>();
        VibeSdk.getInstance().getBookmarks().createVibeJourneyIntentBookmark(intent, created);
        created.get("createVibeJourneyIntentBookmark");
    }

    private static List<String> arrivals(Consumer<Answer<List<VibeJourneyIntent>>> call) throws Exception {
        final Answer<List<VibeJourneyIntent>> intents = new Answer<>();
        call.accept(intents);
        return intents.get("journey intents").stream().map(intent -> intent.getArrivalPoi().getId()).sorted().toList();
    }

    private void assertRefused(String message, Consumer<Answer<Void>> call) throws Exception {
        final Answer<Void> refused = new Answer<>();
        call.accept(refused);
        assertEquals(message, refused.error(message).getMessage());
    }

    @Test
    public void contextOfTheUserFromCheckInsFactsAndLocation() throws Exception {
        final List<Boolean> checkedIn = new CopyOnWriteArrayList<>();
        final List<UserStateInfo> userStates = new CopyOnWriteArrayList<>();
        final List<ActiveJourneyState> activeStates = new CopyOnWriteArrayList<>();
        final List<Location> locations = new CopyOnWriteArrayList<>();
        final List<Object> otherStates = new CopyOnWriteArrayList<>();
        context.addUserCheckedInObserver(checkedIn::add);
        context.addUserStateObserver(userStates::add);
        context.addActiveStateObserver(activeStates::add);
        context.addDeviceLocationObserver(locations::add);
        context.addAssistanceStateObserver(otherStates::add);
        context.addUserPlaceStateObserver(otherStates::add);
        AppHost.await(() -> checkedIn.equals(List.of(false)) && !userStates.isEmpty() && !activeStates.isEmpty()
                && otherStates.size() >= 2, "the first states");
        assertEquals(UserState.IDLE, userStates.get(0).getState());
        assertEquals(ActiveJourneyState.NOT_ACTIVE, activeStates.get(0));

        // Journey intents come from the facts of their days.
        final Stop central = stop("Central");
        final Stop oerlikon = stop("Oerlikon");
        bookmarkIntent(central, oerlikon, DayOfWeek.MONDAY, DayOfWeek.TUESDAY);
        bookmarkIntent(central, stop("Bellevue"), DayOfWeek.SATURDAY);
        assertEquals(List.of("s-oerlikon"), arrivals(a -> context.fetchWeekdayJourneyIntents(a, a)));
        assertEquals(List.of("s-bellevue"), arrivals(a -> context.fetchWeekendJourneyIntents(a, a)));
        assertEquals(List.of("s-bellevue", "s-oerlikon"), arrivals(a -> context.fetchNextJourneyIntents(a, a)));

        // With the CONTINUOUS strategy (the app's), checking in needs active monitoring.
        final WaypointRequest atCentral = new WaypointRequest.Builder().atLocation(central).withAttributes(Map.of("via", "test")).build();
        Answer.awaitActive(true);
        final Answer<Void> paused = new Answer<>();
        VibeSdk.getInstance().pause(paused, paused);
        paused.get("pause");
        Answer.awaitActive(false);
        assertRefused("SDK is not in active state, must first resume before checking in", a -> context.checkIn(atCentral, a, a));
        final Answer<Void> resumed = new Answer<>();
        VibeSdk.getInstance().resume(resumed, resumed);
        resumed.get("resume");
        Answer.awaitActive(true);

        // Google's location service hands a fix near the seed's home to the receiver's pending intent.
        final Location fix = new Location("fused");
        fix.setLatitude(47.3667);
        fix.setLongitude(8.5501);
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        final android.content.Context app = RuntimeEnvironment.getApplication();
        FusedLocationBroadcastReceiver.getPendingIntent(app).send(app, 0,
                new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(fix))));
        AppHost.await(() -> !locations.isEmpty(), "the device location");
        assertEquals(47.3667, locations.get(0).getLatitude(), 1e-9);
        final Answer<List<JourneyPrediction>> predictions = new Answer<>();
        context.fetchJourneyPredictions(predictions, predictions);
        final List<JourneyPrediction> found = predictions.get("fetchJourneyPredictions");
        assertEquals(1, found.size());
        assertEquals("p-home", found.get(0).getDeparturePlace().getId());
        assertEquals("p-work", found.get(0).getArrivalPlace().getId());

        final Answer<Void> in = new Answer<>();
        context.checkIn(atCentral, in, in);
        in.get("checkIn");
        AppHost.await(() -> checkedIn.equals(List.of(false, true)), "checked in");
        assertRefused("User is already checked in", a -> context.checkIn(atCentral, a, a));
        final Answer<Void> out = new Answer<>();
        context.checkOut(new WaypointRequest.Builder().atLocation(oerlikon).build(), out, out);
        out.get("checkOut");
        AppHost.await(() -> checkedIn.equals(List.of(false, true, false)), "checked out");
        assertRefused("User is not checked in", a -> context.checkOut(a, a));

        final List<JsonNode> waypoints = Answer.account(host).waypoints();
        assertEquals(2, waypoints.size());
        assertEquals("CHECK_IN", waypoints.get(0).get("waypointType").asText());
        assertEquals("s-central", waypoints.get(0).get("poi").get("id").asText());
        assertEquals("test", waypoints.get(0).get("attributes").get("via").asText());
        assertEquals("CHECK_OUT", waypoints.get(1).get("waypointType").asText());
        assertEquals("s-oerlikon", waypoints.get(1).get("poi").get("id").asText());
    }
}
