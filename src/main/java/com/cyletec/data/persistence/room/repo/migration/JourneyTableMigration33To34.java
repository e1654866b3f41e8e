/*
 * Rebuilds the `journey` table for the upgrade from 33 to 34 and then adds two columns to it. The
 * rebuild creates `temp` with the kept columns, copies them from `journey` by explicit name, drops
 * `journey` and renames `temp`. Any old column not in the list is discarded. The two ALTER
 * statements run only after the rename, so they target the rebuilt table.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

class JourneyTableMigration33To34 extends Migration {

    public JourneyTableMigration33To34() {
        // Room applies this only for a step from version 33 to 34.
        super(33, 34);
    }

    @Override
    public final void migrate(@NonNull SupportSQLiteDatabase db) {
        // Each argument is one complete statement built by concatenation, and the leading empty
        // string only starts the chain. The new table marks columns such as `departure_name` and
        // `arrival_lat` NOT NULL, so every old row must have values there or the INSERT fails and
        // the migration aborts. The SELECT fills columns by position in the same order as the
        // CREATE list, and `WHERE 1` is always true, so every row is copied.
        SqlMigrationHelper.executeAll(db, ""
                        + "CREATE TABLE IF NOT EXISTS `temp` "
                        + "(`id` TEXT NOT NULL, "
                        + "`departureTimestampPlanned` INTEGER NOT NULL, "
                        + "`departureTimestampActual` INTEGER, "
                        + "`departureTimezone` TEXT, "
                        + "`arrivalTimestampPlanned` INTEGER NOT NULL, "
                        + "`arrivalTimestampActual` INTEGER, "
                        + "`arrivalTimezone` TEXT, "
                        + "`confidence` TEXT, "
                        + "`frequency` INTEGER, "
                        + "`attributes` TEXT NOT NULL, "
                        + "`departure_lat` REAL NOT NULL, "
                        + "`departure_lon` REAL NOT NULL, "
                        + "`departure_name` TEXT NOT NULL, "
                        + "`departure_shortName` TEXT, "
                        + "`departure_sourceName` TEXT NOT NULL, "
                        + "`departure_sourceId` TEXT NOT NULL, "
                        + "`departure_type` TEXT, "
                        + "`departure_icon` TEXT, "
                        + "`departure_attributes` TEXT NOT NULL, "
                        + "`departure_address_street` TEXT, "
                        + "`departure_address_streetNumber` TEXT, "
                        + "`departure_address_locality` TEXT, "
                        + "`departure_address_adminAreaLevel1` TEXT, "
                        + "`departure_address_adminAreaLevel2` TEXT, "
                        + "`departure_address_country` TEXT, "
                        + "`departure_address_postalCode` TEXT, "
                        + "`arrival_lat` REAL NOT NULL, "
                        + "`arrival_lon` REAL NOT NULL, "
                        + "`arrival_name` TEXT NOT NULL, "
                        + "`arrival_shortName` TEXT, "
                        + "`arrival_sourceName` TEXT NOT NULL, "
                        + "`arrival_sourceId` TEXT NOT NULL, "
                        + "`arrival_type` TEXT, "
                        + "`arrival_icon` TEXT, "
                        + "`arrival_attributes` TEXT NOT NULL, "
                        + "`arrival_address_street` TEXT, "
                        + "`arrival_address_streetNumber` TEXT, "
                        + "`arrival_address_locality` TEXT, "
                        + "`arrival_address_adminAreaLevel1` TEXT, "
                        + "`arrival_address_adminAreaLevel2` TEXT, "
                        + "`arrival_address_country` TEXT, "
                        + "`arrival_address_postalCode` TEXT, "
                        + "`freq_info_frequency` INTEGER, "
                        + "`freq_info_frequencyType` TEXT, "
                        + "PRIMARY KEY(`id`))",

                "INSERT INTO `temp` SELECT `id`, `departureTimestampPlanned`, "
                        + "`departureTimestampActual`, `departureTimezone`, "
                        + "`arrivalTimestampPlanned`, `arrivalTimestampActual`, "
                        + "`arrivalTimezone`, `confidence`, `frequency`, `attributes`, "
                        + "`departure_lat`, `departure_lon`, `departure_name`, "
                        + "`departure_shortName`, `departure_sourceName`, `departure_sourceId`, "
                        + "`departure_type`, `departure_icon`, `departure_attributes`, "
                        + "`departure_address_street`, `departure_address_streetNumber`, "
                        + "`departure_address_locality`, `departure_address_adminAreaLevel1`, "
                        + "`departure_address_adminAreaLevel2`, `departure_address_country`, "
                        + "`departure_address_postalCode`, `arrival_lat`, `arrival_lon`, "
                        + "`arrival_name`, `arrival_shortName`, `arrival_sourceName`, "
                        + "`arrival_sourceId`, `arrival_type`, `arrival_icon`, "
                        + "`arrival_attributes`, `arrival_address_street`, "
                        + "`arrival_address_streetNumber`, `arrival_address_locality`, "
                        + "`arrival_address_adminAreaLevel1`, `arrival_address_adminAreaLevel2`, "
                        + "`arrival_address_country`, `arrival_address_postalCode`, "
                        + "`freq_info_frequency`, `freq_info_frequencyType` "
                        + "FROM `journey` WHERE 1",
                "DROP TABLE `journey`",
                "ALTER TABLE `temp` RENAME TO `journey`"
        );

        // SQLite needs a default to add a NOT NULL column, so every existing journey gets the text
        // '[]' in `fares`. ADD without the COLUMN keyword is accepted by SQLite.
        db.execSQL("ALTER TABLE `journey` ADD `fares` TEXT NOT NULL DEFAULT '[]'");
        // `unavailable` is nullable with no default, so existing journeys hold NULL there.
        db.execSQL("ALTER TABLE `journey` ADD `unavailable` INTEGER");
    }
}
