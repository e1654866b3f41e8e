/*
 * Sets upload to 1 on rows whose timestamp is among up to limit timestamps at or before the bound
 * one; StepCountDao.countRange binds the timestamp first and the limit second.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class StepCountMarkUploadedStatement extends SharedSQLiteStatement
{
    StepCountMarkUploadedStatement(RoomDatabase _db)
    {
        super(_db);
    }

    @Override
    public final String createQuery()
    {
        return
            "UPDATE step_count SET upload = 1 WHERE timestamp IN (SELECT timestamp FROM step_count WHERE timestamp <= ? LIMIT ?)";
    }
}
