/*
 * Moves the sensing database from schema version 28 to 29 by adding an `upload` integer column to
 * twelve tables. The statements go to SqlMigrationHelper.executeAll in three groups of four. Each
 * new column is NOT NULL with DEFAULT 0, so rows already stored take the value 0.
 */
package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

final class AddUploadColumnsMigration28To29 extends Migration {

    public AddUploadColumnsMigration28To29() {
        // Room runs this object only to move a database from version 28 to version 29.
        super(28, 29);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // SQLite requires a non-null default when it adds a NOT NULL column to a table that may
        // hold rows, so the ALTER would fail on populated tables without DEFAULT 0.
        SqlMigrationHelper.executeAll(database,
            "ALTER TABLE `application_event` ADD COLUMN `upload` INTEGER NOT NULL DEFAULT 0",
            "ALTER TABLE `battery_level` ADD COLUMN `upload` INTEGER NOT NULL DEFAULT 0",
            "ALTER TABLE `battery_status` ADD COLUMN `upload` INTEGER NOT NULL DEFAULT 0",
            "ALTER TABLE `beacon_info` ADD COLUMN `upload` INTEGER NOT NULL DEFAULT 0"
        );

        SqlMigrationHelper.executeAll(database,
            "ALTER TABLE `event_log` ADD COLUMN `upload` INTEGER NOT NULL DEFAULT 0",
            "ALTER TABLE `location` ADD COLUMN `upload` INTEGER NOT NULL DEFAULT 0",
            "ALTER TABLE `monitor_state` ADD COLUMN `upload` INTEGER NOT NULL DEFAULT 0",
            "ALTER TABLE `pedometer` ADD COLUMN `upload` INTEGER NOT NULL DEFAULT 0"
        );

        SqlMigrationHelper.executeAll(database,
            "ALTER TABLE `pressure` ADD COLUMN `upload` INTEGER NOT NULL DEFAULT 0",
            "ALTER TABLE `region_event` ADD COLUMN `upload` INTEGER NOT NULL DEFAULT 0",
            "ALTER TABLE `user_activity` ADD COLUMN `upload` INTEGER NOT NULL DEFAULT 0",
            "ALTER TABLE `visit` ADD COLUMN `upload` INTEGER NOT NULL DEFAULT 0"
        );
    }
}
