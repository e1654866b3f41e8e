/*
 * Upgrades the database from version 63 to 64 in seven steps. The old `feed` table is renamed to
 * `feed_group`, and `feed_item`, `nudge_item` and `fact` are each rebuilt through a table named
 * `temp`: create, copy, drop the old table, rename. A new, empty `feed` table then takes the freed
 * name, followed by `info_nudge` and `offer_nudge`, whose ids reference `feed` rows. The batches
 * handed to SqlMigrationHelper.executeAll and the trailing execSQL calls form one sequence whose
 * order matters throughout.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

@SuppressWarnings("PMD.ClassNamingConventions")
class Migration63To64 extends Migration
{
    public Migration63To64()
    {
        super(63, 64);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database)
    {
        // Renaming `feed` comes first because step 5 creates a new table with that name. The
        // rebuilt `feed_item` has a foreign key from `groupId` to `feed_group`, so deleting a
        // group cascades to its items when foreign key enforcement is on. INSERT with SELECT *
        // copies by position, so the old `feed_item` must have exactly these columns in this
        // order: a different count makes the statement fail, and a different order puts values in
        // the wrong columns.
        SqlMigrationHelper.executeAll(
            database,
            // 1. step:
            // rename table feed to feed_group
            "ALTER TABLE `feed` RENAME TO `feed_group`",
            // create temp table
            "CREATE TABLE `temp` (`id` TEXT NOT NULL, `groupId` TEXT NOT NULL, `score` REAL NOT NULL, `lastUpdated` INTEGER NOT NULL, `expires` INTEGER NOT NULL, `vibeType` TEXT NOT NULL, " +
            "`contentTemplates` TEXT NOT NULL, `itemActions` TEXT NOT NULL, `focusStartTimestamp` INTEGER, `index` INTEGER NOT NULL, `focusReference` TEXT, " +
            "`mobilityNudgeReference` TEXT, `constraints_time_from` INTEGER, `constraints_time_to` INTEGER, `constraints_location_radius` INTEGER, `constraints_location_center_lat` REAL, " +
            "`constraints_location_center_lon` REAL, `content_basic_titleText` TEXT, `content_basic_subtitleText` TEXT, `content_basic_detailText` TEXT, `content_basic_imageName` TEXT, " +
            "`content_basic_imageUri` TEXT, `content_nudge_text` TEXT, `content_nudge_type` TEXT, `content_nudge_imageUri` TEXT, `content_nudge_detailUri` TEXT, " +
            "`content_nudge_detailContent` TEXT, `content_nudge_originalNudgeItemId` TEXT, `content_styling_textColor` INTEGER, `content_styling_backgroundImageUri` TEXT, " +
            "`content_styling_backgroundColor` INTEGER, `content_styling_backgroundLinearGradientStartColor` INTEGER, `content_styling_backgroundLinearGradientEndColor` INTEGER, " +
            "`content_transit_guidance_titleText` TEXT, `content_transit_guidance_valueText` TEXT, `content_notification_titleText` TEXT, `content_notification_subtitleText` TEXT, " +
            "`content_notification_bodyText` TEXT, `content_notification_displayTimestamp` INTEGER, `content_notification_immediate` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`groupId`) " +
            "REFERENCES `feed_group`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            // copy all data from old table to temp table
            "INSERT INTO `temp` SELECT * FROM `feed_item`",
            // drop old table
            "DROP TABLE `feed_item`");
        // `temp` must be renamed away before step 2 creates `temp` again, because CREATE TABLE
        // without IF NOT EXISTS fails while the name exists. The `groupId` index is recreated
        // since dropping `feed_item` removed the index that belonged to it. `nudge_item` is copied
        // with SELECT * as well, so the same rule on matching column count and order applies.
        SqlMigrationHelper.executeAll(
            database,
            // rename temp table to old table
            "ALTER TABLE `temp` RENAME TO `feed_item`",
            // recreate index on feed_item column groupId
            "CREATE INDEX `index_feed_item_groupId` ON `feed_item` (`groupId`)",

            // -------------------------------------------------------------------------------------------------------------
            // 2. step:
            // create temp table for nudge_item
            "CREATE TABLE `temp` (`id` TEXT NOT NULL, `score` REAL NOT NULL, `lastUpdated` INTEGER NOT NULL, `vibeType` TEXT NOT NULL, " +
            "`contentTemplates` TEXT NOT NULL, `journeyIds` TEXT NOT NULL, `index` INTEGER NOT NULL, `constraints_time_from` INTEGER, `constraints_time_to` INTEGER, " +
            "`constraints_location_radius` INTEGER, `constraints_location_center_lat` REAL, `constraints_location_center_lon` REAL, `content_nudge_text` TEXT NOT NULL, " +
            "`content_nudge_type` TEXT NOT NULL, `content_nudge_imageUri` TEXT, `content_nudge_detailUri` TEXT, `content_nudge_detailContent` TEXT, " +
            "`content_nudge_originalNudgeItemId` TEXT, `content_notification_titleText` TEXT, `content_notification_subtitleText` TEXT, `content_notification_bodyText` TEXT, " +
            "`content_notification_displayTimestamp` INTEGER, `content_notification_immediate` INTEGER, PRIMARY KEY(`id`))",

            // copy all data from old table to temp table
            "INSERT INTO `temp` SELECT * FROM `nudge_item`"
        );
        // In step 3 `fact` is rebuilt to rename its location columns: the explicit SELECT puts
        // `constraint_location_latitude` and `constraint_location_longitude` into
        // `constraint_location_center_lat` and `constraint_location_center_lon` by position, and
        // the AS aliases only label that mapping.
        SqlMigrationHelper.executeAll(
            database,
            // drop nudge_item old table
            "DROP TABLE `nudge_item`",

            // rename temp table to old table
            "ALTER TABLE `temp` RENAME TO `nudge_item`",

            // -------------------------------------------------------------------------------------------------------------
            // 3. step:
            // create intermediate temp table for fact table
            "CREATE TABLE `temp` (`id` TEXT NOT NULL, `childId` TEXT NOT NULL, `label` TEXT NOT NULL, `type` TEXT NOT NULL, `confidence` TEXT NOT NULL, " +
            "`expiration` INTEGER, `constraint_time_from` INTEGER, `constraint_time_to` INTEGER, `constraint_location_radius` INTEGER, " +
            "`constraint_location_center_lat` REAL, `constraint_location_center_lon` REAL, PRIMARY KEY(`id`))",

            // copy all data from old table to temp table
            "INSERT INTO `temp`" +
            " SELECT `id`, `childId`, `label`, `type`, `confidence`, `expiration`, `constraint_time_from`, `constraint_time_to`, `constraint_location_radius`, " +
            "`constraint_location_latitude` AS `constraint_location_center_lat`, `constraint_location_longitude` AS `constraint_location_center_lon`" +
            " FROM `fact`"
        );
        // After `fact` is renamed back, its `label` index is rebuilt, and step 5 creates the new
        // `feed` table under the name freed in step 1; nothing is copied into it. The `type` index
        // that follows needs `feed` to exist. `info_nudge` and `offer_nudge` name `feed(id)` in
        // their foreign keys, so each of their rows shares its primary key with a `feed` row and
        // is deleted with it. `offer_nudge` repeats the `info_nudge` columns and adds offer fields
        // such as `redeemToken` and a nullable `expiration`.
        SqlMigrationHelper.executeAll(
            database,
            // drop fact old table
            "DROP TABLE `fact`",

            // rename temp table to old table
            "ALTER TABLE `temp` RENAME TO `fact`",

            // -------------------------------------------------------------------------------------------------------------
            // 4. step:
            // recreate fact table index (label)
            "CREATE INDEX`index_fact_label` ON `fact` (`label`)",

            // -------------------------------------------------------------------------------------------------------------
            // 5. step:
            // create new feed table
            "CREATE TABLE `feed` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `communityId` TEXT,  `lastModified` INTEGER NOT NULL, `expiration` INTEGER NOT NULL, " +
            "`constraint_time_from` INTEGER, `constraint_time_to` INTEGER, `constraint_location_radius` INTEGER, `constraint_location_center_lat` REAL, " +
            "`constraint_location_center_lon` REAL, PRIMARY KEY(`id`))");
        // create index on feed column type
        database.execSQL("CREATE INDEX `index_feed_type` ON `feed` (`type`)");

        // -------------------------------------------------------------------------------------------------------------
        // 6. step:
        // create info_nudge table
        database.execSQL("CREATE TABLE `info_nudge` (`id` TEXT NOT NULL, `style` TEXT NOT NULL, `title` TEXT NOT NULL, `text` TEXT NOT NULL, `detailUri` TEXT NOT NULL, " +
                         "`backgroundColor` INTEGER NOT NULL, `backgroundColorGradient` TEXT NOT NULL, `backgroundImageUri` TEXT NOT NULL, `imageUri` TEXT NOT NULL, " +
                         "`imageDescription` TEXT, `animationOverlayUri` TEXT NOT NULL, `actions` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`id`) " +
                         "REFERENCES `feed`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");

        // -------------------------------------------------------------------------------------------------------------
        // 7. step:
        // create offer_nudge table
        database.execSQL("CREATE TABLE `offer_nudge` (`offerIcon` TEXT NOT NULL, `offerTitle` TEXT NOT NULL, `offerText` TEXT NOT NULL, `redeemText` TEXT, `redeemToken` TEXT NOT NULL, " +
                         "`expiration` INTEGER, `id` TEXT NOT NULL, `style` TEXT NOT NULL, `title` TEXT NOT NULL, `text` TEXT NOT NULL, `detailUri` TEXT NOT NULL, `backgroundColor` " +
                         "INTEGER NOT NULL, `backgroundColorGradient` TEXT NOT NULL, `backgroundImageUri` TEXT NOT NULL, `imageUri` TEXT NOT NULL, `imageDescription` TEXT, " +
                         "`animationOverlayUri` TEXT NOT NULL, `actions` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`id`) REFERENCES `feed`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
    }
}
