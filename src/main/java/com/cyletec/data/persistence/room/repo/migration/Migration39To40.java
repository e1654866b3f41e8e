/*
 * Upgrades the database from version 39 to 40 by adding a non-null `expires` integer column to
 * `feed_item`.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings("PMD.ClassNamingConventions")
class Migration39To40 extends Migration
{
    public Migration39To40()
    {
        super(39, 40);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database)
    {
        // DEFAULT 0 is what lets SQLite add a NOT NULL column to a table that already has rows;
        // those rows read 0.
        database.execSQL("ALTER TABLE `feed_item` ADD `expires` INTEGER NOT NULL DEFAULT 0");
    }
}
