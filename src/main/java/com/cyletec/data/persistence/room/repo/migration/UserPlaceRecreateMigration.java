/*
 * Room step from schema version 47 to 48 that discards user_place and creates it again, empty,
 * with four extra nullable poi_reference columns.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Drops and recreates the user_place table with POI reference columns.
 */
class UserPlaceRecreateMigration extends Migration {

    public UserPlaceRecreateMigration() {
        super(47, 48);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // Plain DROP TABLE throws if user_place is absent, and nothing is copied first, so every
        // stored place is lost at this step.
        database.execSQL("DROP TABLE 'user_place'");
        // Columns up to detection_details_radius match the layout UserPlaceBlockDetailsMigration
        // built at version 45; Room checks this definition against its expected schema after
        // migrating.
        database.execSQL(
            "CREATE TABLE `user_place` (" +
                "`id` TEXT NOT NULL, " +
                "`name` TEXT NOT NULL, " +
                "`source` TEXT NOT NULL, " +
                "`labels` TEXT NOT NULL, " +
                "`location_lat` REAL NOT NULL, " +
                "`location_lon` REAL NOT NULL, " +
                "`address_floor` TEXT, " +
                "`address_street` TEXT, " +
                "`address_streetNumber` TEXT, " +
                "`address_locality` TEXT, " +
                "`address_adminAreaLevel1` TEXT, " +
                "`address_adminAreaLevel2` TEXT, " +
                "`address_country` TEXT, " +
                "`address_postalCode` TEXT, " +
                "`detection_details_radius` REAL, " +
                "`poi_reference_sourceName` TEXT, " +
                "`poi_reference_sourceId` TEXT, " +
                "`poi_reference_type` TEXT, " +
                "`poi_reference_categories` TEXT, " +
                "PRIMARY KEY(`id`))");
    }
}
