/*
 * Shared Room statement deleting every row of user_state_waypoint, whatever its type;
 * RoomUserStateWaypointRepository.removeAll acquires and releases it.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteAllWaypointsStatement extends SharedSQLiteStatement {

    DeleteAllWaypointsStatement(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM user_state_waypoint";
    }
}
