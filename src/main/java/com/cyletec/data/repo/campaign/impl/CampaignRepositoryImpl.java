/*
 * Keeps a local store of feed journeys and their offer or info nudges in step with a remote feed.
 * syncFeed downloads the feed and writes each item through the store's sync bracket, then prunes
 * old rows and records an expiry time from the cache-control header. findSince triggers that sync
 * only once the recorded time has passed, then reads the local feed. createEntry lazily fetches a
 * voucher image from the signer and caches its decoded bytes with an expiry. Subscribers are told
 * of changes by a shared stream of timestamps raised by changes to three observed tables.
 */
package com.cyletec.data.repo.campaign.impl;

import android.util.Base64;

import com.cyletec.internal.CacheControl;
import com.cyletec.internal.CampaignNudge;
import com.cyletec.internal.CommunityMessage;
import com.cyletec.internal.ComponentHolder;
import com.cyletec.internal.CompletableTask;
import com.cyletec.internal.CountSource;
import com.cyletec.internal.FeedApi;
import com.cyletec.internal.FeedSnapshot;
import com.cyletec.internal.FeedStore;
import com.cyletec.internal.GroupsResponse;
import com.cyletec.internal.InfoNudge2;
import com.cyletec.internal.JourneyInfo;
import com.cyletec.internal.JourneyStore2;
import com.cyletec.internal.LinkType;
import com.cyletec.internal.Nudge2;
import com.cyletec.internal.NudgeCampaignContent;
import com.cyletec.internal.OfferNudge2;
import com.cyletec.internal.TimestampedBytes;
import com.cyletec.internal.VersionedTemplate;
import com.cyletec.internal.Vibe;
import com.cyletec.internal.VoucherApi;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

public class CampaignRepositoryImpl implements JourneyStore2 {

    private final FeedApi remoteApi;
    private final FeedStore localStore;
    private final CompletableTask transactions;
    private final Observable<Long> nudges;
    private final VoucherApi signer;

    public CampaignRepositoryImpl(FeedApi api, VoucherApi signer, FeedStore localStore,
            CompletableTask transactions, CountSource nudges) {
        this.remoteApi = api;
        this.signer = signer;
        this.localStore = localStore;
        this.transactions = transactions;
        // skip(1) drops the first emission, so a source that emits once on subscribe only reports
        // later changes. publish().refCount(1) shares one upstream subscription among all
        // subscribers, connecting on the first subscriber and disposing when the last one leaves.
        this.nudges = nudges.observeTables("feed", "offer_nudge", "info_nudge")
                .skip(1)
                .publish()
                .refCount(1);
    }

    /**
     * Steps run in this order: beginSync, insert every item, endSync, deleteBefore(time) with its
     * errors ignored, deleteStale(time), and finally markSeen(expires). The whole chain is built
     * by the supplier passed to transactions.fromSupplier. A failure before markSeen leaves the
     * stored time unchanged, so the next findSince tries again.
     */
    private Completable syncFeed(Instant time) {
        return remoteApi.getFeed().flatMapCompletable(response ->
                transactions.fromSupplier(() -> {
                    final String header = response.headers().get("cache-control");
                    final Instant expires;
                    // Without a cache-control header the feed counts as fresh for seven days from
                    // time. Otherwise the max age from CacheControl is added, so a value of
                    // 3,600,000 ms makes expires one hour after time.
                    if (header == null) {
                        expires = time.plus(Duration.ofDays(7));
                    } else {
                        final CacheControl cacheControl = CacheControl.parseHeader(header);
                        expires = time.plusMillis(cacheControl.getMaxAgeMillis());
                    }
                    // A missing body becomes an IllegalStateException. An item whose template is
                    // null yields an empty Maybe and is skipped. Template details are cast to
                    // CommunityMessage, so any other type raises ClassCastException and errors the
                    // sync.
                    return localStore.beginSync()
                            .andThen(Maybe.fromCallable(response::body)
                                    .switchIfEmpty(Single.<GroupsResponse>error(
                                            new IllegalStateException("Unexpected, missing response body")))
                                    .flattenStreamAsObservable(body -> body.getGroups().stream())
                                    .map(FeedSnapshot::getFeedItems)
                                    .flatMap(Observable::fromIterable)
                                    .flatMapCompletable(journey -> Maybe
                                            .fromCallable(() -> journey.getContent().getTemplate())
                                            .map(VersionedTemplate::getDetails)
                                            .flatMapCompletable(it -> saveEntry(journey, (CommunityMessage) it))))
                            .andThen(localStore.endSync())
                            .andThen(localStore.deleteBefore(time).onErrorComplete())
                            .andThen(localStore.deleteStale(time))
                            .andThen(localStore.markSeen(expires));
                }));
    }

    /**
     * Only OFFER and INFO content is stored, each as a journey row followed by its type-specific
     * nudge row. Any other type writes nothing, not even the journey row.
     */
    private CompletableSource saveEntry(Vibe journey, CommunityMessage communityMessage) {
        final Nudge2 nudge = communityMessage.getContent();
        // defer postpones calling saveFeedEntry until subscription, so the journey insert only
        // runs when a branch below chains it ahead of its nudge insert.
        final Completable firstFlowable = Completable.defer(
                () -> saveFeedEntry(journey, nudge, communityMessage));

        // The casts below rely on the reported type matching the subclass. If they disagree,
        // ClassCastException is raised before anything is inserted.
        switch (communityMessage.getContent().getType()) {
            case OFFER -> {
                final OfferNudge2 offer = (OfferNudge2) nudge;
                final Completable secondFlowable = localStore.insertOfferNudges(
                        new CampaignNudge(
                                journey.getVibeId(),
                                offer.getStyle(),
                                offer.getTitle(),
                                offer.getText(),
                                offer.getDetailUrl(),
                                offer.getBackgroundColor(),
                                offer.getBackgroundColorGradient(),
                                offer.getBackgroundImageUrl(),
                                offer.getImageUrl(),
                                offer.getImageDescription(),
                                offer.getAnimationOverlayUrl(),
                                offer.getActions(),
                                offer.getIcon(),
                                offer.getTitle2(),
                                offer.getText2(),
                                offer.getRedeemText(),
                                offer.getSecret(),
                                offer.getExpires(),
                                offer.getRedeemed()));
                return firstFlowable.andThen(secondFlowable);
            }
            case INFO -> {
                final InfoNudge2 info = (InfoNudge2) nudge;
                final Completable secondFlowable = localStore.insertInfoNudges(
                        new NudgeCampaignContent(
                                journey.getVibeId(),
                                info.getStyle(),
                                info.getTitle(),
                                info.getText(),
                                info.getDetailUrl(),
                                info.getBackgroundColor(),
                                info.getBackgroundColorGradient(),
                                info.getBackgroundImageUrl(),
                                info.getImageUrl(),
                                info.getImageDescription(),
                                info.getAnimationOverlayUrl(),
                                info.getActions()));
                return firstFlowable.andThen(secondFlowable);
            }
            default -> {
                return Completable.complete();
            }
        }
    }

    /**
     * Converts the journey's epoch-millisecond timestamps to Instants. The three false flags and
     * the trailing null are the fixed starting values for every new journey row.
     */
    private CompletableSource saveFeedEntry(Vibe journey, Nudge2 nudge,
            CommunityMessage communityMessage) {
        return localStore.insertJourney(new JourneyInfo(
                journey.getVibeId(),
                nudge.getType(),
                journey.getVibeType(),
                communityMessage.getCommunityId(),
                journey.getConstraints(),
                Instant.ofEpochMilli(journey.getLastUpdated()),
                Instant.ofEpochMilli(journey.getExpires()),
                false,
                false,
                false,
                null));
    }

    /**
     * An empty last-seen value becomes Instant.EPOCH, so a first call always syncs. isAfter is
     * strict: with a stored value T, now equal to T skips the sync, and T plus one millisecond
     * syncs.
     */
    private Completable syncIfStale(Instant now) {
        return localStore.getLastSeen()
                .switchIfEmpty(Single.just(Instant.EPOCH))
                .flatMapCompletable(lastSeen -> {
                    if (now.isAfter(lastSeen)) {
                        return syncFeed(now);
                    } else {
                        return Completable.complete();
                    }
                });
    }

    /**
     * Because markSeen(EPOCH) completes before the sync starts, a failed sync leaves the stored
     * time at EPOCH, and the next findSince syncs again.
     */
    @Override
    public final Completable deleteByKey(String key) {
        // Resets the last-seen time and syncs the feed right away, ignoring sync errors
        return localStore.markSeen(Instant.EPOCH)
                .andThen(syncFeed(Instant.now()).onErrorComplete(e -> true));
    }

    @Override
    public final Completable save(String totpId, LinkType noteType) {
        return localStore.setNote(totpId, noteType);
    }

    @Override
    public final Flowable<Long> observeTimestamps() {
        // LATEST keeps only the newest timestamp for a slow consumer, dropping the ones in
        // between.
        return nudges.toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * Returns cached bytes if present. Otherwise it takes any holder with a non-null second
     * element, or fails with IllegalArgumentException. It then fetches the voucher image using
     * that element's button label and the owner's origin, and Base64-decodes it with flags 0. It
     * stores the bytes with an expiry of epoch plus ttlMillis (for example, 60000 gives one
     * minute) and sets the note time. Finally it reads the bytes back, and toSingle fails if they
     * are still absent.
     */
    @Override
    public final Single<TimestampedBytes> createEntry(String totpId, Instant epoch, long ttlMillis) {
        return localStore.findByKey(totpId).switchIfEmpty(
                localStore.findAllByIds(
                                List.of(totpId))
                        .flatMapMaybe(journeys -> Maybe.fromOptional(
                                journeys.stream().filter(it -> it.getSecond() != null)
                                        .findAny()))
                        .switchIfEmpty(Single.error(new IllegalArgumentException("Offer not found")))
                        .flatMapCompletable(nudge -> Single.fromCallable(nudge::getSecond)
                                .flatMap(it -> signer.getVoucherImage(it.getButtonLabel(),
                                        nudge.getOwner().getOrigin()))
                                .map(encoded -> Base64.decode(encoded.getData(), 0))
                                .flatMapCompletable(it -> transactions.fromSupplier(
                                        () -> localStore.insertBytes(
                                                new TimestampedBytes(totpId, it,
                                                        epoch.plusMillis(ttlMillis))).andThen(
                                                localStore.setNoteTime(totpId, epoch)))))
                        .andThen(Single.defer(
                                () -> localStore.findByKey(totpId).toSingle())));
    }

    @Override
    public final Single<List<JourneyInfo>> findSince(Instant instant) {
        // A failing sync errors the whole Single, so the local feed is not returned in that case.
        return syncIfStale(instant).andThen(localStore.getFeed());
    }

    @Override
    public final Single<List<ComponentHolder>> findAllByIds(List<String> totpIds) {
        return localStore.findAllByIds(totpIds);
    }

    @Override
    public final Completable deleteAllFor(String campaignId) {
        return localStore.deleteAllFor(campaignId);
    }

    @Override
    public final Maybe<Instant> findLatestBefore(Instant time) {
        return localStore.findLatestBefore(time);
    }

    /**
     * Unlike the call inside syncFeed, errors from the store here reach the caller.
     */
    @Override
    public final Completable deleteBefore(Instant time) {
        return localStore.deleteBefore(time);
    }
}
