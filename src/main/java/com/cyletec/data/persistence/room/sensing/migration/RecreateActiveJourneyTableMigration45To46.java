/*
 * Replaces `active_journey` with a smaller table keyed by `id` when moving from version 45 to 46.
 * Existing rows are not carried over.
 */
package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class RecreateActiveJourneyTableMigration45To46 extends Migration {
    public RecreateActiveJourneyTableMigration45To46() {
        super(45, 46);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // IF EXISTS lets this step succeed whether or not the table is present. The new layout has
        // no `vid`, `factId`, `journeyId`, `timeTrail_createdAt` or `timeTrail_sentAt` column.
        database.execSQL("DROP TABLE IF EXISTS `active_journey`");

        database.execSQL("CREATE TABLE `active_journey` ("
            + "`id` TEXT NOT NULL, "
            + "`legId` TEXT, "
            + "`legEndType` TEXT, "
            + "`event` TEXT NOT NULL, "
            + "`firstLeg` INTEGER NOT NULL, "
            + "`lastLeg` INTEGER NOT NULL, "
            + "`confidence` TEXT NOT NULL, "
            + "`timestamp` INTEGER NOT NULL, "
            + "`uploaded` INTEGER NOT NULL, "
            + "PRIMARY KEY(`id`))");
    }
}
