/*
 * Holds a reusable statement that removes every metric row flagged upload = 1, leaving rows still
 * at 0; RoomMetricDao.clear runs it.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteUploadedMetricsStatement extends SharedSQLiteStatement {
    DeleteUploadedMetricsStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM metric WHERE upload = 1";
    }
}
