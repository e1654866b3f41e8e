package com.cyletec.data.persistence.room.repo;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.GeoZone;
import com.cyletec.internal.PlaceStore;
import com.cyletec.internal.StringListJsonConverter;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Room DAO for the transit_node table. Each node belongs to the transit region (geohash tile) it
 * was loaded under, and its connected nodes and regions are kept as JSON string lists. Nothing
 * touches the database until the returned stream is subscribed.
 */
public final class TransitNodeDao implements PlaceStore {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<GeoZone> insertionAdapter;
    private StringListJsonConverter listConverter;

    public TransitNodeDao(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<GeoZone>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `transit_node` (`id`,`region`,`latitude`,`longitude`,`radius`,`connected_nodes`,`connected_regions`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, GeoZone zone) {
                statement.bindString(1, zone.getId());
                statement.bindString(2, zone.getGeohash());
                statement.bindDouble(3, zone.getLatitude());
                statement.bindDouble(4, zone.getLongitude());
                statement.bindDouble(5, zone.getRadius());
                statement.bindString(6, listConverter().toJson(new ArrayList<>(zone.getConnectedNodes())));
                statement.bindString(7, listConverter().toJson(new ArrayList<>(zone.getConnectedGeohashes())));
            }
        };
    }

    @Override
    public Flowable<List<GeoZone>> getAll() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM transit_node", 0);
        return RxRoom.createFlowable(database, false, new String[] {"transit_node"}, () -> read(query));
    }

    @Override
    public Single<List<GeoZone>> getInBounds(double minLatitude, double minLongitude, double maxLatitude,
                                             double maxLongitude) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM transit_node WHERE latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ?", 4);
        query.bindDouble(1, minLatitude);
        query.bindDouble(2, maxLatitude);
        query.bindDouble(3, minLongitude);
        query.bindDouble(4, maxLongitude);
        return RxRoom.createSingle(() -> read(query));
    }

    @Override
    public Single<List<GeoZone>> getByKey(String keyword) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM transit_node WHERE region = ?", 1);
        query.bindString(1, keyword);
        return RxRoom.createSingle(() -> read(query));
    }

    @Override
    public Single<List<GeoZone>> getByIds(Collection<String> ids) {
        final StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM transit_node WHERE id IN (");
        StringUtil.appendPlaceholders(sql, ids.size());
        sql.append(")");
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql.toString(), ids.size());
        int index = 1;
        for (String id : ids) {
            query.bindString(index++, id);
        }
        return RxRoom.createSingle(() -> read(query));
    }

    @Override
    public Maybe<GeoZone> getById(String id) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM transit_node WHERE id = ? LIMIT 1", 1);
        query.bindString(1, id);
        return Maybe.fromCallable(() -> {
            final List<GeoZone> zones = read(query);
            return zones.isEmpty() ? null : zones.get(0);
        });
    }

    @Override
    public Completable save(Collection<GeoZone> places) {
        return Completable.fromAction(() -> database.runInTransaction(() -> insertionAdapter.insert(places)));
    }

    @Override
    public Completable clear() {
        return StatementRunner.execute(database, "DELETE FROM transit_node", null);
    }

    private List<GeoZone> read(RoomSQLiteQuery query) {
        try (Cursor cursor = DBUtil.query(database, query, false, null)) {
            final List<GeoZone> zones = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                zones.add(new GeoZone(
                        cursor.getString(cursor.getColumnIndexOrThrow("id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("region")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")),
                        cursor.getFloat(cursor.getColumnIndexOrThrow("radius")),
                        toSet(cursor.getString(cursor.getColumnIndexOrThrow("connected_nodes"))),
                        toSet(cursor.getString(cursor.getColumnIndexOrThrow("connected_regions")))));
            }
            return zones;
        }
    }

    private HashSet<String> toSet(String json) {
        final List<String> values = listConverter().fromJson(json);
        return values == null ? null : new HashSet<>(values);
    }

    // Looked up from the database once and then reused.
    private synchronized StringListJsonConverter listConverter() {
        if (listConverter == null) {
            listConverter = database.getTypeConverter(StringListJsonConverter.class);
        }
        return listConverter;
    }
}
