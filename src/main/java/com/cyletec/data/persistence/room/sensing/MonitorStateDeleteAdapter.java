/*
 * Deletes monitor_state rows matching a record's timestamp and monitor, binding both from the
 * record each time Room runs the delete.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.SensingRecord2;

class MonitorStateDeleteAdapter
        extends EntityDeletionOrUpdateAdapter<SensingRecord2> {

    MonitorStateDeleteAdapter(final RoomDatabase db) {
        super(db);
    }

    @Override
    public String createQuery() {
        return
                "DELETE FROM `monitor_state` WHERE `timestamp` = ? AND `monitor` = ?";
    }

    @Override
    public void bind(
            final SupportSQLiteStatement stmt,
            final SensingRecord2 value) {
        stmt.bindLong(1, value.e());
        // A null b() is bound as SQL NULL, and `monitor = NULL` is never true in SQL, so such a
        // record deletes nothing.
        if (value.b() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.b());
        }
    }
}
