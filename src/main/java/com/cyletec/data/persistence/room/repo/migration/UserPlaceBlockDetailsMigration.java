/*
 * Room step from schema version 44 to 45 that adds user_place_block_details, whose primary key is
 * also a foreign key to user_place, so a place has at most one block record and deleting the place
 * cascades to it. user_place is rebuilt through a table named temp: the copy keeps each place's
 * id, name, labels, location and address but writes 'SYSTEM' as every source and NULL as every
 * radius. The rename runs as its own execSQL after the batch, once the drop has freed the
 * user_place name.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

/**
 * Adds the `user_place_block_details` table.
 * Rebuilds `user_place` with the source set to SYSTEM and an empty `detection_details_radius`.
 */
class UserPlaceBlockDetailsMigration extends Migration {
    public UserPlaceBlockDetailsMigration() {
        super(44, 45);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // The INSERT has no column list, so it fills temp by position: fifteen values for fifteen
        // columns. A place stored with any source and a radius of 150.0 comes out with source
        // 'SYSTEM' and radius NULL. The CREATE for temp has no IF NOT EXISTS, so no table named
        // temp may exist when this runs.
        SqlMigrationHelper.executeAll(
            database,
            //create user_place_block_details table
            "CREATE TABLE IF NOT EXISTS `user_place_block_details` "
                + "(`id` TEXT NOT NULL, `reason` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, "
                + "PRIMARY KEY(`id`), FOREIGN KEY(`id`) REFERENCES `user_place`(`id`) "
                + "ON UPDATE NO ACTION ON DELETE CASCADE )",
            //create temp table
            "CREATE TABLE `temp` ("
                + "`id` TEXT NOT NULL, "
                + "`name` TEXT NOT NULL, "
                + "`source` TEXT NOT NULL, "
                + "`labels` TEXT NOT NULL, "
                + "`location_lat` REAL NOT NULL, "
                + "`location_lon` REAL NOT NULL, "
                + "`address_floor` TEXT, "
                + "`address_street` TEXT, "
                + "`address_streetNumber` TEXT, "
                + "`address_locality` TEXT, "
                + "`address_adminAreaLevel1` TEXT, "
                + "`address_adminAreaLevel2` TEXT, "
                + "`address_country` TEXT, "
                + "`address_postalCode` TEXT, "
                + "`detection_details_radius` REAL, "
                + "PRIMARY KEY(`id`))",
            //copy the data from user_place to temp without detection_details
            "INSERT INTO `temp` SELECT `id`, `name`, 'SYSTEM', `labels`, `location_lat`, "
                + "`location_lon`, `address_floor`, `address_street`, `address_streetNumber`, "
                + "`address_locality`, `address_adminAreaLevel1`, `address_adminAreaLevel2`, "
                + "`address_country`, `address_postalCode`, null FROM `user_place`",
            //drop the user_place table
            "DROP TABLE `user_place`");
        //rename the temp table
        database.execSQL("ALTER TABLE `temp` RENAME TO `user_place`");
    }
}
