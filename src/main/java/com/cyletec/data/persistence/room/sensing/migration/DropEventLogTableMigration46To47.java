/*
 * Removes the `event_log` table, with every row in it, when moving from version 46 to 47.
 */
package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class DropEventLogTableMigration46To47 extends Migration {
    public DropEventLogTableMigration46To47() {
        super(46, 47);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // IF EXISTS lets this step succeed on a database that has no such table.
        database.execSQL("DROP TABLE IF EXISTS `event_log`");
    }
}
