/*
 * Binds each JourneyRecordRef into the synced table with INSERT OR REPLACE, so inserting again
 * with the same key replaces the row instead of failing.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.JourneyRecordRef;

class SyncedInsertionAdapter extends EntityInsertionAdapter<JourneyRecordRef> {
    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `synced` (`data`,`timestamp`) VALUES (?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, JourneyRecordRef value) {
        if (value.getTableName() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.getTableName());
        }
        // getTableName fills the data column and getRecordId fills the timestamp column, matching
        // the two columns of the INSERT text in order. A null table name is stored as SQL NULL.
        stmt.bindLong(2, value.getRecordId());
    }

    SyncedInsertionAdapter(RoomDatabase database) {
        super(database);
    }
}
