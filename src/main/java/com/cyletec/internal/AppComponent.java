/*
 * Hands internal code the SDK's repositories, DAOs and stores, plus a table-change source
 * (CountSource) and a CompletableTask, each through its own no-argument getter, so callers get
 * these dependencies from one component object. The getters returning JourneyStore and
 * LocalCacheDao are deprecated.
 */
package com.cyletec.internal;

/** Internal access interface into the SDK. */
public interface AppComponent
{
    EntryRepository getTransitDetailsDao();
    RecordRepository getStateStore();
    PlaceRepository getPlaceDao();
    PendingEventDao getTransactionRunner();
    ItemRepository getTransitionStore();
    VisitRepository getVisitRepository();
    FeedStore getCampaignStore();
    @Deprecated
    JourneyStore getBookmarkStore();
    FeedDao getFactStore();
    PlaceDao getRecentSearchStore();
    CountSource getExecutor();
    PlaceStore getLocalPlaceStore();
    TimestampDao getGeoSource();
    JourneyDao getJourneyDao();
    VibeStore getJourneyStore();
    SubscriptionDao getProfileCache();
    @Deprecated
    LocalCacheDao getLocalCacheDao();
    KeyValueStore2 getPlaceIndex();
    MetricsDao getMetricsStore();
    CompletableTask getScheduler();
}
