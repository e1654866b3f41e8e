/*
 * Upgrades the Room schema from 69 to 70 by adding an indexed integer sortOrder column to the
 * community table.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class CommunitySortOrderMigration69To70 extends Migration {

    public CommunitySortOrderMigration69To70() {
        super(69, 70);
    }

    @Override
    public final void migrate(SupportSQLiteDatabase db) {
        // NOT NULL with an explicit DEFAULT backfills every existing row with 0.
        db.execSQL("ALTER TABLE `community` ADD COLUMN sortOrder INTEGER NOT NULL DEFAULT 0");
        // Room checks indexes after migrating, so this name and column must match the index the
        // entity declares.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_community_sortOrder` ON `community` (`sortOrder`)");
    }
}
