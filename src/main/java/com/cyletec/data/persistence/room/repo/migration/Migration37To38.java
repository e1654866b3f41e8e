/*
 * Upgrades the database from version 37 to 38 by adding an `intermodal` integer column to
 * `journey`.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings("PMD.ClassNamingConventions")
class Migration37To38 extends Migration
{
    public Migration37To38()
    {
        super(37, 38);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database)
    {
        // SQLite accepts an added NOT NULL column only with a non-null default, so every existing
        // journey reads 0.
        database.execSQL("ALTER TABLE `journey` ADD `intermodal` INTEGER NOT NULL DEFAULT 0");
    }
}
