package com.cyletec.internal;

/** Internal access interface into the SDK. */
public interface AppComponent
{
    /**
     * One access point to the SDK's repositories, stores and DAOs.
     */
    EntryRepository getEntryRepository();
    RecordRepository getRecordRepository();
    PlaceRepository getPlaceRepository();
    PendingEventDao getPendingEventDao();
    ItemRepository getItemRepository();
    VisitRepository getVisitRepository();
    FeedStore getFeedStore();
    /**
     * The deprecated accessors are still part of the interface and must stay until callers stop
     * using them.
     */
    @Deprecated
    RemoteBookmarkApi getRemoteBookmarkApi();
    FeedDao getFeedDao();
    PlaceDao getPlaceDao();
    CountSource getCountSource();
    PlaceStore getPlaceStore();
    TimestampDao getTimestampDao();
    JourneyDao getJourneyDao();
    VibeStore getVibeStore();
    SubscriptionDao getSubscriptionDao();
    @Deprecated
    LocalCacheDao getLocalCacheDao();
    KeyValueStore2 getKeyValueStore();
    MetricsDao getMetricsDao();
    TaskQueue getTaskQueue();
}
