/*
 * Provides a Room-backed store for beacon_info rows that wraps each database action in a lazy
 * RxJava Completable or Single, so nothing runs until subscription. The constructor builds one
 * insert adapter, one delete adapter and one shared update statement on the same RoomDatabase, and
 * the write methods run these inside explicit transactions. By effect, insertRecords removes rows,
 * deleteRecords adds rows, and countRecordsBatch flags rows for upload and emits how many. The
 * read methods map cursor rows to BeaconRecord, passing seven columns to the constructor and
 * setting upload afterwards.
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

import com.cyletec.data.persistence.model.sensing.BeaconRecord;
import com.cyletec.internal.SensingDataStore;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public final class BeaconRoomStore implements SensingDataStore {
    /**
     * The adapters and the statement below are all built on this database, and the transactions
     * are opened on it directly.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<BeaconRecord> beaconInsertAdapter;
    private final EntityDeletionOrUpdateAdapter<BeaconRecord> beaconDeleteAdapter;
    /**
     * A shared statement: acquire hands out the compiled statement, and release must give it back,
     * as countRecordsBatch does in its finally block.
     */
    private final SharedSQLiteStatement markUploadedStatement;

    public BeaconRoomStore(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.beaconInsertAdapter = new BeaconInsertAdapter(roomDatabase);
        this.beaconDeleteAdapter = new BeaconDeleteAdapter(roomDatabase);
        this.markUploadedStatement = new BeaconMarkUploadedStatement(roomDatabase);
    }

    // Deletes the given records, matched by timestamp.
    @Override
    public final Completable insertRecords(final Collection<BeaconRecord> records) {
        // fromCallable defers the work until subscription, and the Completable ignores the null
        // the callable returns.
        return Completable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The transaction makes the multi-row delete all-or-nothing. endTransaction in
                // finally rolls back unless setTransactionSuccessful was reached, for example when
                // a delete throws.
                BeaconRoomStore.this.database.beginTransaction();
                try {
                    // handleMultiple runs the timestamp delete once per record. An empty
                    // collection deletes nothing and still commits.
                    BeaconRoomStore.this.beaconDeleteAdapter.handleMultiple(records);
                    BeaconRoomStore.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    BeaconRoomStore.this.database.endTransaction();
                }
            }
        });
    }

    @Override
    public final Single<List<BeaconRecord>> getAllRecords() {
        // Only rows already flagged upload = 1 are returned. The explicit column list fixes
        // positions 0 to 7, which the mapping below reads by index rather than by name.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `beacon_info`.`timestamp` AS `timestamp`, `beacon_info`.`beaconId1` AS `beaconId1`, `beacon_info`.`beaconId2` AS `beaconId2`, `beacon_info`.`beaconId3` AS `beaconId3`, `beacon_info`.`name` AS `name`, `beacon_info`.`rssi` AS `rssi`, `beacon_info`.`txPower` AS `txPower`, `beacon_info`.`upload` AS `upload` FROM beacon_info WHERE upload = 1", 0);
        return RxRoom.createSingle(new Callable<List<BeaconRecord>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<BeaconRecord> call() throws Exception {
                Cursor cursorQuery = DBUtil.query(BeaconRoomStore.this.database, query, false, null);
                try {
                    // getCount pre-sizes the list. A query that matches no rows yields an empty
                    // list, not an error.
                    ArrayList arrayList = new ArrayList(cursorQuery.getCount());
                    while (cursorQuery.moveToNext()) {
                        // Positions 1 to 4 are nullable text and become null when the column is
                        // SQL NULL. rssi and txPower are read as int.
                        BeaconRecord beaconRecord = new BeaconRecord(cursorQuery.getLong(0), cursorQuery.isNull(1) ? null : cursorQuery.getString(1), cursorQuery.isNull(2) ? null : cursorQuery.getString(2), cursorQuery.isNull(3) ? null : cursorQuery.getString(3), cursorQuery.isNull(4) ? null : cursorQuery.getString(4), cursorQuery.getInt(5), cursorQuery.getInt(6));
                        // upload is not a constructor argument, so it is set after construction. A
                        // value of 0 gives false, and any other value gives true.
                        boolean upload = true;
                        if (cursorQuery.getInt(7) == 0) {
                            upload = false;
                        }
                        beaconRecord.setUpload(upload);
                        arrayList.add(beaconRecord);
                    }
                    return arrayList;
                } finally {
                    cursorQuery.close();
                }
            }
        });
    }

    @Override
    public final Single<List<BeaconRecord>> getRecordsBatch(int limit, long untilTimestamp) {
        // untilTimestamp is an inclusive upper bound, and limit caps the row count; upload is not
        // filtered here. For example, limit 100 and untilTimestamp 5000 give at most 100 rows with
        // timestamp ≤ 5000. With no ORDER BY, which rows fill the limit follows SQLite's scan
        // order.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM beacon_info WHERE timestamp <= ? LIMIT ?", 2);
        query.bindLong(1, untilTimestamp);
        query.bindLong(2, limit);
        return RxRoom.createSingle(new Callable<List<BeaconRecord>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<BeaconRecord> call() throws Exception {
                Cursor cursorQuery = DBUtil.query(BeaconRoomStore.this.database, query, false, null);
                try {
                    // SELECT * carries no column order in its text, so each index is looked up by
                    // name. If a column is missing, the lookup throws before any row is read.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "timestamp");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "beaconId1");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "beaconId2");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "beaconId3");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "name");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "rssi");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "txPower");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "upload");
                    ArrayList arrayList = new ArrayList(cursorQuery.getCount());
                    while (cursorQuery.moveToNext()) {
                        BeaconRecord beaconRecord = new BeaconRecord(cursorQuery.getLong(columnIndexOrThrow), cursorQuery.isNull(columnIndexOrThrow2) ? null : cursorQuery.getString(columnIndexOrThrow2), cursorQuery.isNull(columnIndexOrThrow3) ? null : cursorQuery.getString(columnIndexOrThrow3), cursorQuery.isNull(columnIndexOrThrow4) ? null : cursorQuery.getString(columnIndexOrThrow4), cursorQuery.isNull(columnIndexOrThrow5) ? null : cursorQuery.getString(columnIndexOrThrow5), cursorQuery.getInt(columnIndexOrThrow6), cursorQuery.getInt(columnIndexOrThrow7));
                        beaconRecord.setUpload(cursorQuery.getInt(columnIndexOrThrow8) != 0);
                        arrayList.add(beaconRecord);
                    }
                    return arrayList;
                } finally {
                    cursorQuery.close();
                }
            }
        });
    }

    // Inserts the given records, ignoring ones whose timestamp already exists.
    @Override
    public final Completable deleteRecords(final Collection<BeaconRecord> records) {
        // Follows the same deferred transaction pattern as insertRecords, but uses the insert
        // adapter, so the whole collection commits or rolls back together.
        return Completable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                BeaconRoomStore.this.database.beginTransaction();
                try {
                    // insert(Iterable) executes the shared INSERT OR IGNORE once per record. Rows
                    // skipped by OR IGNORE do not fail the Completable.
                    BeaconRoomStore.this.beaconInsertAdapter.insert(records);
                    BeaconRoomStore.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    BeaconRoomStore.this.database.endTransaction();
                }
            }
        });
    }

    // Flags up to batchSize records at or before untilTimestamp for upload; emits the number of updated rows.
    @Override
    public final Single<Integer> countRecordsBatch(final int batchSize, final long untilTimestamp) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The statement is acquired and bound before the transaction opens. The release in
                // finally returns it to the shared slot even when the update throws.
                SupportSQLiteStatement statement = BeaconRoomStore.this.markUploadedStatement.acquire();
                statement.bindLong(1, untilTimestamp);
                statement.bindLong(2, batchSize);
                BeaconRoomStore.this.database.beginTransaction();
                try {
                    // executeUpdateDelete returns the number of rows the UPDATE matched. For
                    // example, batchSize 50 and untilTimestamp 1000 with 30 rows at or before 1000
                    // yields 30. Rows already at upload = 1 are matched and counted again.
                    Integer updatedRows = Integer.valueOf(statement.executeUpdateDelete());
                    BeaconRoomStore.this.database.setTransactionSuccessful();
                    return updatedRows;
                } finally {
                    BeaconRoomStore.this.database.endTransaction();
                    BeaconRoomStore.this.markUploadedStatement.release(statement);
                }
            }
        });
    }

    @Override
    public final Single<Integer> count() {
        // Counts every row in beacon_info, whether flagged for upload or not.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM beacon_info", 0);
        return RxRoom.createSingle(new Callable<Integer>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public Integer call() throws Exception {
                Cursor cursorQuery = DBUtil.query(BeaconRoomStore.this.database, query, false, null);
                try {
                    Integer rowCount = null;
                    // If moveToFirst fails or the count is NULL, rowCount stays null, and the code
                    // then throws EmptyResultSetException carrying the query's SQL.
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
