package com.cyletec.vibe.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyletec.model.api.VibeApiObserver;
import com.cyletec.model.domain.bookmark.VibeJourneyBookmark;
import com.cyletec.model.domain.bookmark.VibeJourneyIntentBookmark;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.journey.VibeJourneyIntent;
import com.cyletec.model.domain.journey.VibeRepeating;
import com.cyletec.model.domain.routing.RouteRequestPoi;
import com.cyletec.model.domain.routing.RoutingRequest;
import com.cyletec.model.domain.routing.RoutingResponse;
import com.cyletec.model.domain.routing.Stop;
import com.cyletec.model.domain.routing.StopRequest;
import com.cyletec.vibe.Bookmarks;
import com.cyletec.vibe.VibeSdk;

import de.dalridor.AppHost;

import java.time.DayOfWeek;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.BackendState;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class BookmarksServiceTest {

    private AppHost host;
    private Bookmarks bookmarks;

    @Before
    public void start() throws Exception {
        host = Answer.startRegistered();
        bookmarks = VibeSdk.getInstance().getBookmarks();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void bookmarksAreKeptAtTheBackendAndCounted() throws Exception {
        final List<Long> updates = new CopyOnWriteArrayList<>();
        final VibeApiObserver<Long> observer = updates::add;
        bookmarks.addJourneyBookmarkObserver(observer);
        AppHost.await(() -> !updates.isEmpty(), "the first count update");
        final RoutingRequest request = new RoutingRequest.Builder(new RouteRequestPoi.Builder().withId("s-central").build(),
                new RouteRequestPoi.Builder().withId("s-oerlikon").build()).build();
        final Answer<RoutingResponse> routes = new Answer<>();
        VibeSdk.getInstance().getRouting().findRoutes(request, routes, routes);
        final VibeJourney journey = routes.get("findRoutes").getOutboundJourneys().get(0);

        final int beforeCreation = updates.size();
        final Answer<VibeJourneyBookmark> created = new Answer<>();
        bookmarks.createJourneyBookmark(journey, created, created);
        final VibeJourneyBookmark bookmark = created.get("createJourneyBookmark");
        final BackendState.Account account = Answer.account(host);
        assertEquals(1, account.bookmarks().size());
        assertEquals(bookmark.getId(), account.bookmarks().get(0).get("id").asText());
        assertEquals(journey.getId(), bookmark.getJourney().getId());
        AppHost.await(() -> updates.size() > beforeCreation, "the count update of the new bookmark");

        final Answer<List<VibeJourneyBookmark>> all = new Answer<>();
        bookmarks.fetchJourneyBookmarks(all, all);
        assertEquals(List.of(bookmark.getId()), all.get("fetchJourneyBookmarks").stream().map(VibeJourneyBookmark::getId).toList());
        final Answer<VibeJourneyBookmark> one = new Answer<>();
        bookmarks.fetchJourneyBookmark(bookmark.getId(), one, one);
        assertEquals(journey.getLegs().size(), one.get("fetchJourneyBookmark").getJourney().getLegs().size());

        final int beforeDeletion = updates.size();
        final Answer<Void> deleted = new Answer<>();
        bookmarks.deleteJourneyBookmark(bookmark.getId(), deleted, deleted);
        deleted.get("deleteJourneyBookmark");
        assertTrue(account.bookmarks().isEmpty());
        AppHost.await(() -> updates.size() > beforeDeletion, "the count update of the deletion");
        final Answer<VibeJourneyBookmark> gone = new Answer<>();
        bookmarks.fetchJourneyBookmark(bookmark.getId(), gone, gone);
        assertEquals("Unknown bookmark id", gone.error("fetchJourneyBookmark").getMessage());
        bookmarks.removeJourneyBookmarkObserver(observer);

        // The deprecated journey-intent bookmarks.
        final Answer<List<Stop>> stops = new Answer<>();
        VibeSdk.getInstance().getRouting().findStops(new StopRequest.Builder().byName("o").build(), stops, stops);
        final List<Stop> found = stops.get("findStops");
        final VibeJourneyIntent intent = new VibeJourneyIntent.Builder().departingFrom(found.get(0)).arrivingTo(found.get(1))
                .withRepetition(new VibeRepeating(null, null, DayOfWeek.MONDAY, DayOfWeek.FRIDAY)).build();

        final Answer<VibeJourneyIntentBookmark> createdIntent = new Answer<>();
        bookmarks.createVibeJourneyIntentBookmark(intent, createdIntent);
        final VibeJourneyIntentBookmark intentBookmark = createdIntent.get("createVibeJourneyIntentBookmark");
        assertEquals(intentBookmark.getId(), account.intentBookmarks().get(0).get("id").asText());

        final Answer<List<VibeJourneyIntentBookmark>> allIntents = new Answer<>();
        bookmarks.getAllVibeJourneyIntentBookmarks(allIntents);
        assertEquals(List.of(intentBookmark.getId()),
                allIntents.get("getAllVibeJourneyIntentBookmarks").stream().map(VibeJourneyIntentBookmark::getId).toList());
        final Answer<VibeJourneyIntentBookmark> oneIntent = new Answer<>();
        bookmarks.getVibeJourneyIntentBookmark(intentBookmark.getId(), oneIntent);
        assertEquals(found.get(1).getId(), oneIntent.get("getVibeJourneyIntentBookmark").getIntent().getArrivalPoi().getId());
        final Answer<Void> deletedIntent = new Answer<>();
        bookmarks.deleteVibeJourneyIntentBookmark(intentBookmark.getId(), deletedIntent, deletedIntent);
        deletedIntent.get("deleteVibeJourneyIntentBookmark");
        assertTrue(account.intentBookmarks().isEmpty());
    }
}
