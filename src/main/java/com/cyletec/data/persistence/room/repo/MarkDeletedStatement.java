/*
 * Holds shared SQL that flags one bookmark, chosen by id, as deleted while keeping its row in the
 * table.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class MarkDeletedStatement extends SharedSQLiteStatement {
    MarkDeletedStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "UPDATE journey_intent_bookmark SET deleted = 1 WHERE id = ?";
    }
}
