/*
 * Turns a GeofenceRegion into one monitored_region row for Room's batch insert. createQuery
 * supplies the INSERT OR IGNORE text, and bind fills its seven placeholders from the entity. The
 * DAO's insert() drives it inside a single transaction.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.GeofenceRegion;
import com.cyletec.model.domain.place.GeoCoordinates;

@SuppressWarnings("deprecation")
class MonitoredRegionInsertionAdapter extends EntityInsertionAdapter<GeofenceRegion> {
    MonitoredRegionInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // The column order here fixes the bind positions below: id 1, radius 2, inRegion 3, type
        // 4, timestamp 5, lat 6, lon 7.
        return "INSERT OR IGNORE INTO `" + "monitored_region"
                + "` (`" + "id" + "`,`" + "radius" + "`,`" + "inRegion" + "`,`" + "type"
                + "`,`" + "timestamp"
                + "`,`" + "lat" + "`,`" + "lon" + "`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, GeofenceRegion entity) {
        // The id column takes getRegionId, and a null id is stored as NULL.
        if (entity.getRegionId() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, entity.getRegionId());
        }
        stmt.bindDouble(2, entity.getRadius());
        // The boolean is stored as 1 or 0; every read treats any nonzero value as true.
        final int _tmp = entity.isActive() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (entity.getLabel() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, entity.getLabel());
        }
        stmt.bindLong(5, entity.getTimestamp());
        final GeoCoordinates _tmpGeoCoordinates = entity.getCoordinates();
        // A region without coordinates stores NULL in both lat and lon.
        if (_tmpGeoCoordinates != null) {
            stmt.bindDouble(6, _tmpGeoCoordinates.getLat());
            stmt.bindDouble(7, _tmpGeoCoordinates.getLon());
        } else {
            stmt.bindNull(6);
            stmt.bindNull(7);
        }
    }
}
