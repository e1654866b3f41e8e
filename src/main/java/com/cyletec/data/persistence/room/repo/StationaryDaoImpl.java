/*
 * Keeps stationary periods in the device_stationary table through Room, each with a start, an
 * optional end, a radius and a centre coordinate. insert adds a period, deleteById closes the
 * newest period through StationarySetEndStatement, and deleteOlderThan removes ended periods
 * through StationaryDeleteBeforeStatement, each running in a transaction when its Completable is
 * subscribed. getFirst reads the period with the latest start, and getAll streams every period and
 * emits again on each change to the table.
 */
package com.cyletec.data.persistence.room.repo;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.PendingEventDao;
import com.cyletec.internal.LocationFix2;
import com.cyletec.model.domain.place.GeoCoordinates;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class StationaryDaoImpl implements PendingEventDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<LocationFix2> insertionAdapter;
    /**
     * Shared UPDATE that writes the end time, used by deleteById.
     */
    private final SharedSQLiteStatement setEndStatement;
    /**
     * Shared DELETE keyed on the end column, used by deleteOlderThan.
     */
    private final SharedSQLiteStatement deleteBeforeStatement;

    public StationaryDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new StationaryInsertionAdapter(database);
        this.setEndStatement = new StationarySetEndStatement(database);
        this.deleteBeforeStatement = new StationaryDeleteBeforeStatement(database);
    }

    @Override
    public final Completable deleteOlderThan(final long endTimestamp) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call() {
                SupportSQLiteStatement statement = StationaryDaoImpl.this.deleteBeforeStatement.acquire();
                // The match is on end, not start. Example: rows ending at 150 and 300 plus an open
                // row with a NULL end, with a bound value of 200, lose only the first row; the
                // open row never matches because comparing NULL is never true.
                statement.bindLong(1, endTimestamp);
                StationaryDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    StationaryDaoImpl.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    StationaryDaoImpl.this.database.endTransaction();
                    // Released in finally after endTransaction, so the shared statement is
                    // reusable even when the delete throws.
                    StationaryDaoImpl.this.deleteBeforeStatement.release(statement);
                }
            }
        });
    }

    // Sets the end of the most recent stationary period if it is still open
    @Override
    public final Completable deleteById(final long endTimestamp) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call() {
                SupportSQLiteStatement statement = StationaryDaoImpl.this.setEndStatement.acquire();
                // Example: periods starting at 100 (ending at 150) and at 200 (end NULL), with a
                // bound value of 250, set the second row's end to 250. A second call then changes
                // nothing, because the newest row is no longer open.
                statement.bindLong(1, endTimestamp);
                StationaryDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    StationaryDaoImpl.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    StationaryDaoImpl.this.database.endTransaction();
                    StationaryDaoImpl.this.setEndStatement.release(statement);
                }
            }
        });
    }

    @Override
    public final Completable insert(final LocationFix2 locationFix2) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call() {
                // A failed insert skips setTransactionSuccessful, so endTransaction rolls it back
                // and the Completable errors.
                StationaryDaoImpl.this.database.beginTransaction();
                try {
                    StationaryDaoImpl.this.insertionAdapter.insert(locationFix2);
                    StationaryDaoImpl.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    StationaryDaoImpl.this.database.endTransaction();
                }
            }
        });
    }

    @Override
    public final Maybe<LocationFix2> getFirst() {
        // Ordering by start DESC makes this the period with the latest start, not the earliest.
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT `coordinate_lat`, `coordinate_lon`, `device_stationary`.`start` AS `start`, `device_stationary`.`end` AS `end`, `device_stationary`.`radius` AS `radius` FROM device_stationary ORDER BY start DESC LIMIT 1", 0);
        return Maybe.fromCallable(new Callable<LocationFix2>() {
            @Override
            public final LocationFix2 call() {
                LocationFix2 locationFix2 = null;
                Cursor query = DBUtil.query(StationaryDaoImpl.this.database, sql, false, null);
                try {
                    if (query.moveToFirst()) {
                        // The end column is nullable, so it is read through isNull into a boxed
                        // Long, and an open period yields null here.
                        Long end = query.isNull(3) ? null : Long.valueOf(query.getLong(3));
                        // Indexes follow the SELECT list: 0 is latitude, 1 longitude, 2 start, 3
                        // end and 4 radius.
                        locationFix2 = new LocationFix2(query.getLong(2), end, new GeoCoordinates(query.getDouble(0), query.getDouble(1)), query.getFloat(4));
                    }
                    // Stays null for an empty table, which the Maybe turns into an empty
                    // completion.
                    return locationFix2;
                } finally {
                    query.close();
                }
            }

            @Override
            protected final void finalize() {
                // The pooled query goes back to Room only when this Callable is garbage-collected.
                sql.release();
            }
        });
    }

    @Override
    public final Flowable<List<LocationFix2>> getAll() {
        // There is no ORDER BY, so callers get SQLite's row order rather than a guaranteed time
        // order.
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT `coordinate_lat`, `coordinate_lon`, `device_stationary`.`start` AS `start`, `device_stationary`.`end` AS `end`, `device_stationary`.`radius` AS `radius` FROM device_stationary", 0);
        // Re-runs on every change Room records for device_stationary, so insert, deleteById and
        // deleteOlderThan each cause a new list.
        return RxRoom.createFlowable(this.database, false, new String[]{"device_stationary"}, new Callable<List<LocationFix2>>() {
            @Override
            public final List<LocationFix2> call() {
                Cursor query = DBUtil.query(StationaryDaoImpl.this.database, sql, false, null);
                try {
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        // Same mapping as getFirst, with a null end for open periods.
                        arrayList.add(new LocationFix2(query.getLong(2), query.isNull(3) ? null : Long.valueOf(query.getLong(3)), new GeoCoordinates(query.getDouble(0), query.getDouble(1)), query.getFloat(4)));
                    }
                    return arrayList;
                } finally {
                    query.close();
                }
            }

            @Override
            protected final void finalize() {
                sql.release();
            }
        });
    }
}
