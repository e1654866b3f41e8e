/*
 * Holds the compiled SQL that deletes every monitored_region row; the DAO acquires it for each
 * clear() run and releases it afterward.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

@SuppressWarnings("deprecation")
class MonitoredRegionClearStatement extends SharedSQLiteStatement {
    MonitoredRegionClearStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM monitored_region";
    }
}
