package com.cyletec.vibe.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.Place;
import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.place.UserPlace;
import com.cyletec.model.domain.place.UserPlaceLabel;
import com.cyletec.model.domain.place.UserPlaceState;
import com.cyletec.model.domain.place.command.BlockReason;
import com.cyletec.model.domain.place.command.UserPlaceCreate;
import com.cyletec.model.domain.place.command.UserPlaceUpdate;
import com.cyletec.model.domain.routing.PoiRequest;
import com.cyletec.model.domain.routing.Stop;
import com.cyletec.model.domain.routing.StopRequest;
import com.cyletec.vibe.Places;
import com.cyletec.vibe.VibeSdk;

import com.fasterxml.jackson.databind.JsonNode;

import de.dalridor.AppHost;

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
public class PlacesImplTest {

    private AppHost host;
    private Places places;

    @Before
    public void start() throws Exception {
        host = Answer.startRegistered();
        places = VibeSdk.getInstance().getPlaces();
    }

    @After
    public void stop() {
        host.stop();
    }

    private List<String> placeIds() throws Exception {
        final Answer<List<UserPlace>> all = new Answer<>();
        places.fetchUserPlaces(all, all);
        return all.get("fetchUserPlaces").stream().map(Place::getId).sorted().toList();
    }

    private static JsonNode place(BackendState.Account account, String id) {
        return account.places().stream().filter(place -> place.get("id").asText().equals(id)).findFirst().orElse(null);
    }

    @Test
    public void userPlacesAreKeptAtTheBackendAndPlacesFound() throws Exception {
        final List<UserPlaceState> states = new CopyOnWriteArrayList<>();
        places.addUserPlaceStateObserver(states::add);
        AppHost.await(() -> !states.isEmpty(), "the user-place state");

        final Answer<UserPlace> created = new Answer<>();
        places.createUserPlace(new UserPlaceCreate.Builder(47.3700, 8.5300).withName("Gym")
                .withLabels(List.of(UserPlaceLabel.WORK)).build(), created, created);
        final UserPlace gym = created.get("createUserPlace");
        final BackendState.Account account = Answer.account(host);
        assertEquals("Gym", place(account, gym.getId()).get("name").asText());
        assertEquals("WORK", place(account, gym.getId()).get("labels").get(0).asText());
        final Answer<UserPlace> updated = new Answer<>();
        places.updateUserPlace(new UserPlaceUpdate.Builder(gym).withName("Pool").withLocation(47.3710, 8.5310).build(), updated, updated);
        assertEquals("Pool", updated.get("updateUserPlace").getName());
        assertEquals(47.3710, place(account, gym.getId()).get("lat").asDouble(), 1e-9);
        assertEquals(List.of(gym.getId(), "p-home", "p-work"), placeIds());

        // A user place of a POI is deleted when blocked; any other place is blocked.
        final Answer<List<Stop>> bellevue = new Answer<>();
        places.findStops(new StopRequest.Builder().byName("Bellevue").build(), bellevue, bellevue);
        final Answer<UserPlace> atStop = new Answer<>();
        places.createUserPlace(new UserPlaceCreate.Builder(bellevue.get("findStops").get(0)).build(), atStop, atStop);
        final String stopPlace = atStop.get("createUserPlace").getId();
        for (String id : List.of(stopPlace, gym.getId(), "p-work")) {
            final Answer<Void> blocked = new Answer<>();
            places.blockUserPlace(id, BlockReason.SYSTEM_UNSPECIFIED, blocked, blocked);
            blocked.get("blockUserPlace " + id);
        }
        assertNull(place(account, stopPlace));
        assertEquals("SYSTEM_UNSPECIFIED", place(account, gym.getId()).get("blockDetails").get("reason").asText());
        assertEquals("SYSTEM_UNSPECIFIED", place(account, "p-work").get("blockDetails").get("reason").asText());
        assertFalse(place(account, "p-home").has("blockDetails"));
        assertEquals(List.of("p-home"), placeIds());

        final Answer<List<Stop>> stops = new Answer<>();
        places.findStops(new StopRequest.Builder().nearBy(47.3852, 8.5171).limitResults(1).build(), stops, stops);
        assertEquals("s-hardbruecke", stops.get("findStops").get(0).getId());
        final Answer<List<? extends Poi>> pois = new Answer<>();
        places.findPois(new PoiRequest.Builder().inBoundingBox(47.40, 8.53, 47.42, 8.55).build(), pois, pois);
        assertEquals(List.of("s-oerlikon"), pois.get("findPois").stream().map(Place::getId).toList());

        // Reverse geocoding, by Places and by the deprecated Geocoding.
        final Answer<Address> home = new Answer<>();
        places.reverseGeocode(47.3667, 8.5501, home, home);
        assertEquals("Seefeldstrasse", home.get("reverseGeocode").getStreet());
        final Answer<Address> office = new Answer<>();
        VibeSdk.getInstance().getGeocoding().reverseGeocode(47.3899, 8.5160, office, office);
        assertEquals("101", office.get("Geocoding.reverseGeocode").getStreetNumber());
        final Answer<Address> street = new Answer<>();
        VibeSdk.getInstance().getGeocoding().reverseGeocode(47.3500, 8.5000, street, street);
        assertEquals("47.35000, 8.50000", street.get("Geocoding.reverseGeocode").getStreet());
        assertEquals("Zürich", street.get("Geocoding.reverseGeocode").getLocality());
    }
}
