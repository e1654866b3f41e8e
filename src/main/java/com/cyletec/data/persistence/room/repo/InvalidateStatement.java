/*
 * Holds shared SQL that sets a bookmark's invalidated flag and last_invalidated text, bound in
 * that order, with the id matched last.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class InvalidateStatement extends SharedSQLiteStatement {
    InvalidateStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "UPDATE journey_intent_bookmark SET invalidated = ?, last_invalidated = ? WHERE id = ?";
    }
}
