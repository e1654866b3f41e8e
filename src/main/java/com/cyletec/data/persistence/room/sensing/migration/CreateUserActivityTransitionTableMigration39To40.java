/*
 * Creates the `user_activity_transition` table when moving from version 39 to 40. All four of its
 * columns are required.
 */
package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class CreateUserActivityTransitionTableMigration39To40 extends Migration {
    public CreateUserActivityTransitionTableMigration39To40() {
        super(39, 40);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // The key pairs `timestamp` with `activity`, so rows (1000, 'a') and (1000, 'b') can both
        // be stored, but inserting (1000, 'a') twice breaks the key.
        database.execSQL("CREATE TABLE IF NOT EXISTS `user_activity_transition` ("
                + "`timestamp` INTEGER NOT NULL, "
                + "`activity` TEXT NOT NULL, "
                + "`transition` TEXT NOT NULL, "
                + "`upload` INTEGER NOT NULL, "
                + "PRIMARY KEY(`timestamp`, `activity`))");
    }
}
