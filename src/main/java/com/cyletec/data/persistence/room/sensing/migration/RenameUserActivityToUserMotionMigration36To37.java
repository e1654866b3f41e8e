/*
 * Renames the existing `user_activity` table to `user_motion`, keeping its rows, and creates a
 * new, empty `user_activity` table when moving from version 36 to 37.
 */
package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class RenameUserActivityToUserMotionMigration36To37 extends Migration {
    public RenameUserActivityToUserMotionMigration36To37() {
        super(36, 37);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `user_activity` RENAME TO `user_motion`");

        // This runs after the rename has freed the name, so IF NOT EXISTS has no effect here. The
        // key (`timestamp`, `activityType`) allows several activity types to share one timestamp.
        database.execSQL("CREATE TABLE IF NOT EXISTS `user_activity` ("
                + "`timestamp` INTEGER NOT NULL, "
                + "`recordedTimestamp` INTEGER NOT NULL, "
                + "`activityType` TEXT NOT NULL, "
                + "`confidence` INTEGER NOT NULL, "
                + "`upload` INTEGER NOT NULL, "
                + "PRIMARY KEY(`timestamp`, `activityType`))");
    }
}
