/*
 * Supplies the concrete Room database behind RepoDatabase: 30 entity tables plus
 * room_master_table, and one DAO object per DAO interface. createOpenHelper hooks the schema into
 * Room's open cycle. It creates every table on a new file, drops and recreates them on a
 * destructive migration, checks each table against its expected columns, keys and indices after
 * migrations, and turns on foreign keys each time a connection opens. createInvalidationTracker
 * lists the same 30 tables so observers learn of writes, and clearAllTables empties them all in
 * one transaction before compacting the file. getRequiredTypeConverters tells Room which supplied
 * converter instances each DAO needs, and the getters share this object's monitor and volatile
 * fields to build each DAO at most once.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cyletec.internal.DeparturesRequestJsonMapper;
import com.cyletec.internal.EntryRepository;
import com.cyletec.internal.FeedDao;
import com.cyletec.internal.FeedStore;
import com.cyletec.internal.IntArrayJsonConverter;
import com.cyletec.internal.ItemActionJsonConverter;
import com.cyletec.internal.ItemActionListJson;
import com.cyletec.internal.ItemRepository;
import com.cyletec.internal.JourneyDao;
import com.cyletec.internal.JourneyJsonCodec;
import com.cyletec.internal.JourneyStore;
import com.cyletec.internal.KeyValueStore2;
import com.cyletec.internal.LocalCacheDao;
import com.cyletec.internal.MetricsDao;
import com.cyletec.internal.MetricsJsonMapper;
import com.cyletec.internal.ModeOfTransportJsonMapper;
import com.cyletec.internal.PendingEventDao;
import com.cyletec.internal.PlaceDao;
import com.cyletec.internal.PlaceRepository;
import com.cyletec.internal.PlaceStore;
import com.cyletec.internal.PoiCategoryJsonConverter;
import com.cyletec.internal.PoiJsonConverter;
import com.cyletec.internal.PoiJsonConverter2;
import com.cyletec.internal.RecordRepository;
import com.cyletec.internal.RoutingRequestJsonMapper;
import com.cyletec.internal.SchedulingJsonConverter;
import com.cyletec.internal.SeatReservationJsonConverter;
import com.cyletec.internal.SharedMobilityJsonConverter;
import com.cyletec.internal.StringListJsonConverter;
import com.cyletec.internal.StringMapJson;
import com.cyletec.internal.SubscriptionDao;
import com.cyletec.internal.TimestampDao;
import com.cyletec.internal.TrafficCongestionJsonConverter;
import com.cyletec.internal.VibeFareJsonMapper;
import com.cyletec.internal.VibeSectionListJson;
import com.cyletec.internal.VibeStore;
import com.cyletec.internal.VisitRepository;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Suppresses warnings about unchecked generics and deprecated members at compile time; it changes
 * nothing at run time. All 18 DAO fields below start null and are filled on first use by their
 * getter, and no code here ever clears them, so each DAO lives as long as this database object.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RepoDatabase_Impl extends RepoDatabase {
  // Each DAO field is volatile because its getter reads it outside the lock. Without volatile,
  // another thread could see the reference before the DAO's constructor writes were visible. This
  // one backs getProfileCache(), which returns it as a SubscriptionDao.
  private volatile CommunityRepository communityDao;

  // Backs getTransitionStore(), returned as an ItemRepository; field and getter names differ, so
  // pair them by this mapping when editing either.
  private volatile ActivityTransitionDaoImpl deviceActivityTransitionDao;

  // Backs getStateStore(), returned as a RecordRepository.
  private volatile LocationDaoImpl deviceLocationDao;

  // Backs getTransactionRunner(), returned as a PendingEventDao.
  private volatile StationaryDaoImpl deviceStationaryDao;

  // Backs getFactStore(), returned as a FeedDao.
  private volatile RoomFactRepository factDao;

  // Backs getCampaignStore(), returned as a FeedStore.
  private volatile RoomFeedRepository feedDao;

  // Backs the deprecated getLocalCacheDao(), returned as a LocalCacheDao.
  private volatile RoomFeedRepository2 feedItemDao;

  // Backs the deprecated getBookmarkStore(), returned as a JourneyStore.
  private volatile BookmarkRoomRepository journeyIntentBookmarkDao;

  // Backs getJourneyDao(), returned as a JourneyDao.
  private volatile JourneyRoomRepository journeyDao;

  // Backs getMetricsStore(), returned as a MetricsDao.
  private volatile RoomMetricDao metricDao;

  // Backs getRecentSearchStore(), returned as a PlaceDao.
  private volatile RoutingSearchHistoryDao_Impl routingSearchHistoryDao;

  // Backs getGeoSource(), returned as a TimestampDao.
  private volatile SyncDao_Impl syncDao;

  // Backs getTransitDetailsDao(), returned as an EntryRepository.
  private volatile TransitDetailsDao transitDetailsDao;

  // Backs getLocalPlaceStore(), returned as a PlaceStore.
  private volatile TransitNodeDao transitNodeDao;

  // Backs getPlaceIndex(), returned as a KeyValueStore2.
  private volatile TransitRegionDao transitRegionDao;

  // Backs getVisitRepository(), returned as a VisitRepository.
  private volatile UserProfileDao userProfileDao;

  // Backs getJourneyStore(), returned as a VibeStore.
  private volatile RoomUserStateWaypointRepository userStateWaypointDao;

  // Backs getPlaceDao(), returned as a PlaceRepository.
  private volatile UserPlaceRoomRepository userPlaceDao;

  // Tells Room, while the builder builds the database, which converter instances each DAO
  // interface needs. For every listed class, Room searches the converters added through the
  // builder for an instance assignable to it. If none is found it throws IllegalArgumentException
  // naming the converter and the DAO, so adding a class to any list here also obliges the app to
  // register an instance. There is one key for each of the 18 DAO interfaces the getters below
  // return.
  @NonNull
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // A new map is built on every call; nothing here caches it.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // An empty list means this DAO needs no supplied converter. The key is still present so that
    // every DAO interface appears in the map.
    _typeConvertersMap.put(SubscriptionDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ItemRepository.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(RecordRepository.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(PendingEventDao.class, Collections.<Class<?>>emptyList());
    // PoiCategoryJsonConverter is also listed for PlaceRepository further down. Because lookup is
    // by class, both DAOs receive the same registered instance.
    _typeConvertersMap.put(FeedDao.class, Arrays.<Class<?>>asList(PoiCategoryJsonConverter.class));
    // Order inside a list does not matter: each class is looked up on its own, so listing
    // IntArrayJsonConverter first would change nothing.
    _typeConvertersMap.put(FeedStore.class, Arrays.<Class<?>>asList(ItemActionJsonConverter.class, IntArrayJsonConverter.class));
    // StringListJsonConverter is shared with PlaceStore below, so one registered instance serves
    // both DAOs.
    _typeConvertersMap.put(LocalCacheDao.class, Arrays.<Class<?>>asList(StringListJsonConverter.class, ItemActionListJson.class));
    _typeConvertersMap.put(JourneyStore.class, Collections.<Class<?>>emptyList());
    // The longest list, eleven converters. Each must be registered even if the JourneyDao query
    // that uses it is never called, because the check happens when the database is built, not when
    // a query runs.
    _typeConvertersMap.put(JourneyDao.class, Arrays.<Class<?>>asList(PoiJsonConverter2.class, VibeFareJsonMapper.class, StringMapJson.class, SharedMobilityJsonConverter.class, TrafficCongestionJsonConverter.class, ModeOfTransportJsonMapper.class, SchedulingJsonConverter.class, PoiJsonConverter.class, VibeSectionListJson.class, JourneyJsonCodec.class, SeatReservationJsonConverter.class));
    // MetricsDao needs only MetricsJsonMapper, which no other DAO here lists.
    _typeConvertersMap.put(MetricsDao.class, Arrays.<Class<?>>asList(MetricsJsonMapper.class));
    // PoiJsonConverter2 appears under three DAOs. The lookup is by class, so all three share
    // whichever matching instance the builder holds, and that instance must not keep per-DAO state.
    _typeConvertersMap.put(PlaceDao.class, Arrays.<Class<?>>asList(RoutingRequestJsonMapper.class, DeparturesRequestJsonMapper.class, PoiJsonConverter2.class));
    // TimestampDao needs no supplied converter.
    _typeConvertersMap.put(TimestampDao.class, Collections.<Class<?>>emptyList());
    // The transit details DAO repeats three of JourneyDao's converters because both DAOs read and
    // write the sections, serviceMessages and seatReservations columns of transit_details.
    _typeConvertersMap.put(EntryRepository.class, Arrays.<Class<?>>asList(VibeSectionListJson.class, JourneyJsonCodec.class, SeatReservationJsonConverter.class));
    // PlaceStore needs only StringListJsonConverter, the same class LocalCacheDao lists above.
    _typeConvertersMap.put(PlaceStore.class, Arrays.<Class<?>>asList(StringListJsonConverter.class));
    // KeyValueStore2 and VisitRepository both map to empty lists.
    _typeConvertersMap.put(KeyValueStore2.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(VisitRepository.class, Collections.<Class<?>>emptyList());
    // VibeStore is the third DAO to list PoiJsonConverter2, and it shares StringMapJson with
    // JourneyDao.
    _typeConvertersMap.put(VibeStore.class, Arrays.<Class<?>>asList(PoiJsonConverter2.class, StringMapJson.class));
    // PoiCategoryJsonConverter again, shared with FeedDao.
    _typeConvertersMap.put(PlaceRepository.class, Arrays.<Class<?>>asList(PoiCategoryJsonConverter.class));
    // Returns the map to Room.
    return _typeConvertersMap;
  }

  // Returns the single feed DAO for this database and creates it on first use. All DAO getters
  // below follow the same pattern and synchronize on the same monitor. While one DAO is being
  // constructed, a first call to any other getter waits briefly. Later calls to a getter whose DAO
  // already exists never wait.
  @Override
  public final FeedStore getCampaignStore() {
    // Fast path: once the DAO exists, a single volatile read returns it with no locking.
    if (feedDao != null) {
      return feedDao;
    }

    synchronized (this) {
      // Checked again under the lock because a second thread can pass the first null check while
      // the first thread is still constructing. Without this recheck both would build a DAO, and
      // one caller would keep an instance the field no longer holds.
      if (feedDao == null) {
        feedDao = new RoomFeedRepository(this);
      }

      // Returned inside the block, so the caller gets exactly the instance that this thread saw or
      // stored while holding the lock.
      return feedDao;
    }
  }

  // Same lazy single-instance pattern as getCampaignStore(). The DAO is bound to this database
  // object and is created at most once.
  @Override
  public final VibeStore getJourneyStore() {
    if (userStateWaypointDao != null) {
      return userStateWaypointDao;
    }

    synchronized (this) {
      if (userStateWaypointDao == null) {
        // VibeStore's converters, PoiJsonConverter2 and StringMapJson, are resolved when the
        // database is built, so a missing one fails there, before this constructor is ever
        // reached.
        userStateWaypointDao = new RoomUserStateWaypointRepository(this);
      }

      return userStateWaypointDao;
    }
  }

  // Builds the TransitDetailsDao at most once into transitDetailsDao. Its interface requires
  // VibeSectionListJson, JourneyJsonCodec and SeatReservationJsonConverter instances, and Room
  // checks them when the database is built.
  @Override
  public final EntryRepository getTransitDetailsDao() {
    if (transitDetailsDao != null) {
      return transitDetailsDao;
    }

    synchronized (this) {
      if (transitDetailsDao == null) {
        transitDetailsDao = new TransitDetailsDao(this);
      }

      return transitDetailsDao;
    }
  }

  // Builds the UserPlaceRoomRepository once into userPlaceDao. Its interface needs
  // PoiCategoryJsonConverter, the same registered instance FeedDao receives.
  @Override
  public final PlaceRepository getPlaceDao() {
    if (userPlaceDao != null) {
      return userPlaceDao;
    }

    synchronized (this) {
      if (userPlaceDao == null) {
        userPlaceDao = new UserPlaceRoomRepository(this);
      }

      return userPlaceDao;
    }
  }

  // Builds the UserProfileDao once into userProfileDao. Its interface maps to an empty converter
  // list, so no registered converter is involved.
  @Override
  public final VisitRepository getVisitRepository() {
    if (userProfileDao != null) {
      return userProfileDao;
    }

    synchronized (this) {
      if (userProfileDao == null) {
        userProfileDao = new UserProfileDao(this);
      }

      return userProfileDao;
    }
  }

  // Builds the RoomMetricDao once into metricDao. Its interface needs a registered
  // MetricsJsonMapper.
  @Override
  public final MetricsDao getMetricsStore() {
    if (metricDao != null) {
      return metricDao;
    }

    synchronized (this) {
      if (metricDao == null) {
        metricDao = new RoomMetricDao(this);
      }

      return metricDao;
    }
  }

  // Builds the RoomFactRepository once into factDao. Its interface needs a registered
  // PoiCategoryJsonConverter.
  @Override
  public final FeedDao getFactStore() {
    if (factDao != null) {
      return factDao;
    }

    synchronized (this) {
      if (factDao == null) {
        factDao = new RoomFactRepository(this);
      }

      return factDao;
    }
  }

  // Builds the StationaryDaoImpl once into deviceStationaryDao. Its interface needs no registered
  // converter.
  @Override
  public final PendingEventDao getTransactionRunner() {
    if (deviceStationaryDao != null) {
      return deviceStationaryDao;
    }

    synchronized (this) {
      if (deviceStationaryDao == null) {
        deviceStationaryDao = new StationaryDaoImpl(this);
      }

      return deviceStationaryDao;
    }
  }

  // Marked @Deprecated, so calls to it warn at compile time, yet it behaves like the other
  // getters. It builds RoomFeedRepository2 once into feedItemDao, and its interface needs
  // StringListJsonConverter and ItemActionListJson.
  @Deprecated
  @Override
  public final LocalCacheDao getLocalCacheDao() {
    if (feedItemDao != null) {
      return feedItemDao;
    }

    synchronized (this) {
      if (feedItemDao == null) {
        feedItemDao = new RoomFeedRepository2(this);
      }

      return feedItemDao;
    }
  }

  // Builds the TransitNodeDao once into transitNodeDao. Its interface needs
  // StringListJsonConverter.
  @Override
  public final PlaceStore getLocalPlaceStore() {
    if (transitNodeDao != null) {
      return transitNodeDao;
    }

    synchronized (this) {
      if (transitNodeDao == null) {
        transitNodeDao = new TransitNodeDao(this);
      }

      return transitNodeDao;
    }
  }

  // Builds the ActivityTransitionDaoImpl once into deviceActivityTransitionDao. Its interface
  // needs no registered converter.
  @Override
  public final ItemRepository getTransitionStore() {
    if (deviceActivityTransitionDao != null) {
      return deviceActivityTransitionDao;
    }

    synchronized (this) {
      if (deviceActivityTransitionDao == null) {
        deviceActivityTransitionDao = new ActivityTransitionDaoImpl(this);
      }

      return deviceActivityTransitionDao;
    }
  }

  // Builds the TransitRegionDao once into transitRegionDao. Its interface needs no registered
  // converter.
  @Override
  public final KeyValueStore2 getPlaceIndex() {
    if (transitRegionDao != null) {
      return transitRegionDao;
    }

    synchronized (this) {
      if (transitRegionDao == null) {
        transitRegionDao = new TransitRegionDao(this);
      }

      return transitRegionDao;
    }
  }

  // Builds the CommunityRepository once into communityDao. Its interface needs no registered
  // converter.
  @Override
  public final SubscriptionDao getProfileCache() {
    if (communityDao != null) {
      return communityDao;
    }

    synchronized (this) {
      if (communityDao == null) {
        communityDao = new CommunityRepository(this);
      }

      return communityDao;
    }
  }

  // Builds the JourneyRoomRepository once into journeyDao. Its interface carries the
  // eleven-converter list, all resolved when the database is built.
  @Override
  public final JourneyDao getJourneyDao() {
    if (journeyDao != null) {
      return journeyDao;
    }

    synchronized (this) {
      if (journeyDao == null) {
        journeyDao = new JourneyRoomRepository(this);
      }

      return journeyDao;
    }
  }

  // Builds the RoutingSearchHistoryDao_Impl once into routingSearchHistoryDao. Its interface needs
  // RoutingRequestJsonMapper, DeparturesRequestJsonMapper and PoiJsonConverter2.
  @Override
  public final PlaceDao getRecentSearchStore() {
    if (routingSearchHistoryDao != null) {
      return routingSearchHistoryDao;
    }

    synchronized (this) {
      if (routingSearchHistoryDao == null) {
        routingSearchHistoryDao = new RoutingSearchHistoryDao_Impl(this);
      }

      return routingSearchHistoryDao;
    }
  }

  // Deprecated like getLocalCacheDao and otherwise the same: it builds BookmarkRoomRepository once
  // into journeyIntentBookmarkDao, and its interface needs no registered converter.
  @Deprecated
  @Override
  public final JourneyStore getBookmarkStore() {
    if (journeyIntentBookmarkDao != null) {
      return journeyIntentBookmarkDao;
    }

    synchronized (this) {
      if (journeyIntentBookmarkDao == null) {
        journeyIntentBookmarkDao = new BookmarkRoomRepository(this);
      }

      return journeyIntentBookmarkDao;
    }
  }

  // Builds the SyncDao_Impl once into syncDao. Its interface needs no registered converter.
  @Override
  public final TimestampDao getGeoSource() {
    if (syncDao != null) {
      return syncDao;
    }

    synchronized (this) {
      if (syncDao == null) {
        syncDao = new SyncDao_Impl(this);
      }

      return syncDao;
    }
  }

  // Builds the LocationDaoImpl once into deviceLocationDao. Its interface needs no registered
  // converter.
  @Override
  public final RecordRepository getStateStore() {
    if (deviceLocationDao != null) {
      return deviceLocationDao;
    }

    synchronized (this) {
      if (deviceLocationDao == null) {
        deviceLocationDao = new LocationDaoImpl(this);
      }

      return deviceLocationDao;
    }
  }

  // Deletes every row of all 30 tables in one transaction, then checkpoints the write-ahead log
  // and vacuums the file. The schema, indices and room_master_table stay, so the next open needs
  // no create or migration. AUTOINCREMENT counters live in sqlite_sequence, which is not cleared.
  // If metric's highest id was 120 before the call, the next metric row still gets 121, and the
  // same holds for journey_intent_leg and transit_details.
  @Override
  public final void clearAllTables() {
    // Throws IllegalStateException on the main thread unless the builder allowed main-thread
    // queries. Thirty deletes plus a VACUUM can take long enough to stall the UI.
    super.assertNotMainThread();
    // If no connection is open yet, this call opens one, which can itself run create, migration
    // and onOpen before any delete happens.
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      // Uses RoomDatabase's transaction methods rather than _db's. Room then syncs its
      // invalidation triggers before the first write and schedules an observer refresh once the
      // outermost transaction ends.
      super.beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `community`");
      _db.execSQL("DELETE FROM `device_activity_transition`");
      _db.execSQL("DELETE FROM `device_location`");
      _db.execSQL("DELETE FROM `device_stationary`");
      _db.execSQL("DELETE FROM `fact`");
      // While foreign keys are on, this DELETE cascades to info_nudge and offer_nudge, and
      // offer_nudge cascades on to voucher. Those later DELETEs then usually find empty tables;
      // keeping them makes the result not depend on whether the cascades fired.
      _db.execSQL("DELETE FROM `feed`");
      _db.execSQL("DELETE FROM `feed_group`");
      _db.execSQL("DELETE FROM `feed_item`");
      _db.execSQL("DELETE FROM `info_nudge`");
      // Removing journey rows cascades to journey_bookmark and journey_leg, and from each removed
      // leg to the transit_details rows whose legId pointed at it. For example, deleting journey J
      // removes its leg L, and with it the details row T that has legId = L.
      _db.execSQL("DELETE FROM `journey`");
      // Removing journey_intent rows cascades to journey_intent_bookmark and journey_intent_leg,
      // and from there to transit_details rows linked by legIntentId.
      _db.execSQL("DELETE FROM `journey_intent`");
      _db.execSQL("DELETE FROM `journey_bookmark`");
      _db.execSQL("DELETE FROM `journey_intent_bookmark`");
      _db.execSQL("DELETE FROM `journey_leg`");
      _db.execSQL("DELETE FROM `journey_intent_leg`");
      _db.execSQL("DELETE FROM `metric`");
      _db.execSQL("DELETE FROM `nudge_item`");
      _db.execSQL("DELETE FROM `offer_nudge`");
      _db.execSQL("DELETE FROM `routing_search_history`");
      _db.execSQL("DELETE FROM `sensing_region`");
      _db.execSQL("DELETE FROM `synced`");
      _db.execSQL("DELETE FROM `transit_details`");
      _db.execSQL("DELETE FROM `transit_node`");
      // transit_node was already emptied one statement earlier, so the cascade from transit_region
      // has nothing left to remove.
      _db.execSQL("DELETE FROM `transit_region`");
      // Cascades to user_place_block_details, whose id is a foreign key to user_place.
      _db.execSQL("DELETE FROM `user_place`");
      _db.execSQL("DELETE FROM `user_place_block_details`");
      _db.execSQL("DELETE FROM `user_profile`");
      _db.execSQL("DELETE FROM `user_state_waypoint`");
      _db.execSQL("DELETE FROM `user_place_state`");
      _db.execSQL("DELETE FROM `voucher`");
      // Reached only when every DELETE succeeded. An exception skips it, and endTransaction then
      // rolls all the deletions back.
      super.setTransactionSuccessful();
    } finally {
      // Runs even after a failure, closing the transaction (committing or rolling back) before the
      // file cleanup below.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If this call was nested in a caller's transaction,
      // endTransaction above closed only the inner level, and the VACUUM is skipped. Because this
      // sits in finally, it also runs after a rolled-back failure.
      if (!_db.inTransaction()) {
        // Rebuilds the database file so pages freed by the deletes are returned to the file
        // system; without it the file keeps its old size.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Builds the tracker that reports which tables changed to Room's observers.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables exist in this schema, so the map from table to shadow table is empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // No database views exist, so the map from view to underlying tables is empty too.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These 30 names must match the tables in createAllTables. A table left out here is never
    // reported as changed, so queries observing it would not refresh.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "community","device_activity_transition","device_location","device_stationary","fact","feed","feed_group","feed_item","info_nudge","journey","journey_intent","journey_bookmark","journey_intent_bookmark","journey_leg","journey_intent_leg","metric","nudge_item","offer_nudge","routing_search_history","sensing_region","synced","transit_details","transit_node","transit_region","user_place","user_place_block_details","user_profile","user_state_waypoint","user_place_state","voucher");
  }

  // Connects this schema to the helper that the configured factory produces, with RoomOpenHelper
  // as its callback. On a new file the helper runs createAllTables and then onCreate. On a version
  // change it runs the builder's Migration objects, calls onValidateSchema and throws
  // IllegalStateException if the result is invalid. Without a migration path it drops and
  // recreates only when destructive fallback was allowed, and throws otherwise. On every open it
  // checks the stored identity hash and then calls onOpen.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // 76 is the schema version handed to the helper. Raising it without a matching Migration or
    // destructive fallback makes the next open of an older file fail.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(76) {
      // Creates every table and index on a new file, then records the identity hash. IF NOT EXISTS
      // leaves any table already present untouched. Parent tables need not come first: SQLite
      // accepts a REFERENCES clause to a table created later, as transit_node does for
      // transit_region and voucher does for offer_nudge.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The index name and column must stay exactly as onValidateSchema expects; renaming the
        // index alone would fail validation after a migration.
        db.execSQL("CREATE TABLE IF NOT EXISTS `community` (`id` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `category` TEXT NOT NULL, `status` TEXT NOT NULL, `terms` TEXT NOT NULL, `activeFrom` INTEGER, `activeTo` INTEGER, `logo` TEXT NOT NULL, `logoAlternative` TEXT NOT NULL, `backgroundImage` TEXT NOT NULL, `backgroundImageAlternative` TEXT NOT NULL, `backgroundColor` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_community_sortOrder` ON `community` (`sortOrder`)");
        // Composite key (timestamp, activity): rows (1000, A) and (1000, B) can coexist, while a
        // second (1000, A) violates the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `device_activity_transition` (`timestamp` INTEGER NOT NULL, `activity` TEXT NOT NULL, `transition` TEXT NOT NULL, PRIMARY KEY(`timestamp`, `activity`))");
        // Key is timestamp alone, so a second location with the same timestamp conflicts with the
        // first.
        db.execSQL("CREATE TABLE IF NOT EXISTS `device_location` (`timestamp` INTEGER NOT NULL, `horizontalAccuracy` REAL NOT NULL, `altitude` REAL NOT NULL, `verticalAccuracy` REAL NOT NULL, `speed` REAL NOT NULL, `speedAccuracy` REAL NOT NULL, `bearing` REAL NOT NULL, `bearingAccuracy` REAL NOT NULL, `coordinate_lat` REAL NOT NULL, `coordinate_lon` REAL NOT NULL, PRIMARY KEY(`timestamp`))");
        // end is the only nullable column; start, the key, cannot repeat.
        db.execSQL("CREATE TABLE IF NOT EXISTS `device_stationary` (`start` INTEGER NOT NULL, `end` INTEGER, `radius` REAL NOT NULL, `coordinate_lat` REAL NOT NULL, `coordinate_lon` REAL NOT NULL, PRIMARY KEY(`start`))");
        // All five constraint_* columns and expiration are nullable, so a fact can carry no time
        // or location constraint. label has its own index.
        db.execSQL("CREATE TABLE IF NOT EXISTS `fact` (`id` TEXT NOT NULL, `childId` TEXT NOT NULL, `label` TEXT NOT NULL, `type` TEXT NOT NULL, `confidence` TEXT NOT NULL, `expiration` INTEGER, `constraint_time_from` INTEGER, `constraint_time_to` INTEGER, `constraint_location_radius` INTEGER, `constraint_location_center_lat` REAL, `constraint_location_center_lon` REAL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_fact_label` ON `fact` (`label`)");
        // communityId is indexed but has no foreign key, so deleting a community row leaves its
        // feed rows in place. info_nudge and offer_nudge both attach to feed through their id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `feed` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `vibeType` TEXT NOT NULL, `communityId` TEXT, `lastModified` INTEGER NOT NULL, `expiration` INTEGER NOT NULL, `sync` INTEGER NOT NULL, `active` INTEGER NOT NULL, `detailsOpened` INTEGER NOT NULL, `nudgeActionsOpened` TEXT, `constraint_time_from` INTEGER, `constraint_time_to` INTEGER, `constraint_location_radius` INTEGER, `constraint_location_center_lat` REAL, `constraint_location_center_lon` REAL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_feed_type` ON `feed` (`type`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_feed_communityId` ON `feed` (`communityId`)");
        // The column named index is an SQL keyword and works here only because it is
        // backtick-quoted. Any hand-written query on feed_group, feed_item, journey_leg,
        // journey_intent_leg or nudge_item must quote it the same way.
        db.execSQL("CREATE TABLE IF NOT EXISTS `feed_group` (`id` TEXT NOT NULL, `score` REAL NOT NULL, `lastUpdated` INTEGER NOT NULL, `index` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // While foreign keys are on, groupId must name an existing feed_group row, and deleting a
        // group deletes its items. Only nine of the 40 columns are NOT NULL; every content_* and
        // constraints_* column is nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `feed_item` (`id` TEXT NOT NULL, `groupId` TEXT NOT NULL, `score` REAL NOT NULL, `lastUpdated` INTEGER NOT NULL, `expires` INTEGER NOT NULL, `vibeType` TEXT NOT NULL, `contentTemplates` TEXT NOT NULL, `itemActions` TEXT NOT NULL, `focusStartTimestamp` INTEGER, `index` INTEGER NOT NULL, `focusReference` TEXT, `mobilityNudgeReference` TEXT, `constraints_time_from` INTEGER, `constraints_time_to` INTEGER, `constraints_location_radius` INTEGER, `constraints_location_center_lat` REAL, `constraints_location_center_lon` REAL, `content_basic_titleText` TEXT, `content_basic_subtitleText` TEXT, `content_basic_detailText` TEXT, `content_basic_imageName` TEXT, `content_basic_imageUri` TEXT, `content_nudge_text` TEXT, `content_nudge_type` TEXT, `content_nudge_imageUri` TEXT, `content_nudge_detailUri` TEXT, `content_nudge_detailContent` TEXT, `content_nudge_originalNudgeItemId` TEXT, `content_styling_textColor` INTEGER, `content_styling_backgroundImageUri` TEXT, `content_styling_backgroundColor` INTEGER, `content_styling_backgroundLinearGradientStartColor` INTEGER, `content_styling_backgroundLinearGradientEndColor` INTEGER, `content_transit_guidance_titleText` TEXT, `content_transit_guidance_valueText` TEXT, `content_notification_titleText` TEXT, `content_notification_subtitleText` TEXT, `content_notification_bodyText` TEXT, `content_notification_displayTimestamp` INTEGER, `content_notification_immediate` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`groupId`) REFERENCES `feed_group`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexing the child column lets the ON DELETE CASCADE from feed_group and lookups by
        // group find items without scanning the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_feed_item_groupId` ON `feed_item` (`groupId`)");
        // id is both the primary key and a foreign key to feed.id. An info_nudge row can therefore
        // exist only for an existing feed row, at most one per feed, and goes away when that feed
        // row is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `info_nudge` (`id` TEXT NOT NULL, `style` TEXT NOT NULL, `title` TEXT NOT NULL, `text` TEXT NOT NULL, `detailUri` TEXT NOT NULL, `backgroundColor` INTEGER NOT NULL, `backgroundColorGradient` TEXT NOT NULL, `backgroundImageUri` TEXT NOT NULL, `imageUri` TEXT NOT NULL, `imageDescription` TEXT, `animationOverlayUri` TEXT NOT NULL, `actions` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`id`) REFERENCES `feed`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // No foreign keys of its own; journey_bookmark and journey_leg point at this table's id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `journey` (`id` TEXT NOT NULL, `departurePoi` TEXT NOT NULL, `departureTimestampPlanned` INTEGER NOT NULL, `departureTimestampActual` INTEGER, `departureTimezone` TEXT, `arrivalPoi` TEXT NOT NULL, `arrivalTimestampPlanned` INTEGER NOT NULL, `arrivalTimestampActual` INTEGER, `arrivalTimezone` TEXT, `confidence` TEXT, `intermodal` INTEGER NOT NULL, `fares` TEXT NOT NULL, `attributes` TEXT NOT NULL, `freq_info_frequencyType` TEXT, `freq_info_frequency` INTEGER, PRIMARY KEY(`id`))");
        // Only id, confidence, invalidated and attributes are NOT NULL; the points, scheduling and
        // repeating_* columns are all optional.
        db.execSQL("CREATE TABLE IF NOT EXISTS `journey_intent` (`id` TEXT NOT NULL, `sourceId` TEXT, `sourceName` TEXT, `departurePoi` TEXT, `departureScheduling` TEXT, `viaPois` TEXT, `arrivalPoi` TEXT, `arrivalScheduling` TEXT, `confidence` TEXT NOT NULL, `invalidated` INTEGER NOT NULL, `last_invalidated` TEXT, `attributes` TEXT NOT NULL, `repeating_startDate` TEXT, `repeating_endDate` TEXT, `repeating_activeDays` INTEGER, PRIMARY KEY(`id`))");
        // Deleting a journey deletes its bookmarks, and a bookmark's journey_id must name an
        // existing journey.
        db.execSQL("CREATE TABLE IF NOT EXISTS `journey_bookmark` (`id` TEXT NOT NULL, `journey_id` TEXT NOT NULL, `created_timestamp` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`journey_id`) REFERENCES `journey`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_journey_bookmark_journey_id` ON `journey_bookmark` (`journey_id`)");
        // Same shape for intents: intent_id must exist in journey_intent, and deleting the intent
        // deletes its bookmarks.
        db.execSQL("CREATE TABLE IF NOT EXISTS `journey_intent_bookmark` (`id` TEXT NOT NULL, `intent_id` TEXT NOT NULL, `origin` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `invalidated` INTEGER NOT NULL, `last_invalidated` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`intent_id`) REFERENCES `journey_intent`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_journey_intent_bookmark_intent_id` ON `journey_intent_bookmark` (`intent_id`)");
        // Each leg belongs to one journey through journeyId and is removed with it.
        // transit_details rows can in turn hang off a leg by legId.
        db.execSQL("CREATE TABLE IF NOT EXISTS `journey_leg` (`id` TEXT NOT NULL, `journeyId` TEXT NOT NULL, `sourceName` TEXT, `sourceId` TEXT, `transitMode` TEXT NOT NULL, `departurePoi` TEXT NOT NULL, `departureTimestampPlanned` INTEGER NOT NULL, `departureTimestampActual` INTEGER, `departureTimezone` TEXT, `arrivalPoi` TEXT NOT NULL, `arrivalTimestampPlanned` INTEGER NOT NULL, `arrivalTimestampActual` INTEGER, `arrivalTimezone` TEXT, `distance` INTEGER, `polyline` TEXT, `sharedMobilityDetails` TEXT, `confidence` TEXT, `trafficSeverity` TEXT, `trafficCongestions` TEXT NOT NULL, `trafficDelay` INTEGER, `attributes` TEXT NOT NULL, `index` INTEGER NOT NULL, `freq_info_frequencyType` TEXT, `freq_info_frequency` INTEGER, `environment_impact_co2e` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`journeyId`) REFERENCES `journey`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_journey_leg_journeyId` ON `journey_leg` (`journeyId`)");
        // id is an INTEGER AUTOINCREMENT key, so SQLite does not reuse ids of deleted rows.
        // transit_details.legIntentId is INTEGER to match it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `journey_intent_leg` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `journeyIntentId` TEXT NOT NULL, `transitMode` TEXT, `departurePoi` TEXT, `departureScheduling` TEXT, `arrivalPoi` TEXT, `arrivalScheduling` TEXT, `attributes` TEXT, `confidence` TEXT, `index` INTEGER NOT NULL, FOREIGN KEY(`journeyIntentId`) REFERENCES `journey_intent`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_journey_intent_leg_journeyIntentId` ON `journey_intent_leg` (`journeyIntentId`)");
        // The inserted default combines seconds and milliseconds. If %s gives "1000" and %f gives
        // "40.250", SUBSTR("40.250",4) is "250", and the joined text "1000250" is stored as the
        // integer 1000250: 1000 seconds and 250 ms in milliseconds.
        db.execSQL("CREATE TABLE IF NOT EXISTS `metric` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `value` TEXT NOT NULL, `upload` INTEGER NOT NULL, `inserted` INTEGER NOT NULL DEFAULT (STRFTIME('%s','NOW') || SUBSTR(STRFTIME('%f','NOW'),4)))");
        // Unlike in feed_item, content_nudge_text and content_nudge_type are NOT NULL here, and
        // the table has no foreign keys.
        db.execSQL("CREATE TABLE IF NOT EXISTS `nudge_item` (`id` TEXT NOT NULL, `score` REAL NOT NULL, `lastUpdated` INTEGER NOT NULL, `vibeType` TEXT NOT NULL, `contentTemplates` TEXT NOT NULL, `journeyIds` TEXT NOT NULL, `index` INTEGER NOT NULL, `constraints_time_from` INTEGER, `constraints_time_to` INTEGER, `constraints_location_radius` INTEGER, `constraints_location_center_lat` REAL, `constraints_location_center_lon` REAL, `content_nudge_text` TEXT NOT NULL, `content_nudge_type` TEXT NOT NULL, `content_nudge_imageUri` TEXT, `content_nudge_detailUri` TEXT, `content_nudge_detailContent` TEXT, `content_nudge_originalNudgeItemId` TEXT, `content_notification_titleText` TEXT, `content_notification_subtitleText` TEXT, `content_notification_bodyText` TEXT, `content_notification_displayTimestamp` INTEGER, `content_notification_immediate` INTEGER, PRIMARY KEY(`id`))");
        // Holds the twelve info_nudge columns plus seven offer columns. Its id is the key and a
        // foreign key to feed.id, so an offer exists only beside a feed row. voucher attaches to
        // it in turn.
        db.execSQL("CREATE TABLE IF NOT EXISTS `offer_nudge` (`offerIcon` TEXT NOT NULL, `offerTitle` TEXT NOT NULL, `offerText` TEXT NOT NULL, `redeemText` TEXT, `redeemToken` TEXT NOT NULL, `expiration` INTEGER, `redeemedAt` INTEGER, `id` TEXT NOT NULL, `style` TEXT NOT NULL, `title` TEXT NOT NULL, `text` TEXT NOT NULL, `detailUri` TEXT NOT NULL, `backgroundColor` INTEGER NOT NULL, `backgroundColorGradient` TEXT NOT NULL, `backgroundImageUri` TEXT NOT NULL, `imageUri` TEXT NOT NULL, `imageDescription` TEXT, `animationOverlayUri` TEXT NOT NULL, `actions` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`id`) REFERENCES `feed`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Keyed by timestamp, so two searches saved with the same timestamp conflict. All other
        // columns are nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `routing_search_history` (`timestamp` INTEGER NOT NULL, `routing_request` TEXT, `departure_request` TEXT, `departure_poi` TEXT, `arrival_poi` TEXT, PRIMARY KEY(`timestamp`))");
        // The single geohash column is the key, so each geohash is stored at most once.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sensing_region` (`geohash` TEXT NOT NULL, PRIMARY KEY(`geohash`))");
        // Keyed by the data text, so each value is stored once alongside its timestamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS `synced` (`data` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`data`))");
        // Two nullable foreign keys, legId to journey_leg and legIntentId to journey_intent_leg,
        // each with ON DELETE CASCADE. SQLite skips the check for a NULL column, so a row can link
        // to a leg, an intent leg, or neither, and is removed when the parent it names is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `transit_details` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `legId` TEXT, `legIntentId` INTEGER, `transportId` TEXT, `headsign` TEXT, `tripHeadsign` TEXT, `serviceType` TEXT, `serviceName` TEXT, `serviceShortName` TEXT, `operatorCode` TEXT, `operatorName` TEXT, `departurePlatformPlanned` TEXT, `departurePlatformActual` TEXT, `arrivalPlatformPlanned` TEXT, `arrivalPlatformActual` TEXT, `color` INTEGER NOT NULL, `textColor` INTEGER NOT NULL, `icon` TEXT NOT NULL, `iconShape` TEXT, `frequency` INTEGER, `firstClassOccupancy` TEXT NOT NULL, `secondClassOccupancy` TEXT NOT NULL, `connectionWarning` INTEGER NOT NULL, `cancelled` INTEGER NOT NULL, `gtfsRouteId` TEXT, `sections` TEXT NOT NULL, `serviceMessages` TEXT NOT NULL, `seatReservations` TEXT NOT NULL, FOREIGN KEY(`legId`) REFERENCES `journey_leg`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`legIntentId`) REFERENCES `journey_intent_leg`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_transit_details_legId` ON `transit_details` (`legId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_transit_details_legIntentId` ON `transit_details` (`legIntentId`)");
        // region must be a geohash in transit_region, and deleting that region deletes its nodes.
        // connected_nodes and connected_regions are NOT NULL text.
        db.execSQL("CREATE TABLE IF NOT EXISTS `transit_node` (`id` TEXT NOT NULL, `region` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, `connected_nodes` TEXT NOT NULL, `connected_regions` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`region`) REFERENCES `transit_region`(`geohash`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_transit_node_region` ON `transit_node` (`region`)");
        // Parent of transit_node; its geohash key is what transit_node.region refers to.
        db.execSQL("CREATE TABLE IF NOT EXISTS `transit_region` (`geohash` TEXT NOT NULL, PRIMARY KEY(`geohash`))");
        // Has no foreign keys; only user_place_block_details refers to it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_place` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `source` TEXT NOT NULL, `labels` TEXT NOT NULL, `location_lat` REAL NOT NULL, `location_lon` REAL NOT NULL, `address_floor` TEXT, `address_street` TEXT, `address_streetNumber` TEXT, `address_locality` TEXT, `address_adminAreaLevel1` TEXT, `address_adminAreaLevel2` TEXT, `address_country` TEXT, `address_countryCode` TEXT, `address_postalCode` TEXT, `detection_details_radius` REAL, `poi_reference_sourceName` TEXT, `poi_reference_sourceId` TEXT, `poi_reference_placeType` TEXT, `poi_reference_categories` TEXT, PRIMARY KEY(`id`))");
        // Shares its key with user_place: at most one block row per place, removed together with
        // the place.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_place_block_details` (`id` TEXT NOT NULL, `reason` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`id`) REFERENCES `user_place`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The four *_verified and age flags are NOT NULL integers; names, contact data and address
        // parts are nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_profile` (`id` TEXT NOT NULL, `first_name` TEXT, `last_name` TEXT, `name_verified` INTEGER NOT NULL, `email` TEXT, `email_verified` INTEGER NOT NULL, `phone_number` TEXT, `phone_number_verified` INTEGER NOT NULL, `locale` TEXT, `age_confirmed` INTEGER NOT NULL, `address_floor` TEXT, `address_street` TEXT, `address_streetNumber` TEXT, `address_locality` TEXT, `address_adminAreaLevel1` TEXT, `address_adminAreaLevel2` TEXT, `address_country` TEXT, `address_countryCode` TEXT, `address_postalCode` TEXT, PRIMARY KEY(`id`))");
        // The device_* and search_* groups are all nullable, so a waypoint may lack either
        // location set.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_state_waypoint` (`id` TEXT NOT NULL, `waypointType` TEXT NOT NULL, `elapsedRealtime` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `estimatedCreatedAt` INTEGER, `poi` TEXT, `attributes` TEXT, `device_createdAt` INTEGER, `device_accuracy` REAL, `device_mocked` INTEGER, `device_lat` REAL, `device_lon` REAL, `search_createdAt` INTEGER, `search_accuracy` REAL, `search_mocked` INTEGER, `search_lat` REAL, `search_lon` REAL, PRIMARY KEY(`id`))");
        // No foreign key to user_place, so these rows are not removed when a place is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_place_state` (`id` TEXT NOT NULL, `score` REAL NOT NULL, `atUserPlace` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Stores the image as a BLOB. Its id is a foreign key to offer_nudge.id, so deleting an
        // offer, or the feed row above it, removes the voucher.
        db.execSQL("CREATE TABLE IF NOT EXISTS `voucher` (`id` TEXT NOT NULL, `image` BLOB NOT NULL, `validUntil` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`id`) REFERENCES `offer_nudge`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Not one of the 30 entity tables: clearAllTables, dropAllTables and the invalidation
        // tracker all leave it alone.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the identity hash into the single row with id 42; OR REPLACE overwrites that row
        // on every recreate. The string must equal the first hash passed to RoomOpenHelper below,
        // or the next open rejects the file.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7a96fd6e52e78dae41b78c68b2d2d002')");
      }

      // Runs for a destructive migration. It drops all 30 entity tables, after which the helper
      // calls createAllTables again, so every stored row is lost. IF EXISTS keeps it from failing
      // on a file that lacks some tables, and room_master_table survives until createAllTables
      // rewrites its row.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `community`");
        db.execSQL("DROP TABLE IF EXISTS `device_activity_transition`");
        db.execSQL("DROP TABLE IF EXISTS `device_location`");
        db.execSQL("DROP TABLE IF EXISTS `device_stationary`");
        db.execSQL("DROP TABLE IF EXISTS `fact`");
        db.execSQL("DROP TABLE IF EXISTS `feed`");
        db.execSQL("DROP TABLE IF EXISTS `feed_group`");
        db.execSQL("DROP TABLE IF EXISTS `feed_item`");
        db.execSQL("DROP TABLE IF EXISTS `info_nudge`");
        db.execSQL("DROP TABLE IF EXISTS `journey`");
        db.execSQL("DROP TABLE IF EXISTS `journey_intent`");
        db.execSQL("DROP TABLE IF EXISTS `journey_bookmark`");
        db.execSQL("DROP TABLE IF EXISTS `journey_intent_bookmark`");
        db.execSQL("DROP TABLE IF EXISTS `journey_leg`");
        db.execSQL("DROP TABLE IF EXISTS `journey_intent_leg`");
        db.execSQL("DROP TABLE IF EXISTS `metric`");
        db.execSQL("DROP TABLE IF EXISTS `nudge_item`");
        db.execSQL("DROP TABLE IF EXISTS `offer_nudge`");
        db.execSQL("DROP TABLE IF EXISTS `routing_search_history`");
        db.execSQL("DROP TABLE IF EXISTS `sensing_region`");
        db.execSQL("DROP TABLE IF EXISTS `synced`");
        db.execSQL("DROP TABLE IF EXISTS `transit_details`");
        db.execSQL("DROP TABLE IF EXISTS `transit_node`");
        db.execSQL("DROP TABLE IF EXISTS `transit_region`");
        db.execSQL("DROP TABLE IF EXISTS `user_place`");
        db.execSQL("DROP TABLE IF EXISTS `user_place_block_details`");
        db.execSQL("DROP TABLE IF EXISTS `user_profile`");
        db.execSQL("DROP TABLE IF EXISTS `user_state_waypoint`");
        db.execSQL("DROP TABLE IF EXISTS `user_place_state`");
        db.execSQL("DROP TABLE IF EXISTS `voucher`");
        // Builder callbacks are told of the destructive migration only after every drop has run.
        // mCallbacks is null when no callback was registered.
        if (mCallbacks != null) {
          // The size is read once before the loop, so a callback added while the loop runs is not
          // visited.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a new file and passes the new database to each registered
      // callback in registration order.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs on each open, after any create or migration has finished.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // RoomDatabase reads mDatabase to decide whether it is open, so it is set before the
        // callbacks run and they already see an open database.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the invalidation tracker on this connection so that later writes to the 30
        // tracked tables can be reported to observers.
        internalInitInvalidationTracker(db);
        // Callbacks run last, once foreign keys and the tracker are in place.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Runs before any Migration and removes the FTS content-sync triggers Room keeps.
      // createAllTables declares no FTS table.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Empty: with no FTS tables, there are no sync triggers to restore once migrations finish.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks the live schema against what the entities expect, table by table in createAllTables
      // order, and returns at the first mismatch. The message shows the expected and the found
      // TableInfo. The helper throws on an invalid result, so a Migration that forgets a column,
      // index, foreign key or default fails during that open rather than at query time.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Column arguments are name, type, notNull, primary-key position and default value.
        // Position 0 means the column is not part of the key, and 1 and 2 order a composite key.
        // The map's initial capacity, 14 here, equals the table's column count.
        final HashMap<String, TableInfo.Column> _columnsCommunity = new HashMap<String, TableInfo.Column>(14);
        _columnsCommunity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommunity.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommunity.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommunity.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommunity.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommunity.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommunity.put("terms", new TableInfo.Column("terms", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommunity.put("activeFrom", new TableInfo.Column("activeFrom", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommunity.put("activeTo", new TableInfo.Column("activeTo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommunity.put("logo", new TableInfo.Column("logo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommunity.put("logoAlternative", new TableInfo.Column("logoAlternative", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommunity.put("backgroundImage", new TableInfo.Column("backgroundImage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommunity.put("backgroundImageAlternative", new TableInfo.Column("backgroundImageAlternative", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommunity.put("backgroundColor", new TableInfo.Column("backgroundColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty set means the table must have no foreign keys; a migration that added one would
        // fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCommunity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCommunity = new HashSet<TableInfo.Index>(1);
        // Index arguments are name, unique flag, columns and per-column sort order. The name must
        // match the CREATE INDEX statement, since a renamed index counts as a mismatch.
        _indicesCommunity.add(new TableInfo.Index("index_community_sortOrder", false, Arrays.asList("sortOrder"), Arrays.asList("ASC")));
        final TableInfo _infoCommunity = new TableInfo("community", _columnsCommunity, _foreignKeysCommunity, _indicesCommunity);
        // Reads the live table's columns, foreign keys and indices from SQLite. A missing table
        // comes back with no columns and so fails the comparison.
        final TableInfo _existingCommunity = TableInfo.read(db, "community");
        // Any difference in columns, keys or indices makes equals false, and validation stops here
        // without checking later tables.
        if (!_infoCommunity.equals(_existingCommunity)) {
          return new RoomOpenHelper.ValidationResult(false, "community(com.cyletec.data.persistence.model.campaign.CommunityEntity).\n"
                  + " Expected:\n" + _infoCommunity + "\n"
                  + " Found:\n" + _existingCommunity);
        }
        // Three columns and no index. The key check below covers both key columns and their order.
        final HashMap<String, TableInfo.Column> _columnsDeviceActivityTransition = new HashMap<String, TableInfo.Column>(3);
        // Key position 1 for timestamp and 2 for activity. A migration that rebuilt the key as
        // (activity, timestamp) would swap these positions and fail validation.
        _columnsDeviceActivityTransition.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceActivityTransition.put("activity", new TableInfo.Column("activity", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceActivityTransition.put("transition", new TableInfo.Column("transition", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceActivityTransition = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceActivityTransition = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceActivityTransition = new TableInfo("device_activity_transition", _columnsDeviceActivityTransition, _foreignKeysDeviceActivityTransition, _indicesDeviceActivityTransition);
        final TableInfo _existingDeviceActivityTransition = TableInfo.read(db, "device_activity_transition");
        if (!_infoDeviceActivityTransition.equals(_existingDeviceActivityTransition)) {
          return new RoomOpenHelper.ValidationResult(false, "device_activity_transition(com.cyletec.data.persistence.model.context.DeviceActivityTransitionEntity).\n"
                  + " Expected:\n" + _infoDeviceActivityTransition + "\n"
                  + " Found:\n" + _existingDeviceActivityTransition);
        }
        // Ten columns, all NOT NULL REAL values apart from the INTEGER timestamp key.
        final HashMap<String, TableInfo.Column> _columnsDeviceLocation = new HashMap<String, TableInfo.Column>(10);
        _columnsDeviceLocation.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceLocation.put("horizontalAccuracy", new TableInfo.Column("horizontalAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceLocation.put("altitude", new TableInfo.Column("altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceLocation.put("verticalAccuracy", new TableInfo.Column("verticalAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceLocation.put("speed", new TableInfo.Column("speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceLocation.put("speedAccuracy", new TableInfo.Column("speedAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceLocation.put("bearing", new TableInfo.Column("bearing", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceLocation.put("bearingAccuracy", new TableInfo.Column("bearingAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceLocation.put("coordinate_lat", new TableInfo.Column("coordinate_lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceLocation.put("coordinate_lon", new TableInfo.Column("coordinate_lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceLocation = new TableInfo("device_location", _columnsDeviceLocation, _foreignKeysDeviceLocation, _indicesDeviceLocation);
        final TableInfo _existingDeviceLocation = TableInfo.read(db, "device_location");
        if (!_infoDeviceLocation.equals(_existingDeviceLocation)) {
          return new RoomOpenHelper.ValidationResult(false, "device_location(com.cyletec.data.persistence.model.context.DeviceLocationEntity).\n"
                  + " Expected:\n" + _infoDeviceLocation + "\n"
                  + " Found:\n" + _existingDeviceLocation);
        }
        // device_stationary: end is the one column expected as nullable (notNull false); start is
        // key position 1.
        final HashMap<String, TableInfo.Column> _columnsDeviceStationary = new HashMap<String, TableInfo.Column>(5);
        _columnsDeviceStationary.put("start", new TableInfo.Column("start", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceStationary.put("end", new TableInfo.Column("end", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceStationary.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceStationary.put("coordinate_lat", new TableInfo.Column("coordinate_lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceStationary.put("coordinate_lon", new TableInfo.Column("coordinate_lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceStationary = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceStationary = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceStationary = new TableInfo("device_stationary", _columnsDeviceStationary, _foreignKeysDeviceStationary, _indicesDeviceStationary);
        final TableInfo _existingDeviceStationary = TableInfo.read(db, "device_stationary");
        if (!_infoDeviceStationary.equals(_existingDeviceStationary)) {
          return new RoomOpenHelper.ValidationResult(false, "device_stationary(com.cyletec.data.persistence.model.context.DeviceStationaryEntity).\n"
                  + " Expected:\n" + _infoDeviceStationary + "\n"
                  + " Found:\n" + _existingDeviceStationary);
        }
        // Eleven columns. Only the first five are expected as NOT NULL; expiration and the
        // constraint_* columns must stay nullable.
        final HashMap<String, TableInfo.Column> _columnsFact = new HashMap<String, TableInfo.Column>(11);
        _columnsFact.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFact.put("childId", new TableInfo.Column("childId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFact.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFact.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFact.put("confidence", new TableInfo.Column("confidence", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFact.put("expiration", new TableInfo.Column("expiration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFact.put("constraint_time_from", new TableInfo.Column("constraint_time_from", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFact.put("constraint_time_to", new TableInfo.Column("constraint_time_to", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFact.put("constraint_location_radius", new TableInfo.Column("constraint_location_radius", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFact.put("constraint_location_center_lat", new TableInfo.Column("constraint_location_center_lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFact.put("constraint_location_center_lon", new TableInfo.Column("constraint_location_center_lon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFact = new HashSet<TableInfo.Index>(1);
        // The only index on fact, over label.
        _indicesFact.add(new TableInfo.Index("index_fact_label", false, Arrays.asList("label"), Arrays.asList("ASC")));
        final TableInfo _infoFact = new TableInfo("fact", _columnsFact, _foreignKeysFact, _indicesFact);
        final TableInfo _existingFact = TableInfo.read(db, "fact");
        if (!_infoFact.equals(_existingFact)) {
          return new RoomOpenHelper.ValidationResult(false, "fact(com.cyletec.data.persistence.model.fact.FactEntity).\n"
                  + " Expected:\n" + _infoFact + "\n"
                  + " Found:\n" + _existingFact);
        }
        // Fifteen columns with two single-column indices, both non-unique.
        final HashMap<String, TableInfo.Column> _columnsFeed = new HashMap<String, TableInfo.Column>(15);
        _columnsFeed.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("vibeType", new TableInfo.Column("vibeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("communityId", new TableInfo.Column("communityId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("expiration", new TableInfo.Column("expiration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("sync", new TableInfo.Column("sync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("detailsOpened", new TableInfo.Column("detailsOpened", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("nudgeActionsOpened", new TableInfo.Column("nudgeActionsOpened", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("constraint_time_from", new TableInfo.Column("constraint_time_from", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("constraint_time_to", new TableInfo.Column("constraint_time_to", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("constraint_location_radius", new TableInfo.Column("constraint_location_radius", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("constraint_location_center_lat", new TableInfo.Column("constraint_location_center_lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("constraint_location_center_lon", new TableInfo.Column("constraint_location_center_lon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeed = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeed = new HashSet<TableInfo.Index>(2);
        // Both indices must exist under these exact names; losing either fails validation.
        _indicesFeed.add(new TableInfo.Index("index_feed_type", false, Arrays.asList("type"), Arrays.asList("ASC")));
        _indicesFeed.add(new TableInfo.Index("index_feed_communityId", false, Arrays.asList("communityId"), Arrays.asList("ASC")));
        final TableInfo _infoFeed = new TableInfo("feed", _columnsFeed, _foreignKeysFeed, _indicesFeed);
        final TableInfo _existingFeed = TableInfo.read(db, "feed");
        if (!_infoFeed.equals(_existingFeed)) {
          return new RoomOpenHelper.ValidationResult(false, "feed(com.cyletec.data.persistence.model.campaign.FeedEntity).\n"
                  + " Expected:\n" + _infoFeed + "\n"
                  + " Found:\n" + _existingFeed);
        }
        // Four columns, no keys besides id, and no indices.
        final HashMap<String, TableInfo.Column> _columnsFeedGroup = new HashMap<String, TableInfo.Column>(4);
        _columnsFeedGroup.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedGroup.put("score", new TableInfo.Column("score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedGroup.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedGroup.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeedGroup = new TableInfo("feed_group", _columnsFeedGroup, _foreignKeysFeedGroup, _indicesFeedGroup);
        final TableInfo _existingFeedGroup = TableInfo.read(db, "feed_group");
        if (!_infoFeedGroup.equals(_existingFeedGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "feed_group(com.cyletec.data.persistence.model.feed.FeedGroupEntity).\n"
                  + " Expected:\n" + _infoFeedGroup + "\n"
                  + " Found:\n" + _existingFeedGroup);
        }
        // The widest table, 40 columns. Only the nine columns created NOT NULL are expected as
        // notNull true here.
        final HashMap<String, TableInfo.Column> _columnsFeedItem = new HashMap<String, TableInfo.Column>(40);
        _columnsFeedItem.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("score", new TableInfo.Column("score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("expires", new TableInfo.Column("expires", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("vibeType", new TableInfo.Column("vibeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("contentTemplates", new TableInfo.Column("contentTemplates", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("itemActions", new TableInfo.Column("itemActions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("focusStartTimestamp", new TableInfo.Column("focusStartTimestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("focusReference", new TableInfo.Column("focusReference", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("mobilityNudgeReference", new TableInfo.Column("mobilityNudgeReference", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("constraints_time_from", new TableInfo.Column("constraints_time_from", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("constraints_time_to", new TableInfo.Column("constraints_time_to", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("constraints_location_radius", new TableInfo.Column("constraints_location_radius", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("constraints_location_center_lat", new TableInfo.Column("constraints_location_center_lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("constraints_location_center_lon", new TableInfo.Column("constraints_location_center_lon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_basic_titleText", new TableInfo.Column("content_basic_titleText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_basic_subtitleText", new TableInfo.Column("content_basic_subtitleText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_basic_detailText", new TableInfo.Column("content_basic_detailText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_basic_imageName", new TableInfo.Column("content_basic_imageName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_basic_imageUri", new TableInfo.Column("content_basic_imageUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_nudge_text", new TableInfo.Column("content_nudge_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_nudge_type", new TableInfo.Column("content_nudge_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_nudge_imageUri", new TableInfo.Column("content_nudge_imageUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_nudge_detailUri", new TableInfo.Column("content_nudge_detailUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_nudge_detailContent", new TableInfo.Column("content_nudge_detailContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_nudge_originalNudgeItemId", new TableInfo.Column("content_nudge_originalNudgeItemId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_styling_textColor", new TableInfo.Column("content_styling_textColor", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_styling_backgroundImageUri", new TableInfo.Column("content_styling_backgroundImageUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_styling_backgroundColor", new TableInfo.Column("content_styling_backgroundColor", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_styling_backgroundLinearGradientStartColor", new TableInfo.Column("content_styling_backgroundLinearGradientStartColor", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_styling_backgroundLinearGradientEndColor", new TableInfo.Column("content_styling_backgroundLinearGradientEndColor", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_transit_guidance_titleText", new TableInfo.Column("content_transit_guidance_titleText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_transit_guidance_valueText", new TableInfo.Column("content_transit_guidance_valueText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_notification_titleText", new TableInfo.Column("content_notification_titleText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_notification_subtitleText", new TableInfo.Column("content_notification_subtitleText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_notification_bodyText", new TableInfo.Column("content_notification_bodyText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_notification_displayTimestamp", new TableInfo.Column("content_notification_displayTimestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedItem.put("content_notification_immediate", new TableInfo.Column("content_notification_immediate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedItem = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are the parent table, the ON DELETE action, the ON UPDATE action,
        // then child and parent columns. Swapping CASCADE and NO ACTION would no longer match the
        // table that createAllTables creates.
        _foreignKeysFeedItem.add(new TableInfo.ForeignKey("feed_group", "CASCADE", "NO ACTION", Arrays.asList("groupId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesFeedItem = new HashSet<TableInfo.Index>(1);
        _indicesFeedItem.add(new TableInfo.Index("index_feed_item_groupId", false, Arrays.asList("groupId"), Arrays.asList("ASC")));
        final TableInfo _infoFeedItem = new TableInfo("feed_item", _columnsFeedItem, _foreignKeysFeedItem, _indicesFeedItem);
        final TableInfo _existingFeedItem = TableInfo.read(db, "feed_item");
        if (!_infoFeedItem.equals(_existingFeedItem)) {
          return new RoomOpenHelper.ValidationResult(false, "feed_item(com.cyletec.data.persistence.model.feed.FeedItemEntity).\n"
                  + " Expected:\n" + _infoFeedItem + "\n"
                  + " Found:\n" + _existingFeedItem);
        }
        final HashMap<String, TableInfo.Column> _columnsInfoNudge = new HashMap<String, TableInfo.Column>(12);
        _columnsInfoNudge.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfoNudge.put("style", new TableInfo.Column("style", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfoNudge.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfoNudge.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfoNudge.put("detailUri", new TableInfo.Column("detailUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfoNudge.put("backgroundColor", new TableInfo.Column("backgroundColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfoNudge.put("backgroundColorGradient", new TableInfo.Column("backgroundColorGradient", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfoNudge.put("backgroundImageUri", new TableInfo.Column("backgroundImageUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfoNudge.put("imageUri", new TableInfo.Column("imageUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfoNudge.put("imageDescription", new TableInfo.Column("imageDescription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfoNudge.put("animationOverlayUri", new TableInfo.Column("animationOverlayUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfoNudge.put("actions", new TableInfo.Column("actions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInfoNudge = new HashSet<TableInfo.ForeignKey>(1);
        // Child and parent column are both id, which expresses the one-to-one link to feed.
        _foreignKeysInfoNudge.add(new TableInfo.ForeignKey("feed", "CASCADE", "NO ACTION", Arrays.asList("id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesInfoNudge = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInfoNudge = new TableInfo("info_nudge", _columnsInfoNudge, _foreignKeysInfoNudge, _indicesInfoNudge);
        final TableInfo _existingInfoNudge = TableInfo.read(db, "info_nudge");
        if (!_infoInfoNudge.equals(_existingInfoNudge)) {
          return new RoomOpenHelper.ValidationResult(false, "info_nudge(com.cyletec.data.persistence.model.campaign.InfoNudgeEntity).\n"
                  + " Expected:\n" + _infoInfoNudge + "\n"
                  + " Found:\n" + _existingInfoNudge);
        }
        // No foreign keys or indices of its own. Fifteen columns, with the departure and arrival
        // timestamps required in their planned form only.
        final HashMap<String, TableInfo.Column> _columnsJourney = new HashMap<String, TableInfo.Column>(15);
        _columnsJourney.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("departurePoi", new TableInfo.Column("departurePoi", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("departureTimestampPlanned", new TableInfo.Column("departureTimestampPlanned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("departureTimestampActual", new TableInfo.Column("departureTimestampActual", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("departureTimezone", new TableInfo.Column("departureTimezone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("arrivalPoi", new TableInfo.Column("arrivalPoi", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("arrivalTimestampPlanned", new TableInfo.Column("arrivalTimestampPlanned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("arrivalTimestampActual", new TableInfo.Column("arrivalTimestampActual", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("arrivalTimezone", new TableInfo.Column("arrivalTimezone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("confidence", new TableInfo.Column("confidence", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("intermodal", new TableInfo.Column("intermodal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("fares", new TableInfo.Column("fares", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("attributes", new TableInfo.Column("attributes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("freq_info_frequencyType", new TableInfo.Column("freq_info_frequencyType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourney.put("freq_info_frequency", new TableInfo.Column("freq_info_frequency", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJourney = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJourney = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJourney = new TableInfo("journey", _columnsJourney, _foreignKeysJourney, _indicesJourney);
        final TableInfo _existingJourney = TableInfo.read(db, "journey");
        if (!_infoJourney.equals(_existingJourney)) {
          return new RoomOpenHelper.ValidationResult(false, "journey(com.cyletec.data.persistence.model.journey.JourneyEntity).\n"
                  + " Expected:\n" + _infoJourney + "\n"
                  + " Found:\n" + _existingJourney);
        }
        // Fifteen columns. Only id, confidence, invalidated and attributes are expected as NOT
        // NULL.
        final HashMap<String, TableInfo.Column> _columnsJourneyIntent = new HashMap<String, TableInfo.Column>(15);
        _columnsJourneyIntent.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntent.put("sourceId", new TableInfo.Column("sourceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntent.put("sourceName", new TableInfo.Column("sourceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntent.put("departurePoi", new TableInfo.Column("departurePoi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntent.put("departureScheduling", new TableInfo.Column("departureScheduling", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntent.put("viaPois", new TableInfo.Column("viaPois", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntent.put("arrivalPoi", new TableInfo.Column("arrivalPoi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntent.put("arrivalScheduling", new TableInfo.Column("arrivalScheduling", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntent.put("confidence", new TableInfo.Column("confidence", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntent.put("invalidated", new TableInfo.Column("invalidated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntent.put("last_invalidated", new TableInfo.Column("last_invalidated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntent.put("attributes", new TableInfo.Column("attributes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntent.put("repeating_startDate", new TableInfo.Column("repeating_startDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntent.put("repeating_endDate", new TableInfo.Column("repeating_endDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntent.put("repeating_activeDays", new TableInfo.Column("repeating_activeDays", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJourneyIntent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJourneyIntent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJourneyIntent = new TableInfo("journey_intent", _columnsJourneyIntent, _foreignKeysJourneyIntent, _indicesJourneyIntent);
        final TableInfo _existingJourneyIntent = TableInfo.read(db, "journey_intent");
        if (!_infoJourneyIntent.equals(_existingJourneyIntent)) {
          return new RoomOpenHelper.ValidationResult(false, "journey_intent(com.cyletec.data.persistence.model.journey.JourneyIntentEntity).\n"
                  + " Expected:\n" + _infoJourneyIntent + "\n"
                  + " Found:\n" + _existingJourneyIntent);
        }
        final HashMap<String, TableInfo.Column> _columnsJourneyBookmark = new HashMap<String, TableInfo.Column>(4);
        _columnsJourneyBookmark.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyBookmark.put("journey_id", new TableInfo.Column("journey_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyBookmark.put("created_timestamp", new TableInfo.Column("created_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyBookmark.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJourneyBookmark = new HashSet<TableInfo.ForeignKey>(1);
        // journey_id must keep its cascade to journey.id and its index, or validation fails.
        _foreignKeysJourneyBookmark.add(new TableInfo.ForeignKey("journey", "CASCADE", "NO ACTION", Arrays.asList("journey_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesJourneyBookmark = new HashSet<TableInfo.Index>(1);
        _indicesJourneyBookmark.add(new TableInfo.Index("index_journey_bookmark_journey_id", false, Arrays.asList("journey_id"), Arrays.asList("ASC")));
        final TableInfo _infoJourneyBookmark = new TableInfo("journey_bookmark", _columnsJourneyBookmark, _foreignKeysJourneyBookmark, _indicesJourneyBookmark);
        final TableInfo _existingJourneyBookmark = TableInfo.read(db, "journey_bookmark");
        if (!_infoJourneyBookmark.equals(_existingJourneyBookmark)) {
          return new RoomOpenHelper.ValidationResult(false, "journey_bookmark(com.cyletec.data.persistence.model.journey.JourneyBookmarkEntity).\n"
                  + " Expected:\n" + _infoJourneyBookmark + "\n"
                  + " Found:\n" + _existingJourneyBookmark);
        }
        final HashMap<String, TableInfo.Column> _columnsJourneyIntentBookmark = new HashMap<String, TableInfo.Column>(6);
        _columnsJourneyIntentBookmark.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntentBookmark.put("intent_id", new TableInfo.Column("intent_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntentBookmark.put("origin", new TableInfo.Column("origin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntentBookmark.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntentBookmark.put("invalidated", new TableInfo.Column("invalidated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntentBookmark.put("last_invalidated", new TableInfo.Column("last_invalidated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJourneyIntentBookmark = new HashSet<TableInfo.ForeignKey>(1);
        // Same pattern for intent bookmarks: a cascade foreign key on intent_id plus a matching
        // index.
        _foreignKeysJourneyIntentBookmark.add(new TableInfo.ForeignKey("journey_intent", "CASCADE", "NO ACTION", Arrays.asList("intent_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesJourneyIntentBookmark = new HashSet<TableInfo.Index>(1);
        _indicesJourneyIntentBookmark.add(new TableInfo.Index("index_journey_intent_bookmark_intent_id", false, Arrays.asList("intent_id"), Arrays.asList("ASC")));
        final TableInfo _infoJourneyIntentBookmark = new TableInfo("journey_intent_bookmark", _columnsJourneyIntentBookmark, _foreignKeysJourneyIntentBookmark, _indicesJourneyIntentBookmark);
        final TableInfo _existingJourneyIntentBookmark = TableInfo.read(db, "journey_intent_bookmark");
        if (!_infoJourneyIntentBookmark.equals(_existingJourneyIntentBookmark)) {
          return new RoomOpenHelper.ValidationResult(false, "journey_intent_bookmark(com.cyletec.data.persistence.model.journey.JourneyIntentBookmarkEntity).\n"
                  + " Expected:\n" + _infoJourneyIntentBookmark + "\n"
                  + " Found:\n" + _existingJourneyIntentBookmark);
        }
        // 25 columns. A leg is tied to its journey by the cascading journeyId key checked below.
        final HashMap<String, TableInfo.Column> _columnsJourneyLeg = new HashMap<String, TableInfo.Column>(25);
        _columnsJourneyLeg.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("journeyId", new TableInfo.Column("journeyId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("sourceName", new TableInfo.Column("sourceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("sourceId", new TableInfo.Column("sourceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("transitMode", new TableInfo.Column("transitMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("departurePoi", new TableInfo.Column("departurePoi", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("departureTimestampPlanned", new TableInfo.Column("departureTimestampPlanned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("departureTimestampActual", new TableInfo.Column("departureTimestampActual", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("departureTimezone", new TableInfo.Column("departureTimezone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("arrivalPoi", new TableInfo.Column("arrivalPoi", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("arrivalTimestampPlanned", new TableInfo.Column("arrivalTimestampPlanned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("arrivalTimestampActual", new TableInfo.Column("arrivalTimestampActual", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("arrivalTimezone", new TableInfo.Column("arrivalTimezone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("distance", new TableInfo.Column("distance", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("polyline", new TableInfo.Column("polyline", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("sharedMobilityDetails", new TableInfo.Column("sharedMobilityDetails", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("confidence", new TableInfo.Column("confidence", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("trafficSeverity", new TableInfo.Column("trafficSeverity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("trafficCongestions", new TableInfo.Column("trafficCongestions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("trafficDelay", new TableInfo.Column("trafficDelay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("attributes", new TableInfo.Column("attributes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("freq_info_frequencyType", new TableInfo.Column("freq_info_frequencyType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("freq_info_frequency", new TableInfo.Column("freq_info_frequency", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyLeg.put("environment_impact_co2e", new TableInfo.Column("environment_impact_co2e", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJourneyLeg = new HashSet<TableInfo.ForeignKey>(1);
        // Cascade from journey to its legs; transit_details cascades from these legs in turn.
        _foreignKeysJourneyLeg.add(new TableInfo.ForeignKey("journey", "CASCADE", "NO ACTION", Arrays.asList("journeyId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesJourneyLeg = new HashSet<TableInfo.Index>(1);
        _indicesJourneyLeg.add(new TableInfo.Index("index_journey_leg_journeyId", false, Arrays.asList("journeyId"), Arrays.asList("ASC")));
        final TableInfo _infoJourneyLeg = new TableInfo("journey_leg", _columnsJourneyLeg, _foreignKeysJourneyLeg, _indicesJourneyLeg);
        final TableInfo _existingJourneyLeg = TableInfo.read(db, "journey_leg");
        if (!_infoJourneyLeg.equals(_existingJourneyLeg)) {
          return new RoomOpenHelper.ValidationResult(false, "journey_leg(com.cyletec.data.persistence.model.journey.LegEntity).\n"
                  + " Expected:\n" + _infoJourneyLeg + "\n"
                  + " Found:\n" + _existingJourneyLeg);
        }
        // The integer id has key position 1. TableInfo does not record AUTOINCREMENT, so a
        // migration that dropped that keyword would still pass this check.
        final HashMap<String, TableInfo.Column> _columnsJourneyIntentLeg = new HashMap<String, TableInfo.Column>(10);
        _columnsJourneyIntentLeg.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntentLeg.put("journeyIntentId", new TableInfo.Column("journeyIntentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntentLeg.put("transitMode", new TableInfo.Column("transitMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntentLeg.put("departurePoi", new TableInfo.Column("departurePoi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntentLeg.put("departureScheduling", new TableInfo.Column("departureScheduling", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntentLeg.put("arrivalPoi", new TableInfo.Column("arrivalPoi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntentLeg.put("arrivalScheduling", new TableInfo.Column("arrivalScheduling", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntentLeg.put("attributes", new TableInfo.Column("attributes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntentLeg.put("confidence", new TableInfo.Column("confidence", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyIntentLeg.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJourneyIntentLeg = new HashSet<TableInfo.ForeignKey>(1);
        // Cascade from journey_intent to its legs, with the index on journeyIntentId expected
        // below.
        _foreignKeysJourneyIntentLeg.add(new TableInfo.ForeignKey("journey_intent", "CASCADE", "NO ACTION", Arrays.asList("journeyIntentId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesJourneyIntentLeg = new HashSet<TableInfo.Index>(1);
        _indicesJourneyIntentLeg.add(new TableInfo.Index("index_journey_intent_leg_journeyIntentId", false, Arrays.asList("journeyIntentId"), Arrays.asList("ASC")));
        final TableInfo _infoJourneyIntentLeg = new TableInfo("journey_intent_leg", _columnsJourneyIntentLeg, _foreignKeysJourneyIntentLeg, _indicesJourneyIntentLeg);
        final TableInfo _existingJourneyIntentLeg = TableInfo.read(db, "journey_intent_leg");
        if (!_infoJourneyIntentLeg.equals(_existingJourneyIntentLeg)) {
          return new RoomOpenHelper.ValidationResult(false, "journey_intent_leg(com.cyletec.data.persistence.model.journey.LegIntentEntity).\n"
                  + " Expected:\n" + _infoJourneyIntentLeg + "\n"
                  + " Found:\n" + _existingJourneyIntentLeg);
        }
        // Four columns. The integer id key has the same AUTOINCREMENT caveat as
        // journey_intent_leg.
        final HashMap<String, TableInfo.Column> _columnsMetric = new HashMap<String, TableInfo.Column>(4);
        _columnsMetric.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetric.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetric.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected default is the millisecond expression from createAllTables. A migration
        // that adds inserted without that DEFAULT fails here.
        _columnsMetric.put("inserted", new TableInfo.Column("inserted", "INTEGER", true, 0, "(STRFTIME('%s','NOW') || SUBSTR(STRFTIME('%f','NOW'),4))", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMetric = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMetric = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMetric = new TableInfo("metric", _columnsMetric, _foreignKeysMetric, _indicesMetric);
        final TableInfo _existingMetric = TableInfo.read(db, "metric");
        if (!_infoMetric.equals(_existingMetric)) {
          return new RoomOpenHelper.ValidationResult(false, "metric(com.cyletec.data.persistence.model.metrics.MetricEntity).\n"
                  + " Expected:\n" + _infoMetric + "\n"
                  + " Found:\n" + _existingMetric);
        }
        // 23 columns. content_nudge_text and content_nudge_type are expected as NOT NULL here,
        // unlike the matching feed_item columns.
        final HashMap<String, TableInfo.Column> _columnsNudgeItem = new HashMap<String, TableInfo.Column>(23);
        _columnsNudgeItem.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("score", new TableInfo.Column("score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("vibeType", new TableInfo.Column("vibeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("contentTemplates", new TableInfo.Column("contentTemplates", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("journeyIds", new TableInfo.Column("journeyIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("constraints_time_from", new TableInfo.Column("constraints_time_from", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("constraints_time_to", new TableInfo.Column("constraints_time_to", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("constraints_location_radius", new TableInfo.Column("constraints_location_radius", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("constraints_location_center_lat", new TableInfo.Column("constraints_location_center_lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("constraints_location_center_lon", new TableInfo.Column("constraints_location_center_lon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("content_nudge_text", new TableInfo.Column("content_nudge_text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("content_nudge_type", new TableInfo.Column("content_nudge_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("content_nudge_imageUri", new TableInfo.Column("content_nudge_imageUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("content_nudge_detailUri", new TableInfo.Column("content_nudge_detailUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("content_nudge_detailContent", new TableInfo.Column("content_nudge_detailContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("content_nudge_originalNudgeItemId", new TableInfo.Column("content_nudge_originalNudgeItemId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("content_notification_titleText", new TableInfo.Column("content_notification_titleText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("content_notification_subtitleText", new TableInfo.Column("content_notification_subtitleText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("content_notification_bodyText", new TableInfo.Column("content_notification_bodyText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("content_notification_displayTimestamp", new TableInfo.Column("content_notification_displayTimestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNudgeItem.put("content_notification_immediate", new TableInfo.Column("content_notification_immediate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNudgeItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNudgeItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNudgeItem = new TableInfo("nudge_item", _columnsNudgeItem, _foreignKeysNudgeItem, _indicesNudgeItem);
        final TableInfo _existingNudgeItem = TableInfo.read(db, "nudge_item");
        if (!_infoNudgeItem.equals(_existingNudgeItem)) {
          return new RoomOpenHelper.ValidationResult(false, "nudge_item(com.cyletec.data.persistence.model.feed.NudgeItemEntity).\n"
                  + " Expected:\n" + _infoNudgeItem + "\n"
                  + " Found:\n" + _existingNudgeItem);
        }
        // Order inside the map does not matter, only each column's attributes: id is put eighth
        // yet has key position 1.
        final HashMap<String, TableInfo.Column> _columnsOfferNudge = new HashMap<String, TableInfo.Column>(19);
        _columnsOfferNudge.put("offerIcon", new TableInfo.Column("offerIcon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("offerTitle", new TableInfo.Column("offerTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("offerText", new TableInfo.Column("offerText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("redeemText", new TableInfo.Column("redeemText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("redeemToken", new TableInfo.Column("redeemToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("expiration", new TableInfo.Column("expiration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("redeemedAt", new TableInfo.Column("redeemedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("style", new TableInfo.Column("style", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("detailUri", new TableInfo.Column("detailUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("backgroundColor", new TableInfo.Column("backgroundColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("backgroundColorGradient", new TableInfo.Column("backgroundColorGradient", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("backgroundImageUri", new TableInfo.Column("backgroundImageUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("imageUri", new TableInfo.Column("imageUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("imageDescription", new TableInfo.Column("imageDescription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("animationOverlayUri", new TableInfo.Column("animationOverlayUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfferNudge.put("actions", new TableInfo.Column("actions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfferNudge = new HashSet<TableInfo.ForeignKey>(1);
        // Same one-to-one cascade to feed as info_nudge.
        _foreignKeysOfferNudge.add(new TableInfo.ForeignKey("feed", "CASCADE", "NO ACTION", Arrays.asList("id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesOfferNudge = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfferNudge = new TableInfo("offer_nudge", _columnsOfferNudge, _foreignKeysOfferNudge, _indicesOfferNudge);
        final TableInfo _existingOfferNudge = TableInfo.read(db, "offer_nudge");
        if (!_infoOfferNudge.equals(_existingOfferNudge)) {
          return new RoomOpenHelper.ValidationResult(false, "offer_nudge(com.cyletec.data.persistence.model.campaign.OfferNudgeEntity).\n"
                  + " Expected:\n" + _infoOfferNudge + "\n"
                  + " Found:\n" + _existingOfferNudge);
        }
        // Five columns keyed by timestamp; the four request and poi columns are nullable.
        final HashMap<String, TableInfo.Column> _columnsRoutingSearchHistory = new HashMap<String, TableInfo.Column>(5);
        _columnsRoutingSearchHistory.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutingSearchHistory.put("routing_request", new TableInfo.Column("routing_request", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutingSearchHistory.put("departure_request", new TableInfo.Column("departure_request", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutingSearchHistory.put("departure_poi", new TableInfo.Column("departure_poi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutingSearchHistory.put("arrival_poi", new TableInfo.Column("arrival_poi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoutingSearchHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoutingSearchHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoutingSearchHistory = new TableInfo("routing_search_history", _columnsRoutingSearchHistory, _foreignKeysRoutingSearchHistory, _indicesRoutingSearchHistory);
        final TableInfo _existingRoutingSearchHistory = TableInfo.read(db, "routing_search_history");
        if (!_infoRoutingSearchHistory.equals(_existingRoutingSearchHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "routing_search_history(com.cyletec.data.persistence.model.routing.RoutingSearchHistoryEntity).\n"
                  + " Expected:\n" + _infoRoutingSearchHistory + "\n"
                  + " Found:\n" + _existingRoutingSearchHistory);
        }
        // One column, the geohash key; no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsSensingRegion = new HashMap<String, TableInfo.Column>(1);
        _columnsSensingRegion.put("geohash", new TableInfo.Column("geohash", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSensingRegion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSensingRegion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSensingRegion = new TableInfo("sensing_region", _columnsSensingRegion, _foreignKeysSensingRegion, _indicesSensingRegion);
        final TableInfo _existingSensingRegion = TableInfo.read(db, "sensing_region");
        if (!_infoSensingRegion.equals(_existingSensingRegion)) {
          return new RoomOpenHelper.ValidationResult(false, "sensing_region(com.cyletec.data.persistence.model.sensing.SensingRegionEntity).\n"
                  + " Expected:\n" + _infoSensingRegion + "\n"
                  + " Found:\n" + _existingSensingRegion);
        }
        // Two columns, with data as the key.
        final HashMap<String, TableInfo.Column> _columnsSynced = new HashMap<String, TableInfo.Column>(2);
        _columnsSynced.put("data", new TableInfo.Column("data", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSynced.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSynced = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSynced = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSynced = new TableInfo("synced", _columnsSynced, _foreignKeysSynced, _indicesSynced);
        final TableInfo _existingSynced = TableInfo.read(db, "synced");
        if (!_infoSynced.equals(_existingSynced)) {
          return new RoomOpenHelper.ValidationResult(false, "synced(com.cyletec.data.persistence.model.SyncEntity).\n"
                  + " Expected:\n" + _infoSynced + "\n"
                  + " Found:\n" + _existingSynced);
        }
        // 28 columns. The two foreign keys are nullable, and both their indices are expected
        // below.
        final HashMap<String, TableInfo.Column> _columnsTransitDetails = new HashMap<String, TableInfo.Column>(28);
        _columnsTransitDetails.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("legId", new TableInfo.Column("legId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("legIntentId", new TableInfo.Column("legIntentId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("transportId", new TableInfo.Column("transportId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("headsign", new TableInfo.Column("headsign", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("tripHeadsign", new TableInfo.Column("tripHeadsign", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("serviceType", new TableInfo.Column("serviceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("serviceName", new TableInfo.Column("serviceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("serviceShortName", new TableInfo.Column("serviceShortName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("operatorCode", new TableInfo.Column("operatorCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("operatorName", new TableInfo.Column("operatorName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("departurePlatformPlanned", new TableInfo.Column("departurePlatformPlanned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("departurePlatformActual", new TableInfo.Column("departurePlatformActual", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("arrivalPlatformPlanned", new TableInfo.Column("arrivalPlatformPlanned", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("arrivalPlatformActual", new TableInfo.Column("arrivalPlatformActual", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("textColor", new TableInfo.Column("textColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("iconShape", new TableInfo.Column("iconShape", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("frequency", new TableInfo.Column("frequency", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("firstClassOccupancy", new TableInfo.Column("firstClassOccupancy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("secondClassOccupancy", new TableInfo.Column("secondClassOccupancy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("connectionWarning", new TableInfo.Column("connectionWarning", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("cancelled", new TableInfo.Column("cancelled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("gtfsRouteId", new TableInfo.Column("gtfsRouteId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("sections", new TableInfo.Column("sections", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("serviceMessages", new TableInfo.Column("serviceMessages", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitDetails.put("seatReservations", new TableInfo.Column("seatReservations", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransitDetails = new HashSet<TableInfo.ForeignKey>(2);
        // A set holds the foreign keys, so the order of these two entries does not matter.
        _foreignKeysTransitDetails.add(new TableInfo.ForeignKey("journey_leg", "CASCADE", "NO ACTION", Arrays.asList("legId"), Arrays.asList("id")));
        _foreignKeysTransitDetails.add(new TableInfo.ForeignKey("journey_intent_leg", "CASCADE", "NO ACTION", Arrays.asList("legIntentId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTransitDetails = new HashSet<TableInfo.Index>(2);
        _indicesTransitDetails.add(new TableInfo.Index("index_transit_details_legId", false, Arrays.asList("legId"), Arrays.asList("ASC")));
        _indicesTransitDetails.add(new TableInfo.Index("index_transit_details_legIntentId", false, Arrays.asList("legIntentId"), Arrays.asList("ASC")));
        final TableInfo _infoTransitDetails = new TableInfo("transit_details", _columnsTransitDetails, _foreignKeysTransitDetails, _indicesTransitDetails);
        final TableInfo _existingTransitDetails = TableInfo.read(db, "transit_details");
        if (!_infoTransitDetails.equals(_existingTransitDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "transit_details(com.cyletec.data.persistence.model.journey.TransitDetailsEntity).\n"
                  + " Expected:\n" + _infoTransitDetails + "\n"
                  + " Found:\n" + _existingTransitDetails);
        }
        // Seven columns; region must keep its cascade to transit_region.geohash.
        final HashMap<String, TableInfo.Column> _columnsTransitNode = new HashMap<String, TableInfo.Column>(7);
        _columnsTransitNode.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitNode.put("region", new TableInfo.Column("region", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitNode.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitNode.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitNode.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitNode.put("connected_nodes", new TableInfo.Column("connected_nodes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransitNode.put("connected_regions", new TableInfo.Column("connected_regions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransitNode = new HashSet<TableInfo.ForeignKey>(1);
        // The parent column is geohash rather than id, matching transit_region's key.
        _foreignKeysTransitNode.add(new TableInfo.ForeignKey("transit_region", "CASCADE", "NO ACTION", Arrays.asList("region"), Arrays.asList("geohash")));
        final HashSet<TableInfo.Index> _indicesTransitNode = new HashSet<TableInfo.Index>(1);
        _indicesTransitNode.add(new TableInfo.Index("index_transit_node_region", false, Arrays.asList("region"), Arrays.asList("ASC")));
        final TableInfo _infoTransitNode = new TableInfo("transit_node", _columnsTransitNode, _foreignKeysTransitNode, _indicesTransitNode);
        final TableInfo _existingTransitNode = TableInfo.read(db, "transit_node");
        if (!_infoTransitNode.equals(_existingTransitNode)) {
          return new RoomOpenHelper.ValidationResult(false, "transit_node(com.cyletec.data.persistence.model.sensing.TransitNodeEntity).\n"
                  + " Expected:\n" + _infoTransitNode + "\n"
                  + " Found:\n" + _existingTransitNode);
        }
        // Mirrors sensing_region: a single geohash key column.
        final HashMap<String, TableInfo.Column> _columnsTransitRegion = new HashMap<String, TableInfo.Column>(1);
        _columnsTransitRegion.put("geohash", new TableInfo.Column("geohash", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransitRegion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransitRegion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransitRegion = new TableInfo("transit_region", _columnsTransitRegion, _foreignKeysTransitRegion, _indicesTransitRegion);
        final TableInfo _existingTransitRegion = TableInfo.read(db, "transit_region");
        if (!_infoTransitRegion.equals(_existingTransitRegion)) {
          return new RoomOpenHelper.ValidationResult(false, "transit_region(com.cyletec.data.persistence.model.sensing.TransitRegionEntity).\n"
                  + " Expected:\n" + _infoTransitRegion + "\n"
                  + " Found:\n" + _existingTransitRegion);
        }
        // Twenty columns. Only id, name, source, labels and the location pair are expected as NOT
        // NULL.
        final HashMap<String, TableInfo.Column> _columnsUserPlace = new HashMap<String, TableInfo.Column>(20);
        _columnsUserPlace.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("labels", new TableInfo.Column("labels", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("location_lat", new TableInfo.Column("location_lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("location_lon", new TableInfo.Column("location_lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("address_floor", new TableInfo.Column("address_floor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("address_street", new TableInfo.Column("address_street", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("address_streetNumber", new TableInfo.Column("address_streetNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("address_locality", new TableInfo.Column("address_locality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("address_adminAreaLevel1", new TableInfo.Column("address_adminAreaLevel1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("address_adminAreaLevel2", new TableInfo.Column("address_adminAreaLevel2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("address_country", new TableInfo.Column("address_country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("address_countryCode", new TableInfo.Column("address_countryCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("address_postalCode", new TableInfo.Column("address_postalCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("detection_details_radius", new TableInfo.Column("detection_details_radius", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("poi_reference_sourceName", new TableInfo.Column("poi_reference_sourceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("poi_reference_sourceId", new TableInfo.Column("poi_reference_sourceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("poi_reference_placeType", new TableInfo.Column("poi_reference_placeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlace.put("poi_reference_categories", new TableInfo.Column("poi_reference_categories", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserPlace = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserPlace = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserPlace = new TableInfo("user_place", _columnsUserPlace, _foreignKeysUserPlace, _indicesUserPlace);
        final TableInfo _existingUserPlace = TableInfo.read(db, "user_place");
        if (!_infoUserPlace.equals(_existingUserPlace)) {
          return new RoomOpenHelper.ValidationResult(false, "user_place(com.cyletec.data.persistence.model.place.UserPlaceEntity).\n"
                  + " Expected:\n" + _infoUserPlace + "\n"
                  + " Found:\n" + _existingUserPlace);
        }
        final HashMap<String, TableInfo.Column> _columnsUserPlaceBlockDetails = new HashMap<String, TableInfo.Column>(3);
        _columnsUserPlaceBlockDetails.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlaceBlockDetails.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlaceBlockDetails.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserPlaceBlockDetails = new HashSet<TableInfo.ForeignKey>(1);
        // Child and parent column are both id, the one-to-one cascade from user_place.
        _foreignKeysUserPlaceBlockDetails.add(new TableInfo.ForeignKey("user_place", "CASCADE", "NO ACTION", Arrays.asList("id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesUserPlaceBlockDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserPlaceBlockDetails = new TableInfo("user_place_block_details", _columnsUserPlaceBlockDetails, _foreignKeysUserPlaceBlockDetails, _indicesUserPlaceBlockDetails);
        final TableInfo _existingUserPlaceBlockDetails = TableInfo.read(db, "user_place_block_details");
        if (!_infoUserPlaceBlockDetails.equals(_existingUserPlaceBlockDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "user_place_block_details(com.cyletec.data.persistence.model.place.UserPlaceBlockDetailsEntity).\n"
                  + " Expected:\n" + _infoUserPlaceBlockDetails + "\n"
                  + " Found:\n" + _existingUserPlaceBlockDetails);
        }
        // Nineteen columns. The four verification and age flags are the only NOT NULL columns
        // besides id.
        final HashMap<String, TableInfo.Column> _columnsUserProfile = new HashMap<String, TableInfo.Column>(19);
        _columnsUserProfile.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("name_verified", new TableInfo.Column("name_verified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("email_verified", new TableInfo.Column("email_verified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("phone_number", new TableInfo.Column("phone_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("phone_number_verified", new TableInfo.Column("phone_number_verified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("locale", new TableInfo.Column("locale", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("age_confirmed", new TableInfo.Column("age_confirmed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("address_floor", new TableInfo.Column("address_floor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("address_street", new TableInfo.Column("address_street", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("address_streetNumber", new TableInfo.Column("address_streetNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("address_locality", new TableInfo.Column("address_locality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("address_adminAreaLevel1", new TableInfo.Column("address_adminAreaLevel1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("address_adminAreaLevel2", new TableInfo.Column("address_adminAreaLevel2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("address_country", new TableInfo.Column("address_country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("address_countryCode", new TableInfo.Column("address_countryCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfile.put("address_postalCode", new TableInfo.Column("address_postalCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserProfile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserProfile = new TableInfo("user_profile", _columnsUserProfile, _foreignKeysUserProfile, _indicesUserProfile);
        final TableInfo _existingUserProfile = TableInfo.read(db, "user_profile");
        if (!_infoUserProfile.equals(_existingUserProfile)) {
          return new RoomOpenHelper.ValidationResult(false, "user_profile(com.cyletec.data.persistence.model.profile.UserProfileEntity).\n"
                  + " Expected:\n" + _infoUserProfile + "\n"
                  + " Found:\n" + _existingUserProfile);
        }
        // Seventeen columns. Everything after createdAt is expected as nullable.
        final HashMap<String, TableInfo.Column> _columnsUserStateWaypoint = new HashMap<String, TableInfo.Column>(17);
        _columnsUserStateWaypoint.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStateWaypoint.put("waypointType", new TableInfo.Column("waypointType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStateWaypoint.put("elapsedRealtime", new TableInfo.Column("elapsedRealtime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStateWaypoint.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStateWaypoint.put("estimatedCreatedAt", new TableInfo.Column("estimatedCreatedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStateWaypoint.put("poi", new TableInfo.Column("poi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStateWaypoint.put("attributes", new TableInfo.Column("attributes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStateWaypoint.put("device_createdAt", new TableInfo.Column("device_createdAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStateWaypoint.put("device_accuracy", new TableInfo.Column("device_accuracy", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStateWaypoint.put("device_mocked", new TableInfo.Column("device_mocked", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStateWaypoint.put("device_lat", new TableInfo.Column("device_lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStateWaypoint.put("device_lon", new TableInfo.Column("device_lon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStateWaypoint.put("search_createdAt", new TableInfo.Column("search_createdAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStateWaypoint.put("search_accuracy", new TableInfo.Column("search_accuracy", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStateWaypoint.put("search_mocked", new TableInfo.Column("search_mocked", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStateWaypoint.put("search_lat", new TableInfo.Column("search_lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStateWaypoint.put("search_lon", new TableInfo.Column("search_lon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserStateWaypoint = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserStateWaypoint = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserStateWaypoint = new TableInfo("user_state_waypoint", _columnsUserStateWaypoint, _foreignKeysUserStateWaypoint, _indicesUserStateWaypoint);
        final TableInfo _existingUserStateWaypoint = TableInfo.read(db, "user_state_waypoint");
        if (!_infoUserStateWaypoint.equals(_existingUserStateWaypoint)) {
          return new RoomOpenHelper.ValidationResult(false, "user_state_waypoint(com.cyletec.data.persistence.model.context.UserStateWaypointEntity).\n"
                  + " Expected:\n" + _infoUserStateWaypoint + "\n"
                  + " Found:\n" + _existingUserStateWaypoint);
        }
        // Four NOT NULL columns and no foreign key to user_place.
        final HashMap<String, TableInfo.Column> _columnsUserPlaceState = new HashMap<String, TableInfo.Column>(4);
        _columnsUserPlaceState.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlaceState.put("score", new TableInfo.Column("score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlaceState.put("atUserPlace", new TableInfo.Column("atUserPlace", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlaceState.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserPlaceState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserPlaceState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserPlaceState = new TableInfo("user_place_state", _columnsUserPlaceState, _foreignKeysUserPlaceState, _indicesUserPlaceState);
        final TableInfo _existingUserPlaceState = TableInfo.read(db, "user_place_state");
        if (!_infoUserPlaceState.equals(_existingUserPlaceState)) {
          return new RoomOpenHelper.ValidationResult(false, "user_place_state(com.cyletec.data.persistence.model.context.UserPlaceStateEntity).\n"
                  + " Expected:\n" + _infoUserPlaceState + "\n"
                  + " Found:\n" + _existingUserPlaceState);
        }
        final HashMap<String, TableInfo.Column> _columnsVoucher = new HashMap<String, TableInfo.Column>(3);
        _columnsVoucher.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The only BLOB column in the schema; its type must stay BLOB to match.
        _columnsVoucher.put("image", new TableInfo.Column("image", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoucher.put("validUntil", new TableInfo.Column("validUntil", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoucher = new HashSet<TableInfo.ForeignKey>(1);
        // Cascade from offer_nudge, so a voucher goes away with its offer.
        _foreignKeysVoucher.add(new TableInfo.ForeignKey("offer_nudge", "CASCADE", "NO ACTION", Arrays.asList("id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesVoucher = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoucher = new TableInfo("voucher", _columnsVoucher, _foreignKeysVoucher, _indicesVoucher);
        final TableInfo _existingVoucher = TableInfo.read(db, "voucher");
        if (!_infoVoucher.equals(_existingVoucher)) {
          return new RoomOpenHelper.ValidationResult(false, "voucher(com.cyletec.data.persistence.model.campaign.VoucherEntity).\n"
                  + " Expected:\n" + _infoVoucher + "\n"
                  + " Found:\n" + _existingVoucher);
        }
        // Reached only when all 30 tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7a96fd6e52e78dae41b78c68b2d2d002", "da719f265762b15ccb28e2813db753cb");
    // config.name is the file name from the builder; a null name makes the helper open an
    // in-memory database that is lost when it closes.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the builder configuration, so the concrete helper type is chosen
    // there; RoomOpenHelper only supplies the callbacks.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // No automatic migrations exist. Every version step up to 76 must come from Migration objects
  // added to the builder, or from destructive fallback.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // The specs map is not read, because there is no auto-migration to build from it.
    return Arrays.asList();
  }

  // Empty, matching getAutoMigrations, so the builder needs to supply no AutoMigrationSpec.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // Returns the empty set to Room.
    return _autoMigrationSpecsSet;
  }
}
