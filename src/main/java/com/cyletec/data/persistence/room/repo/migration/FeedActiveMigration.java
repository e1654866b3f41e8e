/*
 * Room step from schema version 70 to 71 that adds a non-null integer active column to feed.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Adds the "active" column to the feed table.
 */
class FeedActiveMigration extends Migration {

    public FeedActiveMigration() {
        super(70, 71);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // SQLite needs the default to add a NOT NULL column, so rows already stored read 0.
        database.execSQL("ALTER TABLE `feed` ADD COLUMN active INTEGER NOT NULL DEFAULT 0");
    }
}
