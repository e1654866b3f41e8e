/*
 * Deletes three tables, `sensing_region`, `transit_region` and `transit_node`, along with their
 * rows, when moving from version 43 to 44.
 */
package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class DropSensingRegionTablesMigration43To44 extends Migration {
    public DropSensingRegionTablesMigration43To44() {
        super(43, 44);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // These statements have no IF EXISTS. If any of the three tables is absent, its DROP
        // throws and the migration fails.
        database.execSQL("DROP TABLE `sensing_region`");
        database.execSQL("DROP TABLE `transit_region`");
        database.execSQL("DROP TABLE `transit_node`");
    }
}
