/*
 * Room step from schema version 45 to 46 that adds a non-null integer lastUpdatedTimestamp column
 * to user_place_state.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Adds the last updated timestamp to UserPlaceState.
 */
class UserPlaceStateTimestampMigration extends Migration {

    public UserPlaceStateTimestampMigration() {
        super(45, 46);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // Existing rows read 0 through the required default; the 46 to 47 step then drops this
        // table entirely.
        database.execSQL("ALTER TABLE 'user_place_state' ADD COLUMN `lastUpdatedTimestamp` INTEGER NOT NULL DEFAULT 0");
    }
}
