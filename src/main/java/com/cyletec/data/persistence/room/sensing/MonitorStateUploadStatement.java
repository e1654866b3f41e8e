/*
 * Sets upload = 1 on every monitor_state row whose timestamp is among at most LIMIT timestamps at
 * or below the first bound value.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class MonitorStateUploadStatement extends SharedSQLiteStatement {

    MonitorStateUploadStatement(final RoomDatabase db) {
        super(db);
    }

    @Override
    public String createQuery() {
        final String _query =
                "UPDATE monitor_state SET upload = 1 WHERE timestamp IN (SELECT "
                        + "timestamp FROM monitor_state WHERE timestamp <= ? LIMIT ?)";
        return _query;
    }
}
