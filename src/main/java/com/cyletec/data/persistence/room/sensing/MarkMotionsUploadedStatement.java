/*
 * Holds one SQL UPDATE that sets upload = 1 on user_motion rows. SensingRoomDao binds maxTimestamp
 * as the first parameter and the row cap as the second.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class MarkMotionsUploadedStatement extends SharedSQLiteStatement {
    MarkMotionsUploadedStatement(final RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // The subquery has no ORDER BY, so SQLite decides which qualifying timestamps fill the
        // cap.
        return "UPDATE user_motion SET upload = 1 WHERE timestamp IN (SELECT timestamp FROM user_motion WHERE timestamp <= ? LIMIT ?)";
    }
}
