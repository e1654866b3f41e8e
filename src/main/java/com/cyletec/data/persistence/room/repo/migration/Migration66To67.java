/*
 * Upgrades the database from version 66 to 67 by creating the `community` table, keyed by a text
 * id, with an optional activity window, required name, terms, status and category, two logo and
 * two background image strings and a background color integer.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration66To67 extends Migration
{
    public Migration66To67()
    {
        super(66, 67);
    }

    /**
     * IF NOT EXISTS keeps any existing `community` table, whatever its shape.
     */
    @Override
    public final void migrate(final SupportSQLiteDatabase database)
    {
        // Create community table
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `community` ("
            +
            "`id` TEXT NOT NULL, "
            +
            "`activeFrom` INTEGER, `activeTo` INTEGER, "
            +
            "`name` TEXT NOT NULL, "
            +
            "`description` TEXT, "
            +
            "`terms` TEXT NOT NULL, "
            +
            "`status` TEXT NOT NULL, "
            +
            "`category` TEXT NOT NULL, "
            +
            "`logo` TEXT NOT NULL, "
            +
            "`logo2` TEXT NOT NULL, "
            +
            "`backgroundImage` TEXT NOT NULL, `backgroundImage2` TEXT NOT NULL, "
            +
            "`backgroundColor` INTEGER NOT NULL, "
            +
            "PRIMARY KEY(`id`)"
            +
            ")"
        );
    }
}
