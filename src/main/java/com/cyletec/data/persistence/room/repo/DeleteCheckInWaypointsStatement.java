/*
 * Shared Room statement deleting only user_state_waypoint rows whose waypointType text is
 * CHECK_IN; RoomUserStateWaypointRepository.clear acquires and releases it around a transaction.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteCheckInWaypointsStatement extends SharedSQLiteStatement {

    DeleteCheckInWaypointsStatement(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM user_state_waypoint WHERE waypointType = 'CHECK_IN'";
    }
}
