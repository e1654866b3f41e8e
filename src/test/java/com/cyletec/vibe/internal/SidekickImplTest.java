package com.cyletec.vibe.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyletec.model.domain.bookmark.VibeJourneyBookmark;
import com.cyletec.model.domain.bookmark.VibeJourneyIntentBookmark;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.journey.VibeJourneyIntent;
import com.cyletec.model.domain.journey.VibeRepeating;
import com.cyletec.model.domain.place.Place;
import com.cyletec.model.domain.place.UserPlace;
import com.cyletec.model.domain.routing.RouteRequestPoi;
import com.cyletec.model.domain.routing.RoutingRequest;
import com.cyletec.model.domain.routing.RoutingResponse;
import com.cyletec.model.domain.routing.Stop;
import com.cyletec.model.domain.routing.StopRequest;
import com.cyletec.model.domain.sidekick.TimelineInitiative;
import com.cyletec.model.domain.sidekick.Voucher;
import com.cyletec.vibe.Sidekick;
import com.cyletec.vibe.VibeSdk;

import de.dalridor.AppHost;

import java.time.DayOfWeek;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class SidekickImplTest {

    @Test
    public void factsJourneysVouchersAndInitiatives() throws Exception {
        final AppHost host = Answer.startRegistered();
        try {
            final VibeSdk.Instance sdk = VibeSdk.getInstance();
            final Sidekick sidekick = sdk.getSidekick();
            final List<String> labels = new CopyOnWriteArrayList<>();
            sidekick.addFactLabelUpdateObserver(labels::add);

            final Answer<List<Stop>> stops = new Answer<>();
            sdk.getRouting().findStops(new StopRequest.Builder().byName("o").build(), stops, stops);
            final List<Stop> found = stops.get("findStops");
            final Answer<VibeJourneyIntentBookmark> intentBookmark = new Answer<>();
            sdk.getBookmarks().createVibeJourneyIntentBookmark(new VibeJourneyIntent.Builder().departingFrom(found.get(0))
                    .arrivingTo(found.get(1)).withRepetition(new VibeRepeating(null, null, DayOfWeek.WEDNESDAY)).build(), intentBookmark);
            intentBookmark.get("createVibeJourneyIntentBookmark");
            final Answer<List<VibeJourneyIntent>> intents = new Answer<>();
            sidekick.getVibeJourneyIntents("journey_weekday_preferences", intents);
            assertEquals(List.of(found.get(1).getId()), intents.get("getVibeJourneyIntents").stream()
                    .map(intent -> intent.getArrivalPoi().getId()).toList());
            AppHost.await(() -> labels.contains("journey_weekday_preferences"), "the fact label update");
            final Answer<List<VibeJourneyIntent>> unknown = new Answer<>();
            sidekick.getVibeJourneyIntents("nothing", unknown);
            assertEquals("No fact label found matching nothing with type: JOURNEY_INTENT", unknown.error("getVibeJourneyIntents").getMessage());

            final Answer<RoutingResponse> routes = new Answer<>();
            sdk.getRouting().findRoutes(new RoutingRequest.Builder(new RouteRequestPoi.Builder().withId("s-central").build(),
                    new RouteRequestPoi.Builder().withId("s-oerlikon").build()).build(), routes, routes);
            final Answer<VibeJourneyBookmark> bookmark = new Answer<>();
            sdk.getBookmarks().createJourneyBookmark(routes.get("findRoutes").getOutboundJourneys().get(0), bookmark, bookmark);
            final String journeyId = bookmark.get("createJourneyBookmark").getJourney().getId();
            final Answer<List<VibeJourney>> journeys = new Answer<>();
            sidekick.getVibeJourneys("journey_intents", journeys);
            assertEquals(List.of(journeyId), journeys.get("getVibeJourneys").stream().map(VibeJourney::getId).toList());
            final Answer<VibeJourney> cached = new Answer<>();
            sidekick.getCachedVibeJourney(journeyId, cached);
            assertEquals(journeyId, cached.get("getCachedVibeJourney").getId());

            final Answer<List<Voucher>> vouchers = new Answer<>();
            sidekick.getVouchers("user_places", vouchers);
            final List<Voucher> valid = vouchers.get("getVouchers");
            assertEquals(List.of("n-commute-coffee"), valid.stream().map(Voucher::getExternalId).toList());
            assertEquals(Voucher.STATUS_VALID, valid.get(0).getStatus());
            final Answer<List<TimelineInitiative>> initiatives = new Answer<>();
            sidekick.getTimelineInitiatives("c-city-bike", initiatives);
            final TimelineInitiative initiative = initiatives.get("getTimelineInitiatives").get(0);
            assertEquals(5, initiative.getGoal());
            assertEquals("City Bike", initiative.getTitle());
            assertTrue(initiative.hasEligibleBookmarks());
            final Answer<List<UserPlace>> places = new Answer<>();
            sidekick.getUserPlaceFacts("user_places", places);
            assertEquals(List.of("p-home", "p-work"), places.get("getUserPlaceFacts").stream().map(Place::getId).sorted().toList());
        } finally {
            host.stop();
        }
    }
}
