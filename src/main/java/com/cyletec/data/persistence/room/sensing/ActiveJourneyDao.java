/*
 * Persists journey-sensing records in the active_journey table and reads them back as RxJava
 * types. Two insertion adapters share one column binding but differ in conflict policy: insert
 * keeps an existing conflicting row, while delete replaces it. Two shared statements handle the
 * other writes: one removes all rows but one id, the other sets the uploaded flag for one id. Enum
 * fields are stored as their constant names through paired private converters, so the write and
 * read switches must list the same names. Every returned Completable or Single is deferred, and no
 * SQL runs until it is subscribed.
 */
package com.cyletec.data.persistence.room.sensing;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.JourneyEventType;
import com.cyletec.internal.LegEndType;
import com.cyletec.internal.RecordStore;
import com.cyletec.internal.SensingState;
import com.cyletec.model.domain.Confidence;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"deprecation", "unchecked"})
public final class ActiveJourneyDao implements RecordStore {
  // Database that owns the transactions and compiled statements used by every method below.
  private final RoomDatabase __db;

  // Adapter used by insert; its OR IGNORE query leaves an existing conflicting row unchanged and
  // raises no error.
  private final EntityInsertionAdapter<SensingState> __insertionAdapterOfSensingState;

  // Adapter used by delete; its OR REPLACE query drops a conflicting row and writes the new one in
  // its place.
  private final EntityInsertionAdapter<SensingState> __insertionAdapterOfSensingState_1;

  // Reusable compiled statement behind deleteById; each call acquires it and must release it
  // afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOthers;

  // Reusable compiled statement behind deleteByKey, handled with the same acquire and release
  // pairing.
  private final SharedSQLiteStatement __preparedStmtOfMarkUploaded;

  public ActiveJourneyDao(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSensingState = new EntityInsertionAdapter<SensingState>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the placeholder indexes 1 to 9 that bind uses, so changing one
        // requires changing the other.
        return "INSERT OR IGNORE INTO `active_journey` (`id`,`legId`,`legEndType`,`event`,`firstLeg`,`lastLeg`,`confidence`,`timestamp`,`uploaded`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final SensingState value) {
        // Each nullable string or enum getter binds SQL NULL when it returns null, so absent
        // values are stored as NULL rather than as text.
        if (value.getIdentifier() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getIdentifier());
        }
        if (value.getLabel() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getLabel());
        }
        if (value.getKind() == null) {
          statement.bindNull(3);
        } else {
          // Enums are stored by constant name; for example LegEndType.ARRIVAL becomes the text
          // ARRIVAL, and the read path parses that name back.
          final String _tmp = __LegEndType_enumToString(value.getKind());
          statement.bindString(3, _tmp);
        }
        if (value.getSource() == null) {
          statement.bindNull(4);
        } else {
          final String _tmp_1 = __JourneyEventType_enumToString(value.getSource());
          statement.bindString(4, _tmp_1);
        }
        // Booleans are stored as the integers 1 and 0; isStationary goes into firstLeg and
        // isActive into lastLeg.
        final int _tmp_2 = value.isStationary() ? 1 : 0;
        statement.bindLong(5, _tmp_2);
        final int _tmp_3 = value.isActive() ? 1 : 0;
        statement.bindLong(6, _tmp_3);
        if (value.getConfidence() == null) {
          statement.bindNull(7);
        } else {
          final String _tmp_4 = __Confidence_enumToString(value.getConfidence());
          statement.bindString(7, _tmp_4);
        }
        // The timestamp and the uploaded flag (taken from isEnabled) are primitives, so they are
        // always bound and never NULL.
        statement.bindLong(8, value.getTimestampMillis());
        final int _tmp_5 = value.isEnabled() ? 1 : 0;
        statement.bindLong(9, _tmp_5);
      }
    };
    this.__insertionAdapterOfSensingState_1 = new EntityInsertionAdapter<SensingState>(__db) {
      @Override
      public String createQuery() {
        // Same columns and binding as the adapter above; only the conflict clause differs.
        return "INSERT OR REPLACE INTO `active_journey` (`id`,`legId`,`legEndType`,`event`,`firstLeg`,`lastLeg`,`confidence`,`timestamp`,`uploaded`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final SensingState value) {
        if (value.getIdentifier() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getIdentifier());
        }
        if (value.getLabel() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getLabel());
        }
        if (value.getKind() == null) {
          statement.bindNull(3);
        } else {
          final String _tmp = __LegEndType_enumToString(value.getKind());
          statement.bindString(3, _tmp);
        }
        if (value.getSource() == null) {
          statement.bindNull(4);
        } else {
          final String _tmp_1 = __JourneyEventType_enumToString(value.getSource());
          statement.bindString(4, _tmp_1);
        }
        final int _tmp_2 = value.isStationary() ? 1 : 0;
        statement.bindLong(5, _tmp_2);
        final int _tmp_3 = value.isActive() ? 1 : 0;
        statement.bindLong(6, _tmp_3);
        if (value.getConfidence() == null) {
          statement.bindNull(7);
        } else {
          final String _tmp_4 = __Confidence_enumToString(value.getConfidence());
          statement.bindString(7, _tmp_4);
        }
        statement.bindLong(8, value.getTimestampMillis());
        final int _tmp_5 = value.isEnabled() ? 1 : 0;
        statement.bindLong(9, _tmp_5);
      }
    };
    // Each query string lives in its own small class, and these instances are kept for the DAO's
    // lifetime and reused across calls.
    this.__preparedStmtOfDeleteOthers = new DeleteOthersStatement(__db);
    this.__preparedStmtOfMarkUploaded = new MarkUploadedStatement(__db);
  }

  // Inverse of __JourneyEventType_enumToString: a NULL column maps to null, and any text outside
  // the four listed names throws, which fails the Single reading the row.
  private static JourneyEventType __JourneyEventType_stringToEnum(
      final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "UNKNOWN": return JourneyEventType.UNKNOWN;
      case "USER_STARTED_JOURNEY_LEG": return JourneyEventType.USER_STARTED_JOURNEY_LEG;
      case "USER_ARRIVED_AT_STOP": return JourneyEventType.USER_ARRIVED_AT_STOP;
      case "USER_ABORTED_JOURNEY": return JourneyEventType.USER_ABORTED_JOURNEY;
      default: throw new IllegalArgumentException("Can\'t convert value to enum, unknown value: "
                                          + _value);
    }
  }

  // Reads a stored confidence name back. For example, the text LIKELY yields Confidence.LIKELY,
  // while lower-case likely throws because matching is exact.
  private static Confidence __Confidence_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "UNKNOWN": return Confidence.UNKNOWN;
      case "UNLIKELY": return Confidence.UNLIKELY;
      case "LIKELY": return Confidence.LIKELY;
      case "CERTAIN": return Confidence.CERTAIN;
      default: throw new IllegalArgumentException("Can\'t convert value to enum, unknown value: "
                                          + _value);
    }
  }

  // Deferred insert of one row inside its own transaction; a row that conflicts with an existing
  // one is skipped without error.
  @Override
  public Completable insert(final SensingState state) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // write back, so the Completable errors with nothing written.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSensingState.insert(state);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Removes every row whose id differs from the given one.
  @Override
  public Completable deleteById(final String id) {
    // Runs on subscription, so the captured id is bound only when the Completable is subscribed.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The acquired statement can be handed out again to later calls, so it is released in the
        // finally block even when execution fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOthers.acquire();
        int _argIndex = 1;
        // A null id binds NULL, and in SQL the test id != NULL is never true, so a null argument
        // deletes no rows.
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
        }
        // Binding happens before the transaction starts; only the execution itself runs inside it.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          // Release follows endTransaction, so the statement is returned whether the delete
          // commits or fails.
          __preparedStmtOfDeleteOthers.release(_stmt);
        }
      }
    });
  }

  // Returns at most limit rows whose timestamp is at or before endTimeMillis, newest first. For
  // stored timestamps 100, 200 and 300 with endTimeMillis 200 and limit 1, the result is just the
  // row at 200.
  @Override
  public Single<List<SensingState>> getRange(final int limit, final long endTimeMillis) {
    final String _sql = "SELECT * FROM active_journey WHERE timestamp <= ? ORDER BY timestamp DESC LIMIT ?";
    // The query object is acquired and bound once, when getRange is called, not on each
    // subscription; the first argument is the timestamp bound and the second is the LIMIT.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, endTimeMillis);
    _argIndex = 2;
    // A limit of 0 gives an empty list, and SQLite treats a negative LIMIT as no limit.
    _statement.bindLong(_argIndex, limit);
    return RxRoom.createSingle(new Callable<List<SensingState>>() {
      @Override
      public List<SensingState> call() throws Exception {
        // The finally block closes the cursor even if a row fails to convert.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved by name once per query, and a missing column throws before
          // any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLegId = CursorUtil.getColumnIndexOrThrow(_cursor, "legId");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "legEndType");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
          final int _cursorIndexOfIsStationary = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLeg");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLeg");
          final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
          final int _cursorIndexOfTimestampMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
          // List capacity is preset from the cursor's row count; an empty result yields an empty
          // list, never null.
          final List<SensingState> _result = new ArrayList<SensingState>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SensingState _item;
            final String _tmpIdentifier;
            // NULL id and legId columns come back as null strings.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpIdentifier = null;
            } else {
              _tmpIdentifier = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLegId)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLegId);
            }
            final LegEndType _tmpKind;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfKind)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfKind);
            }
            // Enum columns go through the string converters; a NULL column yields a null enum and
            // an unknown name throws.
            _tmpKind = __LegEndType_stringToEnum(_tmp);
            final JourneyEventType _tmpSource;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfSource);
            }
            _tmpSource = __JourneyEventType_stringToEnum(_tmp_1);
            final boolean _tmpIsStationary;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsStationary);
            // Any non-zero integer reads as true, so a stored 1 maps back to true and 0 to false,
            // mirroring the write path.
            _tmpIsStationary = _tmp_2 != 0;
            final boolean _tmpIsActive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_3 != 0;
            final Confidence _tmpConfidence;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfConfidence)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfConfidence);
            }
            _tmpConfidence = __Confidence_stringToEnum(_tmp_4);
            final long _tmpTimestampMillis;
            _tmpTimestampMillis = _cursor.getLong(_cursorIndexOfTimestampMillis);
            final boolean _tmpEnabled;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp_5 != 0;
            // Constructor argument order differs from the column order: the timestamp comes before
            // the confidence here, while in the INSERT the confidence column precedes timestamp.
            _item = new SensingState(_tmpIdentifier,_tmpLabel,_tmpKind,_tmpSource,_tmpIsStationary,_tmpIsActive,_tmpTimestampMillis,_tmpConfidence,_tmpEnabled);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query is returned to Room's pool only when this callable is finalized, so the
      // same bound arguments serve every subscription until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same ordering and bounds as getRange, with an extra filter on the uploaded column; passing
  // false returns only rows whose uploaded value is 0.
  @Override
  public Single<List<SensingState>> getRangeFiltered(final int limit, final long endTimeMillis,
      final boolean uploaded) {
    final String _sql = "SELECT * FROM active_journey WHERE timestamp <= ? AND uploaded = ? ORDER BY timestamp DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, endTimeMillis);
    _argIndex = 2;
    // Converted to 1 or 0 to match how the insert adapters store the flag; a row holding any other
    // non-zero value would not match true.
    final int _tmp = uploaded ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    // Placeholder order is timestamp, then uploaded, then LIMIT, matching the three question marks
    // in the SQL.
    _statement.bindLong(_argIndex, limit);
    return RxRoom.createSingle(new Callable<List<SensingState>>() {
      @Override
      public List<SensingState> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLegId = CursorUtil.getColumnIndexOrThrow(_cursor, "legId");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "legEndType");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
          final int _cursorIndexOfIsStationary = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLeg");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLeg");
          final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
          final int _cursorIndexOfTimestampMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
          final List<SensingState> _result = new ArrayList<SensingState>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SensingState _item;
            final String _tmpIdentifier;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpIdentifier = null;
            } else {
              _tmpIdentifier = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLegId)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLegId);
            }
            final LegEndType _tmpKind;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfKind)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfKind);
            }
            _tmpKind = __LegEndType_stringToEnum(_tmp_1);
            final JourneyEventType _tmpSource;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfSource);
            }
            _tmpSource = __JourneyEventType_stringToEnum(_tmp_2);
            final boolean _tmpIsStationary;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsStationary);
            _tmpIsStationary = _tmp_3 != 0;
            final boolean _tmpIsActive;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_4 != 0;
            final Confidence _tmpConfidence;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfConfidence)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfConfidence);
            }
            _tmpConfidence = __Confidence_stringToEnum(_tmp_5);
            final long _tmpTimestampMillis;
            _tmpTimestampMillis = _cursor.getLong(_cursorIndexOfTimestampMillis);
            final boolean _tmpEnabled;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp_6 != 0;
            // Row mapping is identical to getRange, including the constructor argument order.
            _item = new SensingState(_tmpIdentifier,_tmpLabel,_tmpKind,_tmpSource,_tmpIsStationary,_tmpIsActive,_tmpTimestampMillis,_tmpConfidence,_tmpEnabled);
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

  // Inserts the given row, replacing an existing one with the same id.
  @Override
  public Completable delete(final SensingState state) {
    // A state that conflicts with a stored row overwrites every column of it, so a row already
    // marked uploaded goes back to 0 when isEnabled is false.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSensingState_1.insert(state);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Marks the row with the given id as uploaded.
  @Override
  public Completable deleteByKey(final String key) {
    // Deferred like the other writes; a null key binds NULL, and id = NULL matches no row, so
    // nothing changes.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkUploaded.acquire();
        int _argIndex = 1;
        if (key == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, key);
        }
        __db.beginTransaction();
        try {
          // A row already marked is set to 1 again, and an id with no row updates nothing without
          // error.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfMarkUploaded.release(_stmt);
        }
      }
    });
  }

  // Write-side converter for legEndType. It must stay in step with __LegEndType_stringToEnum,
  // since a name written here but not parsed there would make later reads throw.
  private String __LegEndType_enumToString(final LegEndType _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case DEPARTURE: return "DEPARTURE";
      case ARRIVAL: return "ARRIVAL";
      default: throw new IllegalArgumentException("Can\'t convert enum to string, unknown enum value: "
                                          + _value);
    }
  }

  // Produces the text stored in the event column; for example USER_ARRIVED_AT_STOP is stored under
  // that exact name.
  private String __JourneyEventType_enumToString(final JourneyEventType _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case UNKNOWN: return "UNKNOWN";
      case USER_STARTED_JOURNEY_LEG: return "USER_STARTED_JOURNEY_LEG";
      case USER_ARRIVED_AT_STOP: return "USER_ARRIVED_AT_STOP";
      case USER_ABORTED_JOURNEY: return "USER_ABORTED_JOURNEY";
      default: throw new IllegalArgumentException("Can\'t convert enum to string, unknown enum value: "
                                          + _value);
    }
  }

  // Write-side converter for the confidence column, using the same four names that
  // __Confidence_stringToEnum accepts.
  private String __Confidence_enumToString(final Confidence _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case UNKNOWN: return "UNKNOWN";
      case UNLIKELY: return "UNLIKELY";
      case LIKELY: return "LIKELY";
      case CERTAIN: return "CERTAIN";
      default: throw new IllegalArgumentException("Can\'t convert enum to string, unknown enum value: "
                                          + _value);
    }
  }

  // Parses the legEndType column: DEPARTURE and ARRIVAL are the only texts accepted, and any other
  // non-null text throws.
  private static LegEndType __LegEndType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "DEPARTURE": return LegEndType.DEPARTURE;
      case "ARRIVAL": return LegEndType.ARRIVAL;
      default: throw new IllegalArgumentException("Can\'t convert value to enum, unknown value: "
                                          + _value);
    }
  }
}
