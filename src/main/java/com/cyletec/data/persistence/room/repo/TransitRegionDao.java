/*
 * Keeps a set of geohash strings in the transit_region table and the time that set was last marked
 * synced in the synced table. Each operation is a lazy RxJava type that touches the database only
 * when it is subscribed. Writes reuse four shared compiled statements made in the constructor:
 * each write binds its parameter, runs inside its own transaction and then returns the statement.
 * Reads build and bind a query when the method is called, then map its single result column
 * through a Cursor. getAll keeps emitting the whole list again as the table changes.
 */
package com.cyletec.data.persistence.room.repo;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.KeyValueStore2;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TransitRegionDao implements KeyValueStore2 {
  private final RoomDatabase database;
  /**
   * Room compiles each of these on first acquire and then reuses it; every acquire below is paired
   * with a release in a finally block, so the next call can reuse the statement.
   */
  private final SharedSQLiteStatement insertStatement;
  private final SharedSQLiteStatement clearStatement;
  private final SharedSQLiteStatement deleteStatement;
  private final SharedSQLiteStatement markSyncedStatement;

  /**
   * The constructor only builds the statement wrappers; nothing is compiled or run until a
   * returned stream is subscribed.
   */
  public TransitRegionDao(RoomDatabase database) {
      this.database = database;
      this.insertStatement = new InsertRegionStatement(database);
      this.clearStatement = new ClearRegionsStatement(database);
      this.deleteStatement = new DeleteRegionStatement(database);
      this.markSyncedStatement = new MarkRegionSyncedStatement(database);
  }

  // Records the given timestamp as the transit region sync time.
  @Override
  public final Completable deleteById(final long timestamp) {
    // fromCallable defers the work, so each subscription writes again, and a throw from the insert
    // reaches the subscriber as an error.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        final SupportSQLiteStatement stmt = markSyncedStatement.acquire();
        // Index 1 is the only placeholder. For example, 42 becomes the timestamp of the
        // 'transit_region' sync row and replaces any row that conflicts with it.
        stmt.bindLong(1, timestamp);
        database.beginTransaction();
        try {
          stmt.executeInsert();
          // The commit needs this call before endTransaction; if executeInsert throws, it is
          // skipped and endTransaction rolls the write back.
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          // The release comes after the transaction ends and runs even on failure, so the shared
          // statement is free for the next acquire.
          markSyncedStatement.release(stmt);
        }
      }
    });
  }

  // Inserts the geohash into transit_region.
  @Override
  public final Completable delete(final String geohash) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        final SupportSQLiteStatement stmt = insertStatement.acquire();
        // A null geohash is bound as SQL NULL rather than throwing; whether the insert then
        // succeeds depends on the table's constraints.
        if (geohash == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, geohash);
        }
        database.beginTransaction();
        try {
          // The returned row id is ignored; a constraint failure reaches the Completable as an
          // error.
          stmt.executeInsert();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          insertStatement.release(stmt);
        }
      }
    });
  }

  @Override
  public Single<Integer> count() {
    final String sql = "SELECT COUNT(geohash) FROM transit_region";
    // The second argument is the placeholder count, 0 here. The query object is built once for
    // each call to count() and is released only in finalize below.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // false takes the cursor as it is and null passes no cancellation signal; the query runs
        // on whichever thread subscribes.
        final Cursor commentCursor = DBUtil.query(database, statement, false, null);
        try {
          final Integer result;
          if (commentCursor.moveToFirst()) {
            final Integer _tmp;
            // COUNT yields exactly one non-null row even for an empty table (no rows gives 0), so
            // for this query the null branches and the exception below are not reached.
            if (commentCursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = commentCursor.getInt(0);
            }
            result = _tmp;
          } else {
            result = null;
          }
          if (result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + statement
                .getSql());
          }
          return result;
        } finally {
          commentCursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this callable is garbage collected, so every
        // subscription to the returned Single reruns the same bound query.
        statement.release();
      }
    });
  }

  // Removes the geohash from transit_region.
  @Override
  public Completable insert(final String geohash) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        final SupportSQLiteStatement stmt = deleteStatement.acquire();
        // A null geohash is bound as NULL, which matches no row, so nothing is removed and the
        // Completable still completes normally.
        if (geohash == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, geohash);
        }
        database.beginTransaction();
        try {
          // The count of affected rows is thrown away, so removing a geohash that is not stored
          // still completes without error.
          stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          deleteStatement.release(stmt);
        }
      }
    });
  }

  @Override
  public Single<Boolean> existsById(final long timestamp) {
    // Looks for a synced row that pairs 'transit_region' with exactly this timestamp. For example,
    // after deleteById(42), existsById(42) emits true, while existsById(41) emits false if no row
    // holds 41.
    final String sql =
        "SELECT EXISTS(SELECT * FROM synced WHERE data = 'transit_region' AND timestamp = ?)";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
    int _argIndex = 1;
    // The timestamp is bound now, when the Single is built, not when it is subscribed.
    statement.bindLong(_argIndex, timestamp);
    return RxRoom.createSingle(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor commentCursor = DBUtil.query(database, statement, false, null);
        try {
          final Boolean result;
          if (commentCursor.moveToFirst()) {
            final Integer commentResult;
            if (commentCursor.isNull(0)) {
              commentResult = null;
            } else {
              commentResult = commentCursor.getInt(0);
            }
            if (commentResult == null) {
              result = null;
            } else {
              // EXISTS yields 1 or 0, which maps to true or false; it always returns a row, so the
              // empty-result exception below does not fire for this query.
              result = commentResult != 0;
            }
          } else {
            result = null;
          }
          if (result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + statement
                .getSql());
          }
          return result;
        } finally {
          commentCursor.close();
        }
      }

      @Override
      protected void finalize() {
        statement.release();
      }
    });
  }

  @Override
  public Single<Boolean> exists(final String geohash) {
    // LIMIT 1 inside EXISTS only stops the scan at the first match; the result is still a single 0
    // or 1.
    final String sql = "SELECT EXISTS(SELECT 1 FROM transit_region WHERE geohash = ? LIMIT 1);";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
    int _argIndex = 1;
    if (geohash == null) {
      // With a null geohash the comparison with NULL is never true, so exists(null) emits false
      // even when rows with a NULL geohash are stored.
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, geohash);
    }
    return RxRoom.createSingle(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor commentCursor = DBUtil.query(database, statement, false, null);
        try {
          final Boolean result;
          if (commentCursor.moveToFirst()) {
            final Integer commentResult;
            if (commentCursor.isNull(0)) {
              commentResult = null;
            } else {
              commentResult = commentCursor.getInt(0);
            }
            if (commentResult == null) {
              result = null;
            } else {
              result = commentResult != 0;
            }
          } else {
            result = null;
          }
          if (result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + statement
                .getSql());
          }
          return result;
        } finally {
          commentCursor.close();
        }
      }

      @Override
      protected void finalize() {
        statement.release();
      }
    });
  }

  @Override
  public Completable clear() {
    // Empties transit_region in one transaction and leaves the 'transit_region' sync row in synced
    // as it is.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        final SupportSQLiteStatement stmt = clearStatement.acquire();
        database.beginTransaction();
        try {
          // The row count is ignored, so clearing a table that is already empty completes
          // normally.
          stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          clearStatement.release(stmt);
        }
      }
    });
  }

  @Override
  public Flowable<List<String>> getAll() {
    final String sql = "SELECT geohash FROM transit_region";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
    // Room watches transit_region and runs the callable again after writes to that table, so a
    // fresh list is emitted each time; false means the read is not wrapped in a transaction.
    return RxRoom.createFlowable(database, false, new String[] {"transit_region"}, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor commentCursor = DBUtil.query(database, statement, false, null);
        try {
          // The list is sized from the cursor's row count. Rows come in whatever order SQLite
          // returns them, and a NULL geohash becomes a null entry.
          final List<String> result = new ArrayList<String>(commentCursor.getCount());
          while (commentCursor.moveToNext()) {
            final String _item;
            if (commentCursor.isNull(0)) {
              _item = null;
            } else {
              _item = commentCursor.getString(0);
            }
            result.add(_item);
          }
          return result;
        } finally {
          commentCursor.close();
        }
      }

      @Override
      protected void finalize() {
        statement.release();
      }
    });
  }
}
