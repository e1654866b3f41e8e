/*
 * Deletes significant_motion rows by timestamp for SensingRoomDao. Each TimestampHolder binds only
 * its timestamp, so its flag plays no part in which rows go.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.TimestampHolder;

class SignificantMotionDeleteAdapter
        extends EntityDeletionOrUpdateAdapter<TimestampHolder> {
    @Override
    public final void bind(final SupportSQLiteStatement supportSQLiteStatement, final TimestampHolder timestampHolder) {
        // Only the timestamp is bound, so every significant_motion row with this timestamp is
        // removed.
        supportSQLiteStatement.bindLong(1, timestampHolder.getTimestamp());
    }

    SignificantMotionDeleteAdapter(final RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `significant_motion` WHERE `timestamp` = ?";
    }
}
