/*
 * Adds a `created_timestamp` column to `journey_bookmark` for the upgrade from 61 to 62.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class JourneyBookmarkCreatedMigration61To62 extends Migration {

    public JourneyBookmarkCreatedMigration61To62() {
        super(61, 62);
    }

    @Override
    public final void migrate(@NonNull SupportSQLiteDatabase db) {
        // SQLite requires a default to add a NOT NULL column, so existing bookmarks get 0.
        db.execSQL("ALTER TABLE `journey_bookmark` ADD COLUMN `created_timestamp` INTEGER NOT NULL DEFAULT 0");
    }
}
