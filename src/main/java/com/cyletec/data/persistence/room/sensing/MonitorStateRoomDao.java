/*
 * Implements SensingDao over Room for the monitor_state table, wrapping each call in an RxJava
 * Completable or Single whose database work runs only when subscribed. The constructor builds
 * three write helpers on the same RoomDatabase: an inline insert adapter used by insert,
 * MonitorStateDeleteAdapter used by insertAll, and the shared MonitorStateUploadStatement used by
 * countBatch, each run in its own transaction. Reads map cursor rows back into SensingRecord2,
 * converting state text through the two enum helpers and the upload integer into a boolean.
 * countBatch writes upload = 1, the value getAll filters on.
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

import com.cyletec.data.persistence.model.sensing.SensingRecord2;
import com.cyletec.internal.FeatureStatus;
import com.cyletec.internal.SensingDao;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings( {"unchecked", "deprecation"})
public final class MonitorStateRoomDao implements SensingDao {
    // Every adapter, statement and query in this class runs against this one database, which also
    // owns the transactions they use.
    private final RoomDatabase database;

    private final EntityInsertionAdapter<SensingRecord2> insertAdapter;

    private final EntityDeletionOrUpdateAdapter<SensingRecord2> deleteAdapter;

    // A shared statement: acquire() hands out one compiled UPDATE that must be given back with
    // release() after each use, so repeated countBatch calls reuse it.
    private final SharedSQLiteStatement uploadStatement;

    public MonitorStateRoomDao(final RoomDatabase database) {
        this.database = database;
        // INSERT OR IGNORE means a record that breaks a uniqueness constraint on the table is
        // skipped without error, so insert still completes.
        this.insertAdapter = new EntityInsertionAdapter<SensingRecord2>(database) {
            @Override
            public String createQuery() {
                return
                        "INSERT OR IGNORE INTO `monitor_state` (`timestamp`,`monitor`,`state`,"
                                + "`reason`,`upload`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(
                    final SupportSQLiteStatement stmt,
                    final SensingRecord2 value) {
                // Placeholders are 1-based and follow the column list in the query; nullable
                // values are bound as SQL NULL instead of passing null to bindString.
                stmt.bindLong(1, value.e());
                if (value.b() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.b());
                }
                if (value.d() == null) {
                    stmt.bindNull(3);
                } else {
                    // The state is stored as its enum constant's text, e.g. FeatureStatus.ERROR
                    // becomes "ERROR", which stringToEnum maps back on read.
                    stmt.bindString(3, __SensingRecord2State_enumToString(value.d()));
                }
                if (value.c() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.c());
                }
                // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false;
                // getAll selects only rows where it is 1.
                final int _tmp = value.a() ? 1 : 0;
                stmt.bindLong(5, _tmp);
            }
        };
        this.deleteAdapter = new MonitorStateDeleteAdapter(database);
        this.uploadStatement = new MonitorStateUploadStatement(database);
    }

    @Override
    public Completable insert(final SensingRecord2 record) {
        // fromCallable defers the work until subscription; the callable returns null only because
        // Callable needs a value, which Completable discards.
        return Completable.fromCallable(() -> {
            // If insert throws, endTransaction runs without setTransactionSuccessful, so the
            // transaction rolls back and the exception reaches the subscriber as an error.
            database.beginTransaction();
            try {
                insertAdapter.insert(record);
                database.setTransactionSuccessful();
                return null;
            } finally {
                database.endTransaction();
            }
        });
    }

    // Removes the given records, matched by timestamp and monitor.
    @Override
    public Completable insertAll(final Collection<SensingRecord2> records) {
        return Completable.fromCallable(() -> {
            database.beginTransaction();
            try {
                // handleMultiple binds and runs the delete once per record; all runs share this
                // transaction, so either every deletion commits or none does, and an empty
                // collection commits with no change.
                deleteAdapter.handleMultiple(records);
                database.setTransactionSuccessful();
                return null;
            } finally {
                database.endTransaction();
            }
        });
    }

    @Override
    public Single<List<SensingRecord2>> getAll() {
        final String _sql =
                "SELECT `monitor_state`.`timestamp` AS `timestamp`, `monitor_state`.`monitor` AS "
                        + "`monitor`, `monitor_state`.`state` AS `state`, "
                        + "`monitor_state`.`reason` AS `reason`, `monitor_state`.`upload` AS "
                        + "`upload` FROM monitor_state WHERE upload = 1";
        // The query takes no arguments, hence 0; it is released only in finalize below, so it
        // stays usable for every subscription to the returned Single.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<SensingRecord2>>() {
            @Override
            public List<SensingRecord2> call() {
                // Fixed positions 0 to 4 are read because the SELECT lists timestamp, monitor,
                // state, reason and upload in that order.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // The list is presized to the row count; an empty result yields an empty list
                    // rather than an error.
                    final List<SensingRecord2> _result = new ArrayList<SensingRecord2>(
                            _cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SensingRecord2 _item;
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(0);
                        final String _tmpMonitor;
                        if (_cursor.isNull(1)) {
                            _tmpMonitor = null;
                        } else {
                            _tmpMonitor = _cursor.getString(1);
                        }
                        final FeatureStatus _tmpState;
                        final String _tmp;
                        // The state text goes through stringToEnum, which returns null for null
                        // and throws for any text other than ENABLED, DISABLED or ERROR, failing
                        // the whole Single.
                        _tmp = _cursor.getString(2);
                        _tmpState = __SensingRecord2State_stringToEnum(_tmp);
                        final String _tmpReason;
                        if (_cursor.isNull(3)) {
                            _tmpReason = null;
                        } else {
                            _tmpReason = _cursor.getString(3);
                        }
                        // The constructor takes four values, so the upload flag read from column 4
                        // is applied afterwards through a(boolean).
                        _item =
                                new SensingRecord2(_tmpTimestamp, _tmpMonitor, _tmpState,
                                        _tmpReason);
                        final boolean _tmpUpload;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(4);
                        _tmpUpload = _tmp_1 != 0;
                        _item.a(_tmpUpload);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // This runs when the Callable is garbage collected, not after each query, so
                // repeated subscriptions can reuse the bound query.
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<SensingRecord2>> getBatch(final int maxBatchSize, final long upToTimestamp) {
        // Unlike getAll, this ignores the upload flag. Example: maxBatchSize 100 and upToTimestamp
        // 5000 give at most 100 rows with timestamp ≤ 5000; with no ORDER BY, SQLite chooses which
        // matching rows fill the limit, and a negative maxBatchSize removes the limit.
        final String _sql = "SELECT * FROM monitor_state WHERE timestamp <= ? LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, upToTimestamp);
        _argIndex = 2;
        _statement.bindLong(_argIndex, maxBatchSize);
        return RxRoom.createSingle(new Callable<List<SensingRecord2>>() {
            @Override
            public List<SensingRecord2> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // With SELECT *, positions depend on the table's column order, so indexes are
                    // looked up by name; getColumnIndexOrThrow fails if a named column is absent.
                    final int _cursorIndexOfTimestamp =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfMonitor =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "monitor");
                    final int _cursorIndexOfState =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfReason =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
                    final int _cursorIndexOfUpload =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
                    final List<SensingRecord2> _result = new ArrayList<SensingRecord2>(
                            _cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SensingRecord2 _item;
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        final String _tmpMonitor;
                        if (_cursor.isNull(_cursorIndexOfMonitor)) {
                            _tmpMonitor = null;
                        } else {
                            _tmpMonitor = _cursor.getString(_cursorIndexOfMonitor);
                        }
                        final FeatureStatus _tmpState;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfState);
                        _tmpState = __SensingRecord2State_stringToEnum(_tmp);
                        final String _tmpReason;
                        if (_cursor.isNull(_cursorIndexOfReason)) {
                            _tmpReason = null;
                        } else {
                            _tmpReason = _cursor.getString(_cursorIndexOfReason);
                        }
                        _item =
                                new SensingRecord2(_tmpTimestamp, _tmpMonitor, _tmpState,
                                        _tmpReason);
                        final boolean _tmpUpload;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfUpload);
                        _tmpUpload = _tmp_1 != 0;
                        _item.a(_tmpUpload);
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

    // Flags up to maxBatchSize records at or before upToTimestamp for upload and emits the number updated.
    @Override
    public Single<Integer> countBatch(final int maxBatchSize, final long upToTimestamp) {
        return Single.fromCallable(() -> {
            // The statement is acquired and bound inside the callable, so each subscription runs
            // the UPDATE again with the same bounds.
            final SupportSQLiteStatement _stmt = uploadStatement.acquire();
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, upToTimestamp);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, maxBatchSize);
            database.beginTransaction();
            try {
                // executeUpdateDelete returns the number of rows the UPDATE matched, including
                // rows already flagged. The outer IN matches every row sharing a chosen timestamp,
                // so this can exceed maxBatchSize: with rows at timestamps 10 (monitor A), 10
                // (monitor B) and 20, a limit of 2 picking 10 and 20 flags all three and emits 3.
                final Integer _result = _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
                return _result;
            } finally {
                database.endTransaction();
                // Release follows endTransaction in finally, so the shared statement is handed
                // back whether the update succeeded or threw.
                uploadStatement.release(_stmt);
            }
        });
    }

    @Override
    public Single<Integer> count() {
        final String _sql = "SELECT COUNT(*) FROM monitor_state";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<Integer>() {
            @Override
            public Integer call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final Integer _result;
                    // COUNT(*) always returns exactly one non-null row, so an empty table emits 0;
                    // the null and EmptyResultSetException branches are not reached by this query.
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
                        throw new EmptyResultSetException(
                                "Query returned empty result set: " + _statement.getSql());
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

    // Matching is exact and case-sensitive, so text such as "enabled" throws
    // IllegalArgumentException.
    private static FeatureStatus __SensingRecord2State_stringToEnum(final String _value) {
        if (_value == null) {
            return null;
        }
        switch (_value) {
            case "ENABLED": {
                return FeatureStatus.ENABLED;
            }
            case "DISABLED": {
                return FeatureStatus.DISABLED;
            }
            case "ERROR": {
                return FeatureStatus.ERROR;
            }
            default: {
                throw new IllegalArgumentException(
                        "Can't convert value to enum, unknown value: " + _value);
            }
        }
    }

    // Precondition: _value must be non-null, because a switch on a null enum throws
    // NullPointerException; the insert binder checks d() for null before calling.
    private String __SensingRecord2State_enumToString(final FeatureStatus _value) {
        switch (_value) {
            case ENABLED: {
                return "ENABLED";
            }
            case DISABLED: {
                return "DISABLED";
            }
            case ERROR: {
                return "ERROR";
            }
            default: {
                throw new IllegalArgumentException(
                        "Can't convert enum to string, unknown enum value: " + _value);
            }
        }
    }
}
