/*
 * Stores visits in the visit table, and regions in current_visit, for the SensingDao2 interface,
 * returning each operation as an RxJava type whose work runs only on subscription. Each write runs
 * in a transaction that commits only if the step completes. Each read acquires a pooled
 * RoomSQLiteQuery when the method is called and releases it in the callable's finalize. The upload
 * column ties countRange to getAll: countRange sets it to 1 for a bounded batch, and getAll
 * returns just those rows. current_visit is filled through delete, read by getLatest and emptied
 * by clear.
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

import com.cyletec.data.persistence.model.sensing.Visit;
import com.cyletec.internal.CircularRegion;
import com.cyletec.internal.SensingDao2;
import com.cyletec.model.domain.place.GeoCoordinates;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public final class VisitDao implements SensingDao2
{

    /**
     * All five adapters and statements below are built on this database, and every transaction in
     * this class is opened on it.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<Visit> visitInsertionAdapter;
    /**
     * Writes CircularRegion rows into current_visit, not visit, and is the only writer of that
     * table in this class.
     */
    private final EntityInsertionAdapter<CircularRegion> currentVisitInsertionAdapter;
    private final EntityDeletionOrUpdateAdapter<Visit> visitDeletionAdapter;
    /**
     * Each shared statement hands out one compiled statement; every acquire in this class is
     * paired with a release in a finally block.
     */
    private final SharedSQLiteStatement clearCurrentVisitStatement;
    private final SharedSQLiteStatement markVisitUploadedStatement;

    public VisitDao(RoomDatabase _roomDatabase)
    {
        database = _roomDatabase;
        visitInsertionAdapter = new VisitInsertionAdapter(_roomDatabase);
        currentVisitInsertionAdapter = new CurrentVisitInsertionAdapter(_roomDatabase);
        visitDeletionAdapter = new VisitDeletionAdapter(_roomDatabase);
        clearCurrentVisitStatement = new ClearCurrentVisitStatement(_roomDatabase);
        markVisitUploadedStatement = new VisitMarkUploadedStatement(_roomDatabase);
    }

    @Override
    public final Completable insert(final Visit visit)
    {
        // Re-subscribing repeats the insert, and OR REPLACE turns that into an overwrite of any
        // row it conflicts with.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call()
            {
                database.beginTransaction();
                try {
                    visitInsertionAdapter.insert(visit);
                    // If insert throws, this line is skipped and endTransaction rolls the write
                    // back before the error reaches the subscriber.
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }
                return null;
            }
        });
    }

    // Stores the given region as the current visit.
    @Override
    public final Completable delete(final CircularRegion circularRegion)
    {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call()
            {
                database.beginTransaction();
                try {
                    // A region that conflicts with a stored row is dropped without error, while
                    // clear empties the table so that nothing is left to conflict with.
                    currentVisitInsertionAdapter.insert(circularRegion);
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }
                return null;
            }
        });
    }

    // Deletes the given visits, matched by arrival timestamp.
    @Override
    public final Completable insertAll(final Collection<Visit> visits)
    {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call()
            {
                database.beginTransaction();
                try {
                    // All visits go through one transaction, so an exception on any of them rolls
                    // back the deletes already done; an empty collection commits nothing.
                    visitDeletionAdapter.handleMultiple(visits);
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
    public final Single<List<Visit>> getAll()
    {
        // Columns are read by position in this SELECT's order: 0 arrival, 1 departure, 2 latitude,
        // 3 longitude, 4 radius, 5 recorded and 6 upload.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
            "SELECT `visit`.`arrivalTimestamp` AS `arrivalTimestamp`, `visit`.`departureTimestamp` AS `departureTimestamp`, `visit`.`latitude` AS `latitude`, `visit`.`longitude` AS `longitude`, `visit`.`radius` AS `radius`, `visit`.`recordedTimestamp` AS `recordedTimestamp`, `visit`.`upload` AS `upload` FROM visit WHERE upload = 1",
            0);
        return RxRoom.createSingle(new Callable<List<Visit>>() {
            @Override
            public final List<Visit> call()
            {
                final Cursor _cursor = DBUtil.query(database, query, false, null);
                try {
                    // When no visit is marked uploaded, the result is an empty list, not an error.
                    final List<Visit> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Visit _item;
                        final long _tmpArrivalTimestamp = _cursor.getLong(0);
                        final long _tmpDepartureTimestamp = _cursor.getLong(1);
                        final double _tmpLatitude = _cursor.getDouble(2);
                        final double _tmpLongitude = _cursor.getDouble(3);
                        final float _tmpRadius = _cursor.getFloat(4);
                        final long _tmpRecordedTimestamp = _cursor.getLong(5);
                        // Visit takes the recorded timestamp third, ahead of the coordinates,
                        // which differs from the column order. Swapped arguments here would still
                        // compile, because all three timestamps are long and both coordinates are
                        // double.
                        _item = new Visit(_tmpArrivalTimestamp, _tmpDepartureTimestamp,
                            _tmpRecordedTimestamp, _tmpLatitude, _tmpLongitude, _tmpRadius);
                        // Any non-zero upload reads as true; VisitInsertionAdapter writes only 0
                        // or 1.
                        final boolean _tmpUploaded = _cursor.getInt(6) != 0;
                        _item.setUploaded(_tmpUploaded);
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
                // Releases the pooled query only once this callable is garbage collected, so the
                // same bound query serves every subscription until then.
                query.release();
            }
        });
    }

    @Override
    public final Single<List<Visit>> getRange(final int limit, final long timestamp)
    {
        // The arguments are bound at call time, so later subscriptions reuse these values.
        // Example: getRange(20, 5000) returns up to 20 visits whose arrivalTimestamp is at most
        // 5000, whatever their upload flag; with no ORDER BY, SQLite decides which 20 rows are
        // returned.
        final RoomSQLiteQuery query =
            RoomSQLiteQuery.acquire("SELECT * FROM visit WHERE arrivalTimestamp <= ? LIMIT ?", 2);
        int _argIndex = 1;
        query.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        query.bindLong(_argIndex, limit);
        return RxRoom.createSingle(new Callable<List<Visit>>() {
            @Override
            public final List<Visit> call()
            {
                final Cursor _cursor = DBUtil.query(database, query, false, null);
                try {
                    // With SELECT *, column positions follow the table definition, so each index
                    // is resolved by name; a renamed column makes getColumnIndexOrThrow throw, and
                    // the Single emits that as its error.
                    final int _cursorIndexOfArrivalTimestamp =
                        CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalTimestamp");
                    final int _cursorIndexOfDepartureTimestamp =
                        CursorUtil.getColumnIndexOrThrow(_cursor, "departureTimestamp");
                    final int _cursorIndexOfLatitude =
                        CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _cursorIndexOfLongitude =
                        CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfRadius =
                        CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
                    final int _cursorIndexOfRecordedTimestamp =
                        CursorUtil.getColumnIndexOrThrow(_cursor, "recordedTimestamp");
                    final int _cursorIndexOfUpload =
                        CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
                    final List<Visit> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Visit _item;
                        final long _tmpArrivalTimestamp =
                            _cursor.getLong(_cursorIndexOfArrivalTimestamp);
                        final long _tmpDepartureTimestamp =
                            _cursor.getLong(_cursorIndexOfDepartureTimestamp);
                        final double _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        final double _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        final float _tmpRadius = _cursor.getFloat(_cursorIndexOfRadius);
                        final long _tmpRecordedTimestamp =
                            _cursor.getLong(_cursorIndexOfRecordedTimestamp);
                        _item = new Visit(_tmpArrivalTimestamp, _tmpDepartureTimestamp,
                            _tmpRecordedTimestamp, _tmpLatitude, _tmpLongitude, _tmpRadius);
                        final boolean _tmpUploaded = _cursor.getInt(_cursorIndexOfUpload) != 0;
                        _item.setUploaded(_tmpUploaded);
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

    @Override
    public final Maybe<CircularRegion> getLatest()
    {
        // lat and lon come first in this SELECT, so indexes 0 and 1 are the coordinates and 2 and
        // 3 are the timestamp and radius, unlike the insert's column order.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
            "SELECT `lat`, `lon`, `current_visit`.`timestamp` AS `timestamp`, `current_visit`.`radius` AS `radius` from current_visit LIMIT 1",
            0);
        // Maybe.fromCallable completes without a value when the callable returns null, so an empty
        // current_visit gives an empty Maybe rather than an error.
        return Maybe.fromCallable(new Callable<CircularRegion>() {
            @Override
            public final CircularRegion call()
            {
                final Cursor _cursor = DBUtil.query(database, query, false, null);
                try {
                    final CircularRegion _result;
                    // LIMIT 1 with no ORDER BY means that, when several rows are stored, SQLite
                    // decides which one is returned.
                    if (_cursor.moveToFirst()) {
                        final long _tmpTimestamp = _cursor.getLong(2);
                        final float _tmpRadius = _cursor.getFloat(3);
                        final double _tmpLat = _cursor.getDouble(0);
                        final double _tmpLon = _cursor.getDouble(1);
                        // A GeoCoordinates is always built from lat and lon, even for a row that
                        // was stored with a null center.
                        final GeoCoordinates _tmpCenter = new GeoCoordinates(_tmpLat, _tmpLon);
                        _result = new CircularRegion(_tmpTimestamp, _tmpCenter, _tmpRadius);
                    } else {
                        _result = null;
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

    // Marks up to limit visits arrived at or before timestamp as uploaded; emits the updated row count.
    @Override
    public final Single<Integer> countRange(final int limit, final long timestamp)
    {
        // The statement is acquired and bound inside the callable, so each subscription binds the
        // same limit and timestamp afresh and releases the statement in finally, even if the
        // update throws.
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public final Integer call()
            {
                final SupportSQLiteStatement _stmt = markVisitUploadedStatement.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, timestamp);
                _argIndex = 2;
                _stmt.bindLong(_argIndex, limit);
                database.beginTransaction();
                try {
                    // Counts every row the UPDATE touched, including rows already uploaded.
                    // Example: 30 visits with distinct arrival times at or before the timestamp
                    // and a limit of 25 give 25; a limit of 0 gives 0.
                    final Integer _result = _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return _result;
                }
                finally {
                    database.endTransaction();
                    markVisitUploadedStatement.release(_stmt);
                }
            }
        });
    }

    @Override
    public final Completable clear()
    {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call()
            {
                // The statement is acquired before the transaction opens, and the finally block
                // releases it after endTransaction, so a failed delete still returns the
                // statement.
                final SupportSQLiteStatement _stmt = clearCurrentVisitStatement.acquire();
                database.beginTransaction();
                try {
                    // The changed-row count is discarded; the Completable reports only success or
                    // failure.
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                    clearCurrentVisitStatement.release(_stmt);
                }
                return null;
            }
        });
    }

    @Override
    public final Single<Integer> count()
    {
        // Counts all visits, uploaded or not. COUNT(*) returns one non-null row even for an empty
        // table, so that case emits 0, and EmptyResultSetException is thrown only if no value
        // comes back.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM visit", 0);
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
