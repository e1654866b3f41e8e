/*
 * Syncs a remote feed into a local cache and builds domain feed groups and nudges from the cached
 * rows. getGroups, getNudgeHistory and getFeed load user tags, fetch the feed with feature,
 * content-kind and language headers, and pass the response to runSync, which wipes the cache and
 * writes groups, their items and nudges in server order. They then read back through
 * getActiveGroups, getNudges or loadFeed. Every read passes each item or nudge through the
 * location check and attaches journeys, and groups with no eligible items are dropped.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.feed.FeedContent;
import com.cyletec.model.domain.feed.FeedGroup;
import com.cyletec.model.domain.feed.FeedItem;
import com.cyletec.model.domain.feed.NudgeData;
import com.cyletec.model.domain.feed.NudgeItem;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

@Deprecated(forRemoval = true)
public class FeedRepository implements AgentSession {
    private final FeedApi remote;
    private final LocalCacheDao localStore;
    private final CompletableTask syncRunner;
    private final ConditionEvaluator eligibility;
    private final TagStore userContext;
    private final VibeJourneyRepository journeys;

    public FeedRepository(FeedApi remote, LocalCacheDao localStore, CompletableTask syncRunner, ConditionEvaluator eligibility, TagStore userContext, VibeJourneyRepository journeys) {
        this.remote = remote;
        this.localStore = localStore;
        this.syncRunner = syncRunner;
        this.eligibility = eligibility;
        this.userContext = userContext;
        this.journeys = journeys;
    }

    /**
     * Deletes, clears, then saves groups and nudges in sequence, each step starting only after the
     * previous one completes; a failure stops the chain at that step. The supplier hands building
     * of the chain to syncRunner.
     */
    private Completable runSync(NudgeGroupsResponse response) {
        return this.syncRunner.fromSupplier(() -> this.localStore.deleteAll()
                .andThen(this.localStore.clearAll())
                .andThen(saveGroups(response.getData().getGroups()))
                .andThen(saveNudges(response.getData().getNudgeItems())));
    }

    /**
     * A nudge that fails the location check completes empty. An eligible nudge has its label ids
     * resolved to journeys, which are wrapped as NudgeData.
     */
    private Maybe<NudgeItem> toNudgeItem(FeedItem2 nudge) {
        return this.eligibility.isLocationSatisfied(nudge.getSource()).flatMapMaybe(satisfied -> {
            if (satisfied) {
                return Maybe.just(nudge);
            }
            return Maybe.empty();
        }).flatMapSingle(item -> this.journeys.getJourneysByIds(item.getLabels())
                .map(list -> new NudgeItem(item.getKey(), item.getScore(), item.getTimestamp(), item.getText(),
                        item.getTags(), item.getNudgeContent(), item.getNotificationContent(), new NudgeData(list))));
    }

    /**
     * An item failing the location check completes empty. A null serverId becomes 0.
     */
    private Maybe<FeedItem> toFeedItem(VibeJourneyDraft feedItem) {
        return this.eligibility.isLocationSatisfied(feedItem.getConstraints()).flatMapMaybe(satisfied -> {
            if (satisfied) {
                return Maybe.just(feedItem);
            }
            return Maybe.empty();
        }).map(item -> new FeedItem(item.getId(), item.getScore(), item.getLastUpdated(),
                item.getServerId() == null ? 0L : item.getServerId().longValue(), item.getExpires(), item.getVibeType(),
                item.getContentTemplates(), item.getContent(), item.getItemActions(), item.getTitle(), item.getDescription()));
    }

    /**
     * Builds the group's filtered items, then attaches its journey if getJourney finds one and
     * null otherwise, so a missing journey never fails the group.
     */
    private Single<FeedGroup> toFeedGroup(JourneyState journeyState) {
        FeedGroup2 group = journeyState.getCurrent();
        return toFeedItems(journeyState.getLegs())
                .flatMap(items -> this.journeys.getJourney(group.getId())
                        .flatMap(journey -> Maybe.just(new FeedGroup(group.getId(), group.getScore(), group.getLastUpdated(), items, journey)))
                        .switchIfEmpty(Single.just(new FeedGroup(group.getId(), group.getScore(), group.getLastUpdated(), items, null))));
    }

    /**
     * Sorts a copy ascending by priority, leaving the caller's list untouched. For example,
     * priorities [3,1,2] are processed as 1,2,3. Items are then merged through flatMapMaybe.
     */
    private Single<List<FeedItem>> toFeedItems(List<VibeJourneyDraft> items) {
        return Single.just(items).map(list -> {
            ArrayList<VibeJourneyDraft> listCopy = new ArrayList<>(list);
            listCopy.sort(Comparator.comparingInt(VibeJourneyDraft::getPriority));
            return listCopy;
        }).flatMapObservable(Observable::fromIterable).flatMapMaybe(this::toFeedItem).toList();
    }

    /**
     * Numbers groups 0, 1, 2 in list order, while childOrder restarts at 0 for each group. For
     * example, groups A with two items and B with one give A=0 (items 0,1) and B=1 (item 0). Each
     * group's old entries are removed before its items are inserted in one batch.
     */
    private Completable saveGroups(List<ScoredFeedEntry> groups) {
        AtomicInteger order = new AtomicInteger();
        return Observable.fromIterable(groups).flatMapCompletable(group -> {
            FeedGroup2 groupRecord = new FeedGroup2(group.getId(), group.getScore(), group.getLastUpdated(), order.getAndIncrement());
            AtomicInteger childOrder = new AtomicInteger();
            return this.localStore.removeEntries(groupRecord).andThen(
                    Observable.fromIterable(group.getFeedItems())
                            .map(feedItem -> new VibeJourneyDraft(feedItem.getId(),
                                    group.getId(),
                                    feedItem.getScore(),
                                    feedItem.getLastUpdated(),
                                    feedItem.getExpires(),
                                    feedItem.getVibeType(),
                                    feedItem.getConstraints(),
                                    feedItem.getContentTemplates(), feedItem.getContent(), feedItem.getItemActions(),
                                    null, null, childOrder.getAndIncrement()
                            )).toList().flatMapCompletable(this.localStore::insertEntries)
            );
        });
    }

    /**
     * Numbers nudges 0, 1, 2 in list order, splits each nudge's content into nudge and
     * notification parts, and inserts all of them in a single insertJourneys call.
     */
    private Completable saveNudges(List<FeedEntry> nudges) {
        AtomicInteger ordering = new AtomicInteger();
        return Observable.fromIterable(nudges)
                .map(nudge -> new FeedItem2(nudge.getId(), nudge.getScore(), nudge.getLastUpdated(),
                        nudge.getVibeType(), nudge.getConstraints(), nudge.getContentTemplates(),
                        nudge.getContent().getNudge(), nudge.getContent().getNotification(), Collections.emptyList(),
                        ordering.getAndIncrement()))
                .toList()
                .flatMapCompletable(this.localStore::insertJourneys);
    }

    @Override
    public final Completable dismissNudge(String id) {
        // The local step runs only after the remote delete succeeds; a remote failure leaves the
        // cache untouched.
        return this.remote.deleteFeedItem(id)
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(response ->
                        Completable.fromAction(
                                () -> this.localStore.deleteJourney(id)
                        )
                );
    }

    @Override
    public final Single<FeedContent> loadFeed() {
        // defer builds both reads at subscription time. zip waits for both and combines them into
        // FeedContent, failing if either fails.
        return Single.defer(
                () -> Single.zip(getActiveGroups(), getActiveNudges(), FeedContent::new)
        );
    }

    @Override
    public final Maybe<FeedGroup> getGroup(String id) {
        // Completes empty when no cached entry matches the id or when none of its items passes the
        // location check.
        return this.localStore
                .findEntry(id)
                .flatMapSingle(this::toFeedGroup)
                .filter(group -> group.getItems().size() > 0)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public final Single<List<FeedGroup>> getGroups() {
        // The language is read when getGroups is called, not when the result is subscribed.
        String language = Locale.getDefault().getLanguage();
        return this.userContext.loadTags()
                .flatMap(tags -> this.remote.fetchFeedWithHeaders(FeatureSet.encodeAll(), tags, ContentKind.toSpecString(), language))
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(this::runSync)
                .andThen(getActiveGroups());
    }

    @Override
    public final Maybe<NudgeItem> getNudge(String id) {
        return this.localStore.findJourney(id).subscribeOn(Schedulers.io()).flatMap(this::toNudgeItem);
    }

    @Override
    public final Single<List<NudgeItem>> getActiveNudges() {
        return this.localStore.getAllJourneys()
                .subscribeOn(Schedulers.io())
                .flatMapObservable(Observable::fromIterable)
                .flatMapMaybe(this::toNudgeItem)
                .toList();
    }

    @Override
    public final Single<List<NudgeItem>> getNudges() {
        // Reads only the cache, with the same location filtering as getActiveNudges.
        return getActiveNudges();
    }

    @Override
    public final Single<List<FeedGroup>> getActiveGroups() {
        return this.localStore.getAllEntries()
                .subscribeOn(Schedulers.io())
                .flatMapObservable(Observable::fromIterable)
                .flatMapSingle(this::toFeedGroup)
                .filter(group -> group.getItems().size() > 0)
                .toList();
    }

    @Override
    public final Single<List<NudgeItem>> getNudgeHistory() {
        String language = Locale.getDefault().getLanguage();
        // Like getGroups and getFeed, this replaces the entire cache, not just the nudges.
        return this.userContext.loadTags()
                .flatMap(tags -> this.remote.fetchFeedWithHeaders(FeatureSet.encodeAll(), tags, ContentKind.toSpecString(), language))
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(this::runSync)
                .andThen(getNudges());
    }

    @Override
    public final Single<FeedContent> getFeed() {
        String language = Locale.getDefault().getLanguage();
        // Same fetch and full cache rewrite as getGroups, ending with both groups and nudges.
        return this.userContext.loadTags()
                .flatMap(tags -> this.remote.fetchFeedWithHeaders(FeatureSet.encodeAll(), tags, ContentKind.toSpecString(), language))
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(this::runSync)
                .andThen(loadFeed());
    }
}
