/*
 * Writes a GeofenceRegion's fields over the monitored_region row that has the same id, for Room's
 * handleMultiple. createQuery returns an UPDATE OR IGNORE that sets all seven columns and filters
 * on id. bind fills positions 1 to 7 in column order and the WHERE id at 8. The DAO's delete()
 * drives it inside one transaction.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.GeofenceRegion;
import com.cyletec.model.domain.place.GeoCoordinates;

@SuppressWarnings("deprecation")
class MonitoredRegionUpdateAdapter extends EntityDeletionOrUpdateAdapter<GeofenceRegion> {
    MonitoredRegionUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // With OR IGNORE, an update that breaks a constraint skips that row instead of aborting,
        // and a region whose id has no row changes nothing.
        return "UPDATE OR IGNORE `" + "monitored_region" + "` SET `" + "id"
                + "` = ?,`" + "radius" + "` = ?,`" + "inRegion" + "` = ?,`" + "type"
                + "` = ?,`" + "timestamp" + "` = ?,`" + "lat" + "` = ?,`" + "lon" + "` = ? WHERE "
                + "`" + "id" + "` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, GeofenceRegion entity) {
        if (entity.getRegionId() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, entity.getRegionId());
        }
        stmt.bindDouble(2, entity.getRadius());
        // The boolean is stored as 1 or 0, as in the insertion adapter.
        final int _tmp = entity.isActive() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (entity.getLabel() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, entity.getLabel());
        }
        stmt.bindLong(5, entity.getTimestamp());
        final GeoCoordinates _tmpGeoCoordinates = entity.getCoordinates();
        // A region without coordinates overwrites lat and lon with NULL.
        if (_tmpGeoCoordinates != null) {
            stmt.bindDouble(6, _tmpGeoCoordinates.getLat());
            stmt.bindDouble(7, _tmpGeoCoordinates.getLon());
        } else {
            stmt.bindNull(6);
            stmt.bindNull(7);
        }
        // Position 8 is the WHERE id, bound from the same getRegionId as position 1, so a row's id
        // is rewritten with its own value; a null id matches no row, since = NULL is never true.
        if (entity.getRegionId() == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindString(8, entity.getRegionId());
        }
    }
}
