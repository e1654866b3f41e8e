/*
 * Room deletion adapter that removes one user_state_waypoint row by matching its id column against
 * the entity's getId; RoomUserStateWaypointRepository.delete calls it inside a transaction.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.TimelineEntry2;

class DeleteWaypointAdapter extends EntityDeletionOrUpdateAdapter<TimelineEntry2> {

    DeleteWaypointAdapter(RoomDatabase db) {
        super(db);
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, TimelineEntry2 waypoint) {
        // A null id binds NULL, and since id = NULL is never true in SQL, that deletes no row.
        if (waypoint.getId() == null) stmt.bindNull(1);
        else stmt.bindString(1, waypoint.getId());
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `user_state_waypoint` WHERE `id` = ?";
    }
}
