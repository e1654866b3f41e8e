/*
 * Upgrades the database from version 38 to 39 by rebuilding the `journey` table. A table named
 * `temp` is created with the full column set, every existing journey row is copied into it, the
 * old table is dropped and `temp` takes its name. SQLite's ALTER TABLE cannot change an existing
 * column's type or constraints, so a rebuild is how the declared schema is replaced while the rows
 * are kept. The four statements are handed to SqlMigrationHelper.executeAll in the order they must
 * run.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

@SuppressWarnings("PMD.ClassNamingConventions")
class Migration38To39 extends Migration
{
    public Migration38To39()
    {
        // Room picks this migration only for an upgrade that starts at version 38 and ends at 39,
        // chaining it with the other migrations for longer jumps.
        super(38, 39);
    }

    /**
     * The copy works by position, not by name: the SELECT lists the old columns in the same order
     * as the CREATE statement declares them, so adding, removing or reordering a column needs the
     * same change in both strings. An old row holding NULL in a column the new table declares NOT
     * NULL, such as `attributes` or `fares`, makes the INSERT fail and the exception leaves
     * migrate. `temp` is created without IF NOT EXISTS, so a leftover `temp` table makes the first
     * statement fail.
     */
    @Override
    public final void migrate(final SupportSQLiteDatabase database)
    {
        // Recreate the journey table
        SqlMigrationHelper.executeAll(
            database,
            // Create temporary journey table with desired structure
            "CREATE TABLE `temp` (`id` TEXT NOT NULL, `departureTimestampPlanned` INTEGER NOT NULL, `departureTimestampActual` INTEGER, `departureTimezone` TEXT, " +
            "`arrivalTimestampPlanned` INTEGER NOT NULL, `arrivalTimestampActual` INTEGER, `arrivalTimezone` TEXT, `confidence` TEXT, `frequency` INTEGER, " +
            "`attributes` TEXT NOT NULL, `fares` TEXT NOT NULL, `intermodal` INTEGER NOT NULL, `departure_lat` REAL NOT NULL, `departure_lon` REAL NOT NULL, " +
            "`departure_name` TEXT NOT NULL, `departure_shortName` TEXT, `departure_sourceName` TEXT NOT NULL, `departure_sourceId` TEXT NOT NULL, `departure_type` TEXT, " +
            "`departure_icon` TEXT, `departure_attributes` TEXT NOT NULL, `departure_address_street` TEXT, `departure_address_streetNumber` TEXT, `departure_address_locality` TEXT, " +
            "`departure_address_adminAreaLevel1` TEXT, `departure_address_adminAreaLevel2` TEXT, `departure_address_country` TEXT, `departure_address_postalCode` TEXT, " +
            "`arrival_lat` REAL NOT NULL, `arrival_lon` REAL NOT NULL, `arrival_name` TEXT NOT NULL, `arrival_shortName` TEXT, `arrival_sourceName` TEXT NOT NULL, " +
            "`arrival_sourceId` TEXT NOT NULL, `arrival_type` TEXT, `arrival_icon` TEXT, `arrival_attributes` TEXT NOT NULL, `arrival_address_street` TEXT, " +
            "`arrival_address_streetNumber` TEXT, `arrival_address_locality` TEXT, `arrival_address_adminAreaLevel1` TEXT, " +
            "`arrival_address_adminAreaLevel2` TEXT, `arrival_address_country` TEXT, `arrival_address_postalCode` TEXT, `freq_info_frequencyType` TEXT, " +
            "`freq_info_frequency` INTEGER, PRIMARY KEY(`id`))",
            // Copy existing journeys into temporary table
            "INSERT INTO `temp`" +
            " SELECT `id`, `departureTimestampPlanned`, `departureTimestampActual`, `departureTimezone`, " +
            "`arrivalTimestampPlanned`, `arrivalTimestampActual`, `arrivalTimezone`, `confidence`, " +
            "`frequency`, `attributes`, `fares`, `intermodal`, `departure_lat`, `departure_lon`, " +
            "`departure_name`, `departure_shortName`, `departure_sourceName`, `departure_sourceId`, " +
            "`departure_type`, `departure_icon`, `departure_attributes`, `departure_address_street`, `departure_address_streetNumber`, " +
            "`departure_address_locality`, `departure_address_adminAreaLevel1`, `departure_address_adminAreaLevel2`, " +
            "`departure_address_country`, `departure_address_postalCode`, `arrival_lat`, `arrival_lon`, " +
            "`arrival_name`, `arrival_shortName`, `arrival_sourceName`, `arrival_sourceId`, " +
            "`arrival_type`, `arrival_icon`, `arrival_attributes`, `arrival_address_street`, " +
            "`arrival_address_streetNumber`, `arrival_address_locality`, `arrival_address_adminAreaLevel1`, " +
            "`arrival_address_adminAreaLevel2`, `arrival_address_country`, `arrival_address_postalCode`, " +
            "`freq_info_frequencyType`, `freq_info_frequency`" +
            " FROM `journey`",
            // Drop old journey table
            "DROP TABLE `journey`",
            // Rename temporary journey table to old name
            "ALTER TABLE `temp` RENAME TO `journey`"
        );
    }
}
