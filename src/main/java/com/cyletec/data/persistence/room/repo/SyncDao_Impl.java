package com.cyletec.data.persistence.room.repo;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.DBUtil;

import com.cyletec.internal.TimestampDao;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the sensing region: its geohash prefixes in sensing_region, and the time of its
 * last sync as the 'sensing_region' row of synced. The region counts as pending once a sync time
 * is stored. Nothing touches the database until the returned stream is subscribed.
 */
public final class SyncDao_Impl implements TimestampDao {
    private final RoomDatabase database;

    public SyncDao_Impl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public Completable clear() {
        // Only the geohashes are removed; the sync time stays.
        return StatementRunner.execute(database, "DELETE FROM sensing_region", null);
    }

    @Override
    public Single<Integer> count() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(geohash) FROM sensing_region", 0);
        return RxRoom.createSingle(() -> readInt(query));
    }

    @Override
    public Single<Boolean> hasPending() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT EXISTS(SELECT * FROM synced WHERE data = 'sensing_region')", 0);
        return RxRoom.createSingle(() -> readInt(query) != 0);
    }

    @Override
    public Single<Boolean> hasPendingSince(long timestamp) {
        // True only for an exact match of the stored sync time.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT EXISTS(SELECT * FROM synced WHERE data = 'sensing_region' AND timestamp = ?)", 1);
        query.bindLong(1, timestamp);
        return RxRoom.createSingle(() -> readInt(query) != 0);
    }

    @Override
    public Single<List<String>> get() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT geohash FROM sensing_region", 0);
        return RxRoom.createSingle(() -> {
            try (Cursor cursor = DBUtil.query(database, query, false, null)) {
                final List<String> geohashes = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    geohashes.add(cursor.getString(0));
                }
                return geohashes;
            }
        });
    }

    @Override
    public Completable markSynced(long timestamp) {
        return StatementRunner.execute(database, "INSERT OR REPLACE INTO synced(data, timestamp) VALUES ('sensing_region', ?)",
                statement -> statement.bindLong(1, timestamp));
    }

    @Override
    public Completable markSyncedById(String id) {
        // Stores the geohash prefix.
        return StatementRunner.execute(database, "INSERT OR REPLACE INTO sensing_region VALUES (?)", statement -> statement.bindString(1, id));
    }

    private int readInt(RoomSQLiteQuery query) {
        try (Cursor cursor = DBUtil.query(database, query, false, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
