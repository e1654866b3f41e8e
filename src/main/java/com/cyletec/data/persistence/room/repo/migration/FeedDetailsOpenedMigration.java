/*
 * Room step from schema version 72 to 73 that adds a non-null integer detailsOpened column to
 * feed.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Add the opened details column.
 */
class FeedDetailsOpenedMigration extends Migration {

    public FeedDetailsOpenedMigration() {
        super(72, 73);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // Existing feed rows get 0 through the default, which SQLite requires when adding a NOT
        // NULL column.
        database.execSQL("ALTER TABLE `feed` ADD COLUMN detailsOpened INTEGER NOT NULL DEFAULT 0");
    }
}
