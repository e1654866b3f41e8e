/*
 * Upgrades the database from version 62 to 63 by rebuilding `journey_bookmark` and
 * `journey_intent_bookmark` with snake_case column names and foreign keys that cascade deletes
 * from their parent `journey` and `journey_intent` rows. Each table is recreated as `temp`, filled
 * from the old table, dropped and renamed, then indexed on its foreign key column.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

@SuppressWarnings("PMD.ClassNamingConventions")
class Migration62To63 extends Migration
{
    public Migration62To63()
    {
        super(62, 63);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database)
    {
        // The rename must finish before the next batch creates `temp` again, since CREATE TABLE
        // without IF NOT EXISTS fails while that name is taken. Values are copied by position; the
        // AS aliases only label the journeyId to journey_id mapping.
        SqlMigrationHelper.executeAll(
            database,
            // journey_bookmark: rename columns to snake case
            "CREATE TABLE `temp` (`id` TEXT NOT NULL, `journey_id` TEXT NOT NULL, `created_timestamp` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`journey_id`) REFERENCES `journey`(`id`) ON UPDATE NO ACTION " +
            "ON DELETE CASCADE )",
            "INSERT INTO `temp` SELECT `id`, `journeyId` AS `journey_id`, `created_timestamp`, `deleted` FROM `journey_bookmark`",
            "DROP TABLE `journey_bookmark`",
            "ALTER TABLE `temp` RENAME TO `journey_bookmark`");

        // Dropping the old table dropped its indexes too, so the rebuilt table gets its
        // `journey_id` index here.
        SqlMigrationHelper.executeAll(
            database,
            "CREATE INDEX IF NOT EXISTS `index_journey_bookmark_journey_id` ON `journey_bookmark` (`journey_id`)",
            // journey_intent_bookmark: rename columns to snake case
            "CREATE TABLE `temp` (`id` TEXT NOT NULL, `intent_id` TEXT NOT NULL, `origin` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `invalidated` INTEGER NOT NULL, `last_invalidated` " +
            "TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`intent_id`) REFERENCES `journey_intent`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "INSERT INTO `temp`" +
            " SELECT `id`, `intentId` AS `intent_id`, `origin`, `deleted`, `invalidated`, `lastInvalidatedDate` AS `last_invalidated`" +
            " FROM `journey_intent_bookmark`",
            "DROP TABLE `journey_intent_bookmark`");
        database.execSQL("ALTER TABLE `temp` RENAME TO `journey_intent_bookmark`");

        // Like the first table, the rebuilt table needs its foreign key column indexed again.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_journey_intent_bookmark_intent_id` ON `journey_intent_bookmark` (`intent_id`)");
    }
}
