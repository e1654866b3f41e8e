/*
 * Moves from version 30 to 31 by dropping `geofence_info`, creating `monitored_region` and
 * rebuilding `region_event` so that its `geofenceId` column becomes `regionId`. The rebuild copies
 * rows into `temp`, then drops `region_event` and renames `temp` in its place.
 */
package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

final class RebuildRegionEventTableMigration30To31 extends Migration {

    public RebuildRegionEventTableMigration30To31() {
        super(30, 31);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // The IF EXISTS and IF NOT EXISTS clauses let the first two statements pass whether or not
        // those tables exist, but CREATE TABLE `temp` fails if a `temp` table is left over.
        // `geofenceId` values fill `regionId` by position, so the copy is rejected if two old rows
        // share both timestamp and geofenceId.
        SqlMigrationHelper.executeAll(database,
            "DROP TABLE IF EXISTS `geofence_info`",
            "CREATE TABLE IF NOT EXISTS `monitored_region` ("
                + "`id` TEXT NOT NULL, "
                + "`radius` REAL NOT NULL, "
                + "`inRegion` INTEGER NOT NULL, "
                + "`type` TEXT NOT NULL, "
                + "`timestamp` INTEGER NOT NULL, "
                + "`latitude` REAL NOT NULL, "
                + "`longitude` REAL NOT NULL, "
                + "PRIMARY KEY(`id`))",
            "CREATE TABLE `temp` ("
                + "`timestamp` INTEGER NOT NULL, "
                + "`regionId` TEXT NOT NULL, "
                + "`latitude` REAL NOT NULL, "
                + "`longitude` REAL NOT NULL, "
                + "`radius` REAL NOT NULL, "
                + "`eventType` TEXT NOT NULL, "
                + "`type` TEXT NOT NULL, "
                + "`upload` INTEGER NOT NULL, "
                + "PRIMARY KEY(`timestamp`, `regionId`))",
            "INSERT INTO `temp` SELECT "
                + "`timestamp`, "
                + "`geofenceId`, "
                + "`latitude`, "
                + "`longitude`, "
                + "`radius`, "
                + "`eventType`, "
                + "`type`, "
                + "`upload` "
                + "FROM `region_event`"
        );

        // The drop and rename run after the helper returns, so the old table is removed only once
        // the copy has run.
        database.execSQL("DROP TABLE `region_event`");
        database.execSQL("ALTER TABLE `temp` RENAME TO `region_event`");
    }
}
