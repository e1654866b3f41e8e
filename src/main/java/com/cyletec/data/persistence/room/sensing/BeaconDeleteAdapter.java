/*
 * Builds the delete statement for beacon_info rows. It binds only the record's timestamp, so a
 * delete removes each row whose timestamp equals the record's, whatever its other fields hold.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.BeaconRecord;

class BeaconDeleteAdapter extends EntityDeletionOrUpdateAdapter<BeaconRecord> {
    BeaconDeleteAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public String createQuery() {
        return "DELETE FROM `beacon_info` WHERE `timestamp` = ?";
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public void bind(SupportSQLiteStatement statement, BeaconRecord value) {
        // The single placeholder is index 1, since bind indices are 1-based.
        statement.bindLong(1, value.getTimestamp());
    }
}
