package com.cyletec.vibe.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.journey.VibeTransportTrip;
import com.cyletec.model.domain.routing.Departure;
import com.cyletec.model.domain.routing.DepartureBoard;
import com.cyletec.model.domain.routing.DeparturesRequest;
import com.cyletec.model.domain.routing.RouteRequestPoi;
import com.cyletec.model.domain.routing.RoutingRequest;
import com.cyletec.model.domain.routing.RoutingResponse;
import com.cyletec.model.domain.routing.TransportTrip;
import com.cyletec.model.domain.routing.TransportTripsRequest;
import com.cyletec.vibe.Routing;
import com.cyletec.vibe.VibeSdk;

import de.dalridor.AppHost;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class RoutingImplTest {

    private static final RouteRequestPoi CENTRAL = new RouteRequestPoi.Builder().withId("s-central").build();
    private static final RouteRequestPoi OERLIKON = new RouteRequestPoi.Builder().withId("s-oerlikon").build();

    private AppHost host;
    private Routing routing;

    @Before
    public void start() throws Exception {
        host = Answer.startRegistered();
        routing = VibeSdk.getInstance().getRouting();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void routesDeparturesTripsAndTheSearchHistory() throws Exception {
        final RoutingRequest request = new RoutingRequest.Builder(CENTRAL, OERLIKON)
                .addModes(ModeOfTransport.WALKING, ModeOfTransport.CYCLING).departAfter(1_800_000_000_000L).build();
        final Answer<RoutingResponse> routes = new Answer<>();
        routing.findRoutes(request, routes, routes);
        final List<VibeJourney> outbound = routes.get("findRoutes").getOutboundJourneys();
        assertEquals(2, outbound.size());
        for (VibeJourney journey : outbound) {
            assertEquals("s-central", journey.getDeparturePoi().getId());
            assertEquals("s-oerlikon", journey.getArrivalPoi().getId());
            assertEquals(1_800_000_000_000L, journey.getDepartureTimestampPlanned());
        }
        final VibeJourney walk = outbound.stream().filter(j -> j.getLegs().get(0).getTransitMode() == ModeOfTransport.WALKING).findFirst().get();
        final VibeJourney ride = outbound.stream().filter(j -> j.getLegs().get(0).getTransitMode() == ModeOfTransport.CYCLING).findFirst().get();
        assertTrue(walk.getArrivalTimestampPlanned() > ride.getArrivalTimestampPlanned());
        final Answer<List<VibeJourney>> journeys = new Answer<>();
        routing.getJourneys(new RoutingRequest.Builder(OERLIKON, CENTRAL).build(), journeys);
        assertEquals("s-central", journeys.get("getJourneys").get(0).getArrivalPoi().getId());
        final Answer<List<RoutingRequest>> history = new Answer<>();
        routing.fetchSearchHistory(history, history);
        assertEquals(2, history.get("fetchSearchHistory").size());

        final DeparturesRequest fromCentral = new DeparturesRequest.Builder().fromId("s-central").limitResults(3).build();
        final Answer<List<Departure>> departures = new Answer<>();
        routing.fetchDepartures(fromCentral, departures, departures);
        final List<Departure> next = departures.get("fetchDepartures");
        assertEquals(3, next.size());
        assertTrue(next.get(0).getPlannedDepartureTimestamp() <= next.get(1).getPlannedDepartureTimestamp());
        assertEquals("s-central", next.get(0).getPoi().getId());
        final Answer<DepartureBoard> board = new Answer<>();
        routing.fetchDepartureBoard(fromCentral, board, board);
        assertEquals(next.get(0).getId(), board.get("fetchDepartureBoard").getDepartures().get(0).getId());

        final TransportTripsRequest tripRequest = new TransportTripsRequest.Builder(next.get(0).getId()).build();
        final Answer<TransportTrip> trip = new Answer<>();
        routing.fetchTransportTripDetails(tripRequest, trip, trip);
        final TransportTrip details = trip.get("fetchTransportTripDetails");
        assertTrue(details.getStops().stream().anyMatch(stop -> stop.getStop().getId().equals("s-central")));
        final Answer<VibeTransportTrip> legacyTrip = new Answer<>();
        routing.fetchTransportTrip(tripRequest, legacyTrip, legacyTrip);
        assertEquals(details.getStops().size(), legacyTrip.get("fetchTransportTrip").getStops().size());

        final Answer<RoutingResponse> unknown = new Answer<>();
        routing.findRoutes(new RoutingRequest.Builder(new RouteRequestPoi.Builder().withId("nowhere").build(), OERLIKON).build(),
                unknown, unknown);
        assertEquals(400, ((HttpException) unknown.error("findRoutes")).code());
    }
}
