/*
 * Upgrades the database from version 42 to 43 by creating `user_place_state`, keyed by a text id,
 * with a required integer `atUserPlace` and last entered and exited timestamps.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Adds user place state table.
 */
class Migration42To43 extends Migration
{
    public Migration42To43()
    {
        super(42, 43);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database)
    {
        // SQLite reads the single-quoted name as the table identifier here; IF NOT EXISTS keeps an
        // existing table.
        database.execSQL("CREATE TABLE IF NOT EXISTS 'user_place_state' (`id` TEXT NOT NULL, `atUserPlace` INTEGER NOT NULL, `lastEnteredTimestamp` INTEGER NOT NULL, " +
                         "`lastExitedTimestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
    }
}
