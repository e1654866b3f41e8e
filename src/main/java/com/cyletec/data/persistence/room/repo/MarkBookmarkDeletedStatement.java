/*
 * Holds a reusable update that soft-deletes a bookmark by setting its deleted flag to 1 while
 * keeping the row; the id is the only parameter.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class MarkBookmarkDeletedStatement extends SharedSQLiteStatement {
    MarkBookmarkDeletedStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "UPDATE journey_bookmark SET deleted = 1 WHERE id = ?";
    }
}
