/*
 * Stores device location samples in the device_location table through Room and reads them back as
 * LocationSample2 objects. Each write or delete is a Completable and each read is a Maybe or
 * Flowable whose Callable runs only when subscribed. Inserts go through LocationInsertionAdapter
 * and deletes through the shared LocationDeleteBeforeStatement, each inside a transaction on the
 * one database field. Both queries select the same ten columns in the same order, so the
 * cursor-to-object mapping in getAll and getLatest must change together with that column list and
 * with the adapter's bindings.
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

import com.cyletec.internal.RecordRepository;
import com.cyletec.internal.LocationSample2;
import com.cyletec.model.domain.place.GeoCoordinates;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class LocationDaoImpl implements RecordRepository {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<LocationSample2> insertionAdapter;
    private final SharedSQLiteStatement deleteBeforeStatement;

    public LocationDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new LocationInsertionAdapter(database);
        this.deleteBeforeStatement = new LocationDeleteBeforeStatement(database);
    }

    @Override
    public final Completable save(final LocationSample2 locationSample2) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call() {
                // If insert throws, setTransactionSuccessful is skipped, so endTransaction rolls
                // the insert back and the Completable signals the error.
                LocationDaoImpl.this.database.beginTransaction();
                try {
                    LocationDaoImpl.this.insertionAdapter.insert(locationSample2);
                    LocationDaoImpl.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    LocationDaoImpl.this.database.endTransaction();
                }
            }
        });
    }

    // Deletes every location recorded at or before the given timestamp
    @Override
    public final Completable deleteById(final long timestamp) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call() {
                SupportSQLiteStatement statement = LocationDaoImpl.this.deleteBeforeStatement.acquire();
                // Example: samples at 100, 200 and 300 with a bound value of 200 leave only 300,
                // because the statement compares with <=.
                statement.bindLong(1, timestamp);
                LocationDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    LocationDaoImpl.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    LocationDaoImpl.this.database.endTransaction();
                    // Released in finally after the transaction ends, so the shared statement can
                    // be acquired again even after a failed delete.
                    LocationDaoImpl.this.deleteBeforeStatement.release(statement);
                }
            }
        });
    }

    @Override
    public final Flowable<List<LocationSample2>> getAll() {
        // Sorted by ascending timestamp, so the list runs from oldest to newest.
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT `coordinate_lat`, `coordinate_lon`, `device_location`.`timestamp` AS `timestamp`, `device_location`.`horizontalAccuracy` AS `horizontalAccuracy`, `device_location`.`altitude` AS `altitude`, `device_location`.`verticalAccuracy` AS `verticalAccuracy`, `device_location`.`speed` AS `speed`, `device_location`.`speedAccuracy` AS `speedAccuracy`, `device_location`.`bearing` AS `bearing`, `device_location`.`bearingAccuracy` AS `bearingAccuracy` FROM device_location ORDER BY timestamp ASC", 0);
        // Re-queries and emits a new list each time Room sees a change to device_location,
        // including changes made by save and deleteById.
        return RxRoom.createFlowable(this.database, false, new String[]{"device_location"}, new Callable<List<LocationSample2>>() {
            @Override
            public final List<LocationSample2> call() {
                Cursor query = DBUtil.query(LocationDaoImpl.this.database, sql, false, null);
                try {
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        // Indexes follow the SELECT list: 0 is latitude, 1 longitude, 2 timestamp,
                        // 3 horizontal accuracy, 4 altitude (read as a double), 5 vertical
                        // accuracy, 6 speed, 7 speed accuracy, 8 bearing and 9 bearing accuracy.
                        // They are passed in constructor order: timestamp, then coordinates, then
                        // the measurements.
                        arrayList.add(new LocationSample2(query.getLong(2), new GeoCoordinates(query.getDouble(0), query.getDouble(1)), query.getFloat(3), query.getDouble(4), query.getFloat(5), query.getFloat(6), query.getFloat(7), query.getFloat(8), query.getFloat(9)));
                    }
                    return arrayList;
                } finally {
                    query.close();
                }
            }

            @Override
            protected final void finalize() {
                // The pooled query goes back to Room only when the Callable is garbage-collected,
                // because every subscription reuses it.
                sql.release();
            }
        });
    }

    @Override
    public final Maybe<LocationSample2> getLatest() {
        // Same columns as getAll, but newest first and limited to one row.
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT `coordinate_lat`, `coordinate_lon`, `device_location`.`timestamp` AS `timestamp`, `device_location`.`horizontalAccuracy` AS `horizontalAccuracy`, `device_location`.`altitude` AS `altitude`, `device_location`.`verticalAccuracy` AS `verticalAccuracy`, `device_location`.`speed` AS `speed`, `device_location`.`speedAccuracy` AS `speedAccuracy`, `device_location`.`bearing` AS `bearing`, `device_location`.`bearingAccuracy` AS `bearingAccuracy` FROM device_location ORDER BY timestamp DESC LIMIT 1", 0);
        return Maybe.fromCallable(new Callable<LocationSample2>() {
            @Override
            public final LocationSample2 call() {
                // Stays null when the table is empty, and the Maybe reports that as completion
                // without a value.
                LocationSample2 locationSample2 = null;
                Cursor query = DBUtil.query(LocationDaoImpl.this.database, sql, false, null);
                try {
                    if (query.moveToFirst()) {
                        // Same column-to-argument mapping as getAll.
                        locationSample2 = new LocationSample2(query.getLong(2), new GeoCoordinates(query.getDouble(0), query.getDouble(1)), query.getFloat(3), query.getDouble(4), query.getFloat(5), query.getFloat(6), query.getFloat(7), query.getFloat(8), query.getFloat(9));
                    }
                    return locationSample2;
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
