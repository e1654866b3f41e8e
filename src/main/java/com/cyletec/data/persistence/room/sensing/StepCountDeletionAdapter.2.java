package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.StepSample;

class StepCountDeletionAdapter extends EntityDeletionOrUpdateAdapter<StepSample>
{
    @Override
    public final void bind(final SupportSQLiteStatement stmt, final StepSample value)
    {
        // Only the timestamp is bound, so every row with that timestamp is deleted whatever its
        // steps.
        stmt.bindLong(1, value.getTimestamp());
    }

    StepCountDeletionAdapter(RoomDatabase _db)
    {
        super(_db);
    }

    @Override
    public final String createQuery()
    {
        return "DELETE FROM `step_count` WHERE `timestamp` = ?";
    }
}
