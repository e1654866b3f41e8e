/*
 * Moves the schema from 35 to 36 in several steps. It recreates the journey intent tables empty,
 * folds `deleted_bookmark` into a `deleted` flag on a rebuilt `journey_bookmark`, replaces
 * `journey_fact_label` with a new `fact` table and adds `synced`. The batches run in sequence, and
 * `deleted_bookmark` must be read before it is dropped. Room compares the resulting tables with
 * its entity definitions after migrating, so names, types, nullability, keys and index names here
 * must match those definitions.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

class JourneyIntentMigration35To36 extends Migration {

    public JourneyIntentMigration35To36() {
        super(35, 36);
    }

    @Override
    public final void migrate(@NonNull SupportSQLiteDatabase db) {
        // These four tables are dropped without copying their rows, so all stored intents, legs,
        // intent bookmarks and user state are lost. Since DROP TABLE has no IF EXISTS, each table
        // must exist at version 35 or the migration fails.
        SqlMigrationHelper.executeAll(db,
                "DROP TABLE `user_state_info`",
                "DROP TABLE `journey_intent`",
                "DROP TABLE `journey_intent_leg`",
                "DROP TABLE `journey_intent_bookmark`"
        );

        // The new `user_state_info` declares a foreign key to `journey_intent` before that table
        // is recreated later in this batch. SQLite accepts this and only checks the reference when
        // rows are written. Both foreign key columns get an index.
        SqlMigrationHelper.executeAll(db,
                "CREATE TABLE `user_state_info` (`id` INTEGER NOT NULL, `state` TEXT NOT NULL, `idleReason` TEXT NOT NULL, `confidence` REAL NOT NULL, `journeyId` TEXT, `intentId` TEXT, `legId` TEXT, `expires` INTEGER NOT NULL, `locationAttributes` TEXT, `attributes` TEXT NOT NULL, `poi_lat` REAL, `poi_lon` REAL, `poi_name` TEXT, `poi_shortName` TEXT, `poi_sourceName` TEXT, `poi_sourceId` TEXT, `poi_type` TEXT, `poi_icon` TEXT, `poi_attributes` TEXT, `poi_address_street` TEXT, `poi_address_streetNumber` TEXT, `poi_address_locality` TEXT, `poi_address_adminAreaLevel1` TEXT, `poi_address_adminAreaLevel2` TEXT, `poi_address_country` TEXT, `poi_address_postalCode` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`journeyId`) REFERENCES `journey`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`intentId`) REFERENCES `journey_intent`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )",
                "CREATE INDEX `index_user_state_info_journeyId` ON `user_state_info` (`journeyId`)",
                "CREATE INDEX `index_user_state_info_intentId` ON `user_state_info` (`intentId`)",

                "CREATE TABLE  `journey_intent` (`id` TEXT NOT NULL, `sourceId` TEXT, `sourceName` TEXT, `departureScheduling` TEXT, `viaPois` TEXT, `arrivalScheduling` TEXT, `attributes` TEXT NOT NULL, `confidence` TEXT NOT NULL, `departure_lat` REAL, `departure_lon` REAL, `departure_name` TEXT, `departure_shortName` TEXT, `departure_sourceName` TEXT, `departure_sourceId` TEXT, `departure_type` TEXT, `departure_icon` TEXT, `departure_attributes` TEXT, `departure_address_street` TEXT, `departure_address_streetNumber` TEXT, `departure_address_locality` TEXT, `departure_address_adminAreaLevel1` TEXT, `departure_address_adminAreaLevel2` TEXT, `departure_address_country` TEXT, `departure_address_postalCode` TEXT, `arrival_lat` REAL, `arrival_lon` REAL, `arrival_name` TEXT, `arrival_shortName` TEXT, `arrival_sourceName` TEXT, `arrival_sourceId` TEXT, `arrival_type` TEXT, `arrival_icon` TEXT, `arrival_attributes` TEXT, `arrival_address_street` TEXT, `arrival_address_streetNumber` TEXT, `arrival_address_locality` TEXT, `arrival_address_adminAreaLevel1` TEXT, `arrival_address_adminAreaLevel2` TEXT, `arrival_address_country` TEXT, `arrival_address_postalCode` TEXT, `repeating_startDate` TEXT, `repeating_endDate` TEXT, `repeating_activeDays` INTEGER, PRIMARY KEY(`id`))"
        );

        // Legs use an auto-increment integer key and cascade on delete, so removing a
        // `journey_intent` row removes its legs while foreign keys are enforced. Intent bookmarks
        // use NO ACTION instead.
        SqlMigrationHelper.executeAll(db,
                "CREATE TABLE `journey_intent_leg` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `journeyIntentId` TEXT NOT NULL, `transitMode` TEXT, `departureScheduling` TEXT, `arrivalScheduling` TEXT, `attributes` TEXT, `confidence` TEXT, `index` INTEGER NOT NULL, `departure_lat` REAL, `departure_lon` REAL, `departure_name` TEXT, `departure_shortName` TEXT, `departure_sourceName` TEXT, `departure_sourceId` TEXT, `departure_type` TEXT, `departure_icon` TEXT, `departure_attributes` TEXT, `departure_address_street` TEXT, `departure_address_streetNumber` TEXT, `departure_address_locality` TEXT, `departure_address_adminAreaLevel1` TEXT, `departure_address_adminAreaLevel2` TEXT, `departure_address_country` TEXT, `departure_address_postalCode` TEXT, `arrival_lat` REAL, `arrival_lon` REAL, `arrival_name` TEXT, `arrival_shortName` TEXT, `arrival_sourceName` TEXT, `arrival_sourceId` TEXT, `arrival_type` TEXT, `arrival_icon` TEXT, `arrival_attributes` TEXT, `arrival_address_street` TEXT, `arrival_address_streetNumber` TEXT, `arrival_address_locality` TEXT, `arrival_address_adminAreaLevel1` TEXT, `arrival_address_adminAreaLevel2` TEXT, `arrival_address_country` TEXT, `arrival_address_postalCode` TEXT, `details_headsign` TEXT, `details_tripHeadsign` TEXT, `details_serviceType` TEXT, `details_serviceName` TEXT, `details_serviceShortName` TEXT, `details_transportId` TEXT, `details_operatorCode` TEXT, `details_operatorName` TEXT, `details_departurePlatformPlanned` TEXT, `details_departurePlatformActual` TEXT, `details_arrivalPlatformPlanned` TEXT, `details_arrivalPlatformActual` TEXT, `details_sections` TEXT, `details_color` TEXT, `details_textColor` TEXT, `details_icon` TEXT, `details_iconShape` TEXT, `details_frequency` INTEGER, `details_firstClassOccupancy` TEXT, `details_secondClassOccupancy` TEXT, `details_serviceMessages` TEXT, `details_connectionWarning` INTEGER, `details_cancelled` INTEGER, FOREIGN KEY(`journeyIntentId`) REFERENCES `journey_intent`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
                "CREATE INDEX `index_journey_intent_leg_journeyIntentId` ON `journey_intent_leg` (`journeyIntentId`)",

                "CREATE TABLE `journey_intent_bookmark` (`id` TEXT NOT NULL, `intentId` TEXT NOT NULL, `origin` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `invalidated` INTEGER NOT NULL, `lastInvalidatedDate` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`intentId`) REFERENCES `journey_intent`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )",
                "CREATE INDEX `index_journey_intent_bookmark_intentId` ON `journey_intent_bookmark` (`intentId`)"
        );

        // Existing bookmarks are copied with only `id` and `journeyId`, with `deleted` set to 0,
        // then flagged 1 when their id appears in `deleted_bookmark`. For example, bookmarks A and
        // B with B listed in `deleted_bookmark` end as A = 0 and B = 1. Any other old column is
        // dropped.
        SqlMigrationHelper.executeAll(db,
                "CREATE TABLE `temp` (`id` TEXT NOT NULL, `journeyId` TEXT NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`journeyId`) REFERENCES `journey`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )",
                "INSERT INTO `temp` SELECT `id`, `journeyId`, 0 FROM `journey_bookmark`",
                "UPDATE `temp` SET `deleted` = 1 WHERE `id` IN (SELECT `bookmarkId` FROM `deleted_bookmark`)",
                "DROP TABLE `journey_bookmark`"
        );

        // The old table's indexes went with it, so `index_journey_bookmark_journeyId` is created
        // afresh on the renamed table.
        SqlMigrationHelper.executeAll(db,
                "DROP TABLE `deleted_bookmark`",
                "ALTER TABLE `temp` RENAME TO `journey_bookmark`",
                "CREATE INDEX `index_journey_bookmark_journeyId` ON `journey_bookmark` (`journeyId`)",

                "CREATE TABLE `fact` (`id` TEXT NOT NULL, `childId` TEXT NOT NULL, `label` TEXT NOT NULL, `type` TEXT NOT NULL, `confidence` TEXT NOT NULL, `expiration` INTEGER, `constraint_time_from` INTEGER, `constraint_time_to` INTEGER, `constraint_location_latitude` REAL, `constraint_location_longitude` REAL, `constraint_location_radius` INTEGER, PRIMARY KEY(`id`))"
        );

        db.execSQL("CREATE INDEX `index_fact_label` ON `fact` (`label`)");
        // `journey_fact_label` is dropped without moving its rows into `fact`, which starts empty.
        db.execSQL("DROP TABLE `journey_fact_label`");
        // `data` is the primary key, so each value can be stored only once. Inserting a duplicate
        // fails unless the insert names a conflict strategy.
        db.execSQL("CREATE TABLE `synced` (`data` TEXT NOT NULL, PRIMARY KEY(`data`))");
    }
}
