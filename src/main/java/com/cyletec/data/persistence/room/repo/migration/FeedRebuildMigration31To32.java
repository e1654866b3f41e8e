/*
 * Rebuilds `feed`, `feed_item` and `nudge_item` for the upgrade from schema 31 to 32 by copying
 * each into a new table, dropping the old one and renaming the copy. Every copy uses SELECT *,
 * which fills columns by position. Each old table must therefore already have the same columns in
 * the same order as the new definition, or the INSERT fails. `feed` is rebuilt first because the
 * rebuilt `feed_item` declares a foreign key to it.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

class FeedRebuildMigration31To32 extends Migration {

    public FeedRebuildMigration31To32() {
        super(31, 32);
    }

    @Override
    public final void migrate(@NonNull SupportSQLiteDatabase db) {
        // Foreign key enforcement is switched off while `feed` is dropped, so that dropping it
        // does not trigger foreign key actions or checks from any table that references `feed`.
        SqlMigrationHelper.executeAll(db,
                "PRAGMA foreign_keys = OFF",
                "CREATE TABLE `tempFeed` (`id` TEXT NOT NULL, `score` REAL NOT NULL, `lastUpdated` INTEGER NOT NULL, `sdkGenerated` INTEGER NOT NULL, `index` INTEGER NOT NULL, PRIMARY KEY(`id`))",
                "INSERT INTO `tempFeed` SELECT * FROM `feed`",
                "DROP TABLE `feed`"
        );

        // With checks back on, each row copied into `tempFeedItem` must have a `groupId` that
        // exists as an `id` in the renamed `feed`. A row pointing at a missing feed makes the
        // INSERT fail, so the rename has to come before the copy.
        SqlMigrationHelper.executeAll(db,
                "ALTER TABLE `tempFeed` RENAME TO `feed`",
                "PRAGMA foreign_keys = ON",
                "CREATE TABLE IF NOT EXISTS `tempFeedItem` (`id` TEXT NOT NULL, `groupId` TEXT NOT NULL, `score` REAL NOT NULL, `lastUpdated` INTEGER NOT NULL, `vibeType` TEXT NOT NULL, `contentTemplates` TEXT NOT NULL, `itemActions` TEXT NOT NULL, `focusStartTimestamp` INTEGER, `index` INTEGER NOT NULL, `focusReference` TEXT, `mobilityNudgeReference` TEXT, `constraints_time_from` INTEGER, `constraints_time_to` INTEGER, `constraints_location_latitude` REAL, `constraints_location_longitude` REAL, `constraints_location_radius` INTEGER, `content_basic_titleText` TEXT, `content_basic_subtitleText` TEXT, `content_basic_detailText` TEXT, `content_basic_imageName` TEXT, `content_basic_imageUri` TEXT, `content_nudge_text` TEXT, `content_nudge_type` TEXT, `content_nudge_imageUri` TEXT, `content_nudge_detailUri` TEXT, `content_nudge_detailContent` TEXT, `content_nudge_originalNudgeItemId` TEXT, `content_styling_textColor` INTEGER, `content_styling_backgroundImageUri` TEXT, `content_styling_backgroundColor` INTEGER, `content_styling_backgroundLinearGradientStartColor` INTEGER, `content_styling_backgroundLinearGradientEndColor` INTEGER, `content_transit_guidance_titleText` TEXT, `content_transit_guidance_valueText` TEXT, `content_notification_titleText` TEXT, `content_notification_subtitleText` TEXT, `content_notification_bodyText` TEXT, `content_notification_displayTimestamp` INTEGER, `content_notification_immediate` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`groupId`) REFERENCES `feed`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
                "INSERT INTO `tempFeedItem` SELECT * FROM `feed_item`"
        );

        // Dropping `feed_item` also drops its indexes, so `index_feed_item_groupId` is created
        // again on the renamed table.
        SqlMigrationHelper.executeAll(db,
                "DROP TABLE `feed_item`",
                "ALTER TABLE `tempFeedItem` RENAME TO `feed_item`",
                "CREATE INDEX IF NOT EXISTS `index_feed_item_groupId` ON `feed_item` (`groupId`)",
                "CREATE TABLE IF NOT EXISTS `tempNudgeItem` (`id` TEXT NOT NULL, `score` REAL NOT NULL, `lastUpdated` INTEGER NOT NULL, `vibeType` TEXT NOT NULL, `contentTemplates` TEXT NOT NULL, `journeyIds` TEXT NOT NULL, `index` INTEGER NOT NULL, `constraints_time_from` INTEGER, `constraints_time_to` INTEGER, `constraints_location_latitude` REAL, `constraints_location_longitude` REAL, `constraints_location_radius` INTEGER, `content_nudge_text` TEXT NOT NULL, `content_nudge_type` TEXT NOT NULL, `content_nudge_imageUri` TEXT, `content_nudge_detailUri` TEXT, `content_nudge_detailContent` TEXT, `content_nudge_originalNudgeItemId` TEXT, `content_notification_titleText` TEXT, `content_notification_subtitleText` TEXT, `content_notification_bodyText` TEXT, `content_notification_displayTimestamp` INTEGER, `content_notification_immediate` INTEGER, `mobility_reference_bookmarkId` TEXT, `mobility_reference_journeyId` TEXT, `mobility_reference_legId` TEXT, `mobility_reference_navigationItemType` TEXT, PRIMARY KEY(`id`))"
        );

        // Same copy, drop and rename steps as above, issued directly rather than through the
        // helper.
        db.execSQL("INSERT INTO `tempNudgeItem` SELECT * FROM `nudge_item`");
        db.execSQL("DROP TABLE `nudge_item`");
        db.execSQL("ALTER TABLE `tempNudgeItem` RENAME TO `nudge_item`");
    }
}
