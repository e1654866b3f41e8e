/*
 * Keeps the old `step_count` rows under the name `pedometer_step_count` and creates a fresh, empty
 * `step_count` table when moving from version 40 to 41.
 */
package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class RenameStepCountTableMigration40To41 extends Migration {
    public RenameStepCountTableMigration40To41() {
        super(40, 41);
    }

    /**
     * The rename must come first, because the CREATE reuses the name `step_count` and would fail
     * while the old table still held it.
     */
    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // keep the old step data under a new table name
        database.execSQL("ALTER TABLE `step_count` RENAME TO `pedometer_step_count`");

        // create table empty
        database.execSQL("CREATE TABLE `step_count` ("
            + "`timestamp` INTEGER NOT NULL, "
            + "`steps` INTEGER NOT NULL, "
            + "`upload` INTEGER NOT NULL, "
            + "PRIMARY KEY(`timestamp`))");
    }
}
