/*
 * Holds shared SQL that deletes the journey_intent row referenced by one bookmark's intent_id. Its
 * single parameter is the bookmark id.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteIntentStatement extends SharedSQLiteStatement {
    DeleteIntentStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM journey_intent WHERE journey_intent.id = (SELECT intent_id FROM journey_intent_bookmark WHERE id = ? LIMIT 1)";
    }
}
