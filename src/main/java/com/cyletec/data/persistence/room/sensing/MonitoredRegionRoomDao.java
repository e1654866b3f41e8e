/*
 * Room-backed store for GeofenceRegion rows in the monitored_region table, implementing
 * SavedPlaceDao. The constructor builds three helpers once, all on the same database: the
 * insertion adapter, the update adapter and the shared clear statement. Operations that take a
 * variable number of ids compile their SQL per call, with one placeholder per id. Completable and
 * Single results do nothing until subscribed, while updateSyncState runs at once on the calling
 * thread. Every read maps a row back the same way: id, coordinates from lat and lon, radius,
 * inRegion, type and timestamp.
 */
package com.cyletec.data.persistence.room.sensing;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.GeofenceRegion;
import com.cyletec.internal.SavedPlaceDao;
import com.cyletec.model.domain.place.GeoCoordinates;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class MonitoredRegionRoomDao implements SavedPlaceDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<GeofenceRegion> insertionAdapter;
    /**
     * Issues UPDATE OR IGNORE statements matched on id; delete() is its only user here.
     */
    private final EntityDeletionOrUpdateAdapter<GeofenceRegion> updateAdapter;
    /**
     * A shared compiled statement; each acquire must be paired with a release so it can be reused.
     */
    private final SharedSQLiteStatement clearStatement;

    /**
     * All helpers share this database, so a transaction begun on it covers their statements.
     */
    public MonitoredRegionRoomDao(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new MonitoredRegionInsertionAdapter(database);
        updateAdapter = new MonitoredRegionUpdateAdapter(database);
        clearStatement = new MonitoredRegionClearStatement(database);
    }

    @Override
    public final Completable deleteByIds(Collection<String> ids) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call() {
                StringBuilder builder = StringUtil.newStringBuilder();
                builder.append("DELETE FROM monitored_region WHERE id IN (");
                StringUtil.appendPlaceholders(builder, ids.size());
                String sql = builder.append(")").toString();
                // A fresh statement is compiled on each run because the placeholder count depends
                // on ids.size().
                SupportSQLiteStatement statement = database.compileStatement(sql);
                int index = 1;
                for (String id : ids) {
                    // A null id binds NULL, and in SQL `id IN (NULL)` is never true, so that entry
                    // deletes nothing.
                    if (id == null) {
                        statement.bindNull(index);
                    } else {
                        statement.bindString(index, id);
                    }
                    index++;
                }
                // If executeUpdateDelete throws, setTransactionSuccessful is skipped and
                // endTransaction rolls back; the statement is closed either way.
                database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    try {
                        statement.close();
                    } catch (IOException ignored) {
                        // Closing the compiled statement is best effort.
                    }
                }
                return null;
            }
        });
    }

    @Override
    public final Single<List<String>> getAllIds() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM monitored_region", 0);
        return RxRoom.createSingle(new Callable<List<String>>() {
            @Override
            public final List<String> call() {
                Cursor cursor = DBUtil.query(database, query, false, null);
                ArrayList<String> list;
                try {
                    // The cursor's row count sizes the list up front.
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        list.add(cursor.isNull(0) ? null : cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
                return list;
            }

            // The pooled query goes back to Room only when the callable is garbage collected,
            // because until then any new subscription may run it again.
            @Override
            protected final void finalize() {
                query.release();
            }
        });
    }

    @Override
    public final Single<List<GeofenceRegion>> getByIds(String... types) {
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("SELECT * FROM monitored_region WHERE type IN (");
        int length = types.length;
        StringUtil.appendPlaceholders(builder, length);
        // The argument count equals the placeholder count, since no other arguments are bound.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.append(")").toString(), length + 0);
        // Binding happens now rather than at subscription, so the values in types are captured at
        // call time.
        int index = 1;
        for (String type : types) {
            if (type == null) {
                query.bindNull(index);
            } else {
                query.bindString(index, type);
            }
            index++;
        }
        return RxRoom.createSingle(new Callable<List<GeofenceRegion>>() {
            @Override
            public final List<GeofenceRegion> call() {
                Cursor cursor = DBUtil.query(database, query, false, null);
                ArrayList<GeofenceRegion> list;
                try {
                    // SELECT * leaves column order to the table, so indexes are looked up by name,
                    // and a missing column throws.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int radiusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "radius");
                    int inRegionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "inRegion");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int latIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
                    int lonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lon");
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.isNull(idIndex) ? null : cursor.getString(idIndex);
                        // radius is read as a float even though the adapters write it with
                        // bindDouble.
                        float radius = cursor.getFloat(radiusIndex);
                        boolean inRegion = cursor.getInt(inRegionIndex) != 0;
                        String type = cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex);
                        long timestamp = cursor.getLong(timestampIndex);
                        double lat = cursor.getDouble(latIndex);
                        double lon = cursor.getDouble(lonIndex);
                        // Coordinates are always built here, so a row stored with NULL lat and lon
                        // still yields a non-null GeoCoordinates.
                        GeoCoordinates coordinates = new GeoCoordinates(lat, lon);
                        list.add(new GeofenceRegion(id, coordinates, radius, inRegion, type, timestamp));
                    }
                } finally {
                    cursor.close();
                }
                return list;
            }

            @Override
            protected final void finalize() {
                query.release();
            }
        });
    }

    @Override
    public final void updateSyncState(List ids, boolean inRegion, long timestamp) {
        // Room's check that this blocking call is not made from inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("UPDATE monitored_region SET inRegion = ");
        builder.append("?");
        builder.append(", timestamp = ");
        builder.append("?");
        builder.append("  WHERE id IN (");
        StringUtil.appendPlaceholders(builder, ids.size());
        String sql = builder.append(")").toString();
        SupportSQLiteStatement statement = database.compileStatement(sql);
        // inRegion is stored as 1 or 0, matching the reads, which treat nonzero as true.
        statement.bindLong(1, (long) (inRegion ? 1 : 0));
        statement.bindLong(2, timestamp);
        Iterator iterator = ids.iterator();
        // The first two placeholders hold inRegion and timestamp
        int index = 3;
        while (iterator.hasNext()) {
            // ids is a raw List, so a non-String element throws ClassCastException here, before
            // any transaction begins.
            String id = (String) iterator.next();
            if (id == null) {
                statement.bindNull(index);
            } else {
                statement.bindString(index, id);
            }
            index++;
        }
        // The update commits only if executeUpdateDelete returns normally; otherwise
        // endTransaction rolls it back.
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            try {
                statement.close();
            } catch (IOException ignored) {
                // Closing the compiled statement is best effort.
            }
        }
    }

    @Override
    public final Completable insert(Collection<GeofenceRegion> regions) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call() {
                database.beginTransaction();
                try {
                    insertionAdapter.insert(regions);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return null;
            }
        });
    }

    @Override
    public final Flowable<List<GeofenceRegion>> observeAll() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `lat`, `lon`, `monitored_region`.`id` AS `id`, `monitored_region`.`radius` AS `radius`, `monitored_region`.`inRegion` AS `inRegion`, `monitored_region`.`type` AS `type`, `monitored_region`.`timestamp` AS `timestamp` FROM monitored_region",
                0);
        return RxRoom.createFlowable(database, false, new String[]{"monitored_region"}, new Callable<List<GeofenceRegion>>() {
            @Override
            public final List<GeofenceRegion> call() {
                Cursor cursor = DBUtil.query(database, query, false, null);
                ArrayList<GeofenceRegion> list;
                try {
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Columns sit at fixed positions from the SELECT list: lat 0, lon 1, id 2,
                        // radius 3, inRegion 4, type 5, timestamp 6. Reordering the SELECT means
                        // changing these indexes.
                        String id = cursor.isNull(2) ? null : cursor.getString(2);
                        float radius = cursor.getFloat(3);
                        boolean inRegion = cursor.getInt(4) != 0;
                        String type = cursor.isNull(5) ? null : cursor.getString(5);
                        long timestamp = cursor.getLong(6);
                        double lat = cursor.getDouble(0);
                        double lon = cursor.getDouble(1);
                        GeoCoordinates coordinates = new GeoCoordinates(lat, lon);
                        list.add(new GeofenceRegion(id, coordinates, radius, inRegion, type, timestamp));
                    }
                } finally {
                    cursor.close();
                }
                return list;
            }

            @Override
            protected final void finalize() {
                query.release();
            }
        });
    }

    @Override
    public final Completable delete(Collection<GeofenceRegion> regions) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call() {
                database.beginTransaction();
                try {
                    updateAdapter.handleMultiple(regions);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return null;
            }
        });
    }

    @Override
    public final Single<List<String>> getKeys() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM monitored_region WHERE inRegion = 1", 0);
        return RxRoom.createSingle(new Callable<List<String>>() {
            @Override
            public final List<String> call() {
                Cursor cursor = DBUtil.query(database, query, false, null);
                ArrayList<String> list;
                try {
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        list.add(cursor.isNull(0) ? null : cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
                return list;
            }

            @Override
            protected final void finalize() {
                query.release();
            }
        });
    }

    @Override
    public final Completable clear() {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call() {
                // The shared statement is acquired on each run and released in finally, so later
                // clear() calls can reuse it even after a failure.
                SupportSQLiteStatement statement = clearStatement.acquire();
                database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    clearStatement.release(statement);
                }
                return null;
            }
        });
    }

    @Override
    public final Single<List<GeofenceRegion>> getByKeys(Collection<String> keys) {
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("SELECT * FROM monitored_region WHERE id IN (");
        int size = keys.size();
        StringUtil.appendPlaceholders(builder, size);
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.append(")").toString(), size + 0);
        int index = 1;
        for (String key : keys) {
            if (key == null) {
                query.bindNull(index);
            } else {
                query.bindString(index, key);
            }
            // Each key takes the next position: keys {"a","b"} bind "a" at 1 and "b" at 2.
            index++;
        }
        return RxRoom.createSingle(new Callable<List<GeofenceRegion>>() {
            @Override
            public final List<GeofenceRegion> call() {
                Cursor cursor = DBUtil.query(database, query, false, null);
                ArrayList<GeofenceRegion> list;
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int radiusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "radius");
                    int inRegionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "inRegion");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int latIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
                    int lonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lon");
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.isNull(idIndex) ? null : cursor.getString(idIndex);
                        float radius = cursor.getFloat(radiusIndex);
                        boolean inRegion = cursor.getInt(inRegionIndex) != 0;
                        String type = cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex);
                        long timestamp = cursor.getLong(timestampIndex);
                        double lat = cursor.getDouble(latIndex);
                        double lon = cursor.getDouble(lonIndex);
                        GeoCoordinates coordinates = new GeoCoordinates(lat, lon);
                        list.add(new GeofenceRegion(id, coordinates, radius, inRegion, type, timestamp));
                    }
                } finally {
                    cursor.close();
                }
                return list;
            }

            @Override
            protected final void finalize() {
                query.release();
            }
        });
    }

    @Override
    public final Single<List<GeofenceRegion>> getAll() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `lat`, `lon`, `monitored_region`.`id` AS `id`, `monitored_region`.`radius` AS `radius`, `monitored_region`.`inRegion` AS `inRegion`, `monitored_region`.`type` AS `type`, `monitored_region`.`timestamp` AS `timestamp` FROM monitored_region",
                0);
        return RxRoom.createSingle(new Callable<List<GeofenceRegion>>() {
            @Override
            public final List<GeofenceRegion> call() {
                Cursor cursor = DBUtil.query(database, query, false, null);
                ArrayList<GeofenceRegion> list;
                try {
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.isNull(2) ? null : cursor.getString(2);
                        float radius = cursor.getFloat(3);
                        boolean inRegion = cursor.getInt(4) != 0;
                        String type = cursor.isNull(5) ? null : cursor.getString(5);
                        long timestamp = cursor.getLong(6);
                        double lat = cursor.getDouble(0);
                        double lon = cursor.getDouble(1);
                        GeoCoordinates coordinates = new GeoCoordinates(lat, lon);
                        list.add(new GeofenceRegion(id, coordinates, radius, inRegion, type, timestamp));
                    }
                } finally {
                    cursor.close();
                }
                return list;
            }

            @Override
            protected final void finalize() {
                query.release();
            }
        });
    }
}
