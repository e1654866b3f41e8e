/*
 * Reads and writes step samples in the step_count table for the RecordDao interface, and returns
 * each operation as an RxJava type whose work runs only on subscription. Writes go through the
 * insertion adapter, a deletion adapter and the shared mark-uploaded statement, each inside a
 * transaction that commits only if the step finishes without throwing. Each read acquires a pooled
 * RoomSQLiteQuery when the method is called and returns it to the pool in the callable's finalize.
 * The upload column links the methods: countRange sets it to 1, and getAll returns only the rows
 * where it is 1.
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

import com.cyletec.internal.StepSample;
import com.cyletec.internal.RecordDao;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public final class StepCountDao implements RecordDao
{

    /**
     * Every adapter and statement below is built on this database, and every transaction in this
     * class is opened on it.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<StepSample> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<StepSample> deletionAdapter;
    /**
     * Holds one compiled UPDATE that is reused across calls, so each acquire must be paired with a
     * release before the statement can be handed out again.
     */
    private final SharedSQLiteStatement markUploadedStatement;

    public StepCountDao(RoomDatabase _roomDatabase)
    {
        database = _roomDatabase;
        insertionAdapter = new StepCountInsertionAdapter(_roomDatabase);
        deletionAdapter = new StepSampleDeletionAdapter(_roomDatabase);
        markUploadedStatement = new StepCountMarkUploadedStatement(_roomDatabase);
    }

    @Override
    public final Completable insert(final StepSample sample)
    {
        // The callable runs again on each subscription, so subscribing twice inserts the sample
        // twice, subject to the OR IGNORE conflict rule.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call()
            {
                database.beginTransaction();
                try {
                    insertionAdapter.insert(sample);
                    // Without this mark, endTransaction rolls back, so an exception from insert
                    // leaves the table unchanged and reaches the subscriber as an error.
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }
                return null;
            }
        });
    }

    // Deletes the given samples, matched by timestamp.
    @Override
    public final Completable insertAll(final Collection<StepSample> samples)
    {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call()
            {
                database.beginTransaction();
                try {
                    // All samples are handled in one transaction, so an exception on any of them
                    // rolls back the ones already done; an empty collection commits an empty
                    // transaction.
                    deletionAdapter.handleMultiple(samples);
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }
                return null;
            }
        });
    }

    @Override
    public final Single<List<StepSample>> getAll()
    {
        // This SELECT fixes the column order, so the cursor is read by position: 0 is timestamp, 1
        // is steps and 2 is upload.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
            "SELECT `step_count`.`timestamp` AS `timestamp`, `step_count`.`steps` AS `steps`, `step_count`.`upload` AS `upload` FROM step_count WHERE upload = 1",
            0);
        return RxRoom.createSingle(new Callable<List<StepSample>>() {
            @Override
            public final List<StepSample> call()
            {
                final Cursor _cursor = DBUtil.query(database, query, false, null);
                try {
                    // getCount sizes the list up front; when no rows are marked uploaded, an empty
                    // list is emitted instead of an error.
                    final List<StepSample> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final long _tmpTimestamp = _cursor.getLong(0);
                        final int _tmpSteps = _cursor.getInt(1);
                        // StepSample takes steps before timestamp, which is the reverse of the
                        // column order.
                        final StepSample _item = new StepSample(_tmpSteps, _tmpTimestamp);
                        // Any non-zero upload value reads as true; the insertion adapter writes
                        // only 0 or 1.
                        final boolean _tmpProcessed = _cursor.getInt(2) != 0;
                        _item.setProcessed(_tmpProcessed);
                        _result.add(_item);
                    }
                    return _result;
                }
                finally {
                    _cursor.close();
                }
            }

            @Override
            protected final void finalize()
            {
                // Returns the pooled query only when this callable is garbage collected, not after
                // each run, so the same query serves every subscription until then.
                query.release();
            }
        });
    }

    @Override
    public final Single<List<StepSample>> getRange(final int limit, final long timestamp)
    {
        // Arguments are bound here, when getRange is called, so every later subscription uses
        // these values. Example: getRange(50, 1000) reads up to 50 rows with timestamp at most
        // 1000, whatever their upload flag; in SQLite a negative limit means no limit, and 0
        // returns nothing.
        final RoomSQLiteQuery query =
            RoomSQLiteQuery.acquire("SELECT * FROM step_count WHERE timestamp <= ? LIMIT ?", 2);
        int _argIndex = 1;
        query.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        query.bindLong(_argIndex, limit);
        return RxRoom.createSingle(new Callable<List<StepSample>>() {
            @Override
            public final List<StepSample> call()
            {
                final Cursor _cursor = DBUtil.query(database, query, false, null);
                try {
                    // With SELECT *, column positions follow the table definition, so they are
                    // looked up by name; a missing column makes getColumnIndexOrThrow throw, and
                    // the Single emits that as its error.
                    final int _cursorIndexOfTimestamp =
                        CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfSteps =
                        CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
                    final int _cursorIndexOfUpload =
                        CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
                    final List<StepSample> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final StepSample _item;
                        final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        final int _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
                        _item = new StepSample(_tmpSteps, _tmpTimestamp);
                        final boolean _tmpProcessed = _cursor.getInt(_cursorIndexOfUpload) != 0;
                        _item.setProcessed(_tmpProcessed);
                        _result.add(_item);
                    }
                    return _result;
                }
                finally {
                    _cursor.close();
                }
            }

            @Override
            protected final void finalize()
            {
                query.release();
            }
        });
    }

    // Marks up to limit samples at or before timestamp as uploaded; emits the updated row count.
    @Override
    public final Single<Integer> countRange(final int limit, final long timestamp)
    {
        // The statement is acquired and bound inside the callable, so each subscription binds
        // afresh and releases the statement in finally, even when the update throws.
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public final Integer call()
            {
                final SupportSQLiteStatement _stmt = markUploadedStatement.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, timestamp);
                _argIndex = 2;
                _stmt.bindLong(_argIndex, limit);
                database.beginTransaction();
                try {
                    // executeUpdateDelete counts every row the UPDATE touched, including rows
                    // already set to 1. Example: with 120 distinct timestamps at or before the
                    // bound one and a limit of 100, the result is 100.
                    final Integer _result = _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return _result;
                }
                finally {
                    database.endTransaction();
                    markUploadedStatement.release(_stmt);
                }
            }
        });
    }

    @Override
    public final Single<Integer> count()
    {
        // COUNT(*) with no GROUP BY always yields one row, so an empty table emits 0; the null and
        // no-row branches turn any missing value into EmptyResultSetException.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM step_count", 0);
        return RxRoom.createSingle(new Callable<Integer>() {
            @Override
            public final Integer call()
            {
                final Cursor _cursor = DBUtil.query(database, query, false, null);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = _cursor.getInt(0);
                        }
                    } else {
                        _result = null;
                    }
                    if (_result == null) {
                        throw new EmptyResultSetException(
                            "Query returned empty result set: " + query.getSql());
                    }
                    return _result;
                }
                finally {
                    _cursor.close();
                }
            }

            @Override
            protected final void finalize()
            {
                query.release();
            }
        });
    }
}
