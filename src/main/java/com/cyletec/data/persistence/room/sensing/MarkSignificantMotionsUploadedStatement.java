/*
 * Holds one SQL UPDATE that sets upload = 1 on significant_motion rows. SensingRoomDao binds
 * maxTimestamp as the first parameter and the row cap as the second.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class MarkSignificantMotionsUploadedStatement extends SharedSQLiteStatement {
    MarkSignificantMotionsUploadedStatement(final RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // Rows that already have upload = 1 still match, so they are counted again in the
        // changed-row total.
        return "UPDATE significant_motion SET upload = 1 WHERE timestamp IN (SELECT timestamp FROM significant_motion WHERE timestamp <= ? LIMIT ?)";
    }
}
