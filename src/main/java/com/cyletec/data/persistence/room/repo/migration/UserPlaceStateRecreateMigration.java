/*
 * Room step from schema version 46 to 47 that replaces user_place_state with an empty table of id,
 * score, atUserPlace and timestamp.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Drops and recreates the user_place_state table.
 */
class UserPlaceStateRecreateMigration extends Migration {

    public UserPlaceStateRecreateMigration() {
        super(46, 47);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // No rows are copied, so every stored state is lost, along with the lastUpdatedTimestamp
        // column added by the 45 to 46 step.
        database.execSQL("DROP TABLE 'user_place_state'");
        database.execSQL(
            "CREATE TABLE 'user_place_state' (" +
                "`id` TEXT NOT NULL, " +
                "`score` REAL NOT NULL, " +
                "`atUserPlace` INTEGER NOT NULL, " +
                "`timestamp` INTEGER NOT NULL, " +
                "PRIMARY KEY(`id`))");
    }
}
