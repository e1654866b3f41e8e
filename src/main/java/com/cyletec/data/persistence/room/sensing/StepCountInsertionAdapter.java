/*
 * Binds a StepSample's timestamp, step count and processed flag into step_count for
 * StepCountDao.insert.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.StepSample;

class StepCountInsertionAdapter extends EntityInsertionAdapter<StepSample>
{
    @Override
    public final void bind(final SupportSQLiteStatement stmt, final StepSample value)
    {
        stmt.bindLong(1, value.getTimestamp());
        stmt.bindLong(2, value.getSteps());
        // The processed flag goes into the upload column as 1 or 0, which is the column getAll
        // filters on.
        stmt.bindLong(3, value.isProcessed() ? 1 : 0);
    }

    StepCountInsertionAdapter(RoomDatabase _db)
    {
        super(_db);
    }

    @Override
    public final String createQuery()
    {
        // OR IGNORE drops a sample that conflicts with a stored row and leaves the stored row as
        // it is.
        return "INSERT OR IGNORE INTO `step_count` (`timestamp`,`steps`,`upload`) VALUES (?,?,?)";
    }
}
