/*
 * Room step from schema version 48 to 49 that replaces the journey, journey_leg, journey_intent,
 * journey_intent_leg, user_state_info and user_state_waypoint tables with new empty definitions,
 * then deletes journey-related data in other tables. Nothing is copied out of the old tables, so
 * every stored journey, leg, intent, user state and waypoint row is discarded. migrate passes five
 * batches of statements to SqlMigrationHelper.executeAll in a fixed order, with the purges in the
 * last batch. Each table is dropped by the statement just before its replacement is created, and
 * each parent table is created before the table whose foreign key names it.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

/**
 * Drops and recreates the journey, leg, intent, user state info and waypoint tables,
 * then purges journey related facts, bookmarks and sync entries.
 */
class JourneyTablesMigration extends Migration {
    /**
     * Room chains steps by their start and end versions, so an upgrade from 47 runs
     * UserPlaceRecreateMigration's 47 to 48 step first and then this one.
     */
    public JourneyTablesMigration() {
        super(48, 49);
    }

    /**
     * Every DROP TABLE here is unconditional, so each dropped table must exist at version 48 or
     * the statement throws; the IF NOT EXISTS on each CREATE never finds a leftover table because
     * the drop right before removed it. Because the new tables start empty, NOT NULL columns such
     * as attributes, fares and confidence need no defaults. Names, types, nullability, keys and
     * index names must match what Room expects for version 49, since Room checks the resulting
     * schema after migrating.
     */
    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        //recreate journey and journey_leg tables
        SqlMigrationHelper.executeAll(
            database,
            "DROP TABLE `journey`",
            "CREATE TABLE IF NOT EXISTS `journey` "
                + "(`id` TEXT NOT NULL, "
                + "`departurePoi` TEXT NOT NULL, "
                + "`departureTimestampPlanned` INTEGER NOT NULL, "
                + "`departureTimestampActual` INTEGER, "
                + "`departureTimezone` TEXT, "
                + "`arrivalPoi` TEXT NOT NULL, "
                + "`arrivalTimestampPlanned` INTEGER NOT NULL, "
                + "`arrivalTimestampActual` INTEGER, "
                + "`arrivalTimezone` TEXT, "
                + "`confidence` TEXT, "
                + "`frequency` INTEGER, "
                + "`attributes` TEXT NOT NULL, "
                + "`fares` TEXT NOT NULL, "
                + "`intermodal` INTEGER NOT NULL, "
                + "`freq_info_frequencyType` TEXT, "
                + "`freq_info_frequency` INTEGER, PRIMARY KEY(`id`))",
            "DROP TABLE `journey_leg`",
            "CREATE TABLE IF NOT EXISTS `journey_leg` (`id` TEXT NOT NULL, "
                + "`journeyId` TEXT NOT NULL, "
                + "`sourceName` TEXT, `sourceId` TEXT, "
                + "`transitMode` TEXT NOT NULL, "
                + "`departurePoi` TEXT NOT NULL, "
                + "`departureTimestampPlanned` INTEGER NOT NULL, "
                + "`departureTimestampActual` INTEGER, `departureTimezone` TEXT, "
                + "`arrivalPoi` TEXT NOT NULL, "
                + "`arrivalTimestampPlanned` INTEGER NOT NULL, "
                + "`arrivalTimestampActual` INTEGER, "
                + "`arrivalTimezone` TEXT, `distance` INTEGER, "
                + "`polyline` TEXT, `sharedMobilityDetails` TEXT,"
                + " `attributes` TEXT NOT NULL, "
                + "`trafficCongestions` TEXT NOT NULL, `confidence` TEXT, "
                + "`trafficDelay` INTEGER, `index` INTEGER NOT NULL, "
                + "`details_headsign` TEXT, "
                + "`details_tripHeadsign` TEXT, "
                + "`details_serviceType` TEXT, "
                + "`details_serviceName` TEXT, "
                + "`details_serviceShortName` TEXT, "
                + "`details_transportId` TEXT, "
                + "`details_operatorCode` TEXT, "
                + "`details_operatorName` TEXT, "
                + "`details_departurePlatformPlanned` TEXT, "
                + "`details_departurePlatformActual` TEXT, "
                + "`details_arrivalPlatformPlanned` TEXT, "
                + "`details_arrivalPlatformActual` TEXT, "
                + "`details_sections` TEXT, `details_color` TEXT, "
                + "`details_textColor` TEXT, `details_icon` TEXT, "
                + "`details_iconShape` TEXT, `details_frequency` INTEGER, "
                + "`details_firstClassOccupancy` TEXT, "
                + "`details_secondClassOccupancy` TEXT, "
                + "`details_serviceMessages` TEXT, "
                + "`details_connectionWarning` INTEGER, "
                + "`details_cancelled` INTEGER, "
                + "`freq_info_frequencyType` TEXT, "
                + "`freq_info_frequency` INTEGER, PRIMARY KEY(`id`), "
                + "FOREIGN KEY(`journeyId`) REFERENCES `journey`(`id`) "
                + "ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Adds the index on journey_leg.journeyId, then swaps in the new journey_intent table with
        // its repeating_ columns. journey_intent_leg is dropped at the end of this batch and
        // created at the start of the next one, so it does not exist between the two calls.
        SqlMigrationHelper.executeAll(
            database,
            "CREATE INDEX IF NOT EXISTS `index_journey_leg_journeyId` "
                + "ON `journey_leg` (`journeyId`)",
            //create new tables journey_intent and journey_intent_leg
            "DROP TABLE `journey_intent`",
            "CREATE TABLE IF NOT EXISTS `journey_intent` "
                + "(`id` TEXT NOT NULL, "
                + "`sourceId` TEXT, `sourceName` TEXT, "
                + "`departurePoi` TEXT, "
                + "`departureScheduling` TEXT, `viaPois` TEXT, "
                + "`arrivalPoi` TEXT, "
                + "`arrivalScheduling` TEXT, "
                + "`attributes` TEXT NOT NULL, "
                + "`confidence` TEXT NOT NULL, "
                + "`repeating_startDate` TEXT, `repeating_endDate` TEXT, "
                + "`repeating_activeDays` INTEGER, PRIMARY KEY(`id`))",
            "DROP TABLE `journey_intent_leg`");
        // journey_intent_leg gets an INTEGER PRIMARY KEY AUTOINCREMENT id, so SQLite assigns each
        // leg's id itself and never reuses the id of a deleted row, unlike the TEXT ids of the
        // other tables; deleting an intent cascades to its legs. user_state_info references both
        // journey and journey_intent with ON DELETE NO ACTION, so while foreign key enforcement is
        // on, deleting a journey or intent that a state row still points to is rejected instead of
        // cascading.
        SqlMigrationHelper.executeAll(
            database,
            "CREATE TABLE IF NOT EXISTS `journey_intent_leg` "
                + "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "`journeyIntentId` TEXT NOT NULL, "
                + "`transitMode` TEXT, `departurePoi` TEXT, "
                + "`departureScheduling` TEXT, `arrivalPoi` TEXT, "
                + "`arrivalScheduling` TEXT, `attributes` TEXT, "
                + "`confidence` TEXT, `index` INTEGER NOT NULL, "
                + "`details_headsign` TEXT, "
                + "`details_tripHeadsign` TEXT, "
                + "`details_serviceType` TEXT, "
                + "`details_serviceName` TEXT, "
                + "`details_serviceShortName` TEXT, "
                + "`details_transportId` TEXT, "
                + "`details_operatorCode` TEXT, "
                + "`details_operatorName` TEXT, "
                + "`details_departurePlatformPlanned` TEXT, "
                + "`details_departurePlatformActual` TEXT, "
                + "`details_arrivalPlatformPlanned` TEXT, "
                + "`details_arrivalPlatformActual` TEXT, "
                + "`details_sections` TEXT, "
                + "`details_color` TEXT, `details_textColor` TEXT, "
                + "`details_icon` TEXT, `details_iconShape` TEXT, "
                + "`details_frequency` INTEGER, "
                + "`details_firstClassOccupancy` TEXT, "
                + "`details_secondClassOccupancy` TEXT, "
                + "`details_serviceMessages` TEXT, "
                + "`details_connectionWarning` INTEGER, "
                + "`details_cancelled` INTEGER, "
                + "FOREIGN KEY(`journeyIntentId`) REFERENCES `journey_intent`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX IF NOT EXISTS `index_journey_intent_leg_journeyIntentId` "
                + "ON `journey_intent_leg` (`journeyIntentId`)",
            // create new table user_state_info
            "DROP TABLE `user_state_info`",
            "CREATE TABLE IF NOT EXISTS `user_state_info` "
                + "(`id` INTEGER NOT NULL, `state` TEXT NOT NULL, `idleReason` TEXT NOT NULL, "
                + "`confidence` REAL NOT NULL, `journeyId` TEXT, `intentId` TEXT, `poi` TEXT, "
                + "`legId` TEXT, `expires` INTEGER NOT NULL, "
                + "`locationAttributes` TEXT, `attributes` TEXT NOT NULL, PRIMARY KEY(`id`),"
                + " FOREIGN KEY(`journeyId`) REFERENCES `journey`(`id`) "
                + "ON UPDATE NO ACTION ON DELETE NO ACTION , "
                + "FOREIGN KEY(`intentId`) REFERENCES `journey_intent`(`id`) "
                + "ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Indexes both user_state_info foreign key columns, then rebuilds user_state_waypoint,
        // which keeps device and search positions and transit details as flattened device_,
        // search_ and transitDetails_ columns and has no foreign key. Names here such as
        // createdTimestamp, device_timestamp and device_lng are the ones
        // UserStateWaypointMigration's copy selects from.
        SqlMigrationHelper.executeAll(
            database,
            "CREATE INDEX IF NOT EXISTS `index_user_state_info_journeyId` "
                + "ON `user_state_info` (`journeyId`)",
            "CREATE INDEX IF NOT EXISTS `index_user_state_info_intentId` "
                + "ON `user_state_info` (`intentId`)",
            //recreate user_state_waypoint table
            "DROP TABLE `user_state_waypoint`",
            "CREATE TABLE IF NOT EXISTS `user_state_waypoint` (`id` TEXT NOT NULL, `createdTimestamp` INTEGER NOT NULL, `elapsedRealtime` INTEGER NOT NULL, `waypointType` TEXT NOT NULL, `journeyId` TEXT, `poi` TEXT, `transitMode` TEXT NOT NULL, `attributes` TEXT, `device_timestamp` INTEGER, `device_lat` REAL, `device_lng` REAL, `device_accuracy` REAL, `device_mocked` INTEGER, `search_timestamp` INTEGER, `search_lat` REAL, `search_lng` REAL, `search_accuracy` REAL, `search_mocked` INTEGER, `transitDetails_headsign` TEXT, `transitDetails_tripHeadsign` TEXT, `transitDetails_serviceType` TEXT, `transitDetails_serviceName` TEXT, `transitDetails_serviceShortName` TEXT, `transitDetails_transportId` TEXT, `transitDetails_operatorCode` TEXT, `transitDetails_operatorName` TEXT, `transitDetails_departurePlatformPlanned` TEXT, `transitDetails_departurePlatformActual` TEXT, `transitDetails_arrivalPlatformPlanned` TEXT, `transitDetails_arrivalPlatformActual` TEXT, `transitDetails_sections` TEXT, `transitDetails_color` TEXT, `transitDetails_textColor` TEXT, `transitDetails_icon` TEXT, `transitDetails_iconShape` TEXT, `transitDetails_frequency` INTEGER, `transitDetails_firstClassOccupancy` TEXT, `transitDetails_secondClassOccupancy` TEXT, `transitDetails_serviceMessages` TEXT, `transitDetails_connectionWarning` INTEGER, `transitDetails_cancelled` INTEGER, PRIMARY KEY(`id`))");
        // Runs last, after every journey and intent row is gone: only the fact delete has a WHERE
        // clause, removing rows labelled bookmarked_journey or journey_intents, while
        // journey_bookmark, journey_intent_bookmark and synced are emptied completely. All four
        // tables must exist at version 48 or this batch fails.
        SqlMigrationHelper.executeAll(
            database,
            //purge journey related facts
            "DELETE FROM `fact` "
                + "WHERE label IN (\"bookmarked_journey\", "
                + "\"journey_intents\")",
            //purge journey related bookmarks
            "DELETE FROM `journey_bookmark`",
            "DELETE FROM `journey_intent_bookmark`",
            //clear the synced table
            "DELETE FROM `synced`");
    }
}
