package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Adds the opened nudge actions column to the feed table.
 */
class FeedNudgeActionsMigration extends Migration {

    public FeedNudgeActionsMigration() {
        super(74, 75);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // Nullable TEXT column, so existing feed rows hold null and no default is needed.
        database.execSQL("ALTER TABLE `feed` ADD COLUMN `nudgeActionsOpened` TEXT");
    }
}
