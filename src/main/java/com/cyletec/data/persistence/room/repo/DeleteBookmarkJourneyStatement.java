/*
 * Holds a reusable delete that removes the journey a bookmark points to, looked up by bookmark id;
 * the bookmark row itself stays.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteBookmarkJourneyStatement extends SharedSQLiteStatement {
    DeleteBookmarkJourneyStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // If no bookmark matches, the subquery yields NULL, which equals no id, so nothing is
        // deleted.
        return "DELETE FROM journey WHERE journey.id = (SELECT journey_id FROM journey_bookmark WHERE id = ? LIMIT 1)";
    }
}
