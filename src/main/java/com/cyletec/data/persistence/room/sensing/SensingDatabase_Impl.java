/*
 * Defines the Room SQLite database for sensing records. It builds the open helper that creates,
 * drops and validates twenty tables, registers the same twenty tables with an invalidation
 * tracker, empties them on request, and hands out one lazily built DAO object per accessor. Room
 * drives the callbacks set up in createOpenHelper: createAllTables runs on a fresh file,
 * onValidateSchema compares every table with the expected columns, and onOpen stores the
 * connection and starts change tracking. The table names are written out separately in
 * createAllTables, dropAllTables, createInvalidationTracker and clearAllTables, so those lists
 * must be kept in step. The fourteen accessors share one lock, used only the first time each DAO
 * is built.
 */
package com.cyletec.data.persistence.room.sensing;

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

import com.cyletec.internal.RecordDao;
import com.cyletec.internal.RecordStore;
import com.cyletec.internal.SavedPlaceDao;
import com.cyletec.internal.SensingDao;
import com.cyletec.internal.SensingDao2;
import com.cyletec.internal.SensingDao3;
import com.cyletec.internal.SensingDao4;
import com.cyletec.internal.SensingDao5;
import com.cyletec.internal.SensingDataStore;
import com.cyletec.internal.SensingEventDao;
import com.cyletec.internal.SensingItemDao;
import com.cyletec.internal.SensingRecordDao;
import com.cyletec.internal.SensingSampleDao;
import com.cyletec.internal.SensingSampleDao2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database class that Room instantiates for SensingDatabase. It fills in the abstract
 * hooks for schema creation, validation, change tracking and clearing, and implements each
 * abstract DAO accessor with a cached instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SensingDatabase_Impl extends SensingDatabase {
  // Each DAO field below starts null and is assigned at most once, under the instance lock, by its
  // accessor. Because the field is volatile, a thread that reads it without the lock sees a fully
  // constructed object. This one is built by getContextStore.
  private volatile ActiveJourneyDao _activeJourneyDao;

  // Built and returned by getSensingSampleDao.
  private volatile ApplicationEventDao _applicationEventDao;

  // Built and returned by getSensingDao5.
  private volatile BatterySensingDao _batterySensingDao;

  // Built and returned by getSensingDataStore.
  private volatile BeaconRoomStore _beaconRoomStore;

  // Built and returned by getSensingRecordDao.
  private volatile LocationRoomStore _locationRoomStore;

  // Built and returned by getSensingDao.
  private volatile MonitorStateRoomDao _monitorStateRoomDao;

  // Built and returned by getSensingDao3.
  private volatile NetworkStateDaoImpl _networkStateDaoImpl;

  // Built and returned by getSensingItemDao.
  private volatile PedometerDaoImpl _pedometerDaoImpl;

  // Built and returned by getSensingEventDao.
  private volatile PressureDao _pressureDao;

  // Built and returned by getSensingSampleDao2.
  private volatile RegionEventDao _regionEventDao;

  // Built and returned by getRecordDao.
  private volatile StepCountDao _stepCountDao;

  // Built and returned by getSensingDao4.
  private volatile SensingRoomDao _sensingRoomDao;

  // Built and returned by getPlaceRepository.
  private volatile MonitoredRegionRoomDao _monitoredRegionRoomDao;

  // Built and returned by getSensingDao2.
  private volatile VisitDao _visitDao;

  // Room calls this once while building the database. It wraps the schema callbacks below in a
  // RoomOpenHelper and returns a helper from the configured factory. No file is opened here;
  // opening, creation and validation happen on the first getWritableDatabase or
  // getReadableDatabase call.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate carries schema version 47. When the file holds a different version,
    // RoomOpenHelper applies the migrations from the configuration. If no migration path exists
    // and the configuration allows destructive migration, it falls back to dropAllTables followed
    // by createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(47) {
      // Runs on a new file, or after dropAllTables, to create every entity table. IF NOT EXISTS
      // makes a repeat call harmless for tables already present. Every type, NOT NULL flag and key
      // written here must agree with onValidateSchema, or the next open fails validation.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Keyed by the text id rather than a timestamp, so a second row with the same id collides
        // on the primary key. legId and legEndType are the only nullable columns. This table names
        // its flag column uploaded, while the other tables use upload.
        db.execSQL("CREATE TABLE IF NOT EXISTS `active_journey` (`id` TEXT NOT NULL, `legId` TEXT, `legEndType` TEXT, `event` TEXT NOT NULL, `firstLeg` INTEGER NOT NULL, `lastLeg` INTEGER NOT NULL, `confidence` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed only by timestamp, so two events at the same instant collide. Whether the second
        // one replaces, is ignored or fails depends on the conflict strategy of the DAO insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS `application_event` (`timestamp` INTEGER NOT NULL, `event` TEXT NOT NULL, `upload` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        // Battery level is stored as REAL and keyed by timestamp alone.
        db.execSQL("CREATE TABLE IF NOT EXISTS `battery_level` (`timestamp` INTEGER NOT NULL, `level` REAL NOT NULL, `upload` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        // Battery state is an INTEGER code, one row per timestamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS `battery_status` (`timestamp` INTEGER NOT NULL, `state` INTEGER NOT NULL, `upload` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        // beaconId1 is required while the other two ids and the name may be null. The key is the
        // timestamp alone, so two beacons recorded at the same instant collide.
        db.execSQL("CREATE TABLE IF NOT EXISTS `beacon_info` (`timestamp` INTEGER NOT NULL, `beaconId1` TEXT NOT NULL, `beaconId2` TEXT, `beaconId3` TEXT, `name` TEXT, `rssi` INTEGER NOT NULL, `txPower` INTEGER NOT NULL, `upload` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        // current_visit has no upload column, unlike most other tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `current_visit` (`timestamp` INTEGER NOT NULL, `radius` REAL NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, PRIMARY KEY(`timestamp`))");
        // Holds two time columns: timestamp is the primary key, and recordedTimestamp is an
        // ordinary required column. mocked is stored as an INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS `location` (`timestamp` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `horizontalAccuracy` REAL NOT NULL, `altitude` REAL NOT NULL, `verticalAccuracy` REAL NOT NULL, `speed` REAL NOT NULL, `speedAccuracy` REAL NOT NULL, `bearing` REAL NOT NULL, `bearingAccuracy` REAL NOT NULL, `recordedTimestamp` INTEGER NOT NULL, `mocked` INTEGER NOT NULL, `upload` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        // Keyed by the text id, so each region has at most one row. lat, lon and radius are all
        // required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `monitored_region` (`id` TEXT NOT NULL, `radius` REAL NOT NULL, `inRegion` INTEGER NOT NULL, `type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, PRIMARY KEY(`id`))");
        // The composite key (timestamp, monitor) lets several monitors record a state at the same
        // instant. reason is the only nullable column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `monitor_state` (`timestamp` INTEGER NOT NULL, `monitor` TEXT NOT NULL, `state` TEXT NOT NULL, `reason` TEXT, `upload` INTEGER NOT NULL, PRIMARY KEY(`timestamp`, `monitor`))");
        // Composite key (timestamp, activityType): one row per activity type per instant, so
        // several typed readings can share one timestamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_motion` (`timestamp` INTEGER NOT NULL, `activityType` TEXT NOT NULL, `recordedTimestamp` INTEGER NOT NULL, `confidence` INTEGER NOT NULL, `upload` INTEGER NOT NULL, PRIMARY KEY(`timestamp`, `activityType`))");
        // The two snake_case column names must match the names used in validation below exactly.
        db.execSQL("CREATE TABLE IF NOT EXISTS `network_state` (`timestamp` INTEGER NOT NULL, `internet_available` INTEGER NOT NULL, `network_type` TEXT NOT NULL, `upload` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        // Keyed by startTimestamp. endTimestamp is an ordinary column, so two intervals may share
        // an end time but not a start time.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pedometer` (`startTimestamp` INTEGER NOT NULL, `endTimestamp` INTEGER NOT NULL, `steps` INTEGER NOT NULL, `upload` INTEGER NOT NULL, PRIMARY KEY(`startTimestamp`))");
        // Stores only a timestamp and a step total, with no upload column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pedometer_step_count` (`timestamp` INTEGER NOT NULL, `steps` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        // pressure is declared INTEGER, not REAL, so any fractional part is not kept by this
        // column type.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pressure` (`timestamp` INTEGER NOT NULL, `pressure` INTEGER NOT NULL, `upload` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        // Composite key (timestamp, regionId), so events for different regions may share a
        // timestamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS `region_event` (`timestamp` INTEGER NOT NULL, `regionId` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, `eventType` TEXT NOT NULL, `type` TEXT NOT NULL, `upload` INTEGER NOT NULL, PRIMARY KEY(`timestamp`, `regionId`))");
        // Timestamp-keyed step totals that carry an upload column, unlike pedometer_step_count.
        db.execSQL("CREATE TABLE IF NOT EXISTS `step_count` (`timestamp` INTEGER NOT NULL, `steps` INTEGER NOT NULL, `upload` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        // Stores only the event time and its upload column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `significant_motion` (`timestamp` INTEGER NOT NULL, `upload` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        // Same columns as user_motion in a different order, with the key (timestamp,
        // activityType). Validation matches columns by name, so column order does not affect it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_activity` (`timestamp` INTEGER NOT NULL, `recordedTimestamp` INTEGER NOT NULL, `activityType` TEXT NOT NULL, `confidence` INTEGER NOT NULL, `upload` INTEGER NOT NULL, PRIMARY KEY(`timestamp`, `activityType`))");
        // Composite key (timestamp, activity). transition is a required text column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_activity_transition` (`timestamp` INTEGER NOT NULL, `activity` TEXT NOT NULL, `transition` TEXT NOT NULL, `upload` INTEGER NOT NULL, PRIMARY KEY(`timestamp`, `activity`))");
        // Keyed by arrivalTimestamp, so two visits cannot start at the same instant.
        db.execSQL("CREATE TABLE IF NOT EXISTS `visit` (`arrivalTimestamp` INTEGER NOT NULL, `departureTimestamp` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, `recordedTimestamp` INTEGER NOT NULL, `upload` INTEGER NOT NULL, PRIMARY KEY(`arrivalTimestamp`))");
        // Bookkeeping table that Room reads on later opens. It compares the stored identity_hash
        // with the hash given to RoomOpenHelper, to detect a schema change made without a version
        // change.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id, combined with INSERT OR REPLACE, keeps exactly one row. The hash literal
        // must equal the first hash argument passed to RoomOpenHelper below.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a4f67b023df29e68baf5a7aa5e43c088')");
      }

      // Used by destructive migration. It drops the twenty entity tables, leaving
      // room_master_table, whose row createAllTables then rewrites. It then tells each registered
      // callback that data was destroyed.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `active_journey`");
        db.execSQL("DROP TABLE IF EXISTS `application_event`");
        db.execSQL("DROP TABLE IF EXISTS `battery_level`");
        db.execSQL("DROP TABLE IF EXISTS `battery_status`");
        db.execSQL("DROP TABLE IF EXISTS `beacon_info`");
        db.execSQL("DROP TABLE IF EXISTS `current_visit`");
        db.execSQL("DROP TABLE IF EXISTS `location`");
        db.execSQL("DROP TABLE IF EXISTS `monitored_region`");
        db.execSQL("DROP TABLE IF EXISTS `monitor_state`");
        db.execSQL("DROP TABLE IF EXISTS `user_motion`");
        db.execSQL("DROP TABLE IF EXISTS `network_state`");
        db.execSQL("DROP TABLE IF EXISTS `pedometer`");
        db.execSQL("DROP TABLE IF EXISTS `pedometer_step_count`");
        db.execSQL("DROP TABLE IF EXISTS `pressure`");
        db.execSQL("DROP TABLE IF EXISTS `region_event`");
        db.execSQL("DROP TABLE IF EXISTS `step_count`");
        db.execSQL("DROP TABLE IF EXISTS `significant_motion`");
        db.execSQL("DROP TABLE IF EXISTS `user_activity`");
        db.execSQL("DROP TABLE IF EXISTS `user_activity_transition`");
        db.execSQL("DROP TABLE IF EXISTS `visit`");
        // The callback list can be null, so every forwarding loop here checks for null before
        // iterating.
        if (mCallbacks != null) {
          // The size is read once and the list is walked by index, calling the callbacks in
          // registration order.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a newly created file only, so the builder callbacks can act
      // on an empty schema, for example to seed rows.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs on every open, after creation or migration and validation have succeeded.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stored first, so that tracker setup and the user callbacks below already see this open
        // connection as the database.
        mDatabase = db;
        // Sets up invalidation tracking on this connection. This must happen before observers rely
        // on change notifications for the tables listed in createInvalidationTracker.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Called before any migration runs. It removes full-text-search sync triggers so that a
      // migration's table changes do not fire them.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Left empty because this schema has no post-migration step.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks each table in turn. For each one it builds the expected TableInfo, reads the live
      // one, and returns at the first mismatch, so only the first bad table is reported. When the
      // result is false, RoomOpenHelper throws IllegalStateException carrying the message.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Column arguments are name, type affinity, NOT NULL flag, 1-based primary-key position (0
        // for a non-key column), default value and origin. Here id has position 1 and no other
        // column is non-zero, which gives the single-column key PRIMARY KEY(`id`).
        final HashMap<String, TableInfo.Column> _columnsActiveJourney = new HashMap<String, TableInfo.Column>(9);
        _columnsActiveJourney.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveJourney.put("legId", new TableInfo.Column("legId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveJourney.put("legEndType", new TableInfo.Column("legEndType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveJourney.put("event", new TableInfo.Column("event", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveJourney.put("firstLeg", new TableInfo.Column("firstLeg", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveJourney.put("lastLeg", new TableInfo.Column("lastLeg", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveJourney.put("confidence", new TableInfo.Column("confidence", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveJourney.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveJourney.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Every table here declares no foreign keys and no indices. An index added in SQL but not
        // declared here would make the sets differ and fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysActiveJourney = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActiveJourney = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActiveJourney = new TableInfo("active_journey", _columnsActiveJourney, _foreignKeysActiveJourney, _indicesActiveJourney);
        // Reads the live definition from the database. If the table is missing, the result has no
        // columns and the equality check fails.
        final TableInfo _existingActiveJourney = TableInfo.read(db, "active_journey");
        // Equality covers the table name, columns, foreign keys and indices. A column with a
        // changed type or nullability is enough to fail.
        if (! _infoActiveJourney.equals(_existingActiveJourney)) {
          // The message names the table and its entity class, then prints the expected and found
          // definitions for comparison.
          return new RoomOpenHelper.ValidationResult(false, "active_journey(com.cyletec.data.persistence.model.sensing.ActiveJourneyEntity).\n"
                  + " Expected:\n" + _infoActiveJourney + "\n"
                  + " Found:\n" + _existingActiveJourney);
        }
        // Three columns: the timestamp key plus the event text and upload flag, all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsApplicationEvent = new HashMap<String, TableInfo.Column>(3);
        _columnsApplicationEvent.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationEvent.put("event", new TableInfo.Column("event", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationEvent.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysApplicationEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApplicationEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoApplicationEvent = new TableInfo("application_event", _columnsApplicationEvent, _foreignKeysApplicationEvent, _indicesApplicationEvent);
        final TableInfo _existingApplicationEvent = TableInfo.read(db, "application_event");
        if (! _infoApplicationEvent.equals(_existingApplicationEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "application_event(com.cyletec.data.persistence.model.sensing.ApplicationEventEntity).\n"
                  + " Expected:\n" + _infoApplicationEvent + "\n"
                  + " Found:\n" + _existingApplicationEvent);
        }
        // level is the only REAL column in this table.
        final HashMap<String, TableInfo.Column> _columnsBatteryLevel = new HashMap<String, TableInfo.Column>(3);
        _columnsBatteryLevel.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatteryLevel.put("level", new TableInfo.Column("level", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatteryLevel.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBatteryLevel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBatteryLevel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBatteryLevel = new TableInfo("battery_level", _columnsBatteryLevel, _foreignKeysBatteryLevel, _indicesBatteryLevel);
        final TableInfo _existingBatteryLevel = TableInfo.read(db, "battery_level");
        if (! _infoBatteryLevel.equals(_existingBatteryLevel)) {
          return new RoomOpenHelper.ValidationResult(false, "battery_level(com.cyletec.data.persistence.model.sensing.BatteryLevelEntity).\n"
                  + " Expected:\n" + _infoBatteryLevel + "\n"
                  + " Found:\n" + _existingBatteryLevel);
        }
        // state is checked as a required INTEGER.
        final HashMap<String, TableInfo.Column> _columnsBatteryStatus = new HashMap<String, TableInfo.Column>(3);
        _columnsBatteryStatus.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatteryStatus.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatteryStatus.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBatteryStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBatteryStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBatteryStatus = new TableInfo("battery_status", _columnsBatteryStatus, _foreignKeysBatteryStatus, _indicesBatteryStatus);
        final TableInfo _existingBatteryStatus = TableInfo.read(db, "battery_status");
        if (! _infoBatteryStatus.equals(_existingBatteryStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "battery_status(com.cyletec.data.persistence.model.sensing.BatteryStatusEntity).\n"
                  + " Expected:\n" + _infoBatteryStatus + "\n"
                  + " Found:\n" + _existingBatteryStatus);
        }
        // Eight columns. The false flags for beaconId2, beaconId3 and name match their nullable
        // SQL declarations.
        final HashMap<String, TableInfo.Column> _columnsBeaconInfo = new HashMap<String, TableInfo.Column>(8);
        _columnsBeaconInfo.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconInfo.put("beaconId1", new TableInfo.Column("beaconId1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconInfo.put("beaconId2", new TableInfo.Column("beaconId2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconInfo.put("beaconId3", new TableInfo.Column("beaconId3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconInfo.put("rssi", new TableInfo.Column("rssi", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconInfo.put("txPower", new TableInfo.Column("txPower", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconInfo.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBeaconInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBeaconInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBeaconInfo = new TableInfo("beacon_info", _columnsBeaconInfo, _foreignKeysBeaconInfo, _indicesBeaconInfo);
        final TableInfo _existingBeaconInfo = TableInfo.read(db, "beacon_info");
        if (! _infoBeaconInfo.equals(_existingBeaconInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "beacon_info(com.cyletec.data.persistence.model.sensing.BeaconInfoEntity).\n"
                  + " Expected:\n" + _infoBeaconInfo + "\n"
                  + " Found:\n" + _existingBeaconInfo);
        }
        // Four columns and no upload entry, matching the CREATE statement for current_visit.
        final HashMap<String, TableInfo.Column> _columnsCurrentVisit = new HashMap<String, TableInfo.Column>(4);
        _columnsCurrentVisit.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentVisit.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentVisit.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentVisit.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCurrentVisit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCurrentVisit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCurrentVisit = new TableInfo("current_visit", _columnsCurrentVisit, _foreignKeysCurrentVisit, _indicesCurrentVisit);
        final TableInfo _existingCurrentVisit = TableInfo.read(db, "current_visit");
        if (! _infoCurrentVisit.equals(_existingCurrentVisit)) {
          return new RoomOpenHelper.ValidationResult(false, "current_visit(com.cyletec.data.persistence.model.sensing.CurrentVisitEntity).\n"
                  + " Expected:\n" + _infoCurrentVisit + "\n"
                  + " Found:\n" + _existingCurrentVisit);
        }
        // Thirteen columns. Every one is NOT NULL, and only timestamp carries key position 1.
        final HashMap<String, TableInfo.Column> _columnsLocation = new HashMap<String, TableInfo.Column>(13);
        _columnsLocation.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocation.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocation.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocation.put("horizontalAccuracy", new TableInfo.Column("horizontalAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocation.put("altitude", new TableInfo.Column("altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocation.put("verticalAccuracy", new TableInfo.Column("verticalAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocation.put("speed", new TableInfo.Column("speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocation.put("speedAccuracy", new TableInfo.Column("speedAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocation.put("bearing", new TableInfo.Column("bearing", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocation.put("bearingAccuracy", new TableInfo.Column("bearingAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocation.put("recordedTimestamp", new TableInfo.Column("recordedTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocation.put("mocked", new TableInfo.Column("mocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocation.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocation = new TableInfo("location", _columnsLocation, _foreignKeysLocation, _indicesLocation);
        final TableInfo _existingLocation = TableInfo.read(db, "location");
        if (! _infoLocation.equals(_existingLocation)) {
          return new RoomOpenHelper.ValidationResult(false, "location(com.cyletec.data.persistence.model.sensing.LocationEntity).\n"
                  + " Expected:\n" + _infoLocation + "\n"
                  + " Found:\n" + _existingLocation);
        }
        // The key is id at position 1. timestamp is an ordinary required column here.
        final HashMap<String, TableInfo.Column> _columnsMonitoredRegion = new HashMap<String, TableInfo.Column>(7);
        _columnsMonitoredRegion.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitoredRegion.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitoredRegion.put("inRegion", new TableInfo.Column("inRegion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitoredRegion.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitoredRegion.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitoredRegion.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitoredRegion.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMonitoredRegion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMonitoredRegion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMonitoredRegion = new TableInfo("monitored_region", _columnsMonitoredRegion, _foreignKeysMonitoredRegion, _indicesMonitoredRegion);
        final TableInfo _existingMonitoredRegion = TableInfo.read(db, "monitored_region");
        if (! _infoMonitoredRegion.equals(_existingMonitoredRegion)) {
          return new RoomOpenHelper.ValidationResult(false, "monitored_region(com.cyletec.data.persistence.model.sensing.MonitoredRegionEntity).\n"
                  + " Expected:\n" + _infoMonitoredRegion + "\n"
                  + " Found:\n" + _existingMonitoredRegion);
        }
        // timestamp has position 1 and monitor has position 2, which reproduces PRIMARY
        // KEY(`timestamp`, `monitor`). Swapping the positions would fail validation.
        final HashMap<String, TableInfo.Column> _columnsMonitorState = new HashMap<String, TableInfo.Column>(5);
        _columnsMonitorState.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorState.put("monitor", new TableInfo.Column("monitor", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorState.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorState.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorState.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMonitorState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMonitorState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMonitorState = new TableInfo("monitor_state", _columnsMonitorState, _foreignKeysMonitorState, _indicesMonitorState);
        final TableInfo _existingMonitorState = TableInfo.read(db, "monitor_state");
        if (! _infoMonitorState.equals(_existingMonitorState)) {
          return new RoomOpenHelper.ValidationResult(false, "monitor_state(com.cyletec.data.persistence.model.sensing.MonitorStateEntity).\n"
                  + " Expected:\n" + _infoMonitorState + "\n"
                  + " Found:\n" + _existingMonitorState);
        }
        // activityType has position 2, making a two-part key with timestamp.
        final HashMap<String, TableInfo.Column> _columnsUserMotion = new HashMap<String, TableInfo.Column>(5);
        _columnsUserMotion.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserMotion.put("activityType", new TableInfo.Column("activityType", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserMotion.put("recordedTimestamp", new TableInfo.Column("recordedTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserMotion.put("confidence", new TableInfo.Column("confidence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserMotion.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserMotion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserMotion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserMotion = new TableInfo("user_motion", _columnsUserMotion, _foreignKeysUserMotion, _indicesUserMotion);
        final TableInfo _existingUserMotion = TableInfo.read(db, "user_motion");
        if (! _infoUserMotion.equals(_existingUserMotion)) {
          // The failure message pairs the user_motion table with the MotionEntity class.
          return new RoomOpenHelper.ValidationResult(false, "user_motion(com.cyletec.data.persistence.model.sensing.MotionEntity).\n"
                  + " Expected:\n" + _infoUserMotion + "\n"
                  + " Found:\n" + _existingUserMotion);
        }
        // The keys are the snake_case SQL names, not field-style names.
        final HashMap<String, TableInfo.Column> _columnsNetworkState = new HashMap<String, TableInfo.Column>(4);
        _columnsNetworkState.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkState.put("internet_available", new TableInfo.Column("internet_available", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkState.put("network_type", new TableInfo.Column("network_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkState.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNetworkState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNetworkState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNetworkState = new TableInfo("network_state", _columnsNetworkState, _foreignKeysNetworkState, _indicesNetworkState);
        final TableInfo _existingNetworkState = TableInfo.read(db, "network_state");
        if (! _infoNetworkState.equals(_existingNetworkState)) {
          return new RoomOpenHelper.ValidationResult(false, "network_state(com.cyletec.data.persistence.model.sensing.NetworkStateEntity).\n"
                  + " Expected:\n" + _infoNetworkState + "\n"
                  + " Found:\n" + _existingNetworkState);
        }
        // startTimestamp is the only key column. endTimestamp has position 0.
        final HashMap<String, TableInfo.Column> _columnsPedometer = new HashMap<String, TableInfo.Column>(4);
        _columnsPedometer.put("startTimestamp", new TableInfo.Column("startTimestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPedometer.put("endTimestamp", new TableInfo.Column("endTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPedometer.put("steps", new TableInfo.Column("steps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPedometer.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPedometer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPedometer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPedometer = new TableInfo("pedometer", _columnsPedometer, _foreignKeysPedometer, _indicesPedometer);
        final TableInfo _existingPedometer = TableInfo.read(db, "pedometer");
        if (! _infoPedometer.equals(_existingPedometer)) {
          return new RoomOpenHelper.ValidationResult(false, "pedometer(com.cyletec.data.persistence.model.sensing.PedometerEntity).\n"
                  + " Expected:\n" + _infoPedometer + "\n"
                  + " Found:\n" + _existingPedometer);
        }
        // Two columns, with no upload entry.
        final HashMap<String, TableInfo.Column> _columnsPedometerStepCount = new HashMap<String, TableInfo.Column>(2);
        _columnsPedometerStepCount.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPedometerStepCount.put("steps", new TableInfo.Column("steps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPedometerStepCount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPedometerStepCount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPedometerStepCount = new TableInfo("pedometer_step_count", _columnsPedometerStepCount, _foreignKeysPedometerStepCount, _indicesPedometerStepCount);
        final TableInfo _existingPedometerStepCount = TableInfo.read(db, "pedometer_step_count");
        if (! _infoPedometerStepCount.equals(_existingPedometerStepCount)) {
          return new RoomOpenHelper.ValidationResult(false, "pedometer_step_count(com.cyletec.data.persistence.model.sensing.PedometerStepCountEntity).\n"
                  + " Expected:\n" + _infoPedometerStepCount + "\n"
                  + " Found:\n" + _existingPedometerStepCount);
        }
        // pressure is checked with INTEGER affinity, matching its CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsPressure = new HashMap<String, TableInfo.Column>(3);
        _columnsPressure.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPressure.put("pressure", new TableInfo.Column("pressure", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPressure.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPressure = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPressure = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPressure = new TableInfo("pressure", _columnsPressure, _foreignKeysPressure, _indicesPressure);
        final TableInfo _existingPressure = TableInfo.read(db, "pressure");
        if (! _infoPressure.equals(_existingPressure)) {
          return new RoomOpenHelper.ValidationResult(false, "pressure(com.cyletec.data.persistence.model.sensing.PressureEntity).\n"
                  + " Expected:\n" + _infoPressure + "\n"
                  + " Found:\n" + _existingPressure);
        }
        // regionId has position 2, completing the composite key with timestamp.
        final HashMap<String, TableInfo.Column> _columnsRegionEvent = new HashMap<String, TableInfo.Column>(8);
        _columnsRegionEvent.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegionEvent.put("regionId", new TableInfo.Column("regionId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegionEvent.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegionEvent.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegionEvent.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegionEvent.put("eventType", new TableInfo.Column("eventType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegionEvent.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegionEvent.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegionEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegionEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegionEvent = new TableInfo("region_event", _columnsRegionEvent, _foreignKeysRegionEvent, _indicesRegionEvent);
        final TableInfo _existingRegionEvent = TableInfo.read(db, "region_event");
        if (! _infoRegionEvent.equals(_existingRegionEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "region_event(com.cyletec.data.persistence.model.sensing.RegionEventEntity).\n"
                  + " Expected:\n" + _infoRegionEvent + "\n"
                  + " Found:\n" + _existingRegionEvent);
        }
        // Three columns with timestamp as the sole key.
        final HashMap<String, TableInfo.Column> _columnsStepCount = new HashMap<String, TableInfo.Column>(3);
        _columnsStepCount.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStepCount.put("steps", new TableInfo.Column("steps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStepCount.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStepCount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStepCount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStepCount = new TableInfo("step_count", _columnsStepCount, _foreignKeysStepCount, _indicesStepCount);
        final TableInfo _existingStepCount = TableInfo.read(db, "step_count");
        if (! _infoStepCount.equals(_existingStepCount)) {
          return new RoomOpenHelper.ValidationResult(false, "step_count(com.cyletec.data.persistence.model.sensing.StepCountEntity).\n"
                  + " Expected:\n" + _infoStepCount + "\n"
                  + " Found:\n" + _existingStepCount);
        }
        // Two columns: the key and the upload flag.
        final HashMap<String, TableInfo.Column> _columnsSignificantMotion = new HashMap<String, TableInfo.Column>(2);
        _columnsSignificantMotion.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignificantMotion.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSignificantMotion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSignificantMotion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSignificantMotion = new TableInfo("significant_motion", _columnsSignificantMotion, _foreignKeysSignificantMotion, _indicesSignificantMotion);
        final TableInfo _existingSignificantMotion = TableInfo.read(db, "significant_motion");
        if (! _infoSignificantMotion.equals(_existingSignificantMotion)) {
          return new RoomOpenHelper.ValidationResult(false, "significant_motion(com.cyletec.data.persistence.model.sensing.SignificantMotionEntity).\n"
                  + " Expected:\n" + _infoSignificantMotion + "\n"
                  + " Found:\n" + _existingSignificantMotion);
        }
        // activityType is third in the map but has key position 2. Position follows the PRIMARY
        // KEY clause, not the order of the columns.
        final HashMap<String, TableInfo.Column> _columnsUserActivity = new HashMap<String, TableInfo.Column>(5);
        _columnsUserActivity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserActivity.put("recordedTimestamp", new TableInfo.Column("recordedTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserActivity.put("activityType", new TableInfo.Column("activityType", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserActivity.put("confidence", new TableInfo.Column("confidence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserActivity.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserActivity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserActivity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserActivity = new TableInfo("user_activity", _columnsUserActivity, _foreignKeysUserActivity, _indicesUserActivity);
        final TableInfo _existingUserActivity = TableInfo.read(db, "user_activity");
        if (! _infoUserActivity.equals(_existingUserActivity)) {
          return new RoomOpenHelper.ValidationResult(false, "user_activity(com.cyletec.data.persistence.model.sensing.UserActivityEntity).\n"
                  + " Expected:\n" + _infoUserActivity + "\n"
                  + " Found:\n" + _existingUserActivity);
        }
        // activity has position 2, matching PRIMARY KEY(`timestamp`, `activity`).
        final HashMap<String, TableInfo.Column> _columnsUserActivityTransition = new HashMap<String, TableInfo.Column>(4);
        _columnsUserActivityTransition.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserActivityTransition.put("activity", new TableInfo.Column("activity", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserActivityTransition.put("transition", new TableInfo.Column("transition", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserActivityTransition.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserActivityTransition = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserActivityTransition = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserActivityTransition = new TableInfo("user_activity_transition", _columnsUserActivityTransition, _foreignKeysUserActivityTransition, _indicesUserActivityTransition);
        final TableInfo _existingUserActivityTransition = TableInfo.read(db, "user_activity_transition");
        if (! _infoUserActivityTransition.equals(_existingUserActivityTransition)) {
          return new RoomOpenHelper.ValidationResult(false, "user_activity_transition(com.cyletec.data.persistence.model.sensing.UserActivityTransitionEntity).\n"
                  + " Expected:\n" + _infoUserActivityTransition + "\n"
                  + " Found:\n" + _existingUserActivityTransition);
        }
        // arrivalTimestamp is the only key column. departureTimestamp and recordedTimestamp are
        // plain required integers.
        final HashMap<String, TableInfo.Column> _columnsVisit = new HashMap<String, TableInfo.Column>(7);
        _columnsVisit.put("arrivalTimestamp", new TableInfo.Column("arrivalTimestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisit.put("departureTimestamp", new TableInfo.Column("departureTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisit.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisit.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisit.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisit.put("recordedTimestamp", new TableInfo.Column("recordedTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisit.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVisit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVisit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVisit = new TableInfo("visit", _columnsVisit, _foreignKeysVisit, _indicesVisit);
        final TableInfo _existingVisit = TableInfo.read(db, "visit");
        if (! _infoVisit.equals(_existingVisit)) {
          return new RoomOpenHelper.ValidationResult(false, "visit(com.cyletec.data.persistence.model.sensing.VisitEntity).\n"
                  + " Expected:\n" + _infoVisit + "\n"
                  + " Found:\n" + _existingVisit);
        }
        // Reached only when all twenty tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a4f67b023df29e68baf5a7aa5e43c088", "4ae0cd3e60552d1bc02ac17cc7211b66");
    // Combines the application context, the database file name and the callback above. With a null
    // name the helper opens an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory is whichever one the Room builder was given, so the concrete SQLite helper class
    // is chosen there, not here.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables whose writes should notify observers. The two empty maps mean no full-text
  // shadow tables and no views are tracked.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The same twenty names as createAllTables. A table missing here would never notify observers
    // of its changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "active_journey","application_event","battery_level","battery_status","beacon_info","current_visit","location","monitored_region","monitor_state","user_motion","network_state","pedometer","pedometer_step_count","pressure","region_event","step_count","significant_motion","user_activity","user_activity_transition","visit");
  }

  // Deletes every row from every entity table in one transaction, keeping the tables themselves
  // and room_master_table.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    // Opens the database if it is not open yet, which runs creation, migration and validation
    // first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Begins the transaction through the database object rather than the raw connection, so
      // Room's own transaction handling, including tracker sync, takes part.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `active_journey`");
      _db.execSQL("DELETE FROM `application_event`");
      _db.execSQL("DELETE FROM `battery_level`");
      _db.execSQL("DELETE FROM `battery_status`");
      _db.execSQL("DELETE FROM `beacon_info`");
      _db.execSQL("DELETE FROM `current_visit`");
      _db.execSQL("DELETE FROM `location`");
      _db.execSQL("DELETE FROM `monitored_region`");
      _db.execSQL("DELETE FROM `monitor_state`");
      _db.execSQL("DELETE FROM `user_motion`");
      _db.execSQL("DELETE FROM `network_state`");
      _db.execSQL("DELETE FROM `pedometer`");
      _db.execSQL("DELETE FROM `pedometer_step_count`");
      _db.execSQL("DELETE FROM `pressure`");
      _db.execSQL("DELETE FROM `region_event`");
      _db.execSQL("DELETE FROM `step_count`");
      _db.execSQL("DELETE FROM `significant_motion`");
      _db.execSQL("DELETE FROM `user_activity`");
      _db.execSQL("DELETE FROM `user_activity_transition`");
      _db.execSQL("DELETE FROM `visit`");
      // Without this mark, endTransaction rolls back, and none of the deletes take effect.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not a delete threw. After a failure it rolls back, and the cleanup below
      // still runs.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If an outer transaction is still open, the file is
      // left at its current size.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the type converters it needs. Every list is empty, so Room checks
  // for no required converter instances.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RecordStore.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SensingSampleDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SensingDao5.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SensingDataStore.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SavedPlaceDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SensingRecordDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SensingDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SensingDao3.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SensingItemDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SensingEventDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SensingSampleDao2.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(RecordDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SensingDao4.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SensingDao2.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  // The empty set means this database needs no auto-migration spec classes from the builder.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no auto-migrations, so any version change is handled only by migrations supplied to
  // the builder, or by destructive fallback.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // A fixed-size empty list, built fresh on each call.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  // Returns the ApplicationEventDao as the SensingSampleDao. The fast path reads the volatile
  // field without locking. The slow path rechecks under the lock, so concurrent first calls still
  // create a single instance.
  @Override
  public SensingSampleDao getSensingSampleDao() {
    if (_applicationEventDao != null) {
      return _applicationEventDao;
    } else {
      synchronized(this) {
        // Repeated under the lock because another thread may have built the DAO between the
        // unlocked read and entering this block.
        if(_applicationEventDao == null) {
          _applicationEventDao = new ApplicationEventDao(this);
        }
        return _applicationEventDao;
      }
    }
  }

  // Returns the ActiveJourneyDao as the RecordStore, using the same check, lock and recheck steps
  // as the other accessors.
  @Override
  public RecordStore getContextStore() {
    if (_activeJourneyDao != null) {
      return _activeJourneyDao;
    } else {
      // Every accessor locks on this same database object. First calls to different accessors
      // therefore wait for each other briefly, though later calls never lock.
      synchronized(this) {
        if(_activeJourneyDao == null) {
          _activeJourneyDao = new ActiveJourneyDao(this);
        }
        return _activeJourneyDao;
      }
    }
  }

  // Returns the BeaconRoomStore as the SensingDataStore, built on the first call and reused
  // afterwards.
  @Override
  public SensingDataStore getSensingDataStore() {
    if (_beaconRoomStore != null) {
      return _beaconRoomStore;
    } else {
      synchronized(this) {
        // Construction only receives this database. Queries run later through Room, so building
        // the object here does not touch the file.
        if(_beaconRoomStore == null) {
          _beaconRoomStore = new BeaconRoomStore(this);
        }
        return _beaconRoomStore;
      }
    }
  }

  // Same lazy single instance, returning StepCountDao as RecordDao.
  @Override
  public RecordDao getRecordDao() {
    if (_stepCountDao != null) {
      return _stepCountDao;
    } else {
      // Only a caller that saw a null field reaches this lock. Later calls return the cached
      // StepCountDao directly.
      synchronized(this) {
        if(_stepCountDao == null) {
          _stepCountDao = new StepCountDao(this);
        }
        return _stepCountDao;
      }
    }
  }

  // Returns the MonitorStateRoomDao as the SensingDao, created on the first call and cached in its
  // volatile field.
  @Override
  public SensingDao getSensingDao() {
    if (_monitorStateRoomDao != null) {
      return _monitorStateRoomDao;
    } else {
      synchronized(this) {
        // A second thread waiting on the lock finds the field already set and returns the same
        // object.
        if(_monitorStateRoomDao == null) {
          _monitorStateRoomDao = new MonitorStateRoomDao(this);
        }
        return _monitorStateRoomDao;
      }
    }
  }

  // Returns the LocationRoomStore as the SensingRecordDao, lazily built once.
  @Override
  public SensingRecordDao getSensingRecordDao() {
    if (_locationRoomStore != null) {
      return _locationRoomStore;
    } else {
      synchronized(this) {
        if(_locationRoomStore == null) {
          // The assignment to the volatile field publishes the finished object to threads reading
          // without the lock.
          _locationRoomStore = new LocationRoomStore(this);
        }
        return _locationRoomStore;
      }
    }
  }

  // Returns the BatterySensingDao as the SensingDao5, using the same lazy single-instance steps.
  @Override
  public SensingDao5 getSensingDao5() {
    if (_batterySensingDao != null) {
      return _batterySensingDao;
    } else {
      synchronized(this) {
        // Checked again under the lock to avoid building a second instance.
        if(_batterySensingDao == null) {
          _batterySensingDao = new BatterySensingDao(this);
        }
        return _batterySensingDao;
      }
    }
  }

  // Same lazy single instance, returning RegionEventDao as SensingSampleDao2.
  @Override
  public SensingSampleDao2 getSensingSampleDao2() {
    if (_regionEventDao != null) {
      return _regionEventDao;
    } else {
      // The slow path runs at most once per instance in the normal case. Racing threads may each
      // enter it, but only the first builds the object.
      synchronized(this) {
        if(_regionEventDao == null) {
          _regionEventDao = new RegionEventDao(this);
        }
        return _regionEventDao;
      }
    }
  }

  // Same lazy single instance, returning PressureDao as SensingEventDao.
  @Override
  public SensingEventDao getSensingEventDao() {
    if (_pressureDao != null) {
      return _pressureDao;
    } else {
      // Shared lock with the other accessors. The check inside keeps PressureDao a single
      // instance.
      synchronized(this) {
        if(_pressureDao == null) {
          _pressureDao = new PressureDao(this);
        }
        return _pressureDao;
      }
    }
  }

  // Returns the VisitDao as the SensingDao2, created on first use and reused after that.
  @Override
  public SensingDao2 getSensingDao2() {
    if (_visitDao != null) {
      return _visitDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so concurrent first callers get the same VisitDao.
        if(_visitDao == null) {
          _visitDao = new VisitDao(this);
        }
        return _visitDao;
      }
    }
  }

  // Same lazy single instance, returning SensingRoomDao as SensingDao4.
  @Override
  public SensingDao4 getSensingDao4() {
    if (_sensingRoomDao != null) {
      return _sensingRoomDao;
    } else {
      // Same lock-and-recheck step used for every DAO field in this class.
      synchronized(this) {
        if(_sensingRoomDao == null) {
          _sensingRoomDao = new SensingRoomDao(this);
        }
        return _sensingRoomDao;
      }
    }
  }

  // Same lazy single instance, returning PedometerDaoImpl as SensingItemDao.
  @Override
  public SensingItemDao getSensingItemDao() {
    if (_pedometerDaoImpl != null) {
      return _pedometerDaoImpl;
    } else {
      // Threads that lose the race wait here, then return the instance the winner stored.
      synchronized(this) {
        if(_pedometerDaoImpl == null) {
          _pedometerDaoImpl = new PedometerDaoImpl(this);
        }
        return _pedometerDaoImpl;
      }
    }
  }

  // Same lazy single instance, returning NetworkStateDaoImpl as SensingDao3.
  @Override
  public SensingDao3 getSensingDao3() {
    if (_networkStateDaoImpl != null) {
      return _networkStateDaoImpl;
    } else {
      // The inner null check is what keeps NetworkStateDaoImpl built only once when first calls
      // race.
      synchronized(this) {
        if(_networkStateDaoImpl == null) {
          _networkStateDaoImpl = new NetworkStateDaoImpl(this);
        }
        return _networkStateDaoImpl;
      }
    }
  }

  // Same lazy single instance, returning MonitoredRegionRoomDao as SavedPlaceDao.
  @Override
  public SavedPlaceDao getPlaceRepository() {
    if (_monitoredRegionRoomDao != null) {
      return _monitoredRegionRoomDao;
    } else {
      // The last of the fourteen accessors, following the same lock-and-recheck steps as the rest.
      synchronized(this) {
        if(_monitoredRegionRoomDao == null) {
          _monitoredRegionRoomDao = new MonitoredRegionRoomDao(this);
        }
        return _monitoredRegionRoomDao;
      }
    }
  }
}
