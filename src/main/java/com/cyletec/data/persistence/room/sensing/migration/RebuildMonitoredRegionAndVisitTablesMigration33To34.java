/*
 * Renames the `latitude` and `longitude` columns to `lat` and `lon` in both `monitored_region` and
 * `current_visit` when moving from version 33 to 34. Each table is rebuilt in four steps: create
 * `temp`, copy the rows, drop the original and rename `temp` in its place. Other columns and
 * primary keys stay as they were.
 */
package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

final class RebuildMonitoredRegionAndVisitTablesMigration33To34 extends Migration {

    public RebuildMonitoredRegionAndVisitTablesMigration33To34() {
        super(33, 34);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // INSERT without a column list fills columns by position, so `latitude` lands in `lat` and
        // `longitude` in `lon` because the SELECT lists the columns in the new table's order.
        SqlMigrationHelper.executeAll(database,
            "CREATE TABLE `temp` ("
                + "`id` TEXT NOT NULL, "
                + "`radius` REAL NOT NULL, "
                + "`inRegion` INTEGER NOT NULL, "
                + "`type` TEXT NOT NULL, "
                + "`timestamp` INTEGER NOT NULL, "
                + "`lat` REAL NOT NULL, "
                + "`lon` REAL NOT NULL, "
                + "PRIMARY KEY(`id`))",
            "INSERT INTO `temp` SELECT "
                + "`id`, `radius`, `inRegion`, `type`, `timestamp`, `latitude`, `longitude` "
                + "FROM `monitored_region`",
            "DROP TABLE `monitored_region`",
            "ALTER TABLE `temp` RENAME TO `monitored_region`"
        );

        // This block can create `temp` again only because the first block's rename already freed
        // that name. If the two rebuilds overlapped, this CREATE TABLE `temp` would fail.
        SqlMigrationHelper.executeAll(database,
            "CREATE TABLE `temp` ("
                + "`timestamp` INTEGER NOT NULL, "
                + "`radius` REAL NOT NULL, "
                + "`lat` REAL NOT NULL, "
                + "`lon` REAL NOT NULL, "
                + "PRIMARY KEY(`timestamp`))",
            "INSERT INTO `temp` "
                + "SELECT `timestamp`, `radius`, `latitude`, `longitude` "
                + "FROM `current_visit`",
            "DROP TABLE `current_visit`",
            "ALTER TABLE `temp` RENAME TO `current_visit`"
        );
    }
}
