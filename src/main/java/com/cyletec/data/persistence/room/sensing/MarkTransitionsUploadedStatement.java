/*
 * Holds one SQL UPDATE that sets upload = 1 on user_activity_transition rows. SensingRoomDao binds
 * maxTimestamp as the first parameter and the row cap as the second.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class MarkTransitionsUploadedStatement extends SharedSQLiteStatement {
    MarkTransitionsUploadedStatement(final RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // A negative cap means no limit in SQLite, so the subquery then picks every row at or
        // before the timestamp.
        return "UPDATE user_activity_transition SET upload = 1 WHERE timestamp IN (SELECT timestamp FROM user_activity_transition WHERE timestamp <= ? LIMIT ?)";
    }
}
