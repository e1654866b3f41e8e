/*
 * Sets upload to 1 on visits whose arrival time is in a subquery of up to limit arrival times at
 * or before the bound timestamp; VisitDao.countRange binds the timestamp first and the limit
 * second.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class VisitMarkUploadedStatement extends SharedSQLiteStatement
{
    VisitMarkUploadedStatement(RoomDatabase _db)
    {
        super(_db);
    }

    @Override
    public final String createQuery()
    {
        return
            "UPDATE visit SET upload = 1 WHERE arrivalTimestamp IN (SELECT arrivalTimestamp FROM visit WHERE arrivalTimestamp <= ? LIMIT ?)";
    }
}
