/*
 * Builds the DELETE that VisitDao.insertAll runs once for each visit, identifying the rows to
 * remove only by arrival timestamp.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.Visit;

class VisitDeletionAdapter extends EntityDeletionOrUpdateAdapter<Visit>
{
    @Override
    public final void bind(final SupportSQLiteStatement stmt, final Visit value)
    {
        // Only the arrival timestamp is bound, so every row that shares it is deleted, whatever
        // its other fields hold.
        stmt.bindLong(1, value.getArrivalTimestamp());
    }

    VisitDeletionAdapter(RoomDatabase _db)
    {
        super(_db);
    }

    @Override
    public final String createQuery()
    {
        return "DELETE FROM `visit` WHERE `arrivalTimestamp` = ?";
    }
}
