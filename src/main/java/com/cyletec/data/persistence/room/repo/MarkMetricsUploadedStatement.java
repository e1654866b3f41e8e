/*
 * Holds a reusable update that flags as uploaded the oldest metric rows inserted at or before a
 * cutoff, capped by a row limit; the cutoff binds first, the limit second.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class MarkMetricsUploadedStatement extends SharedSQLiteStatement {
    MarkMetricsUploadedStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "UPDATE metric SET upload = 1 WHERE inserted IN (SELECT inserted FROM metric WHERE inserted <= ? ORDER BY inserted ASC LIMIT ?)";
    }
}
