/*
 * Stores and reads pressure samples in the Room "pressure" table, returning each operation as a
 * lazy RxJava Completable or Single whose Callable touches the database only when subscribed.
 * Writes run inside a transaction that is ended in a finally block, so an exception rolls the work
 * back. Read methods acquire a pooled RoomSQLiteQuery and bind its arguments when the method is
 * called, not on subscribe, and hand it back to the pool from the Callable's finalize. countBatch
 * sets upload = 1 through a shared prepared statement, which is the flag getAll filters on.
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

import com.cyletec.data.persistence.model.sensing.Pressure;
import com.cyletec.internal.SensingEventDao;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PressureDao implements SensingEventDao {
  // Database that every adapter and statement below is bound to; it also opens the transactions
  // and runs the queries.
  private final RoomDatabase __db;

  // Binds a Pressure to the INSERT OR IGNORE statement of PressureInsertAdapter, so a conflicting
  // row is skipped rather than failing.
  private final EntityInsertionAdapter<Pressure> __insertionAdapterOfPressure;

  // Removes rows matched by timestamp alone, through PressureDeleteAdapter.
  private final EntityDeletionOrUpdateAdapter<Pressure> __deletionAdapterOfPressure;

  // One compiled UPDATE reused across countBatch calls; each acquire must be paired with a release
  // so the statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfMarkUploaded;

  // Builds the three helpers once per DAO instance, all sharing the same database.
  public PressureDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPressure = new PressureInsertAdapter(__db);
    this.__deletionAdapterOfPressure = new PressureDeleteAdapter(__db);
    this.__preparedStmtOfMarkUploaded = new PressureMarkUploadedStatement(__db);
  }

  @Override
  public Completable insert(final Pressure data) {
    // Nothing runs until the Completable is subscribed, and each new subscription repeats the
    // insert.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPressure.insert(data);
          // Marking success before endTransaction is what commits; if the insert throws, this line
          // is skipped and the finally rolls the row back.
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable insertAll(final Collection<Pressure> data) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfPressure.handleMultiple(data);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Returns only the rows already flagged for upload.
  @Override
  public Single<List<Pressure>> getAll() {
    // Columns are listed explicitly in timestamp, pressure, upload order, which is why the loop
    // below reads them by the fixed indexes 0, 1 and 2 instead of looking them up by name.
    final String _sql = "SELECT `pressure`.`timestamp` AS `timestamp`, `pressure`.`pressure` AS `pressure`, `pressure`.`upload` AS `upload` FROM pressure WHERE upload = 1";
    // No bind arguments; the query object comes from Room's pool and goes back there in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<Pressure>>() {
      @Override
      public List<Pressure> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getCount sizes the list up front; an empty result gives an empty list, not an error.
          final List<Pressure> _result = new ArrayList<Pressure>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            Pressure _item;
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(0);
            final int _tmpPressure;
            _tmpPressure = _cursor.getInt(1);
            // The constructor takes pressure before timestamp, the reverse of the column order,
            // and has no upload argument, so the flag is set afterwards.
            _item = new Pressure(_tmpPressure, _tmpTimestamp);
            final boolean _tmpUploaded;
            final int _tmp;
            _tmp = _cursor.getInt(2);
            // upload is stored as an integer; any nonzero value reads as true and 0 as false.
            _tmpUploaded = _tmp != 0;
            _item.setUploaded(_tmpUploaded);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a getter throws partway through the
          // rows.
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
  public Single<List<Pressure>> getBatch(final int limit, final long timestamp) {
    // There is no ORDER BY, so SQLite chooses which qualifying rows fill the limit; for example,
    // limit 2 and timestamp 100 over rows at 50, 80 and 90 yields some two of those three.
    final String _sql = "SELECT * FROM pressure WHERE timestamp <= ? LIMIT ?";
    // Bound now, when getBatch is called: argument 1 is the inclusive timestamp cutoff and
    // argument 2 the row limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    return RxRoom.createSingle(new Callable<List<Pressure>>() {
      @Override
      public List<Pressure> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // SELECT * leaves column order to the table definition, so indexes are resolved by name,
          // and a missing column throws here.
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure");
          final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
          final List<Pressure> _result = new ArrayList<Pressure>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            Pressure _item;
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpPressure;
            _tmpPressure = _cursor.getInt(_cursorIndexOfPressure);
            _item = new Pressure(_tmpPressure, _tmpTimestamp);
            final boolean _tmpUploaded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUploaded);
            _tmpUploaded = _tmp != 0;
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

  // Flags up to 'limit' rows at or before 'timestamp' for upload; emits the number of rows changed.
  @Override
  public Single<Integer> countBatch(final int limit, final long timestamp) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Bound before the transaction opens; the statement is exclusive to this call until it is
        // released.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkUploaded.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, limit);
        __db.beginTransaction();
        try {
          // executeUpdateDelete counts every row the UPDATE matched, including rows whose upload
          // was already 1, so a repeat call over the same range can report the same number again.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // Released after endTransaction so a later call can reuse the compiled UPDATE; if it
          // were not released, the next acquire would compile a fresh statement.
          __preparedStmtOfMarkUploaded.release(_stmt);
        }
      }
    });
  }

  @Override
  public Single<Integer> count() {
    // COUNT(*) returns exactly one non-null row even on an empty table, which then gives 0.
    final String _sql = "SELECT COUNT(*) FROM pressure";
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
          // A Single cannot emit null, so a missing row or a NULL value becomes an
          // EmptyResultSetException error instead.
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
}
