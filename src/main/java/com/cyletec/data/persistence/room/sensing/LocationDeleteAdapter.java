/*
 * Builds the delete statement for location rows. It binds only the record's timestamp, so each row
 * sharing that timestamp is removed, whatever its coordinates or flags hold.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.Location2;

class LocationDeleteAdapter extends EntityDeletionOrUpdateAdapter<Location2> {
    LocationDeleteAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public String createQuery() {
        return "DELETE FROM `location` WHERE `timestamp` = ?";
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public void bind(SupportSQLiteStatement statement, Location2 value) {
        // The single placeholder is index 1, since bind indices are 1-based.
        statement.bindLong(1, value.getTimestamp());
    }
}
