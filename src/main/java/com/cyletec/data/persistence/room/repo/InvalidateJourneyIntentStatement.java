/*
 * Holds a reusable update that sets the invalidated flag and last_invalidated value of one journey
 * intent; callers bind the three parameters in that order, id last.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class InvalidateJourneyIntentStatement extends SharedSQLiteStatement {
    InvalidateJourneyIntentStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "UPDATE journey_intent SET invalidated = ?, last_invalidated = ? WHERE id = ?";
    }
}
