package com.cyletec.vibe.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.cyletec.model.domain.account.TermsVersion;
import com.cyletec.model.domain.campaign.Community;
import com.cyletec.model.domain.campaign.SubscriptionStatus;
import com.cyletec.model.domain.place.Place;
import com.cyletec.model.domain.place.UserPlace;
import com.cyletec.model.domain.profile.ProfileHighlights;
import com.cyletec.model.domain.profile.ProfileStatistic;
import com.cyletec.model.domain.profile.VibeUserProfile;
import com.cyletec.vibe.Profile;
import com.cyletec.vibe.VibeSdk;

import de.dalridor.AppHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.BackendState;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class ProfileImplTest {

    private static SubscriptionStatus status(Profile profile, String communityId) throws Exception {
        final Answer<List<Community>> communities = new Answer<>();
        profile.requestSubscriptions(communities);
        return communities.get("requestSubscriptions").stream().filter(c -> c.getId().equals(communityId))
                .findFirst().get().getStatus();
    }

    @Test
    public void profileSubscriptionsPlacesTermsAndDashboard() throws Exception {
        final AppHost host = Answer.startRegistered();
        try {
            final Profile profile = VibeSdk.getInstance().getProfile();
            final BackendState.Account account = Answer.account(host);
            final Answer<VibeUserProfile> current = new Answer<>();
            profile.fetchUserProfile(current, current);
            final Answer<VibeUserProfile> updated = new Answer<>();
            profile.updateUserProfileInfo(current.get("fetchUserProfile").edit().withName("Ada", "Lovelace").build(), updated, updated);
            assertEquals("Ada", updated.get("updateUserProfileInfo").getFirstName());
            assertEquals("Lovelace", account.profile().get("lastName").asText());

            final Answer<Void> subscribed = new Answer<>();
            profile.subscribe("c-city-bike", subscribed, subscribed);
            subscribed.get("subscribe");
            assertEquals("SUBSCRIBED", account.subscriptions().get("c-city-bike"));
            assertEquals(SubscriptionStatus.SUBSCRIBED, status(profile, "c-city-bike"));
            final Answer<Void> unsubscribed = new Answer<>();
            profile.unsubscribe("c-green-commute", unsubscribed, unsubscribed);
            unsubscribed.get("unsubscribe");
            assertEquals(SubscriptionStatus.NOT_SUBSCRIBED, status(profile, "c-green-commute"));

            final Answer<ProfileHighlights> highlights = new Answer<>();
            profile.requestHighlights(highlights);
            final ProfileStatistic places = highlights.get("requestHighlights").getStatistics().stream()
                    .filter(statistic -> statistic.getGroup().equals("places")).findFirst().get();
            assertEquals(2.0, places.getValue(), 0.0);
            final Answer<List<UserPlace>> userPlaces = new Answer<>();
            profile.fetchUserPlaces(userPlaces, userPlaces);
            assertEquals(List.of("p-home", "p-work"), userPlaces.get("fetchUserPlaces").stream().map(Place::getId).sorted().toList());
            final Answer<TermsVersion> terms = new Answer<>();
            profile.fetchLatestTermsVersion(terms, terms);
            assertEquals("2.1", terms.get("fetchLatestTermsVersion").toString());
            final Answer<Uri> dashboard = new Answer<>();
            profile.fetchUserDashboardUrl(dashboard, dashboard);
            assertTrue(dashboard.get("fetchUserDashboardUrl").toString().startsWith(host.backendServer().baseUrl() + "files/dashboard/"));
        } finally {
            host.stop();
        }
    }
}
