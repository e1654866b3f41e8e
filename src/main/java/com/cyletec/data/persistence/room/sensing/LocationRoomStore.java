/*
 * Provides a Room-backed store for location rows that wraps every database action in a lazy RxJava
 * Completable or Single, so nothing runs until subscription. The constructor builds an insert
 * adapter, a delete adapter and a shared update statement on the same RoomDatabase, and each write
 * runs inside its own explicit transaction. By effect, insert and insertAll change rows in
 * opposite directions: insert adds one record, while insertAll removes records matched by
 * timestamp. countBatch flags rows for upload. Two readers return either the rows already flagged
 * or a capped slice up to a timestamp, and count reports the table size.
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

import com.cyletec.data.persistence.model.sensing.Location2;
import com.cyletec.internal.SensingRecordDao;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public final class LocationRoomStore implements SensingRecordDao {
    /**
     * The adapters and the shared statement are built on this database, and the transactions below
     * are opened on it directly.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<Location2> locationInsertAdapter;
    private final EntityDeletionOrUpdateAdapter<Location2> locationDeleteAdapter;
    /**
     * A shared statement: each acquire must be paired with a release, which countBatch does in its
     * finally block.
     */
    private final SharedSQLiteStatement markUploadedStatement;

    public LocationRoomStore(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.locationInsertAdapter = new LocationInsertAdapter(roomDatabase);
        this.locationDeleteAdapter = new LocationDeleteAdapter(roomDatabase);
        this.markUploadedStatement = new LocationMarkUploadedStatement(roomDatabase);
    }

    @Override
    public final Completable insert(final Location2 record) {
        // Inserts one record in its own transaction. A record that clashes with a table constraint
        // is skipped by OR IGNORE, and the Completable still completes.
        return Completable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // endTransaction in finally rolls back unless setTransactionSuccessful ran, so a
                // failed insert leaves the table unchanged.
                LocationRoomStore.this.database.beginTransaction();
                try {
                    LocationRoomStore.this.locationInsertAdapter.insert(record);
                    LocationRoomStore.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    LocationRoomStore.this.database.endTransaction();
                }
            }
        });
    }

    // Deletes the given records, matched by timestamp.
    @Override
    public final Completable insertAll(final Collection<Location2> records) {
        // Each record is matched only by its timestamp. The whole collection is removed in one
        // transaction, so it commits or rolls back as a unit; an empty collection commits without
        // changes.
        return Completable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                LocationRoomStore.this.database.beginTransaction();
                try {
                    // handleMultiple runs the delete once per record, and its row total is not
                    // passed on.
                    LocationRoomStore.this.locationDeleteAdapter.handleMultiple(records);
                    LocationRoomStore.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    LocationRoomStore.this.database.endTransaction();
                }
            }
        });
    }

    @Override
    public final Single<List<Location2>> getAll() {
        // Only rows with upload = 1 are returned. The explicit column list pins timestamp to
        // position 0 and upload to position 12, and the mapping below reads by those positions.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `location`.`timestamp` AS `timestamp`, `location`.`latitude` AS `latitude`, `location`.`longitude` AS `longitude`, `location`.`horizontalAccuracy` AS `horizontalAccuracy`, `location`.`altitude` AS `altitude`, `location`.`verticalAccuracy` AS `verticalAccuracy`, `location`.`speed` AS `speed`, `location`.`speedAccuracy` AS `speedAccuracy`, `location`.`bearing` AS `bearing`, `location`.`bearingAccuracy` AS `bearingAccuracy`, `location`.`recordedTimestamp` AS `recordedTimestamp`, `location`.`mocked` AS `mocked`, `location`.`upload` AS `upload` FROM location WHERE upload = 1", 0);
        return RxRoom.createSingle(new Callable<List<Location2>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<Location2> call() throws Exception {
                Cursor cursorQuery = DBUtil.query(LocationRoomStore.this.database, query, false, null);
                try {
                    // getCount pre-sizes the list, and an empty result gives an empty list rather
                    // than an error.
                    ArrayList arrayList = new ArrayList(cursorQuery.getCount());
                    while (cursorQuery.moveToNext()) {
                        // Reads by fixed positions that must match the SELECT list above.
                        // Accuracies, speed and bearing are read as float, while latitude,
                        // longitude and altitude are read as double.
                        long timestamp = cursorQuery.getLong(0);
                        double latitude = cursorQuery.getDouble(1);
                        double longitude = cursorQuery.getDouble(2);
                        float horizontalAccuracy = cursorQuery.getFloat(3);
                        double altitude = cursorQuery.getDouble(4);
                        float verticalAccuracy = cursorQuery.getFloat(5);
                        float speed = cursorQuery.getFloat(6);
                        float speedAccuracy = cursorQuery.getFloat(7);
                        float bearing = cursorQuery.getFloat(8);
                        float bearingAccuracy = cursorQuery.getFloat(9);
                        long recordedTimestamp = cursorQuery.getLong(10);
                        // The constructor takes the first twelve values, so upload starts true and
                        // is cleared when column 12 holds 0. For example, a stored 1 gives true
                        // and a stored 0 gives false.
                        boolean upload = true;
                        boolean mocked = cursorQuery.getInt(11) != 0;
                        Location2 recordAsLocation = new Location2(timestamp, latitude, longitude, horizontalAccuracy, altitude, verticalAccuracy, speed, speedAccuracy, bearing, bearingAccuracy, recordedTimestamp, mocked);
                        if (cursorQuery.getInt(12) == 0) {
                            upload = false;
                        }
                        recordAsLocation.setUpload(upload);
                        arrayList.add(recordAsLocation);
                    }
                    return arrayList;
                } finally {
                    cursorQuery.close();
                }
            }
        });
    }

    @Override
    public final Single<List<Location2>> getBatch(int limit, long untilTimestamp) {
        // untilTimestamp is an inclusive bound and limit caps the row count, regardless of the
        // upload flag. For example, limit 200 and untilTimestamp 9000 give at most 200 rows with
        // timestamp ≤ 9000. Without ORDER BY, which rows fill the limit follows SQLite's scan
        // order.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM location WHERE timestamp <= ? LIMIT ?", 2);
        query.bindLong(1, untilTimestamp);
        query.bindLong(2, limit);
        return RxRoom.createSingle(new Callable<List<Location2>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<Location2> call() throws Exception {
                Cursor cursorQuery = DBUtil.query(LocationRoomStore.this.database, query, false, null);
                try {
                    // SELECT * does not fix column order in this code, so each index is looked up
                    // by name. A missing column throws before any row is read.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "timestamp");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "latitude");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "longitude");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "horizontalAccuracy");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "altitude");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "verticalAccuracy");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "speed");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "speedAccuracy");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "bearing");
                    int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "bearingAccuracy");
                    int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "recordedTimestamp");
                    int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "mocked");
                    int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "upload");
                    ArrayList arrayList = new ArrayList(cursorQuery.getCount());
                    while (cursorQuery.moveToNext()) {
                        long timestamp = cursorQuery.getLong(columnIndexOrThrow);
                        double latitude = cursorQuery.getDouble(columnIndexOrThrow2);
                        double longitude = cursorQuery.getDouble(columnIndexOrThrow3);
                        float horizontalAccuracy = cursorQuery.getFloat(columnIndexOrThrow4);
                        double altitude = cursorQuery.getDouble(columnIndexOrThrow5);
                        float verticalAccuracy = cursorQuery.getFloat(columnIndexOrThrow6);
                        float speed = cursorQuery.getFloat(columnIndexOrThrow7);
                        float speedAccuracy = cursorQuery.getFloat(columnIndexOrThrow8);
                        float bearing = cursorQuery.getFloat(columnIndexOrThrow9);
                        float bearingAccuracy = cursorQuery.getFloat(columnIndexOrThrow10);
                        long recordedTimestamp = cursorQuery.getLong(columnIndexOrThrow11);
                        // Any nonzero stored value counts as true for mocked here, and for upload
                        // two lines below.
                        boolean mocked = cursorQuery.getInt(columnIndexOrThrow12) != 0;
                        Location2 recordAsLocation = new Location2(timestamp, latitude, longitude, horizontalAccuracy, altitude, verticalAccuracy, speed, speedAccuracy, bearing, bearingAccuracy, recordedTimestamp, mocked);
                        recordAsLocation.setUpload(cursorQuery.getInt(columnIndexOrThrow13) != 0);
                        arrayList.add(recordAsLocation);
                    }
                    return arrayList;
                } finally {
                    cursorQuery.close();
                }
            }
        });
    }

    // Flags up to batchSize records at or before untilTimestamp for upload; emits the number of updated rows.
    @Override
    public final Single<Integer> countBatch(final int batchSize, final long untilTimestamp) {
        // Single.fromCallable defers the update until subscription and emits the row count as the
        // Single's value.
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The statement is acquired and bound before the transaction opens. Release
                // happens after endTransaction in finally, so the shared slot is freed even on
                // failure.
                SupportSQLiteStatement statement = LocationRoomStore.this.markUploadedStatement.acquire();
                statement.bindLong(1, untilTimestamp);
                statement.bindLong(2, batchSize);
                LocationRoomStore.this.database.beginTransaction();
                try {
                    // executeUpdateDelete returns the rows the UPDATE matched. For example,
                    // batchSize 50 and untilTimestamp 1000 with 80 qualifying rows yields 50. Rows
                    // already flagged can be matched again and are counted.
                    Integer updatedRows = Integer.valueOf(statement.executeUpdateDelete());
                    LocationRoomStore.this.database.setTransactionSuccessful();
                    return updatedRows;
                } finally {
                    LocationRoomStore.this.database.endTransaction();
                    LocationRoomStore.this.markUploadedStatement.release(statement);
                }
            }
        });
    }

    @Override
    public final Single<Integer> count() {
        // Counts every row in location, flagged or not.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM location", 0);
        return RxRoom.createSingle(new Callable<Integer>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public Integer call() throws Exception {
                Cursor cursorQuery = DBUtil.query(LocationRoomStore.this.database, query, false, null);
                try {
                    Integer rowCount = null;
                    // A missing first row or a NULL count leaves rowCount null, which then becomes
                    // an EmptyResultSetException carrying the SQL text.
                    if (cursorQuery.moveToFirst() && !cursorQuery.isNull(0)) {
                        rowCount = Integer.valueOf(cursorQuery.getInt(0));
                    }
                    if (rowCount != null) {
                        return rowCount;
                    }
                    throw new EmptyResultSetException("Query returned empty result set: " + query.getSql());
                } finally {
                    cursorQuery.close();
                }
            }
        });
    }
}
