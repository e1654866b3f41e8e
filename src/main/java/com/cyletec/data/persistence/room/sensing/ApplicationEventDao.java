/*
 * Stores and reads application events in the application_event table through Room, wrapping each
 * operation in an RxJava Completable or Single whose work runs only when subscribed. Writes bind
 * the timestamp, the event's constant name and a 0/1 upload flag, and run inside a transaction on
 * the shared database handle. Reads turn rows back into ApplicationEvent objects through the
 * string-to-enum converter, then set the upload flag. countRange marks a bounded batch of rows as
 * uploaded with the shared statement, and getAll returns only rows whose flag is set.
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

import com.cyletec.data.persistence.model.sensing.ApplicationEvent;
import com.cyletec.internal.AppEventType;
import com.cyletec.internal.SensingSampleDao;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public final class ApplicationEventDao implements SensingSampleDao {

  /**
   * Shared by every query, adapter and transaction in this class; the adapters and the shared
   * statement are built from the same handle.
   */
  private final RoomDatabase database;

  /**
   * Uses INSERT OR IGNORE, so a row that breaks a uniqueness or primary-key constraint is skipped
   * without an error.
   */
  private final EntityInsertionAdapter<ApplicationEvent> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<ApplicationEvent> deleteAdapter;

  /**
   * One compiled UPDATE reused across calls; each acquire must be matched by a release.
   */
  private final SharedSQLiteStatement markUploadedStatement;

  public ApplicationEventDao(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<ApplicationEvent>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `application_event`"
            + " (`timestamp`,`event`,`upload`) VALUES (?,?,?)";
      }
      @Override
      public void bind(final SupportSQLiteStatement statement, final ApplicationEvent entity) {
        statement.bindLong(1, entity.getTimestamp());
        // A null event is stored as SQL NULL; otherwise the enum's constant name is stored, e.g.
        // POWER_SAVER_ON becomes the text "POWER_SAVER_ON".
        if (entity.getEvent() == null) {
          statement.bindNull(2);
        } else {
          final String _tmp = __AppEventType_enumToString(entity.getEvent());
          if (_tmp == null) {
            statement.bindNull(2);
          } else {
            statement.bindString(2, _tmp);
          }
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0.
        final int _tmp_1 = entity.isUpload() ? 1 : 0;
        statement.bindLong(3, _tmp_1);
      }
    };
    this.deleteAdapter = new ApplicationEventDeleter(database);
    this.markUploadedStatement = new ApplicationEventUploadMarker(database);
  }

  @Override
  public Completable insert(final ApplicationEvent element) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        // If insert throws, setTransactionSuccessful is never reached, and endTransaction in the
        // finally block rolls the write back.
        database.beginTransaction();
        try {
          insertAdapter.insert(element);
          database.setTransactionSuccessful();
          // Completable only signals completion or error, so the callable has no value to return.
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable insertAll(final Collection<ApplicationEvent> elements) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        database.beginTransaction();
        try {
          deleteAdapter.handleMultiple(elements);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<List<ApplicationEvent>> getAll() {
    // Only rows with upload = 1 are returned, and the cursor reads columns by position 0, 1 and 2,
    // matching the SELECT order.
    final String _sql = "SELECT `application_event`.`timestamp` AS `timestamp`, `application_event`.`event` AS `event`, `application_event`.`upload` AS `upload` FROM application_event WHERE upload = 1";
    // The query object is released in finalize rather than after the first run, so a resubscribed
    // Single can run it again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<ApplicationEvent>>() {
      @Override
      public List<ApplicationEvent> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // The list is sized to the row count to avoid regrowth.
          final List<ApplicationEvent> _result = new ArrayList<ApplicationEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ApplicationEvent _item;
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(0);
            final AppEventType _tmpEvent;
            final String _tmp;
            _tmp = _cursor.getString(1);
            // A stored name that is not a known constant throws here, which fails the whole Single
            // rather than skipping the row.
            _tmpEvent = __AppEventType_stringToEnum(_tmp);
            // The constructor takes only timestamp and event, so the upload flag is set
            // afterwards.
            _item = new ApplicationEvent(_tmpTimestamp,_tmpEvent);
            final boolean _tmpUpload;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(2);
            // Any nonzero stored value counts as uploaded.
            _tmpUpload = _tmp_1 != 0;
            _item.setUpload(_tmpUpload);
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
  public Single<List<ApplicationEvent>> getRange(final int batchSize, final long toTimestamp) {
    // Returns at most batchSize rows with timestamp at or below toTimestamp, e.g. bound 1000 and
    // size 50 gives up to 50 such rows. With no ORDER BY, SQLite decides which qualifying rows
    // come back.
    final String _sql = "SELECT * FROM application_event WHERE timestamp <= ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, toTimestamp);
    _statement.bindLong(2, batchSize);
    return RxRoom.createSingle(new Callable<List<ApplicationEvent>>() {
      @Override
      public List<ApplicationEvent> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // SELECT * gives no fixed column order, so each index is looked up by name, and a
          // missing column throws.
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
          final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
          final List<ApplicationEvent> _result = new ArrayList<ApplicationEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ApplicationEvent _item;
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final AppEventType _tmpEvent;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfEvent);
            _tmpEvent = __AppEventType_stringToEnum(_tmp);
            _item = new ApplicationEvent(_tmpTimestamp,_tmpEvent);
            final boolean _tmpUpload;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfUpload);
            _tmpUpload = _tmp_1 != 0;
            _item.setUpload(_tmpUpload);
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

  /**
   * Runs the marker UPDATE and emits the number of rows it changed, not a read-only count; e.g.
   * 120 rows under the bound with batchSize 50 flags up to 50 rows.
   */
  @Override
  public Single<Integer> countRange(final int batchSize, final long toTimestamp) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() {
        // The statement is acquired per call and released in the finally block only after the
        // transaction ends, so it can be reused safely.
        final SupportSQLiteStatement _stmt = markUploadedStatement.acquire();
        int _argIndex = 1;
        // Binding order follows the placeholders: first the timestamp bound, then the LIMIT.
        _stmt.bindLong(_argIndex, toTimestamp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, batchSize);
        database.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          markUploadedStatement.release(_stmt);
        }
      }
    });
  }

  @Override
  public Single<Integer> count() {
    final String _sql = "SELECT COUNT(*) FROM application_event";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) yields one row even for an empty table (value 0), so the null branches guard
          // only against an unexpected cursor.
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
          // An RxJava Single cannot emit null, so a missing value becomes an
          // EmptyResultSetException error instead.
          if(_result == null) {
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

  /**
   * Maps each constant to its exact name for storage; a constant not listed here throws
   * IllegalArgumentException and aborts the insert.
   */
  private String __AppEventType_enumToString(final AppEventType value) {
    if (value == null) {
      return null;
    }
    switch (value) {
      case UNKNOWN:
      return "UNKNOWN";
      case FOREGROUND_OPERATION_STARTED:
      return "FOREGROUND_OPERATION_STARTED";
      case FOREGROUND_OPERATION_ENDED:
      return "FOREGROUND_OPERATION_ENDED";
      case POWER_SAVER_ON:
      return "POWER_SAVER_ON";
      case POWER_SAVER_OFF:
      return "POWER_SAVER_OFF";
      case DEVICE_IDLE_TRUE:
      return "DEVICE_IDLE_TRUE";
      case DEVICE_IDLE_FALSE:
      return "DEVICE_IDLE_FALSE";
      case BATTERY_OPTIMISATION_IGNORED:
      return "BATTERY_OPTIMISATION_IGNORED";
      case BATTERY_OPTIMISATION_ENABLED:
      return "BATTERY_OPTIMISATION_ENABLED";
      case SDK_STATE_RESUME:
      return "SDK_STATE_RESUME";
      case SDK_STATE_PAUSE:
      return "SDK_STATE_PAUSE";
      case BEACON_RANGING_STARTED:
      return "BEACON_RANGING_STARTED";
      case BEACON_RANGING_ENDED:
      return "BEACON_RANGING_ENDED";
      case SDK_OPERATION_PASSIVE:
      return "SDK_OPERATION_PASSIVE";
      case SDK_OPERATION_ACTIVE:
      return "SDK_OPERATION_ACTIVE";
      default:
      throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + value);
    }
  }

  /**
   * This is the reverse of the enum-to-string mapping: a NULL column gives a null event, and text
   * matching no listed name throws.
   */
  private static AppEventType __AppEventType_stringToEnum(final String value) {
    if (value == null) {
      return null;
    }
    switch (value) {
      case "UNKNOWN":
      return AppEventType.UNKNOWN;
      case "FOREGROUND_OPERATION_STARTED":
      return AppEventType.FOREGROUND_OPERATION_STARTED;
      case "FOREGROUND_OPERATION_ENDED":
      return AppEventType.FOREGROUND_OPERATION_ENDED;
      case "POWER_SAVER_ON":
      return AppEventType.POWER_SAVER_ON;
      case "POWER_SAVER_OFF":
      return AppEventType.POWER_SAVER_OFF;
      case "DEVICE_IDLE_TRUE":
      return AppEventType.DEVICE_IDLE_TRUE;
      case "DEVICE_IDLE_FALSE":
      return AppEventType.DEVICE_IDLE_FALSE;
      case "BATTERY_OPTIMISATION_IGNORED":
      return AppEventType.BATTERY_OPTIMISATION_IGNORED;
      case "BATTERY_OPTIMISATION_ENABLED":
      return AppEventType.BATTERY_OPTIMISATION_ENABLED;
      case "SDK_STATE_RESUME":
      return AppEventType.SDK_STATE_RESUME;
      case "SDK_STATE_PAUSE":
      return AppEventType.SDK_STATE_PAUSE;
      case "BEACON_RANGING_STARTED":
      return AppEventType.BEACON_RANGING_STARTED;
      case "BEACON_RANGING_ENDED":
      return AppEventType.BEACON_RANGING_ENDED;
      case "SDK_OPERATION_PASSIVE":
      return AppEventType.SDK_OPERATION_PASSIVE;
      case "SDK_OPERATION_ACTIVE":
      return AppEventType.SDK_OPERATION_ACTIVE;
      default:
      throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
    }
  }
}
