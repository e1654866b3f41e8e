/*
 * Rebuilds the `feed` table and then the `nudge_item` table when Room upgrades a database from
 * schema 34 to 35. Each rebuild creates a replacement table, copies the named columns into it,
 * drops the original and renames the copy into its place. Only the columns listed in each SELECT
 * survive, and any other column of the old table is dropped with it.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

class FeedNudgeRebuildMigration34To35 extends Migration {

    public FeedNudgeRebuildMigration34To35() {
        // Room runs this migration only for a step from version 34 to version 35.
        super(34, 35);
    }

    @Override
    public final void migrate(@NonNull SupportSQLiteDatabase db) {
        // The SELECT fills the new table by position, so its column list must follow the CREATE
        // order exactly.
        SqlMigrationHelper.executeAll(db,
                "CREATE TABLE `temp` (`id` TEXT NOT NULL, `score` REAL NOT NULL, `lastUpdated` INTEGER NOT NULL, `index` INTEGER NOT NULL, PRIMARY KEY(`id`))",
                "INSERT INTO `temp` SELECT `id`, `score`, `lastUpdated`, `index` FROM `feed`",
                "DROP TABLE `feed`",
                "ALTER TABLE `temp` RENAME TO `feed`"
        );

        // Reusing the name `temp` works only because the first batch has already renamed its
        // `temp` to `feed`. If that rename were removed, this CREATE TABLE would fail because
        // `temp` would still exist.
        SqlMigrationHelper.executeAll(db,
                "CREATE TABLE `temp` (`id` TEXT NOT NULL, `score` REAL NOT NULL, `lastUpdated` INTEGER NOT NULL, `vibeType` TEXT NOT NULL, `contentTemplates` TEXT NOT NULL, `journeyIds` TEXT NOT NULL, `index` INTEGER NOT NULL, `constraints_time_from` INTEGER, `constraints_time_to` INTEGER, `constraints_location_latitude` REAL, `constraints_location_longitude` REAL, `constraints_location_radius` INTEGER, `content_nudge_text` TEXT NOT NULL, `content_nudge_type` TEXT NOT NULL, `content_nudge_imageUri` TEXT, `content_nudge_detailUri` TEXT, `content_nudge_detailContent` TEXT, `content_nudge_originalNudgeItemId` TEXT, `content_notification_titleText` TEXT, `content_notification_subtitleText` TEXT, `content_notification_bodyText` TEXT, `content_notification_displayTimestamp` INTEGER, `content_notification_immediate` INTEGER, PRIMARY KEY(`id`))",
                "INSERT INTO `temp` SELECT `id`, `score`, `lastUpdated`, `vibeType`, `contentTemplates`, `journeyIds`, `index`, `constraints_time_from`, `constraints_time_to`, `constraints_location_latitude`, `constraints_location_longitude`, `constraints_location_radius`, `content_nudge_text`, `content_nudge_type`, `content_nudge_imageUri`, `content_nudge_detailUri`, `content_nudge_detailContent`, `content_nudge_originalNudgeItemId`, `content_notification_titleText`, `content_notification_subtitleText`, `content_notification_bodyText`, `content_notification_displayTimestamp`, `content_notification_immediate` FROM `nudge_item`",
                "DROP TABLE `nudge_item`",
                "ALTER TABLE `temp` RENAME TO `nudge_item`"
        );
    }
}
