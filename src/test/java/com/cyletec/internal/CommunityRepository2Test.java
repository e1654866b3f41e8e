package com.cyletec.internal;

import static org.junit.Assert.assertEquals;

import com.cyletec.model.domain.campaign.Community;
import com.cyletec.model.domain.campaign.SubscriptionStatus;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CommunityRepository2Test {

    private static final Instant NOW = Instant.parse("2024-05-01T12:00:00Z");
    private static final Duration MS = Duration.ofMillis(1);

    private static CampaignCard card(String id, Instant from, Instant to) {
        return new CampaignCard(id, 0, from, to, id, null, "BIKE", SubscriptionStatus.NOT_SUBSCRIBED,
                null, null, null, null, null, 0);
    }

    @Test
    public void listsTheCommunitiesWhoseTimeHoldsNowBothEndsIncluded() {
        final List<CampaignCard> cards = List.of(
                card("open", null, null),
                card("starts-now", NOW, null),
                card("ends-now", null, NOW),
                card("running", NOW.minus(MS), NOW.plus(MS)),
                card("not-yet", NOW.plus(MS), null),
                card("over", NOW.minus(Duration.ofDays(1)), NOW.minus(MS)));
        final EntryStore store = new EntryStore() {
            @Override
            public Completable add(String id) {
                return Completable.complete();
            }

            @Override
            public Completable delete(String id) {
                return Completable.complete();
            }

            @Override
            public Single<List<CampaignCard>> getAll() {
                return Single.just(cards);
            }
        };
        final List<String> ids = new CommunityRepository2(store, () -> NOW).getCommunities().blockingGet()
                .stream().map(Community::getId).collect(Collectors.toList());
        assertEquals(List.of("open", "starts-now", "ends-now", "running"), ids);
    }
}
