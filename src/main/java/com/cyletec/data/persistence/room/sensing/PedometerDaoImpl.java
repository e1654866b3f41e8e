/*
 * Provides Room access to two tables. One is pedometer, with start and end timestamps, a step
 * count and an upload flag. The other is pedometer_step_count, holding timestamped step readings
 * as ScoredTimestamp. Each method returns an RxJava Completable or Single whose Callable runs only
 * on subscription. Writes run inside a transaction that commits only when no exception escapes,
 * and reads map cursor rows into model objects. Adapters and shared statements are built once in
 * the constructor, and each shared statement is acquired and released around a single use.
 */
package com.cyletec.data.persistence.room.sensing;

import android.database.Cursor;

import androidx.annotation.NonNull;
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

import com.cyletec.data.persistence.model.sensing.Pedometer;
import com.cyletec.internal.SensingItemDao;
import com.cyletec.internal.ScoredTimestamp;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class PedometerDaoImpl implements SensingItemDao {
  private final RoomDatabase database;

  /**
   * Adds pedometer_step_count rows from ScoredTimestamp values; used by insert.
   */
  private final EntityInsertionAdapter<ScoredTimestamp> stepCountInsertionAdapter;

  private final EntityInsertionAdapter<Pedometer> pedometerInsertionAdapter;

  /**
   * Deletes pedometer_step_count rows by timestamp; used by delete.
   */
  private final EntityDeletionOrUpdateAdapter<ScoredTimestamp> stepCountDeletionAdapter;

  private final EntityDeletionOrUpdateAdapter<Pedometer> pedometerDeletionAdapter;

  /**
   * Shared DELETE that empties pedometer_step_count; used by clear.
   */
  private final SharedSQLiteStatement clearStepCountsStatement;

  /**
   * Shared UPDATE that flags pedometer rows for upload; used by countRecent.
   */
  private final SharedSQLiteStatement markForUploadStatement;

  public PedometerDaoImpl(@NonNull RoomDatabase database) {
    this.database = database;
    this.stepCountInsertionAdapter = new StepCountInsertAdapter(database);
    this.pedometerInsertionAdapter = new PedometerInsertAdapter(database);
    this.stepCountDeletionAdapter = new StepCountDeletionAdapter(database);
    this.pedometerDeletionAdapter = new PedometerDeletionAdapter(database);
    this.clearStepCountsStatement = new StepCountClearStatement(database);
    this.markForUploadStatement = new PedometerUploadStatement(database);
  }

  @NonNull
  @Override
  public final Completable insert(@NonNull final ScoredTimestamp scoredTimestamp) {
    return Completable.fromCallable(new Callable<Object>() {
      @Override
      public final Object call() {
        // Because of INSERT OR IGNORE, a reading that breaks a table constraint is skipped, and
        // the Completable still completes.
        database.beginTransaction();
        try {
          stepCountInsertionAdapter.insert(scoredTimestamp);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @NonNull
  @Override
  public final Single<List<Pedometer>> getAll() {
    // Only rows with upload = 1 are returned; positions 0 to 3 below follow this SELECT's explicit
    // column order.
    final String _sql = "SELECT `pedometer`.`startTimestamp` AS `startTimestamp`, `pedometer`.`endTimestamp` AS `endTimestamp`, `pedometer`.`steps` AS `steps`, `pedometer`.`upload` AS `upload` FROM pedometer WHERE upload = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<Pedometer>>() {
      @Override
      public final List<Pedometer> call() {
        final Cursor _tmp = DBUtil.query(database, _statement, false, null);
        try {
          final List<Pedometer> _tmp_1 = new ArrayList<Pedometer>(_tmp.getCount());
          while(_tmp.moveToNext()) {
            final Pedometer _item;
            final long _tmp_2;
            _tmp_2 = _tmp.getLong(0);
            final long _tmp_3;
            _tmp_3 = _tmp.getLong(1);
            final int _tmp_4;
            _tmp_4 = _tmp.getInt(2);
            _item = new Pedometer(_tmp_2, _tmp_3, _tmp_4);
            final boolean _tmp_5;
            final int _tmp_6;
            _tmp_6 = _tmp.getInt(3);
            _tmp_5 = _tmp_6 != 0;
            // The constructor covers start, end and steps, so upload is read as nonzero-is-true
            // and set separately.
            _item.setUpload(_tmp_5);
            _tmp_1.add(_item);
          }
          return _tmp_1;
        } finally {
          _tmp.close();
        }
      }

      @Override
      protected final void finalize() {
        _statement.release();
      }
    });
  }

  @NonNull
  @Override
  public final Single<List<Pedometer>> getRecent(final int limit, final long endTimestamp) {
    // Filters on endTimestamp rather than startTimestamp and ignores the upload flag; a negative
    // limit lets SQLite return every match, and no match gives an empty list.
    final String _sql = "SELECT * FROM pedometer WHERE endTimestamp <= ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Values are bound when getRecent is called and are reused by every subscription.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, endTimestamp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    return RxRoom.createSingle(new Callable<List<Pedometer>>() {
      @Override
      public final List<Pedometer> call() {
        final Cursor _tmp = DBUtil.query(database, _statement, false, null);
        try {
          // Looked up by name because SELECT * fixes no column order; a missing column throws and
          // fails the Single.
          final int _tmpStartTimestamp = CursorUtil.getColumnIndexOrThrow(_tmp, "startTimestamp");
          final int _tmpEndTimestamp = CursorUtil.getColumnIndexOrThrow(_tmp, "endTimestamp");
          final int _tmpSteps = CursorUtil.getColumnIndexOrThrow(_tmp, "steps");
          final int _tmpUpload = CursorUtil.getColumnIndexOrThrow(_tmp, "upload");
          final List<Pedometer> _tmp_1 = new ArrayList<Pedometer>(_tmp.getCount());
          while(_tmp.moveToNext()) {
            final Pedometer _item;
            final long _tmp_2;
            _tmp_2 = _tmp.getLong(_tmpStartTimestamp);
            final long _tmp_3;
            _tmp_3 = _tmp.getLong(_tmpEndTimestamp);
            final int _tmp_4;
            _tmp_4 = _tmp.getInt(_tmpSteps);
            _item = new Pedometer(_tmp_2, _tmp_3, _tmp_4);
            final boolean _tmp_5;
            final int _tmp_6;
            _tmp_6 = _tmp.getInt(_tmpUpload);
            _tmp_5 = _tmp_6 != 0;
            _item.setUpload(_tmp_5);
            _tmp_1.add(_item);
          }
          return _tmp_1;
        } finally {
          _tmp.close();
        }
      }

      @Override
      protected final void finalize() {
        _statement.release();
      }
    });
  }

  @NonNull
  @Override
  public final Completable insertAll(@NonNull final Collection<Pedometer> collection) {
    return Completable.fromCallable(new Callable<Object>() {
      @Override
      public final Object call() {
        database.beginTransaction();
        try {
          pedometerDeletionAdapter.handleMultiple(collection);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @NonNull
  @Override
  public final Single<List<ScoredTimestamp>> getAllKeys() {
    // Ordered by timestamp ascending, so the smallest timestamp comes first in the list.
    final String _sql = "SELECT `pedometer_step_count`.`timestamp` AS `timestamp`, `pedometer_step_count`.`steps` AS `steps` FROM pedometer_step_count ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<ScoredTimestamp>>() {
      @Override
      public final List<ScoredTimestamp> call() {
        final Cursor _tmp = DBUtil.query(database, _statement, false, null);
        try {
          final List<ScoredTimestamp> _tmp_1 = new ArrayList<ScoredTimestamp>(_tmp.getCount());
          while(_tmp.moveToNext()) {
            final long _tmp_2;
            _tmp_2 = _tmp.getLong(0);
            final int _tmp_3;
            _tmp_3 = _tmp.getInt(1);
            // The constructor takes steps first and timestamp second, the reverse of the column
            // order: a row (1000, 42) becomes ScoredTimestamp(42, 1000).
            final ScoredTimestamp _item = new ScoredTimestamp(_tmp_3, _tmp_2);
            _tmp_1.add(_item);
          }
          return _tmp_1;
        } finally {
          _tmp.close();
        }
      }

      @Override
      protected final void finalize() {
        _statement.release();
      }
    });
  }

  @NonNull
  @Override
  public final Single<Integer> count() {
    final String _sql = "SELECT COUNT(*) FROM pedometer_step_count";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public final Integer call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) yields exactly one non-null row even on an empty table, so an empty table
          // emits 0; the exception branch is reached only for a missing or NULL result.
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
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected final void finalize() {
        _statement.release();
      }
    });
  }

  @NonNull
  @Override
  public final Single<Integer> countAll() {
    // Counts pedometer rows, while count covers pedometer_step_count readings.
    final String _sql = "SELECT COUNT(*) FROM pedometer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public final Integer call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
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
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected final void finalize() {
        _statement.release();
      }
    });
  }

  @NonNull
  @Override
  public final Single<Integer> countRecent(final int limit, final long endTimestamp) {
    // Runs the upload-flag UPDATE and emits the number of rows it changed: with limit 3 and bound
    // 500 over rows ending at 100, 200 and 900, end times 100 and 200 are chosen and 2 is emitted,
    // or more if other rows share those end times.
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public final Integer call() {
        // Binding happens inside the Callable, so each subscription binds endTimestamp and then
        // limit afresh.
        final SupportSQLiteStatement _stmt = markForUploadStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, endTimestamp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, limit);
        database.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          // Released in finally after the transaction ends, so the statement returns for reuse
          // even when the update fails.
          markForUploadStatement.release(_stmt);
        }
      }
    });
  }

  @NonNull
  @Override
  public final Completable delete(@NonNull final ScoredTimestamp scoredTimestamp) {
    return Completable.fromCallable(new Callable<Object>() {
      @Override
      public final Object call() {
        database.beginTransaction();
        try {
          // Removes every step reading whose timestamp matches; no match is a no-op that still
          // completes.
          stepCountDeletionAdapter.handle(scoredTimestamp);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @NonNull
  @Override
  public final Completable clear() {
    return Completable.fromCallable(new Callable<Object>() {
      @Override
      public final Object call() {
        // Acquired before the transaction begins and released after it ends, so a failed DELETE
        // still hands the statement back.
        final SupportSQLiteStatement _stmt = clearStepCountsStatement.acquire();
        database.beginTransaction();
        try {
          // Removes every step reading; the pedometer table is left untouched.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          clearStepCountsStatement.release(_stmt);
        }
      }
    });
  }

  @NonNull
  @Override
  public final Completable deleteAll(@NonNull final Collection<Pedometer> collection) {
    return Completable.fromCallable(new Callable<Object>() {
      @Override
      public final Object call() {
        database.beginTransaction();
        try {
          pedometerInsertionAdapter.insert(collection);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }
}
