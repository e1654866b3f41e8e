/*
 * Upgrades the database from version 64 to 65 by indexing the `communityId` column of `feed`.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings("PMD.ClassNamingConventions")
class Migration64To65 extends Migration
{
    public Migration64To65()
    {
        super(64, 65);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database)
    {
        // Without IF NOT EXISTS this fails if the index is already present.
        database.execSQL("CREATE INDEX `index_feed_communityId` ON `feed` (`communityId`)");
    }
}
