/*
 * Binds a CircularRegion's timestamp, radius and center into an insert on current_visit.
 * VisitDao.delete uses it to store the region that getLatest later reads back.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.CircularRegion;
import com.cyletec.model.domain.place.GeoCoordinates;

class CurrentVisitInsertionAdapter extends EntityInsertionAdapter<CircularRegion>
{
    @Override
    public final void bind(final SupportSQLiteStatement stmt, final CircularRegion value)
    {
        stmt.bindLong(1, value.getTimestamp());
        stmt.bindDouble(2, value.getRadius());
        final GeoCoordinates _tmpCenter = value.getCenter();
        // A missing center is stored as NULL in both lat and lon instead of throwing, so a region
        // without a center can still be saved.
        if (_tmpCenter != null) {
            stmt.bindDouble(3, _tmpCenter.getLat());
            stmt.bindDouble(4, _tmpCenter.getLon());
        } else {
            stmt.bindNull(3);
            stmt.bindNull(4);
        }
    }

    CurrentVisitInsertionAdapter(RoomDatabase _db)
    {
        super(_db);
    }

    @Override
    public final String createQuery()
    {
        // OR IGNORE drops a row that would break a uniqueness constraint, keeping the stored one
        // without raising an error.
        return
            "INSERT OR IGNORE INTO `current_visit` (`timestamp`,`radius`,`lat`,`lon`) VALUES (?,?,?,?)";
    }
}
