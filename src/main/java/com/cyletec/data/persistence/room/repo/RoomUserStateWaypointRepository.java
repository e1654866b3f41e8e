/*
 * Stores and reads rows of the user_state_waypoint table through Room, exposing each operation as
 * a lazy RxJava Completable, Maybe or Flowable whose work runs only when subscribed. Writes go
 * through an insertion adapter that flattens a TimelineEntry2 into seventeen columns, with the
 * origin and destination spread over the device_ and search_ column groups. getVibe and getLatest
 * rebuild the entity from a cursor using fixed column positions. Deletes use a per-entity adapter
 * or one of two shared whole-table statements, each inside a transaction. The Poi and tag map JSON
 * converters are looked up lazily from the database and cached, and the type column holds enum
 * name strings that the CHECK_IN and CHECK_OUT filters in the SQL compare against.
 */
package com.cyletec.data.persistence.room.repo;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.InstantMillisMapper;
import com.cyletec.internal.LocationFix3;
import com.cyletec.internal.PoiJsonConverter2;
import com.cyletec.internal.StatementBinder;
import com.cyletec.internal.StringMapJson;
import com.cyletec.internal.TimelineEntry2;
import com.cyletec.internal.VibeStore;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.timeline.WaypointType;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;

import java.time.Instant;
import java.util.Map;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomUserStateWaypointRepository implements VibeStore {
  // Database through which every query, transaction and type converter lookup in this class goes.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TimelineEntry2> __insertionAdapterOfTimelineEntry;

  private final EntityDeletionOrUpdateAdapter<TimelineEntry2> __deletionAdapterOfTimelineEntry;

  // Shared statements; each use must pair acquire with release, as clear and removeAll do in their
  // finally blocks.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCheckInWaypoints;

  // Filled lazily by the synchronized getter of the same name; code in this class reads it only
  // through that getter, so it is looked up before first use.
  private PoiJsonConverter2 __poiJsonConverter_com_cyletec_data_persistence_room_dao_PoiJsonConverter;

  private StringMapJson __stringMapJson_com_cyletec_data_persistence_room_dao_StringMapJson;

  // Builds all adapters and statements once against the same database; the two converter caches
  // stay null until a bind or a read first needs them.
  public RoomUserStateWaypointRepository(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTimelineEntry = new EntityInsertionAdapter<TimelineEntry2>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The column order here fixes the bind slots 1 to 17 used below, so adding or moving a
        // column means renumbering every bind. OR REPLACE makes a conflicting row, such as one
        // sharing a unique id, be replaced instead of failing the insert.
        return "INSERT OR REPLACE INTO `user_state_waypoint` (`id`,`waypointType`,`elapsedRealtime`,`createdAt`,`estimatedCreatedAt`,`poi`,`attributes`,`device_createdAt`,`device_accuracy`,`device_mocked`,`device_lat`,`device_lon`,`search_createdAt`,`search_accuracy`,`search_mocked`,`search_lat`,`search_lon`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Mapping from entity to columns: getDuration goes into elapsedRealtime, getStartTime into
      // createdAt, getEndTime into estimatedCreatedAt, getTags into attributes, getOrigin into the
      // device_ columns and getDestination into the search_ columns. Nullable values bind NULL
      // rather than a default.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TimelineEntry2 entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getType() == null) {
          statement.bindNull(2);
        } else {
          // Stores the enum as its constant name, e.g. CHECK_IN becomes the text CHECK_IN that the
          // WHERE clauses in getVibe, getLatest, observeCount and the CHECK_IN delete statement
          // compare against.
          statement.bindString(2, __WaypointType_enumToString(entity.getType()));
        }
        statement.bindLong(3, entity.getDuration());
        // A null from InstantMillisMapper becomes a NULL column rather than 0.
        final Long _tmp_1 = InstantMillisMapper.toEpochMillis(entity.getStartTime());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_1);
        }
        final Long _tmp_2 = InstantMillisMapper.toEpochMillis(entity.getEndTime());
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_2);
        }
        // Poi is stored as JSON text through the cached converter; a null result from toJson binds
        // NULL.
        final String _tmp_3 = __poiJsonConverter_com_cyletec_data_persistence_room_dao_PoiJsonConverter().toJson(entity.getPoi());
        if (_tmp_3 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_3);
        }
        final String _tmp_4 = __stringMapJson_com_cyletec_data_persistence_room_dao_StringMapJson().toJson(entity.getTags());
        if (_tmp_4 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_4);
        }
        // The origin fills slots 8 to 12; mocked is stored as an integer, true as 1 and false as
        // 0, and the readers treat any nonzero value as true.
        final LocationFix3 _tmpDevice = entity.getOrigin();
        if (_tmpDevice != null) {
          final Long _tmp_5 = InstantMillisMapper.toEpochMillis(_tmpDevice.getTime());
          if (_tmp_5 == null) {
            statement.bindNull(8);
          } else {
            statement.bindLong(8, _tmp_5);
          }
          statement.bindDouble(9, _tmpDevice.getAccuracy());
          final int _tmp_6 = _tmpDevice.isMocked() ? 1 : 0;
          statement.bindLong(10, _tmp_6);
          final GeoCoordinates _tmp_7 = _tmpDevice.getCoordinates();
          // Lat and lon are written together; missing coordinates leave both NULL, which is
          // exactly what the readers check before returning null coordinates.
          if (_tmp_7 != null) {
            statement.bindDouble(11, (double) _tmp_7.getLat());
            statement.bindDouble(12, (double) _tmp_7.getLon());
          } else {
            statement.bindNull(11);
            statement.bindNull(12);
          }
        } else {
          // Without an origin, slots 8 to 11 are passed to StatementBinder.bindNulls and slot 12
          // is bound NULL; the readers turn a row back into a null origin only when all five
          // device columns are NULL.
          StatementBinder.bindNulls(statement, 8, 9, 10, 11);
          statement.bindNull(12);
        }
        // The destination uses the same layout as the origin, shifted to slots 13 to 17 in the
        // search_ columns.
        final LocationFix3 _tmpSearch = entity.getDestination();
        if (_tmpSearch != null) {
          final Long _tmp_8 = InstantMillisMapper.toEpochMillis(_tmpSearch.getTime());
          if (_tmp_8 == null) {
            statement.bindNull(13);
          } else {
            statement.bindLong(13, _tmp_8);
          }
          statement.bindDouble(14, _tmpSearch.getAccuracy());
          final int _tmp_9 = _tmpSearch.isMocked() ? 1 : 0;
          statement.bindLong(15, _tmp_9);
          final GeoCoordinates _tmp_10 = _tmpSearch.getCoordinates();
          if (_tmp_10 != null) {
            statement.bindDouble(16, (double) _tmp_10.getLat());
            statement.bindDouble(17, (double) _tmp_10.getLon());
          } else {
            statement.bindNull(16);
            statement.bindNull(17);
          }
        } else {
          StatementBinder.bindNulls(statement, 13, 14, 15, 16);
          statement.bindNull(17);
        }
      }
    };
    this.__deletionAdapterOfTimelineEntry = new DeleteWaypointAdapter(__db);
    this.__preparedStmtOfDeleteAll = new DeleteAllWaypointsStatement(__db);
    this.__preparedStmtOfDeleteCheckInWaypoints = new DeleteCheckInWaypointsStatement(__db);
  }

  // Runs only when the Completable is subscribed, on whatever thread subscribes. If the insert
  // throws, endTransaction runs without setTransactionSuccessful, so the transaction rolls back
  // and the Completable ends with that error.
  @Override
  @NonNull
  public Completable insert(@NonNull final TimelineEntry2 waypoint) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      @Nullable
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTimelineEntry.insert(waypoint);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Emits at most one CHECK_OUT waypoint, or completes empty when none exists, because a null
  // returned by the callable ends Maybe.fromCallable without a value. With no ORDER BY, SQLite
  // chooses which row comes back when several match. Each subscription reruns the query.
  @Override
  @NonNull
  public Maybe<TimelineEntry2> getVibe() {
    final String _sql = "SELECT `device_createdAt`, `device_accuracy`, `device_mocked`, `device_lat`, `device_lon`, `search_createdAt`, `search_accuracy`, `search_mocked`, `search_lat`, `search_lon`, `user_state_waypoint`.`id` AS `id`, `user_state_waypoint`.`waypointType` AS `waypointType`, `user_state_waypoint`.`elapsedRealtime` AS `elapsedRealtime`, `user_state_waypoint`.`createdAt` AS `createdAt`, `user_state_waypoint`.`estimatedCreatedAt` AS `estimatedCreatedAt`, `user_state_waypoint`.`poi` AS `poi`, `user_state_waypoint`.`attributes` AS `attributes` FROM user_state_waypoint WHERE waypointType = 'CHECK_OUT' LIMIT 1";
    // Acquired once per getVibe call and shared by every subscription to the returned Maybe; it is
    // released only in the callable's finalize, when the callable is garbage collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<TimelineEntry2>() {
      @Override
      @Nullable
      public TimelineEntry2 call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions follow the SELECT list of the query.
          final int _cursorIndexOfDeviceCreatedAt = 0;
          final int _cursorIndexOfDeviceAccuracy = 1;
          final int _cursorIndexOfDeviceMocked = 2;
          final int _cursorIndexOfDeviceLat = 3;
          final int _cursorIndexOfDeviceLon = 4;
          final int _cursorIndexOfSearchCreatedAt = 5;
          final int _cursorIndexOfSearchAccuracy = 6;
          final int _cursorIndexOfSearchMocked = 7;
          final int _cursorIndexOfSearchLat = 8;
          final int _cursorIndexOfSearchLon = 9;
          final int _cursorIndexOfId = 10;
          final int _cursorIndexOfWaypointType = 11;
          final int _cursorIndexOfElapsedRealtime = 12;
          final int _cursorIndexOfCreatedAt = 13;
          final int _cursorIndexOfEstimatedCreatedAt = 14;
          final int _cursorIndexOfPoi = 15;
          final int _cursorIndexOfAttributes = 16;
          final TimelineEntry2 _result;
          // moveToFirst is false on an empty result, which leads to the null result and an empty
          // Maybe.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final WaypointType _tmpType;
            final String _tmp;
            // No NULL check here: __WaypointType_stringToEnum accepts null, and it throws
            // IllegalArgumentException on text outside its eight names, which fails the Maybe.
            _tmp = _cursor.getString(_cursorIndexOfWaypointType);
            _tmpType = __WaypointType_stringToEnum(_tmp);
            final long _tmpDuration;
            // elapsedRealtime is read back as the entity's duration, matching the write side.
            _tmpDuration = _cursor.getLong(_cursorIndexOfElapsedRealtime);
            final Instant _tmpCreatedAt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            // A NULL column is passed on to InstantMillisMapper.fromEpochMillis as null rather
            // than as 0.
            _tmpCreatedAt = InstantMillisMapper.fromEpochMillis(_tmp_1);
            final Instant _tmpEstimatedCreatedAt;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfEstimatedCreatedAt)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfEstimatedCreatedAt);
            }
            _tmpEstimatedCreatedAt = InstantMillisMapper.fromEpochMillis(_tmp_2);
            final Poi _tmpPoi;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfPoi)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfPoi);
            }
            // Poi and tags are decoded from JSON text by the cached converters; a NULL column
            // reaches fromJson as null.
            _tmpPoi = __poiJsonConverter_com_cyletec_data_persistence_room_dao_PoiJsonConverter().fromJson(_tmp_3);
            final Map<String, String> _tmpTags;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfAttributes)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfAttributes);
            }
            _tmpTags = __stringMapJson_com_cyletec_data_persistence_room_dao_StringMapJson().fromJson(_tmp_4);
            final LocationFix3 _tmpOrigin;
            // An origin is rebuilt unless all five device columns are NULL, mirroring the write
            // side; e.g. a row with only device_lat and device_lon set still yields an origin
            // carrying those coordinates.
            if (_cursor.isNull(_cursorIndexOfDeviceCreatedAt) && _cursor.isNull(_cursorIndexOfDeviceAccuracy) && _cursor.isNull(_cursorIndexOfDeviceMocked) && _cursor.isNull(_cursorIndexOfDeviceLat) && _cursor.isNull(_cursorIndexOfDeviceLon)) {
              _tmpOrigin = null;
            } else {
              final Instant _tmpDevice_createdAt;
              final Long _tmp_5;
              if (_cursor.isNull(_cursorIndexOfDeviceCreatedAt)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getLong(_cursorIndexOfDeviceCreatedAt);
              }
              _tmpDevice_createdAt = InstantMillisMapper.fromEpochMillis(_tmp_5);
              final float _tmpDevice_accuracy;
              _tmpDevice_accuracy = _cursor.getFloat(_cursorIndexOfDeviceAccuracy);
              final boolean _tmpDevice_mocked;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfDeviceMocked);
              _tmpDevice_mocked = _tmp_6 != 0;
              final GeoCoordinates _tmpDevice_coordinates;
              // Coordinates become null only when both lat and lon are NULL.
              if (_cursor.isNull(_cursorIndexOfDeviceLat) && _cursor.isNull(_cursorIndexOfDeviceLon)) {
                _tmpDevice_coordinates = null;
              } else {
                final double _tmpDevice_coordinates_lat;
                _tmpDevice_coordinates_lat = _cursor.getDouble(_cursorIndexOfDeviceLat);
                final double _tmpDevice_coordinates_lon;
                _tmpDevice_coordinates_lon = _cursor.getDouble(_cursorIndexOfDeviceLon);
                _tmpDevice_coordinates = new GeoCoordinates(_tmpDevice_coordinates_lat, _tmpDevice_coordinates_lon);
              }
              // The constructor takes time, coordinates, accuracy and mocked in that order, not in
              // column order.
              _tmpOrigin = new LocationFix3(_tmpDevice_createdAt, _tmpDevice_coordinates, _tmpDevice_accuracy, _tmpDevice_mocked);
            }
            final LocationFix3 _tmpDestination;
            // The destination follows the same all-NULL rule over the five search_ columns.
            if (_cursor.isNull(_cursorIndexOfSearchCreatedAt) && _cursor.isNull(_cursorIndexOfSearchAccuracy) && _cursor.isNull(_cursorIndexOfSearchMocked) && _cursor.isNull(_cursorIndexOfSearchLat) && _cursor.isNull(_cursorIndexOfSearchLon)) {
              _tmpDestination = null;
            } else {
              final Instant _tmpSearch_createdAt;
              final Long _tmp_7;
              if (_cursor.isNull(_cursorIndexOfSearchCreatedAt)) {
                _tmp_7 = null;
              } else {
                _tmp_7 = _cursor.getLong(_cursorIndexOfSearchCreatedAt);
              }
              _tmpSearch_createdAt = InstantMillisMapper.fromEpochMillis(_tmp_7);
              final float _tmpSearch_accuracy;
              _tmpSearch_accuracy = _cursor.getFloat(_cursorIndexOfSearchAccuracy);
              final boolean _tmpSearch_mocked;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfSearchMocked);
              _tmpSearch_mocked = _tmp_8 != 0;
              final GeoCoordinates _tmpSearch_coordinates;
              if (_cursor.isNull(_cursorIndexOfSearchLat) && _cursor.isNull(_cursorIndexOfSearchLon)) {
                _tmpSearch_coordinates = null;
              } else {
                final double _tmpSearch_coordinates_lat;
                _tmpSearch_coordinates_lat = _cursor.getDouble(_cursorIndexOfSearchLat);
                final double _tmpSearch_coordinates_lon;
                _tmpSearch_coordinates_lon = _cursor.getDouble(_cursorIndexOfSearchLon);
                _tmpSearch_coordinates = new GeoCoordinates(_tmpSearch_coordinates_lat, _tmpSearch_coordinates_lon);
              }
              _tmpDestination = new LocationFix3(_tmpSearch_createdAt, _tmpSearch_coordinates, _tmpSearch_accuracy, _tmpSearch_mocked);
            }
            // The constructor order is id, type, duration, createdAt, estimatedCreatedAt, origin,
            // destination, poi, tags, which differs from both the column order and the bind order.
            _result = new TimelineEntry2(_tmpId, _tmpType, _tmpDuration, _tmpCreatedAt, _tmpEstimatedCreatedAt, _tmpOrigin, _tmpDestination, _tmpPoi, _tmpTags);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when decoding throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query object; it stays held until the callable itself is garbage
        // collected.
        _statement.release();
      }
    });
  }

  // Removes the row whose id matches the given waypoint, through DeleteWaypointAdapter inside a
  // transaction; when no row matches, the Completable still completes normally with nothing
  // deleted.
  @Override
  @NonNull
  public Completable delete(@NonNull final TimelineEntry2 waypoint) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      @Nullable
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfTimelineEntry.handle(waypoint);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Emits the number of CHECK_IN rows with a non-null id, then emits again after each change Room
  // reports for user_state_waypoint, so inserts, deletes and clears all trigger a fresh count.
  // E.g. two CHECK_IN rows and one CHECK_OUT row give 2.
  @Override
  @NonNull
  public Flowable<Integer> observeCount() {
    final String _sql = "SELECT COUNT(id) FROM user_state_waypoint WHERE waypointType = 'CHECK_IN'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name array is what ties re-queries to invalidations; a query reading another table
    // would need that table listed here too.
    return RxRoom.createFlowable(__db, false, new String[]{"user_state_waypoint"}, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT yields a single row, so the value is taken from column 0.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  @NonNull
  public Completable clear() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      @Nullable
      public Void call() throws Exception {
        // The shared statement is acquired before the transaction and released after
        // endTransaction in finally, so it returns to its pool even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCheckInWaypoints.acquire();
        __db.beginTransaction();
        try {
          // The deleted row count is not used.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteCheckInWaypoints.release(_stmt);
        }
      }
    });
  }

  // Emits the CHECK_IN row with the greatest createdAt, or completes empty when there is none.
  // SQLite sorts NULL below any number, so with DESC a row with NULL createdAt comes first only
  // when no CHECK_IN row has a createdAt; e.g. createdAt values 1000, 2000 and NULL give the 2000
  // row.
  @Override
  @NonNull
  public Maybe<TimelineEntry2> getLatest() {
    final String _sql = "SELECT `device_createdAt`, `device_accuracy`, `device_mocked`, `device_lat`, `device_lon`, `search_createdAt`, `search_accuracy`, `search_mocked`, `search_lat`, `search_lon`, `user_state_waypoint`.`id` AS `id`, `user_state_waypoint`.`waypointType` AS `waypointType`, `user_state_waypoint`.`elapsedRealtime` AS `elapsedRealtime`, `user_state_waypoint`.`createdAt` AS `createdAt`, `user_state_waypoint`.`estimatedCreatedAt` AS `estimatedCreatedAt`, `user_state_waypoint`.`poi` AS `poi`, `user_state_waypoint`.`attributes` AS `attributes` FROM user_state_waypoint WHERE waypointType = 'CHECK_IN' ORDER BY `user_state_waypoint`.`createdAt` DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<TimelineEntry2>() {
      @Override
      @Nullable
      public TimelineEntry2 call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions follow the SELECT list of the query.
          final int _cursorIndexOfDeviceCreatedAt = 0;
          final int _cursorIndexOfDeviceAccuracy = 1;
          final int _cursorIndexOfDeviceMocked = 2;
          final int _cursorIndexOfDeviceLat = 3;
          final int _cursorIndexOfDeviceLon = 4;
          final int _cursorIndexOfSearchCreatedAt = 5;
          final int _cursorIndexOfSearchAccuracy = 6;
          final int _cursorIndexOfSearchMocked = 7;
          final int _cursorIndexOfSearchLat = 8;
          final int _cursorIndexOfSearchLon = 9;
          final int _cursorIndexOfId = 10;
          final int _cursorIndexOfWaypointType = 11;
          final int _cursorIndexOfElapsedRealtime = 12;
          final int _cursorIndexOfCreatedAt = 13;
          final int _cursorIndexOfEstimatedCreatedAt = 14;
          final int _cursorIndexOfPoi = 15;
          final int _cursorIndexOfAttributes = 16;
          final TimelineEntry2 _result;
          // The decoding below is the same as in getVibe; any change to the SELECT list or the
          // column positions must be made in both readers.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final WaypointType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfWaypointType);
            _tmpType = __WaypointType_stringToEnum(_tmp);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfElapsedRealtime);
            final Instant _tmpCreatedAt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = InstantMillisMapper.fromEpochMillis(_tmp_1);
            final Instant _tmpEstimatedCreatedAt;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfEstimatedCreatedAt)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfEstimatedCreatedAt);
            }
            _tmpEstimatedCreatedAt = InstantMillisMapper.fromEpochMillis(_tmp_2);
            final Poi _tmpPoi;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfPoi)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfPoi);
            }
            _tmpPoi = __poiJsonConverter_com_cyletec_data_persistence_room_dao_PoiJsonConverter().fromJson(_tmp_3);
            final Map<String, String> _tmpTags;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfAttributes)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfAttributes);
            }
            _tmpTags = __stringMapJson_com_cyletec_data_persistence_room_dao_StringMapJson().fromJson(_tmp_4);
            final LocationFix3 _tmpOrigin;
            if (_cursor.isNull(_cursorIndexOfDeviceCreatedAt) && _cursor.isNull(_cursorIndexOfDeviceAccuracy) && _cursor.isNull(_cursorIndexOfDeviceMocked) && _cursor.isNull(_cursorIndexOfDeviceLat) && _cursor.isNull(_cursorIndexOfDeviceLon)) {
              _tmpOrigin = null;
            } else {
              final Instant _tmpDevice_createdAt;
              final Long _tmp_5;
              if (_cursor.isNull(_cursorIndexOfDeviceCreatedAt)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getLong(_cursorIndexOfDeviceCreatedAt);
              }
              _tmpDevice_createdAt = InstantMillisMapper.fromEpochMillis(_tmp_5);
              final float _tmpDevice_accuracy;
              _tmpDevice_accuracy = _cursor.getFloat(_cursorIndexOfDeviceAccuracy);
              final boolean _tmpDevice_mocked;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfDeviceMocked);
              _tmpDevice_mocked = _tmp_6 != 0;
              final GeoCoordinates _tmpDevice_coordinates;
              if (_cursor.isNull(_cursorIndexOfDeviceLat) && _cursor.isNull(_cursorIndexOfDeviceLon)) {
                _tmpDevice_coordinates = null;
              } else {
                final double _tmpDevice_coordinates_lat;
                _tmpDevice_coordinates_lat = _cursor.getDouble(_cursorIndexOfDeviceLat);
                final double _tmpDevice_coordinates_lon;
                _tmpDevice_coordinates_lon = _cursor.getDouble(_cursorIndexOfDeviceLon);
                _tmpDevice_coordinates = new GeoCoordinates(_tmpDevice_coordinates_lat, _tmpDevice_coordinates_lon);
              }
              _tmpOrigin = new LocationFix3(_tmpDevice_createdAt, _tmpDevice_coordinates, _tmpDevice_accuracy, _tmpDevice_mocked);
            }
            final LocationFix3 _tmpDestination;
            if (_cursor.isNull(_cursorIndexOfSearchCreatedAt) && _cursor.isNull(_cursorIndexOfSearchAccuracy) && _cursor.isNull(_cursorIndexOfSearchMocked) && _cursor.isNull(_cursorIndexOfSearchLat) && _cursor.isNull(_cursorIndexOfSearchLon)) {
              _tmpDestination = null;
            } else {
              final Instant _tmpSearch_createdAt;
              final Long _tmp_7;
              if (_cursor.isNull(_cursorIndexOfSearchCreatedAt)) {
                _tmp_7 = null;
              } else {
                _tmp_7 = _cursor.getLong(_cursorIndexOfSearchCreatedAt);
              }
              _tmpSearch_createdAt = InstantMillisMapper.fromEpochMillis(_tmp_7);
              final float _tmpSearch_accuracy;
              _tmpSearch_accuracy = _cursor.getFloat(_cursorIndexOfSearchAccuracy);
              final boolean _tmpSearch_mocked;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfSearchMocked);
              _tmpSearch_mocked = _tmp_8 != 0;
              final GeoCoordinates _tmpSearch_coordinates;
              if (_cursor.isNull(_cursorIndexOfSearchLat) && _cursor.isNull(_cursorIndexOfSearchLon)) {
                _tmpSearch_coordinates = null;
              } else {
                final double _tmpSearch_coordinates_lat;
                _tmpSearch_coordinates_lat = _cursor.getDouble(_cursorIndexOfSearchLat);
                final double _tmpSearch_coordinates_lon;
                _tmpSearch_coordinates_lon = _cursor.getDouble(_cursorIndexOfSearchLon);
                _tmpSearch_coordinates = new GeoCoordinates(_tmpSearch_coordinates_lat, _tmpSearch_coordinates_lon);
              }
              _tmpDestination = new LocationFix3(_tmpSearch_createdAt, _tmpSearch_coordinates, _tmpSearch_accuracy, _tmpSearch_mocked);
            }
            _result = new TimelineEntry2(_tmpId, _tmpType, _tmpDuration, _tmpCreatedAt, _tmpEstimatedCreatedAt, _tmpOrigin, _tmpDestination, _tmpPoi, _tmpTags);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  @NonNull
  public Completable removeAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      @Nullable
      public Void call() throws Exception {
        // Follows the same acquire, transaction and release order as clear.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  // Looks up the Poi converter registered with the database on first use and caches it. Being
  // synchronized, concurrent callers from different subscriptions see one cached instance. A null
  // lookup result is not cached, so the lookup is retried on the next call.
  private synchronized PoiJsonConverter2 __poiJsonConverter_com_cyletec_data_persistence_room_dao_PoiJsonConverter(
      ) {
    if (__poiJsonConverter_com_cyletec_data_persistence_room_dao_PoiJsonConverter == null) {
      __poiJsonConverter_com_cyletec_data_persistence_room_dao_PoiJsonConverter = __db.getTypeConverter(PoiJsonConverter2.class);
    }
    return __poiJsonConverter_com_cyletec_data_persistence_room_dao_PoiJsonConverter;
  }

  // The same lazy, synchronized caching, applied to the tag map converter.
  private synchronized StringMapJson __stringMapJson_com_cyletec_data_persistence_room_dao_StringMapJson() {
    if (__stringMapJson_com_cyletec_data_persistence_room_dao_StringMapJson == null) {
      __stringMapJson_com_cyletec_data_persistence_room_dao_StringMapJson = __db.getTypeConverter(StringMapJson.class);
    }
    return __stringMapJson_com_cyletec_data_persistence_room_dao_StringMapJson;
  }

  // Maps each of the eight listed WaypointType constants to its exact name. The default branch
  // throws for any constant not listed, so a new constant fails insert until it is added here and
  // in __WaypointType_stringToEnum.
  @NonNull
  private static String __WaypointType_enumToString(@NonNull final WaypointType _value) {
    switch (_value) {
      case BE_IN: return "BE_IN";
      case BE_OUT: return "BE_OUT";
      case CHECK_IN: return "CHECK_IN";
      case CHECK_OUT: return "CHECK_OUT";
      case STATION_DEPARTURE: return "STATION_DEPARTURE";
      case STATION_ARRIVAL: return "STATION_ARRIVAL";
      case REALTIME_LOCALISATION: return "REALTIME_LOCALISATION";
      case LOCATION: return "LOCATION";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Inverse of __WaypointType_enumToString. Matching is exact and case-sensitive, so e.g. check_in
  // throws IllegalArgumentException, while null passes through as null.
  @Nullable
  private static WaypointType __WaypointType_stringToEnum(@Nullable final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "BE_IN": return WaypointType.BE_IN;
      case "BE_OUT": return WaypointType.BE_OUT;
      case "CHECK_IN": return WaypointType.CHECK_IN;
      case "CHECK_OUT": return WaypointType.CHECK_OUT;
      case "STATION_DEPARTURE": return WaypointType.STATION_DEPARTURE;
      case "STATION_ARRIVAL": return WaypointType.STATION_ARRIVAL;
      case "REALTIME_LOCALISATION": return WaypointType.REALTIME_LOCALISATION;
      case "LOCATION": return WaypointType.LOCATION;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
