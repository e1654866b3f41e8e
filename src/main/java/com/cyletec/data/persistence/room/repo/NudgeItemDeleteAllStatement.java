/*
 * Supplies Room with a reusable statement that deletes every row of the nudge_item table when
 * acquired and executed.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class NudgeItemDeleteAllStatement extends SharedSQLiteStatement {

    @Override
    public String createQuery() {
        return "DELETE FROM nudge_item";
    }

    NudgeItemDeleteAllStatement(final RoomDatabase database) {
        super(database);
    }
}
