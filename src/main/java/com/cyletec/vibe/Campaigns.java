package com.cyletec.vibe;

import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiObserver;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.campaign.Community;
import com.cyletec.model.domain.campaign.Nudge;

import java.util.List;
import java.util.Map;

/**
 * Interface providing methods related to nudges and communities
 */
public interface Campaigns {
    /**
     * Subscribes to the community with the given ID
     *
     * @param communityId community id
     * @param callback    callback for successful completion.
     * @param onError     callback for error handling.
     *                    Called with exception indicating error
     */
    void subscribe(String communityId,
                   VibeApiCompletableCallback callback,
                   VibeApiErrorCallback onError);

    /**
     * Unsubscribes from the community with the given ID
     *
     * @param communityId community id
     * @param callback    callback for successful completion.
     * @param onError     callback for error handling.
     *                    Called with exception indicating error
     */
    void unsubscribe(String communityId,
                     VibeApiCompletableCallback callback,
                     VibeApiErrorCallback onError);

    /**
     * Returns a list of all communities.
     *
     * @param onSuccess callback for successful completion. Called with list of {@link Community}.
     * @param onError   callback for error handling.
     *                  Called with exception indicating error.
     */
    void fetchCommunities(VibeApiSingleCallback<List<Community>> onSuccess,
                          VibeApiErrorCallback onError);

    /**
     * Returns a list of nudges.
     *
     * @param onSuccess callback for successful completion. Called with {@link List} of {@link
     *                  Nudge}.
     * @param onError   callback for error handling. Called with exception indicating error.
     */
    void fetchNudges(VibeApiSingleCallback<List<Nudge>> onSuccess, VibeApiErrorCallback onError);

    /**
     * Shows details of a nudge.
     *
     * @param nudgeId  nudge id
     * @param callback callback for successful completion
     * @param onError  callback for error handling.
     *                 Called with exception indicating error.
     */
    void showNudgeDetails(String nudgeId,
                          VibeApiCompletableCallback callback,
                          VibeApiErrorCallback onError);

    /**
     * Provides an observer for nudge list changes. It is admitted to add multiple observers for
     * nudge list changes.
     *
     * @param observer the observer.
     */
    void addNudgeListObserver(VibeApiObserver<Long> observer);

    /**
     * Removes the nudge list observer(s).
     *
     * @param observer the observer.
     */
    void removeNudgeListObserver(VibeApiObserver<Long> observer);

    /**
     * Provides an observer for offer redemption. It is allowed to add multiple observers for offer
     * redemption.
     * <p>
     * The observer receives a map with the data of the redeemed offer.
     *
     * @param observer the observer.
     */
    void addOfferRedeemedObserver(VibeApiObserver<Map<String, String>> observer);

    /**
     * Removes the offer redeemed observer(s).
     *
     * @param observer the observer.
     */
    void removeOfferRedeemedObserver(VibeApiObserver<Map<String, String>> observer);

    /**
     * Provides an observer for voucher redemption. It is allowed to add multiple observers for
     * voucher redemption.
     *
     * @param observer the observer.
     *
     * @deprecated
     */
    @Deprecated(forRemoval = true)
    void addVoucherRedemptionObserver(VibeApiObserver<String> observer);

    /**
     * Removes the voucher redemption observer(s).
     *
     * @param observer the observer.
     *
     * @deprecated
     */
    @Deprecated(forRemoval = true)
    void removeVoucherRedemptionObserver(VibeApiObserver<String> observer);
}
