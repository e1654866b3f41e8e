package com.cyletec.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.cyletec.data.config.impl.ConfigCache;
import com.cyletec.data.persistence.model.sensing.Location2;
import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.campaign.NudgeStyle;
import com.cyletec.model.domain.campaign.SubscriptionStatus;
import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.UserPlaceLabel;
import com.cyletec.model.domain.place.UserPlaceSource;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subscribers.TestSubscriber;

import java.io.File;
import java.time.Instant;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both Room databases, opened by RepositoryComponent as ServiceContainer builds it. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryComponentTest {

    private Context context;
    private RepositoryComponent repositories;

    @Before
    public void build() {
        context = RuntimeEnvironment.getApplication();
        final ContextProvider provider = () -> context;
        final ObjectMapper mapper = ServiceContainer.createObjectMapper();
        final MetricsPublisher eventSink = new MetricsPublisher();
        final DataStoreManager data = new DataStoreManager(provider, mapper, eventSink, new BitmapUtils());
        repositories = new RepositoryComponent(provider, mapper, eventSink,
                new ConfigCache(data.getSettingsStore(), () -> Instant.now()));
    }

    @After
    public void close() {
        repositories.getInitCompletable().blockingAwait();
    }

    @Test
    public void communitySubscriptionsAreStoredUpdatedAndWipedWithTheFile() {
        onIo(() -> {
            final SubscriptionDao communities = repositories.getComponent().getProfileCache();
            communities.insertAll(List.of(card("c2", 2), card("c1", 1))).blockingAwait();
            communities.updateStatus("c2", SubscriptionStatus.SUBSCRIBED).blockingAwait();

            final List<CampaignCard> all = communities.getAll().blockingGet();
            assertEquals(List.of("c1", "c2"), all.stream().map(CampaignCard::getTitle).toList());
            assertEquals(SubscriptionStatus.NOT_SUBSCRIBED, all.get(0).getSubscriptionStatus());
            assertEquals(Uri.parse("https://x.test/logo.png"), all.get(0).getLogoUrl());
            assertEquals(SubscriptionStatus.SUBSCRIBED,
                    communities.findById("c2").blockingGet().getSubscriptionStatus());
            assertTrue(new File(context.getNoBackupFilesDir(), "cyletec_repo.db").exists());

            // Logout's reset deletes the file; the next use opens a new, empty database.
            repositories.getInitCompletable().blockingAwait();
            assertTrue(repositories.getComponent().getProfileCache().getAll().blockingGet().isEmpty());
        });
    }

    @Test
    public void nudgesAreReadBackWithTheirJourneyAndAnOfferIsRedeemed() {
        onIo(() -> {
            final FeedStore feed = repositories.getComponent().getCampaignStore();
            final Uri uri = Uri.parse("https://x.test/u");
            final List<ActionLink> actions = List.of(new ActionLink(LinkType.GENERIC, uri, LaunchMode.BROWSER));
            feed.insertJourney(journey("n1", ActionType.INFO), journey("o1", ActionType.OFFER)).blockingAwait();
            feed.insertInfoNudges(new NudgeCampaignContent("n1", NudgeStyle.SMALL, "Title", "Text", uri, 0xff0000,
                    new int[] {1, 2}, uri, uri, null, uri, actions)).blockingAwait();
            feed.insertOfferNudges(new CampaignNudge("o1", NudgeStyle.LARGE, "Offer", "Text", uri, 0, new int[0], uri,
                    uri, null, uri, actions, uri, "Offer title", "Offer text", "Redeem", "secret-1",
                    Instant.ofEpochMilli(9000), null)).blockingAwait();
            feed.setNoteTime("o1", Instant.ofEpochMilli(5000)).blockingAwait();

            final List<ComponentHolder> holders = feed.findAllByIds(List.of("n1", "o1")).blockingGet();
            assertEquals(2, holders.size());
            final ComponentHolder info = holders.stream().filter(h -> h.getFirst() != null).findFirst().orElseThrow();
            final ComponentHolder offer = holders.stream().filter(h -> h.getSecond() != null).findFirst().orElseThrow();
            assertEquals("c1", info.getOwner().getDestination());
            assertEquals("Title", info.getFirst().getNudgeTitle());
            assertEquals(LinkType.GENERIC, info.getFirst().getActions().get(0).getType());
            assertEquals("secret-1", offer.getSecond().getButtonLabel());
            assertEquals(Instant.ofEpochMilli(9000), offer.getSecond().getStartTime());
            assertEquals(Instant.ofEpochMilli(5000), offer.getSecond().getEndTime());
            assertEquals(2, feed.getJourneysFor("c1").blockingGet().size());
        });
    }

    @Test
    public void userPlacesQueryReEmitsAfterAWrite() {
        onIo(() -> {
            final PlaceRepository places = repositories.getComponent().getPlaceDao();
            final TestSubscriber<List<UserPlace3>> observed = places.observePlaces().test();
            observed.awaitCount(1);
            places.insertPlaces(new UserPlace3("p1", new GeoCoordinates(52.5, 13.4), "Home", UserPlaceSource.USER,
                    new Address(null, "Street", "1", "Berlin", null, null, "Germany", "DE", "10115"),
                    new Radius(80), null, List.of(UserPlaceLabel.HOME))).blockingAwait();

            observed.awaitCount(2);
            assertTrue(observed.values().get(0).isEmpty());
            assertEquals("Home", observed.values().get(1).get(0).getName());
            assertEquals(List.of(UserPlaceLabel.HOME), places.findPlacesByLabel(UserPlaceLabel.HOME).blockingGet().get(0).getLabels());
            assertEquals(1, places.findPlacesInArea(52, 13, 53, 14).blockingGet().size());
            assertTrue(places.findPlacesInArea(50, 13, 51, 14).blockingGet().isEmpty());
            observed.cancel();
        });
    }

    @Test
    public void sensingLocationsAreMarkedForUploadAndRemovedOnceSent() {
        onIo(() -> {
            final SensingRecordDao locations = repositories.getServiceLocator().getLocationStore();
            for (long t = 1; t <= 3; t++) {
                locations.insert(new Location2(t * 1000, 52.5, 13.4, 5, 30, 3, 1, 1, 90, 5, t * 1000, false)).blockingAwait();
            }
            assertTrue(locations.getAll().blockingGet().isEmpty());

            // Marks the rows up to the sync's time limit, reads them for the upload, then deletes them.
            assertEquals(2, (int) locations.countBatch(500, 2000).blockingGet());
            final List<Location2> marked = locations.getAll().blockingGet();
            assertEquals(2, marked.size());
            locations.insertAll(marked).blockingAwait();
            assertEquals(1, (int) locations.count().blockingGet());
            assertTrue(new File(context.getNoBackupFilesDir(), "cyletec_sensing.db").exists());
        });
    }

    @Test
    public void aFactRadiusWithoutCentreIsReadBackWithoutCentre() {
        onIo(() -> {
            final FeedDao facts = repositories.getComponent().getFactStore();
            facts.insertItems(new PlaceVisit2("f1", "p1", "home", "place", Confidence.LIKELY,
                    new TimeAndRadiusFilter(null, new GeoRadius(null, 200)), null)).blockingAwait();
            final GeoRadius radius = facts.getItems("home").blockingGet().get(0).getType().getRadius();
            assertEquals(200, radius.getRadius());
            assertNull(radius.getCenter());
        });
    }

    /** Room refuses the main thread; the jobs run on the io scheduler. */
    private static void onIo(Action body) {
        Completable.fromAction(body).subscribeOn(Schedulers.io()).blockingAwait();
    }

    private static JourneyInfo journey(String id, ActionType type) {
        return new JourneyInfo(id, type, "vibe", "c1", TimeAndRadiusFilter.EMPTY, Instant.ofEpochMilli(1000),
                Instant.ofEpochMilli(2000), false, false, false, null);
    }

    private static CampaignCard card(String id, int sortOrder) {
        return new CampaignCard(id, sortOrder, Instant.ofEpochMilli(1000), Instant.ofEpochMilli(2000), "Name " + id,
                "About " + id, "sports", SubscriptionStatus.NOT_SUBSCRIBED, Uri.parse("https://x.test/logo.png"),
                Uri.parse("https://x.test/l2"), Uri.parse("https://x.test/b"), Uri.parse("https://x.test/b2"),
                Uri.parse("https://x.test/i"), 3);
    }
}
