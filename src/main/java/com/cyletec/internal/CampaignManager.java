/*
 * Exposes the Campaigns interface on top of two repositories. One-shot fetches and actions are
 * passed to ApiCallbackUtils together with the caller's success and error callbacks, so results
 * arrive only through those callbacks. Ongoing changes go through three ObserverRelay fields that
 * the constructor builds once from the nudge repository's streams. Callers attach and detach
 * observers on the matching relay. The offer-redeemed and voucher relays both draw on the same
 * nudge properties stream.
 */
package com.cyletec.internal;

import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiObserver;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.campaign.Community;
import com.cyletec.model.domain.campaign.Nudge;
import com.cyletec.vibe.Campaigns;

import java.util.List;
import java.util.Map;

public class CampaignManager implements Campaigns {
    /**
     * Supplies the nudge count and properties streams, the nudge list and nudge deletion.
     */
    private final NudgeRepository session;
    /**
     * Supplies the community list and the join and leave calls.
     */
    private final CommunityRepository api;
    /**
     * Carries the nudge count stream to every observer added through addNudgeListObserver.
     */
    private final ObserverRelay<Long> nudgeListSubject;
    private final ObserverRelay<Map<String, String>> offerRedeemedSubject;

    /**
     * Carries only the value under the "nudgeId" key of each properties map, rather than the whole
     * map that offerRedeemedSubject passes on.
     */
    @Deprecated(forRemoval = true)
    private final ObserverRelay<String> voucherSubject;

    public CampaignManager(NudgeRepository session, CommunityRepository api) {
        this.session = session;
        this.api = api;
        // Each relay is created once per manager, so every observer added later goes through the
        // same relay instance.
        this.nudgeListSubject = new ObserverRelay<>(session.observeNudgeCount());
        this.offerRedeemedSubject = new ObserverRelay<>(session.observeNudgeProperties());
        this.voucherSubject = new ObserverRelay<>(session.observeNudgeProperties()
                .map(map -> map.get("nudgeId")));
    }

    @Override
    public void addNudgeListObserver(VibeApiObserver<Long> observer) {
        nudgeListSubject.subscribe(observer);
    }

    @Override
    public void addOfferRedeemedObserver(VibeApiObserver<Map<String, String>> observer) {
        offerRedeemedSubject.subscribe(observer);
    }

    @Override
    @Deprecated(forRemoval = true)
    public void addVoucherRedemptionObserver(VibeApiObserver<String> observer) {
        voucherSubject.subscribe(observer);
    }

    @Override
    public void fetchCommunities(VibeApiSingleCallback<List<Community>> callback,
                                 VibeApiErrorCallback error) {
        // Nothing is returned; success and failure reach the caller only through the two
        // callbacks.
        ApiCallbackUtils.subscribeSingle(api.getCommunities(), callback, error);
    }

    @Override
    public void fetchNudges(VibeApiSingleCallback<List<Nudge>> callback, VibeApiErrorCallback error) {
        // Like fetchCommunities, but the list comes from the nudge repository.
        ApiCallbackUtils.subscribeSingle(session.getAllNudges(), callback, error);
    }

    @Override
    public void removeNudgeListObserver(VibeApiObserver<Long> observer) {
        nudgeListSubject.unsubscribe(observer);
    }

    @Override
    public void removeOfferRedeemedObserver(VibeApiObserver<Map<String, String>> observer) {
        offerRedeemedSubject.unsubscribe(observer);
    }

    @Override
    @Deprecated(forRemoval = true)
    public void removeVoucherRedemptionObserver(VibeApiObserver<String> observer) {
        voucherSubject.unsubscribe(observer);
    }

    @Override
    public void showNudgeDetails(String nudgeId,
                                 VibeApiCompletableCallback callback, VibeApiErrorCallback error) {
        ApiCallbackUtils.subscribeCompletable(session.deleteNudge(nudgeId), callback, error);
    }

    @Override
    public void subscribe(String communityId, VibeApiCompletableCallback callback,
                          VibeApiErrorCallback error) {
        ApiCallbackUtils.subscribeCompletable(
                api.leaveCommunity(communityId),
                callback, error);
    }

    @Override
    public void unsubscribe(String communityId, VibeApiCompletableCallback callback,
                            VibeApiErrorCallback error) {
        ApiCallbackUtils.subscribeCompletable(
                api.joinCommunity(communityId),
                callback, error);
    }
}
