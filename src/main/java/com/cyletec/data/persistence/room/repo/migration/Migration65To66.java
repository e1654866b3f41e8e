/*
 * Upgrades the database from version 65 to 66 by adding `vibeType` and `sync` to `feed`, a
 * nullable `redeemedAt` to `offer_nudge`, and a new `voucher` table.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

@SuppressWarnings("PMD.ClassNamingConventions")
class Migration65To66 extends Migration
{
    public Migration65To66()
    {
        super(65, 66);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database)
    {
        // Existing feed rows get '' and 0 because each added NOT NULL column needs a default;
        // `redeemedAt` starts as NULL. A voucher's id is its `offer_nudge` id, and the voucher row
        // with its image BLOB is deleted along with that offer.
        SqlMigrationHelper.executeAll(
            database,
            // 1. step: extend feed table
            "ALTER TABLE `feed` ADD COLUMN `vibeType` TEXT DEFAULT '' NOT NULL",
            "ALTER TABLE `feed` ADD COLUMN `sync` INTEGER DEFAULT 0 NOT NULL",
            // 2. step: extend offer_nudge table
            "ALTER TABLE `offer_nudge` ADD COLUMN `redeemedAt` INTEGER",
            // 3. step: create table voucher
            "CREATE TABLE `voucher` (`id` TEXT NOT NULL, `image` BLOB NOT NULL, `validUntil` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`id`) REFERENCES `offer_nudge`(`id`)" +
            " ON UPDATE NO ACTION ON DELETE CASCADE )"
        );
    }
}
