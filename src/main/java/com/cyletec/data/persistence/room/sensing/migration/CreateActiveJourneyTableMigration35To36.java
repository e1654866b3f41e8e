/*
 * Adds the `active_journey` table when moving from version 35 to 36. The table is keyed by
 * `factId`, and `legID` and `legEndType` are its only nullable columns.
 */
package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class CreateActiveJourneyTableMigration35To36 extends Migration {
    public CreateActiveJourneyTableMigration35To36() {
        super(35, 36);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // IF NOT EXISTS leaves a table that is already present untouched, with whatever columns it
        // has. The column is spelled `legID` here; RecreateActiveJourneyTableMigration37To38 drops
        // this table and creates it again with `legId`.
        database.execSQL("CREATE TABLE IF NOT EXISTS `active_journey` ("
                + "`vid` TEXT NOT NULL, "
                + "`factId` TEXT NOT NULL, "
                + "`journeyId` TEXT NOT NULL, "
                + "`legID` TEXT, "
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
