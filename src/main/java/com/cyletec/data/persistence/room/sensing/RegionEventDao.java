/*
 * Persists geofence region events in the Room "region_event" table, returning each operation as a
 * lazy RxJava Completable or Single whose Callable runs on subscription. The GeofenceTransition
 * field travels as its constant name: the insertion adapter turns it into text on write, and both
 * read queries turn the text back, failing on unknown names. Writes open a transaction and end it
 * in a finally block, so an exception rolls the work back. Reads acquire a pooled RoomSQLiteQuery
 * with its arguments bound at call time and release it from the Callable's finalize. countSamples
 * sets upload = 1 through a shared prepared statement, which is the flag getAllSamples filters on.
 */
package com.cyletec.data.persistence.room.sensing;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.RegionEvent;
import com.cyletec.internal.GeofenceTransition;
import com.cyletec.internal.SensingSampleDao2;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RegionEventDao implements SensingSampleDao2 {
  // Database shared by the adapters and the statement; it also runs every transaction and query
  // here.
  private final RoomDatabase __db;

  // Declared inline, where its bind can reach the private enum-to-string converter of this class.
  private final EntityInsertionAdapter<RegionEvent> __insertionAdapterOfRegionEvent;

  // Removes rows matched by timestamp plus regionId, through RegionEventDeleteAdapter.
  private final EntityDeletionOrUpdateAdapter<RegionEvent> __deletionAdapterOfRegionEvent;

  // One compiled UPDATE shared across countSamples calls; each acquire must be matched by a
  // release.
  private final SharedSQLiteStatement __preparedStmtOfMarkUploaded;

  public RegionEventDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRegionEvent = new EntityInsertionAdapter<RegionEvent>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE drops a row that violates a table constraint instead of failing; the
        // placeholders follow the column list, 1 to 8.
        return "INSERT OR IGNORE INTO `region_event` (`timestamp`,`regionId`,`latitude`,`longitude`,`radius`,`eventType`,`type`,`upload`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RegionEvent value) {
        stmt.bindLong(1, value.getTimestamp());
        // regionId, eventType and type may be null, and then they bind SQL NULL; the coordinates,
        // radius and flag are always bound.
        if (value.getRegionId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRegionId());
        }
        stmt.bindDouble(3, value.getLatitude());
        stmt.bindDouble(4, value.getLongitude());
        stmt.bindDouble(5, value.getRadius());
        if (value.getEventType() == null) {
          stmt.bindNull(6);
        } else {
          // Stored as the constant's name, so GeofenceTransition.EXIT becomes "EXIT", which the
          // read path parses back.
          final String _tmp = __GeofenceTransitionEnum_enumToString(value.getEventType());
          stmt.bindString(6, _tmp);
        }
        if (value.getType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getType());
        }
        final int _tmp_1;
        // true is stored as 1 and false as 0.
        _tmp_1 = value.isUploaded() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__deletionAdapterOfRegionEvent = new RegionEventDeleteAdapter(__db);
    this.__preparedStmtOfMarkUploaded = new RegionEventMarkUploadedStatement(__db);
  }

  @Override
  public Completable insertSamples(final Collection<RegionEvent> data) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfRegionEvent.handleMultiple(data);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable deleteSamples(final Collection<RegionEvent> data) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRegionEvent.insert(data);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<List<RegionEvent>> getSamples(final int limit, final long timestamp) {
    // There is no ORDER BY, so SQLite picks which qualifying rows fill the limit; the timestamp
    // cutoff is inclusive.
    final String _sql = "SELECT * FROM region_event WHERE timestamp <= ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Arguments are bound now, when getSamples is called, not at subscription.
    _statement.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    return RxRoom.createSingle(new Callable<List<RegionEvent>>() {
      @Override
      public List<RegionEvent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // SELECT * leaves column order to the table definition, so each index is found by name,
          // and a missing column throws here.
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "regionId");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
          // An empty result yields an empty list, not an error.
          final List<RegionEvent> _result = new ArrayList<RegionEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            RegionEvent _item;
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpRegionId;
            if (_cursor.isNull(_cursorIndexOfRegionId)) {
              _tmpRegionId = null;
            } else {
              _tmpRegionId = _cursor.getString(_cursorIndexOfRegionId);
            }
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final float _tmpRadius;
            _tmpRadius = _cursor.getFloat(_cursorIndexOfRadius);
            final GeofenceTransition _tmpEventType;
            final String _tmp;
            // eventType is read without a null check; a NULL column comes back as a null string,
            // which the converter maps to a null enum.
            _tmp = _cursor.getString(_cursorIndexOfEventType);
            // An unrecognised name throws IllegalArgumentException, which fails the whole Single
            // rather than skipping the row.
            _tmpEventType = __GeofenceTransitionEnum_stringToEnum(_tmp);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            // The constructor order is timestamp, regionId, type, eventType, then the coordinates
            // and radius, which differs from the column order. It takes no upload flag, so that is
            // set below.
            _item = new RegionEvent(_tmpTimestamp, _tmpRegionId, _tmpType, _tmpEventType, _tmpLatitude, _tmpLongitude, _tmpRadius);
            final boolean _tmpUploaded;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfUploaded);
            // Any nonzero upload value reads as true.
            _tmpUploaded = _tmp_1 != 0;
            _item.setUploaded(_tmpUploaded);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when a row fails conversion.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Flags up to 'limit' rows at or before 'timestamp' for upload; emits the number of rows changed.
  @Override
  public Single<Integer> countSamples(final int limit, final long timestamp) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Acquired and bound before the transaction opens; the statement belongs to this call
        // until it is released.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkUploaded.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, limit);
        __db.beginTransaction();
        try {
          // Counts every row the UPDATE matched, including ones already flagged, so a repeat call
          // over the same range reports them again.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // Released after the transaction ends; if it were not released, the next acquire would
          // compile a new UPDATE instead of reusing this one.
          __preparedStmtOfMarkUploaded.release(_stmt);
        }
      }
    });
  }

  // Returns only the rows already flagged for upload.
  @Override
  public Single<List<RegionEvent>> getAllSamples() {
    // Columns are aliased in a fixed order, so the loop reads them by indexes 0 to 7 instead of by
    // name.
    final String _sql = "SELECT `region_event`.`timestamp` AS `timestamp`, `region_event`.`regionId` AS `regionId`, `region_event`.`latitude` AS `latitude`, `region_event`.`longitude` AS `longitude`, `region_event`.`radius` AS `radius`, `region_event`.`eventType` AS `eventType`, `region_event`.`type` AS `type`, `region_event`.`upload` AS `upload` FROM region_event WHERE upload = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<RegionEvent>>() {
      @Override
      public List<RegionEvent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RegionEvent> _result = new ArrayList<RegionEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            RegionEvent _item;
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(0);
            final String _tmpRegionId;
            if (_cursor.isNull(1)) {
              _tmpRegionId = null;
            } else {
              _tmpRegionId = _cursor.getString(1);
            }
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(2);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(3);
            final float _tmpRadius;
            _tmpRadius = _cursor.getFloat(4);
            final GeofenceTransition _tmpEventType;
            final String _tmp;
            // Index 5 is eventType: a NULL reads as a null string and maps to a null enum, while
            // an unknown name throws.
            _tmp = _cursor.getString(5);
            _tmpEventType = __GeofenceTransitionEnum_stringToEnum(_tmp);
            final String _tmpType;
            if (_cursor.isNull(6)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(6);
            }
            _item = new RegionEvent(_tmpTimestamp, _tmpRegionId, _tmpType, _tmpEventType, _tmpLatitude, _tmpLongitude, _tmpRadius);
            final boolean _tmpUploaded;
            final int _tmp_1;
            // Index 7 is upload, stored as an integer flag.
            _tmp_1 = _cursor.getInt(7);
            _tmpUploaded = _tmp_1 != 0;
            _item.setUploaded(_tmpUploaded);
            _result.add(_item);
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
  public Single<Integer> count() {
    // COUNT(*) returns one non-null row even for an empty table, which then yields 0.
    final String _sql = "SELECT COUNT(*) FROM region_event";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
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
          // A Single cannot emit null, so a missing or NULL count becomes an
          // EmptyResultSetException error.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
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

  // Maps each GeofenceTransition to its exact constant name, and null passes through as null. Any
  // constant not listed here throws IllegalArgumentException, so a new constant needs its own case
  // here and in the reverse converter.
  private String __GeofenceTransitionEnum_enumToString(final GeofenceTransition _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
      case ENTRY: return "ENTRY";
      case EXIT: return "EXIT";
      case DWELL: return "DWELL";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }}
  }

  // Reverses the converter above and accepts only the exact, case-sensitive names ENTRY, EXIT and
  // DWELL. null maps to null, and anything else, such as "entry", throws IllegalArgumentException.
  private static GeofenceTransition __GeofenceTransitionEnum_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
      case "ENTRY": return GeofenceTransition.ENTRY;
      case "EXIT": return GeofenceTransition.EXIT;
      case "DWELL": return GeofenceTransition.DWELL;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }}
  }
}
