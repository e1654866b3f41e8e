/*
 * Holds a reusable insert of a metric's serialized value with upload fixed at 0; id and inserted
 * are not bound by this statement.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class InsertMetricStatement extends SharedSQLiteStatement {
    InsertMetricStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "INSERT INTO metric (value, upload) VALUES (?, 0) ";
    }
}
