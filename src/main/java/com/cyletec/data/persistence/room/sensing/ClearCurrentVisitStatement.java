/*
 * Supplies the SQL that VisitDao.clear runs to remove every row from current_visit in one
 * statement.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class ClearCurrentVisitStatement extends SharedSQLiteStatement
{
    ClearCurrentVisitStatement(RoomDatabase _db)
    {
        super(_db);
    }

    @Override
    public final String createQuery()
    {
        return "DELETE FROM current_visit";
    }
}
