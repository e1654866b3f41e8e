/*
 * Gives RxJava access to two SQLite tables through one shared RoomDatabase: battery_level for
 * BatteryLevel readings and battery_status for BatteryState entries. The constructor builds one
 * insert adapter and one delete adapter per table, plus two shared update statements that set the
 * upload flag. Each method returns a Completable or Single, so no SQL runs until subscription.
 * Writes run between beginTransaction and endTransaction, and queries map cursor rows back into
 * entities with the upload flag restored. The update statements set upload = 1 on rows at or
 * before a timestamp, and getAllReadings and getAllBatches return only rows carrying that flag.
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

import com.cyletec.data.persistence.model.sensing.BatteryLevel;
import com.cyletec.data.persistence.model.sensing.BatteryState;
import com.cyletec.internal.SensingDao5;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public final class BatterySensingDao implements SensingDao5 {

    /**
     * Every adapter and statement below is bound to this same database, and every transaction in
     * this class begins and ends on it.
     */
    private final RoomDatabase __db;
    /**
     * The adapters are built once in the constructor and kept, so each can reuse its compiled
     * statement across calls instead of preparing it again.
     */
    private final EntityInsertionAdapter<BatteryLevel> __insertionAdapterOfBatteryLevel;
    private final EntityInsertionAdapter<BatteryState> __insertionAdapterOfBatteryState;
    private final EntityDeletionOrUpdateAdapter<BatteryLevel> __deletionAdapterOfBatteryLevel;
    private final EntityDeletionOrUpdateAdapter<BatteryState> __deletionAdapterOfBatteryState;
    /**
     * These shared update statements must be acquired, bound and released again by the caller.
     * countReadingsSince and countBatchesSince do this, with the release in their finally blocks.
     */
    private final SharedSQLiteStatement __preparedStmtOfMarkUploadLevels;
    private final SharedSQLiteStatement __preparedStmtOfMarkUploadState;

    public BatterySensingDao(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBatteryLevel = new BatteryLevelInsertAdapter(__db);
        this.__insertionAdapterOfBatteryState = new BatteryStatusInsertAdapter(__db);
        this.__deletionAdapterOfBatteryLevel = new BatteryLevelDeleteAdapter(__db);
        this.__deletionAdapterOfBatteryState = new BatteryStatusDeleteAdapter(__db);
        this.__preparedStmtOfMarkUploadLevels = new MarkLevelsUploadedStatement(__db);
        this.__preparedStmtOfMarkUploadState = new MarkStatusesUploadedStatement(__db);
    }

    @Override
    public Completable insertReading(final BatteryLevel reading) {
        // fromCallable defers the insert until subscription and turns a thrown database exception
        // into onError. The Callable's null return carries no value.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                // The transaction opens before the insert so the adapter's statement runs inside
                // it. endTransaction in finally commits only if setTransactionSuccessful was
                // reached, and otherwise rolls back.
                BatterySensingDao.this.__db.beginTransaction();
                try {
                    // Under INSERT OR IGNORE a conflicting reading is dropped without error, so
                    // completion does not prove a new row was written.
                    BatterySensingDao.this.__insertionAdapterOfBatteryLevel.insert(reading);
                    BatterySensingDao.this.__db.setTransactionSuccessful();
                    return null;
                } finally {
                    BatterySensingDao.this.__db.endTransaction();
                }
            }
        });
    }

    @Override
    public Completable insertBatch(final BatteryState batch) {
        // Same pattern as insertReading: deferred until subscribe, one transaction, and
        // ignored conflicts complete normally.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                BatterySensingDao.this.__db.beginTransaction();
                try {
                    BatterySensingDao.this.__insertionAdapterOfBatteryState.insert(batch);
                    BatterySensingDao.this.__db.setTransactionSuccessful();
                    return null;
                } finally {
                    BatterySensingDao.this.__db.endTransaction();
                }
            }
        });
    }

    @Override
    public Completable insertBatches(final Collection<BatteryState> batches) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                // Every element of the collection goes through handleMultiple inside this one
                // transaction. If any statement throws, nothing is committed; an empty collection
                // commits an empty transaction.
                BatterySensingDao.this.__db.beginTransaction();
                try {
                    BatterySensingDao.this.__deletionAdapterOfBatteryState.handleMultiple(batches);
                    BatterySensingDao.this.__db.setTransactionSuccessful();
                    return null;
                } finally {
                    BatterySensingDao.this.__db.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<List<BatteryLevel>> getAllReadings() {
        // Only rows whose upload flag is 1 come back. These are the rows the mark-uploaded update
        // statements have set; unflagged readings never appear here.
        final String _sql = "SELECT `battery_level`.`timestamp` AS `timestamp`, `battery_level`.`level` AS `level`, `battery_level`.`upload` AS `upload` FROM battery_level WHERE upload = 1";
        // The pooled query object is acquired now, at call time, and goes back to Room's pool only
        // in finalize below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<BatteryLevel>>() {
            @Override
            public List<BatteryLevel> call() {
                final Cursor _cursor = DBUtil.query(BatterySensingDao.this.__db, _statement, false, null);
                try {
                    // Fixed positions work because this query lists and aliases its three columns
                    // in this order. The SELECT * queries in this class look their indexes up by
                    // name instead.
                    final int _cursorIndexOfTimestamp = 0;
                    final int _cursorIndexOfLevel = 1;
                    final int _cursorIndexOfUpload = 2;
                    // getCount presizes the list. A query with zero matching rows yields an empty
                    // list, not an error.
                    final List<BatteryLevel> _result = new ArrayList<BatteryLevel>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        final float _tmpLevel;
                        // The level was stored as a double and is narrowed to float here, so
                        // precision beyond float is lost on a round trip.
                        _tmpLevel = _cursor.getFloat(_cursorIndexOfLevel);
                        final BatteryLevel _item;
                        // BatteryLevel takes the timestamp first, while BatteryState takes the
                        // state first. Keep these argument orders apart when editing the mappers.
                        _item = new BatteryLevel(_tmpTimestamp, _tmpLevel);
                        final boolean _tmpUpload;
                        // Any nonzero stored value reads as true, matching the 1 or 0 the insert
                        // adapter writes.
                        _tmpUpload = _cursor.getInt(_cursorIndexOfUpload) != 0;
                        _item.setUpload(_tmpUpload);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when reading a row throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The query is released here rather than at the end of call. This keeps the bound
                // query alive so the same Single can be subscribed to again; it returns to the
                // pool once the Callable is garbage-collected.
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<BatteryState>> getBatchesSince(final int limit, final long timestm) {
        // The bound includes timestm itself, and LIMIT without ORDER BY leaves open which matching
        // rows are picked; in SQLite a negative limit removes the cap. For example, limit 50 and
        // timestm 1000 return at most 50 rows whose timestamp is 1000 or less.
        final String _sql = "SELECT * FROM battery_status WHERE timestamp <= ? LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // The values are bound once here, so every subscription to the returned Single re-runs the
        // query with these same arguments.
        _statement.bindLong(_argIndex, timestm);
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        return RxRoom.createSingle(new Callable<List<BatteryState>>() {
            @Override
            public List<BatteryState> call() {
                final Cursor _cursor = DBUtil.query(BatterySensingDao.this.__db, _statement, false, null);
                try {
                    // SELECT * positions follow the table definition, so each column index is
                    // looked up by name. A missing column makes getColumnIndexOrThrow throw
                    // IllegalArgumentException.
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
                    final List<BatteryState> _result = new ArrayList<BatteryState>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        final int _tmpState;
                        _tmpState = _cursor.getInt(_cursorIndexOfState);
                        final BatteryState _item;
                        // The state comes first in the BatteryState constructor.
                        _item = new BatteryState(_tmpState, _tmpTimestamp);
                        final boolean _tmpUpload;
                        _tmpUpload = _cursor.getInt(_cursorIndexOfUpload) != 0;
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
    public Completable deleteReadings(final Collection<BatteryLevel> readings) {
        // Same single-transaction delete as insertBatches, with matching by timestamp only.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                BatterySensingDao.this.__db.beginTransaction();
                try {
                    BatterySensingDao.this.__deletionAdapterOfBatteryLevel.handleMultiple(readings);
                    BatterySensingDao.this.__db.setTransactionSuccessful();
                    return null;
                } finally {
                    BatterySensingDao.this.__db.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<Integer> countAllReadings() {
        // This counts every battery_level row, flagged or not, unlike getAllReadings. COUNT(*)
        // without GROUP BY returns one row even for an empty table, giving 0.
        final String _sql = "SELECT COUNT(*) FROM battery_level";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<Integer>() {
            @Override
            public Integer call() {
                final Cursor _cursor = DBUtil.query(BatterySensingDao.this.__db, _statement, false, null);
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
                    // A missing row or a NULL count surfaces as EmptyResultSetException through
                    // the Single's onError rather than as a null result.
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

    @Override
    public Single<Integer> countReadingsSince(final int limit, final long timestm) {
        // Runs the MarkLevelsUploadedStatement update: up to limit rows of battery_level at or
        // before timestm get upload = 1, and the Single emits how many rows SQLite reports as
        // changed. Rows that were already flagged are rewritten and counted too.
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                // The shared statement is acquired before the transaction opens and released in
                // finally after it ends, so it is handed back even when the update throws.
                final SupportSQLiteStatement _stmt = BatterySensingDao.this.__preparedStmtOfMarkUploadLevels.acquire();
                int _argIndex = 1;
                // Argument 1 is the timestamp bound and argument 2 the LIMIT of the inner SELECT,
                // in the query's placeholder order. For example, limit 100 with 250 matching rows
                // flags 100 rows and emits 100; with 30 matching rows it emits 30.
                _stmt.bindLong(_argIndex, timestm);
                _argIndex = 2;
                _stmt.bindLong(_argIndex, limit);
                BatterySensingDao.this.__db.beginTransaction();
                try {
                    // executeUpdateDelete returns the count of changed rows, boxed for the Single.
                    // No matching rows gives 0, not an error.
                    final Integer _result = _stmt.executeUpdateDelete();
                    BatterySensingDao.this.__db.setTransactionSuccessful();
                    return _result;
                } finally {
                    BatterySensingDao.this.__db.endTransaction();
                    BatterySensingDao.this.__preparedStmtOfMarkUploadLevels.release(_stmt);
                }
            }
        });
    }

    @Override
    public Single<Integer> countBatchesSince(final int limit, final long timestm) {
        // Same as countReadingsSince, applied to battery_status.
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                final SupportSQLiteStatement _stmt = BatterySensingDao.this.__preparedStmtOfMarkUploadState.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, timestm);
                _argIndex = 2;
                _stmt.bindLong(_argIndex, limit);
                BatterySensingDao.this.__db.beginTransaction();
                try {
                    final Integer _result = _stmt.executeUpdateDelete();
                    BatterySensingDao.this.__db.setTransactionSuccessful();
                    return _result;
                } finally {
                    BatterySensingDao.this.__db.endTransaction();
                    BatterySensingDao.this.__preparedStmtOfMarkUploadState.release(_stmt);
                }
            }
        });
    }

    @Override
    public Single<Integer> countAllBatches() {
        // This counts every battery_status row whatever its upload flag, while getAllBatches
        // returns only the flagged ones.
        final String _sql = "SELECT COUNT(*) FROM battery_status";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<Integer>() {
            @Override
            public Integer call() {
                final Cursor _cursor = DBUtil.query(BatterySensingDao.this.__db, _statement, false, null);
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

    @Override
    public Single<List<BatteryState>> getAllBatches() {
        // Only flagged rows are returned. The aliased column list in fixed order is what makes the
        // constant indexes below valid.
        final String _sql = "SELECT `battery_status`.`timestamp` AS `timestamp`, `battery_status`.`state` AS `state`, `battery_status`.`upload` AS `upload` FROM battery_status WHERE upload = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<BatteryState>>() {
            @Override
            public List<BatteryState> call() {
                final Cursor _cursor = DBUtil.query(BatterySensingDao.this.__db, _statement, false, null);
                try {
                    final int _cursorIndexOfTimestamp = 0;
                    final int _cursorIndexOfState = 1;
                    final int _cursorIndexOfUpload = 2;
                    final List<BatteryState> _result = new ArrayList<BatteryState>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        final int _tmpState;
                        _tmpState = _cursor.getInt(_cursorIndexOfState);
                        final BatteryState _item;
                        // The state comes before the timestamp here, the reverse of BatteryLevel's
                        // constructor.
                        _item = new BatteryState(_tmpState, _tmpTimestamp);
                        final boolean _tmpUpload;
                        _tmpUpload = _cursor.getInt(_cursorIndexOfUpload) != 0;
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
     * Counterpart of getBatchesSince for battery_level: an inclusive timestamp bound, an
     * unordered LIMIT, and arguments bound at call time.
     */
    @Override
    public Single<List<BatteryLevel>> getReadingsSince(final int limit, final long timestm) {
        final String _sql = "SELECT * FROM battery_level WHERE timestamp <= ? LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timestm);
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        return RxRoom.createSingle(new Callable<List<BatteryLevel>>() {
            @Override
            public List<BatteryLevel> call() {
                final Cursor _cursor = DBUtil.query(BatterySensingDao.this.__db, _statement, false, null);
                try {
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
                    final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
                    final List<BatteryLevel> _result = new ArrayList<BatteryLevel>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        final float _tmpLevel;
                        // The level is narrowed from the stored double to float, as in
                        // getAllReadings.
                        _tmpLevel = _cursor.getFloat(_cursorIndexOfLevel);
                        final BatteryLevel _item;
                        _item = new BatteryLevel(_tmpTimestamp, _tmpLevel);
                        final boolean _tmpUpload;
                        _tmpUpload = _cursor.getInt(_cursorIndexOfUpload) != 0;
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
                // As in the other queries, the bound statement is returned to the pool only when
                // the Callable is garbage-collected, so resubscribing reuses it.
                _statement.release();
            }
        });
    }
}
