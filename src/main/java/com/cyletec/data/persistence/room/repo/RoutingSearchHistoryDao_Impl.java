package com.cyletec.data.persistence.room.repo;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.DeparturesRequestJsonMapper;
import com.cyletec.internal.PlaceDao;
import com.cyletec.internal.PoiJsonConverter2;
import com.cyletec.internal.RoutingRequestJsonMapper;
import com.cyletec.internal.TripRecord;
import com.cyletec.model.domain.place.Poi;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the routing_search_history table, keyed by the time of each search. A row holds a
 * routing request or a departures request, and the POIs its answer started and ended at. Reads list
 * the newest row first.
 * Nothing touches the database until the returned stream is subscribed.
 */
public final class RoutingSearchHistoryDao_Impl implements PlaceDao {
    private final RoomDatabase database;
    private RoutingRequestJsonMapper routingRequestConverter;
    private DeparturesRequestJsonMapper departuresRequestConverter;
    private PoiJsonConverter2 poiConverter;

    public RoutingSearchHistoryDao_Impl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public Single<List<TripRecord>> getAll() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM routing_search_history ORDER BY timestamp DESC", 0));
    }

    @Override
    public Completable insert(TripRecord record) {
        return StatementRunner.execute(database,
                "INSERT OR REPLACE INTO routing_search_history (timestamp, routing_request, departure_request, departure_poi, arrival_poi) VALUES (?,?,?,?,?)",
                statement -> {
                    statement.bindLong(1, record.getTimestamp());
                    bindText(statement, 2, converters().routingRequestConverter.toJson(record.getRoutingRequest()));
                    bindText(statement, 3, converters().departuresRequestConverter.toJson(record.getDepartureRequest()));
                    bindText(statement, 4, converters().poiConverter.toJson(record.getDeparturePoi()));
                    bindText(statement, 5, converters().poiConverter.toJson(record.getArrivalPoi()));
                });
    }

    /**
     * The newest routing requests, at most the given number.
     */
    @Override
    public Single<List<TripRecord>> getByType(int type) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM routing_search_history WHERE routing_request IS NOT NULL ORDER BY timestamp DESC LIMIT ?", 1);
        query.bindLong(1, type);
        return query(query);
    }

    /**
     * Stores the POI as the departure POI of the row with the given time, next to its request.
     */
    @Override
    public Completable savePlace(long placeId, Poi newCity) {
        return StatementRunner.execute(database, "UPDATE routing_search_history SET departure_poi = ? WHERE timestamp = ?",
                statement -> {
                    bindText(statement, 1, converters().poiConverter.toJson(newCity));
                    statement.bindLong(2, placeId);
                });
    }

    /**
     * Stores the pair as the departure and arrival POI of the row with the given time, next to its
     * request.
     */
    @Override
    public Completable replacePlace(long placeId, Poi city, Poi newCity) {
        return StatementRunner.execute(database,
                "UPDATE routing_search_history SET departure_poi = ?, arrival_poi = ? WHERE timestamp = ?",
                statement -> {
                    bindText(statement, 1, converters().poiConverter.toJson(city));
                    bindText(statement, 2, converters().poiConverter.toJson(newCity));
                    statement.bindLong(3, placeId);
                });
    }

    @Override
    public Completable deleteById(long placeId) {
        return StatementRunner.execute(database, "DELETE FROM routing_search_history WHERE timestamp = ?",
                statement -> statement.bindLong(1, placeId));
    }

    /**
     * Keeps only the given number of newest routing requests.
     */
    @Override
    public Completable deleteByType(int type) {
        return StatementRunner.execute(database,
                "DELETE FROM routing_search_history WHERE routing_request IS NOT NULL AND timestamp NOT IN "
                        + "(SELECT timestamp FROM routing_search_history WHERE routing_request IS NOT NULL ORDER BY timestamp DESC LIMIT ?)",
                statement -> statement.bindLong(1, type));
    }

    /**
     * Removes the stored departures requests.
     */
    @Override
    public Completable clear() {
        return StatementRunner.execute(database,
                "DELETE FROM routing_search_history WHERE departure_request IS NOT NULL", null);
    }

    private Single<List<TripRecord>> query(RoomSQLiteQuery query) {
        return RxRoom.createSingle(() -> {
            try (Cursor cursor = DBUtil.query(database, query, false, null)) {
                final List<TripRecord> records = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    records.add(new TripRecord(
                            cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
                            converters().routingRequestConverter.fromJson(text(cursor, "routing_request")),
                            converters().departuresRequestConverter.fromJson(text(cursor, "departure_request")),
                            converters().poiConverter.fromJson(text(cursor, "departure_poi")),
                            converters().poiConverter.fromJson(text(cursor, "arrival_poi"))));
                }
                return records;
            }
        });
    }

    private static String text(Cursor cursor, String column) {
        final int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    // The converters are looked up from the database once and then reused.
    private synchronized RoutingSearchHistoryDao_Impl converters() {
        if (poiConverter == null) {
            routingRequestConverter = database.getTypeConverter(RoutingRequestJsonMapper.class);
            departuresRequestConverter = database.getTypeConverter(DeparturesRequestJsonMapper.class);
            poiConverter = database.getTypeConverter(PoiJsonConverter2.class);
        }
        return this;
    }
}
