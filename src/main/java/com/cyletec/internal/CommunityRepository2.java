/*
 * Serves communities built from campaigns held in a local entry store, keeping only campaigns
 * whose active window contains the current clock time. Joining and leaving pass the community id
 * straight through to the store's delete and add calls.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.campaign.Community;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.time.Instant;
import java.util.List;

public class CommunityRepository2 implements CommunityRepository {
    private final EntryStore localStore;
    private final Clock clock;

    public CommunityRepository2(EntryStore store, Clock clock) {
        localStore = store;
        this.clock = clock;
    }

    private Community toCommunity(CampaignCard campaign) {
        return new Community.Builder(campaign.getTitle())
                .withTitle(campaign.getSubtitle())
                .withText(campaign.getDescription())
                .withCategory(campaign.getCtaText())
                .withTermsAndConditionsLink(campaign.getLogoUrl())
                .withSubscriptionStatus(campaign.getSubscriptionStatus())
                .withLogo(campaign.getLinkUrl(), campaign.getBackgroundUrl())
                .withBackground(campaign.getImageUrl(), campaign.getIconUrl())
                .withBackground(campaign.getPriority())
                .build();
    }

    @Override
    public final Completable joinCommunity(String communityId) {
        return localStore.delete(communityId);
    }

    @Override
    public final Single<List<Community>> getCommunities() {
        // Reads the clock once, when this method is called rather than on each subscription, so
        // every campaign in one result is tested against the same instant.
        return Single.just(clock.getInstant())
                .flatMap(now -> localStore.getAll()
                        .flatMapObservable(Observable::fromIterable)
                        // Check start date
                        .filter(campaign -> {
                            Instant startTime = campaign.getStartTime();
                            // A null start means no lower bound. Otherwise the start is inclusive:
                            // with start 10:00 and now 10:00 the campaign is kept, because now is
                            // not before start.
                            return startTime == null || !now.isBefore(startTime);
                        })
                        // Check end date
                        .filter(campaign -> {
                            Instant endTime = campaign.getEndTime();
                            // A null end means the campaign never expires. The end instant itself
                            // still counts as active, so now equal to end is kept, while one
                            // nanosecond later is dropped.
                            return endTime == null || !now.isAfter(endTime);
                        })
                        // Convert
                        .map(this::toCommunity)
                        .toList());
    }

    @Override
    public final Completable leaveCommunity(String communityId) {
        return localStore.add(communityId);
    }
}
