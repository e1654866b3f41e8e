/*
 * Rebuilds the `location` table when moving from version 29 to 30 and adds `speedAccuracy` and
 * `bearingAccuracy` columns. Rows are copied into a new table `temp`, the old table is dropped and
 * `temp` is renamed to `location`. All four statements go in that order to
 * SqlMigrationHelper.executeAll.
 */
package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

final class RebuildLocationTableMigration29To30 extends Migration {

    public RebuildLocationTableMigration29To30() {
        super(29, 30);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // The copy must run before the drop, and the rename needs the name `location` that the
        // drop frees; a leftover `temp` table would make the first CREATE fail. INSERT ... SELECT
        // without a column list fills columns by position, so the SELECT follows the new table's
        // order. Existing rows get -1 in both new columns: a row with speed 3.2 arrives with
        // speedAccuracy -1 and bearingAccuracy -1.
        SqlMigrationHelper.executeAll(database,
            "CREATE TABLE `temp` ("
                + "`timestamp` INTEGER NOT NULL, "
                + "`latitude` REAL NOT NULL, "
                + "`longitude` REAL NOT NULL, "
                + "`horizontalAccuracy` REAL NOT NULL, "
                + "`altitude` REAL NOT NULL, "
                + "`verticalAccuracy` REAL NOT NULL, "
                + "`speed` REAL NOT NULL, "
                + "`speedAccuracy` REAL NOT NULL, "
                + "`bearing` REAL NOT NULL, "
                + "`bearingAccuracy` REAL NOT NULL, "
                + "`recordedTimestamp` INTEGER NOT NULL, "
                + "`mocked` INTEGER NOT NULL, "
                + "`upload` INTEGER NOT NULL, "
                + "PRIMARY KEY(`timestamp`))",
            "INSERT INTO `temp` SELECT "
                + "`timestamp`, "
                + "`latitude`, "
                + "`longitude`, "
                + "`horizontalAccuracy`, "
                + "`altitude`, "
                + "`verticalAccuracy`, "
                + "`speed`, "
                + "-1 AS `speedAccuracy`, "
                + "`bearing`, "
                + "-1 AS `bearingAccuracy`, "
                + "`recordedTimestamp`, "
                + "`mocked`, "
                + "`upload` "
                + "FROM `location`",
            "DROP TABLE `location`",
            "ALTER TABLE `temp` RENAME TO `location`"
        );
    }
}
