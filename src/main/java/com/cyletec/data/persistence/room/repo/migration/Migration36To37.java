/*
 * Upgrades the Room database from version 36 to 37 by creating an empty `user_location` table
 * keyed by a text id, with an insertion timestamp and a latitude and longitude.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings("PMD.ClassNamingConventions")
class Migration36To37 extends Migration
{
    public Migration36To37()
    {
        super(36, 37);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database)
    {
        // IF NOT EXISTS leaves a `user_location` table that already exists untouched.
        database.execSQL("CREATE TABLE IF NOT EXISTS `user_location` (`id` TEXT NOT NULL, `inserted` INTEGER NOT NULL," +
                         " `location_latitude` REAL NOT NULL, `location_longitude` REAL NOT NULL, PRIMARY KEY(`id`))");
    }
}
