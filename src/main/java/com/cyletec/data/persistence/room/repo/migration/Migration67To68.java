/*
 * Upgrades the database from version 67 to 68 by replacing the `community` table with one whose
 * second logo and background image columns are named `logoAlternative` and
 * `backgroundImageAlternative`.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration67To68 extends Migration
{
    public Migration67To68()
    {
        super(67, 68);
    }

    /**
     * No rows are copied, so every community stored before the upgrade is gone afterwards. DROP
     * TABLE has no IF EXISTS, so the upgrade relies on version 67 having the table, as
     * Migration66To67 creates it.
     */
    @Override
    public final void migrate(final SupportSQLiteDatabase database)
    {
        // Drop community table so that we can recreate it with a new schema
        database.execSQL("DROP TABLE `community`");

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
            "`logoAlternative` TEXT NOT NULL, "
            +
            "`backgroundImage` TEXT NOT NULL, `backgroundImageAlternative` TEXT NOT NULL, "
            +
            "`backgroundColor` INTEGER NOT NULL, "
            +
            "PRIMARY KEY(`id`)"
            +
            ")"
        );
    }
}
