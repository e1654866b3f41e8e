/*
 * Drops the `sensing_trek` table and its data when moving from version 32 to 33.
 */
package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class DropSensingTrekTableMigration32To33 extends Migration {

    public DropSensingTrekTableMigration32To33() {
        super(32, 33);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase supportSQLiteDatabase) {
        // Without IF EXISTS, a database that lacks this table makes the statement throw and stops
        // the migration.
        supportSQLiteDatabase.execSQL("DROP TABLE `sensing_trek`");
    }
}
