/*
 * Creates the two-column `significant_motion` table when moving from version 38 to 39.
 */
package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class CreateSignificantMotionTableMigration38To39 extends Migration {
    public CreateSignificantMotionTableMigration38To39() {
        super(38, 39);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // The `timestamp` primary key allows one row per time value. A second insert with the same
        // timestamp is rejected unless the insert states a conflict rule.
        database.execSQL("CREATE TABLE IF NOT EXISTS `significant_motion` ("
                + "`timestamp` INTEGER NOT NULL, "
                + "`upload` INTEGER NOT NULL, "
                + "PRIMARY KEY(`timestamp`))");
    }
}
