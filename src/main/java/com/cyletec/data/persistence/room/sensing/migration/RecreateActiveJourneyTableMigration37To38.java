/*
 * Replaces the `active_journey` table when moving from version 37 to 38 and discards every row it
 * held. The new table has the same columns as the one created for version 36, except that `legID`
 * is spelled `legId`.
 */
package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class RecreateActiveJourneyTableMigration37To38 extends Migration {
    public RecreateActiveJourneyTableMigration37To38() {
        super(37, 38);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // A plain DROP TABLE throws if `active_journey` is missing. No rows are copied, so the new
        // table starts empty.
        database.execSQL("DROP TABLE `active_journey`");

        database.execSQL("CREATE TABLE `active_journey` ("
                + "`vid` TEXT NOT NULL, "
                + "`factId` TEXT NOT NULL, "
                + "`journeyId` TEXT NOT NULL, "
                + "`legId` TEXT, "
                + "`legEndType` TEXT, "
                + "`event` TEXT NOT NULL, "
                + "`firstLeg` INTEGER NOT NULL, "
                + "`lastLeg` INTEGER NOT NULL, "
                + "`confidence` TEXT NOT NULL, "
                + "`timestamp` INTEGER NOT NULL, "
                + "`uploaded` INTEGER NOT NULL, "
                + "`timeTrail_createdAt` INTEGER NOT NULL, "
                + "`timeTrail_sentAt` INTEGER NOT NULL, "
                + "PRIMARY KEY(`factId`))");
    }
}
