/*
 * Maps a Visit onto the seven columns of visit for VisitDao.insert, storing the upload flag as an
 * integer.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.Visit;

class VisitInsertionAdapter extends EntityInsertionAdapter<Visit>
{
    @Override
    public final void bind(final SupportSQLiteStatement stmt, final Visit value)
    {
        stmt.bindLong(1, value.getArrivalTimestamp());
        stmt.bindLong(2, value.getDepartureTimestamp());
        stmt.bindDouble(3, value.getLatitude());
        stmt.bindDouble(4, value.getLongitude());
        // The float radius widens to double for binding, and readers take it back with getFloat.
        stmt.bindDouble(5, value.getRadius());
        stmt.bindLong(6, value.getRecordedTimestamp());
        // The boolean becomes 1 or 0, which readers turn back into a boolean with a non-zero
        // check.
        stmt.bindLong(7, value.isUploaded() ? 1 : 0);
    }

    VisitInsertionAdapter(RoomDatabase _db)
    {
        super(_db);
    }

    @Override
    public final String createQuery()
    {
        // OR REPLACE overwrites a row that conflicts on a uniqueness constraint instead of
        // failing.
        return
            "INSERT OR REPLACE INTO `visit` (`arrivalTimestamp`,`departureTimestamp`,`latitude`,`longitude`,`radius`,`recordedTimestamp`,`upload`) VALUES (?,?,?,?,?,?,?)";
    }
}
