/*
 * Upgrades the Room schema from 43 to 44 by rebuilding seven tables in turn: journey, journey_leg,
 * journey_intent, journey_intent_leg, user_place, user_state_info and user_state_waypoint. Each
 * rebuild creates a scratch table named temp with the new layout, copies rows in with a positional
 * INSERT ... SELECT, drops the old table and renames temp in its place. Because every rebuild
 * reuses the name temp, each rename must run before the next CREATE TABLE `temp`. Indexes are
 * recreated only once the renamed table exists, since dropping a table also drops its indexes.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

/**
 * A Room Migration whose migrate runs when a database at version 43 is opened by code expecting
 * version 44. After migrate returns, the tables must match the entities Room expects for version
 * 44, columns and indexes included, or Room's schema check rejects the upgraded database.
 */
class Migration43To44 extends Migration {
    /**
     * The two version numbers decide which upgrade step this SQL belongs to. Changing either one
     * would attach these statements to a different upgrade path.
     */
    public Migration43To44() {
        super(43, 44);
    }

    /**
     * The statements are spread over several executeAll calls, and some rebuilds cross a call
     * boundary: journey_intent is dropped in one call and renamed at the start of the next. Only
     * the overall sequence matters to the schema. Room runs upgrades inside the transaction that
     * SQLiteOpenHelper opens around onUpgrade, so a failing statement rolls back the whole step
     * and does not leave a half-rebuilt table.
     */
    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        // The INSERT gives no column list, so the SELECT must name exactly as many values as the
        // CREATE has columns, in the same order; here there are 46 on each side. The literal '' is
        // the 21st value and lands in the 21st column, departure_address_floor, right after
        // departure_lon. The 37th value is also '' and fills arrival_address_floor. Every other
        // value comes from the old column of the same name. journey_leg and user_state_info,
        // rebuilt later, declare foreign keys to journey(id), and SQLite resolves those by table
        // name to this renamed table.
        SqlMigrationHelper.executeAll(database,
                // create new journey table
                "CREATE TABLE `temp` (`id` TEXT NOT NULL, `departureTimestampPlanned` INTEGER NOT NULL, `departureTimestampActual` INTEGER, `departureTimezone` TEXT, `arrivalTimestampPlanned` INTEGER NOT NULL, `arrivalTimestampActual` INTEGER, `arrivalTimezone` TEXT, `confidence` TEXT, `frequency` INTEGER, `attributes` TEXT NOT NULL, `fares` TEXT NOT NULL, `intermodal` INTEGER NOT NULL, `departure_name` TEXT NOT NULL, `departure_shortName` TEXT, `departure_sourceName` TEXT NOT NULL, `departure_sourceId` TEXT NOT NULL, `departure_icon` TEXT, `departure_attributes` TEXT NOT NULL, `departure_lat` REAL NOT NULL, `departure_lon` REAL NOT NULL, `departure_address_floor` TEXT, `departure_address_street` TEXT, `departure_address_streetNumber` TEXT, `departure_address_locality` TEXT, `departure_address_adminAreaLevel1` TEXT, `departure_address_adminAreaLevel2` TEXT, `departure_address_country` TEXT, `departure_address_postalCode` TEXT, `arrival_name` TEXT NOT NULL, `arrival_shortName` TEXT, `arrival_sourceName` TEXT NOT NULL, `arrival_sourceId` TEXT NOT NULL, `arrival_icon` TEXT, `arrival_attributes` TEXT NOT NULL, `arrival_lat` REAL NOT NULL, `arrival_lon` REAL NOT NULL, `arrival_address_floor` TEXT, `arrival_address_street` TEXT, `arrival_address_streetNumber` TEXT, `arrival_address_locality` TEXT, `arrival_address_adminAreaLevel1` TEXT, `arrival_address_adminAreaLevel2` TEXT, `arrival_address_country` TEXT, `arrival_address_postalCode` TEXT, `freq_info_frequencyType` TEXT, `freq_info_frequency` INTEGER, PRIMARY KEY(`id`))",
                // copy data
                "INSERT INTO `temp` SELECT `id`, `departureTimestampPlanned`, `departureTimestampActual`, `departureTimezone`, `arrivalTimestampPlanned`, `arrivalTimestampActual`, `arrivalTimezone`, `confidence`, `frequency`, `attributes`, `fares`, `intermodal`, `departure_name`, `departure_shortName`, `departure_sourceName`, `departure_sourceId`, `departure_icon`, `departure_attributes`, `departure_lat`, `departure_lon`, '', `departure_address_street`, `departure_address_streetNumber`, `departure_address_locality`, `departure_address_adminAreaLevel1`, `departure_address_adminAreaLevel2`, `departure_address_country`, `departure_address_postalCode`, `arrival_name`, `arrival_shortName`, `arrival_sourceName`, `arrival_sourceId`, `arrival_icon`, `arrival_attributes`, `arrival_lat`, `arrival_lon`, '', `arrival_address_street`, `arrival_address_streetNumber`, `arrival_address_locality`, `arrival_address_adminAreaLevel1`, `arrival_address_adminAreaLevel2`, `arrival_address_country`, `arrival_address_postalCode`, `freq_info_frequencyType`, `freq_info_frequency` FROM `journey`",
                // drop & rename
                "DROP TABLE `journey`",
                "ALTER TABLE `temp` RENAME TO `journey`");
        // The new journey_leg declares journeyId as a foreign key to journey(id) with ON DELETE
        // CASCADE, so it points at the journey table renamed just above. The SELECT must again
        // match the CREATE position by position. The '' at position 28 fills
        // departure_address_floor, and the '' at position 44 fills arrival_address_floor. All
        // details_ and freq_info_ values copy column for column. `index` stays backquoted on both
        // sides because INDEX is an SQL keyword.
        SqlMigrationHelper.executeAll(database,
                // create new journey_leg table
                "CREATE TABLE `temp` (`id` TEXT NOT NULL, `journeyId` TEXT NOT NULL, `sourceName` TEXT, `sourceId` TEXT, `transitMode` TEXT NOT NULL, `departureTimestampPlanned` INTEGER NOT NULL, `departureTimestampActual` INTEGER, `departureTimezone` TEXT, `arrivalTimestampPlanned` INTEGER NOT NULL, `arrivalTimestampActual` INTEGER, `arrivalTimezone` TEXT, `distance` INTEGER, `polyline` TEXT, `sharedMobilityDetails` TEXT, `attributes` TEXT NOT NULL, `trafficCongestions` TEXT NOT NULL, `confidence` TEXT, `trafficDelay` INTEGER, `index` INTEGER NOT NULL, `departure_name` TEXT NOT NULL, `departure_shortName` TEXT, `departure_sourceName` TEXT NOT NULL, `departure_sourceId` TEXT NOT NULL, `departure_icon` TEXT, `departure_attributes` TEXT NOT NULL, `departure_lat` REAL NOT NULL, `departure_lon` REAL NOT NULL, `departure_address_floor` TEXT, `departure_address_street` TEXT, `departure_address_streetNumber` TEXT, `departure_address_locality` TEXT, `departure_address_adminAreaLevel1` TEXT, `departure_address_adminAreaLevel2` TEXT, `departure_address_country` TEXT, `departure_address_postalCode` TEXT, `arrival_name` TEXT NOT NULL, `arrival_shortName` TEXT, `arrival_sourceName` TEXT NOT NULL, `arrival_sourceId` TEXT NOT NULL, `arrival_icon` TEXT, `arrival_attributes` TEXT NOT NULL, `arrival_lat` REAL NOT NULL, `arrival_lon` REAL NOT NULL, `arrival_address_floor` TEXT, `arrival_address_street` TEXT, `arrival_address_streetNumber` TEXT, `arrival_address_locality` TEXT, `arrival_address_adminAreaLevel1` TEXT, `arrival_address_adminAreaLevel2` TEXT, `arrival_address_country` TEXT, `arrival_address_postalCode` TEXT, `details_headsign` TEXT, `details_tripHeadsign` TEXT, `details_serviceType` TEXT, `details_serviceName` TEXT, `details_serviceShortName` TEXT, `details_transportId` TEXT, `details_operatorCode` TEXT, `details_operatorName` TEXT, `details_departurePlatformPlanned` TEXT, `details_departurePlatformActual` TEXT, `details_arrivalPlatformPlanned` TEXT, `details_arrivalPlatformActual` TEXT, `details_sections` TEXT, `details_color` TEXT, `details_textColor` TEXT, `details_icon` TEXT, `details_iconShape` TEXT, `details_frequency` INTEGER, `details_firstClassOccupancy` TEXT, `details_secondClassOccupancy` TEXT, `details_serviceMessages` TEXT, `details_connectionWarning` INTEGER, `details_cancelled` INTEGER, `freq_info_frequencyType` TEXT, `freq_info_frequency` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`journeyId`) REFERENCES `journey`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
                // copy data
                "INSERT INTO `temp` SELECT `id`, `journeyId`, `sourceName`, `sourceId`, `transitMode`, `departureTimestampPlanned`, `departureTimestampActual`, `departureTimezone`, `arrivalTimestampPlanned`, `arrivalTimestampActual`, `arrivalTimezone`, `distance`, `polyline`, `sharedMobilityDetails`, `attributes`, `trafficCongestions`, `confidence`, `trafficDelay`, `index`, `departure_name`, `departure_shortName`, `departure_sourceName`, `departure_sourceId`, `departure_icon`, `departure_attributes`, `departure_lat`, `departure_lon`, '', `departure_address_street`, `departure_address_streetNumber`, `departure_address_locality`, `departure_address_adminAreaLevel1`, `departure_address_adminAreaLevel2`, `departure_address_country`, `departure_address_postalCode`, `arrival_name`, `arrival_shortName`, `arrival_sourceName`, `arrival_sourceId`, `arrival_icon`, `arrival_attributes`, `arrival_lat`, `arrival_lon`, '', `arrival_address_street`, `arrival_address_streetNumber`, `arrival_address_locality`, `arrival_address_adminAreaLevel1`, `arrival_address_adminAreaLevel2`, `arrival_address_country`, `arrival_address_postalCode`, `details_headsign`, `details_tripHeadsign`, `details_serviceType`, `details_serviceName`, `details_serviceShortName`, `details_transportId`, `details_operatorCode`, `details_operatorName`, `details_departurePlatformPlanned`, `details_departurePlatformActual`, `details_arrivalPlatformPlanned`, `details_arrivalPlatformActual`, `details_sections`, `details_color`, `details_textColor`, `details_icon`, `details_iconShape`, `details_frequency`, `details_firstClassOccupancy`, `details_secondClassOccupancy`, `details_serviceMessages`, `details_connectionWarning`, `details_cancelled`, `freq_info_frequencyType`, `freq_info_frequency` FROM `journey_leg`",
                // drop & rename
                "DROP TABLE `journey_leg`",
                "ALTER TABLE `temp` RENAME TO `journey_leg`");
        // DROP TABLE `journey_leg` also removed the old index, so it is recreated here on the
        // renamed table, under the name Room expects. In journey_intent every departure and
        // arrival column is nullable, unlike in journey. Even so, the copy writes '' into
        // departure_address_floor (position 17) and arrival_address_floor (position 33) for every
        // row. This call ends with the old table dropped and the new rows still sitting in temp.
        // The rename follows as the first statement of the next call, and nothing may create
        // another temp in between.
        SqlMigrationHelper.executeAll(database,
                // create index
                "CREATE INDEX IF NOT EXISTS `index_journey_leg_journeyId` ON `journey_leg` (`journeyId`)",
                // create new journey_intent table
                "CREATE TABLE `temp` (`id` TEXT NOT NULL, `sourceId` TEXT, `sourceName` TEXT, `departureScheduling` TEXT, `viaPois` TEXT, `arrivalScheduling` TEXT, `attributes` TEXT NOT NULL, `confidence` TEXT NOT NULL, `departure_name` TEXT, `departure_shortName` TEXT, `departure_sourceName` TEXT, `departure_sourceId` TEXT, `departure_icon` TEXT, `departure_attributes` TEXT, `departure_lat` REAL, `departure_lon` REAL, `departure_address_floor` TEXT, `departure_address_street` TEXT, `departure_address_streetNumber` TEXT, `departure_address_locality` TEXT, `departure_address_adminAreaLevel1` TEXT, `departure_address_adminAreaLevel2` TEXT, `departure_address_country` TEXT, `departure_address_postalCode` TEXT, `arrival_name` TEXT, `arrival_shortName` TEXT, `arrival_sourceName` TEXT, `arrival_sourceId` TEXT, `arrival_icon` TEXT, `arrival_attributes` TEXT, `arrival_lat` REAL, `arrival_lon` REAL, `arrival_address_floor` TEXT, `arrival_address_street` TEXT, `arrival_address_streetNumber` TEXT, `arrival_address_locality` TEXT, `arrival_address_adminAreaLevel1` TEXT, `arrival_address_adminAreaLevel2` TEXT, `arrival_address_country` TEXT, `arrival_address_postalCode` TEXT, `repeating_startDate` TEXT, `repeating_endDate` TEXT, `repeating_activeDays` INTEGER, PRIMARY KEY(`id`))",
                // copy data
                "INSERT INTO `temp` SELECT `id`, `sourceId`, `sourceName`, `departureScheduling`, `viaPois`, `arrivalScheduling`, `attributes`, `confidence`, `departure_name`, `departure_shortName`, `departure_sourceName`, `departure_sourceId`, `departure_icon`, `departure_attributes`, `departure_lat`, `departure_lon`, '', `departure_address_street`, `departure_address_streetNumber`, `departure_address_locality`, `departure_address_adminAreaLevel1`, `departure_address_adminAreaLevel2`, `departure_address_country`, `departure_address_postalCode`, `arrival_name`, `arrival_shortName`, `arrival_sourceName`, `arrival_sourceId`, `arrival_icon`, `arrival_attributes`, `arrival_lat`, `arrival_lon`, '', `arrival_address_street`, `arrival_address_streetNumber`, `arrival_address_locality`, `arrival_address_adminAreaLevel1`, `arrival_address_adminAreaLevel2`, `arrival_address_country`, `arrival_address_postalCode`, `repeating_startDate`, `repeating_endDate`, `repeating_activeDays` FROM `journey_intent`",
                // drop
                "DROP TABLE `journey_intent`");
        // Renaming first frees the name temp for journey_intent_leg and gives its foreign key to
        // journey_intent(id) a real table to refer to. The id column is INTEGER PRIMARY KEY
        // AUTOINCREMENT, but the copy passes the old ids explicitly. As a result, existing rows
        // keep their ids, and AUTOINCREMENT keeps numbering new rows above the largest copied id.
        // The '' values at positions 17 and 33 fill departure_address_floor and
        // arrival_address_floor.
        SqlMigrationHelper.executeAll(database,
                // rename
                "ALTER TABLE `temp` RENAME TO `journey_intent`",
                // create new journey_intent_leg table
                "CREATE TABLE `temp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `journeyIntentId` TEXT NOT NULL, `transitMode` TEXT, `departureScheduling` TEXT, `arrivalScheduling` TEXT, `attributes` TEXT, `confidence` TEXT, `index` INTEGER NOT NULL, `departure_name` TEXT, `departure_shortName` TEXT, `departure_sourceName` TEXT, `departure_sourceId` TEXT, `departure_icon` TEXT, `departure_attributes` TEXT, `departure_lat` REAL, `departure_lon` REAL, `departure_address_floor` TEXT, `departure_address_street` TEXT, `departure_address_streetNumber` TEXT, `departure_address_locality` TEXT, `departure_address_adminAreaLevel1` TEXT, `departure_address_adminAreaLevel2` TEXT, `departure_address_country` TEXT, `departure_address_postalCode` TEXT, `arrival_name` TEXT, `arrival_shortName` TEXT, `arrival_sourceName` TEXT, `arrival_sourceId` TEXT, `arrival_icon` TEXT, `arrival_attributes` TEXT, `arrival_lat` REAL, `arrival_lon` REAL, `arrival_address_floor` TEXT, `arrival_address_street` TEXT, `arrival_address_streetNumber` TEXT, `arrival_address_locality` TEXT, `arrival_address_adminAreaLevel1` TEXT, `arrival_address_adminAreaLevel2` TEXT, `arrival_address_country` TEXT, `arrival_address_postalCode` TEXT, `details_headsign` TEXT, `details_tripHeadsign` TEXT, `details_serviceType` TEXT, `details_serviceName` TEXT, `details_serviceShortName` TEXT, `details_transportId` TEXT, `details_operatorCode` TEXT, `details_operatorName` TEXT, `details_departurePlatformPlanned` TEXT, `details_departurePlatformActual` TEXT, `details_arrivalPlatformPlanned` TEXT, `details_arrivalPlatformActual` TEXT, `details_sections` TEXT, `details_color` TEXT, `details_textColor` TEXT, `details_icon` TEXT, `details_iconShape` TEXT, `details_frequency` INTEGER, `details_firstClassOccupancy` TEXT, `details_secondClassOccupancy` TEXT, `details_serviceMessages` TEXT, `details_connectionWarning` INTEGER, `details_cancelled` INTEGER, FOREIGN KEY(`journeyIntentId`) REFERENCES `journey_intent`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
                // copy data
                "INSERT INTO `temp` SELECT `id`, `journeyIntentId`, `transitMode`, `departureScheduling`, `arrivalScheduling`, `attributes`, `confidence`, `index`, `departure_name`, `departure_shortName`, `departure_sourceName`, `departure_sourceId`, `departure_icon`, `departure_attributes`, `departure_lat`, `departure_lon`, '', `departure_address_street`, `departure_address_streetNumber`, `departure_address_locality`, `departure_address_adminAreaLevel1`, `departure_address_adminAreaLevel2`, `departure_address_country`, `departure_address_postalCode`, `arrival_name`, `arrival_shortName`, `arrival_sourceName`, `arrival_sourceId`, `arrival_icon`, `arrival_attributes`, `arrival_lat`, `arrival_lon`, '', `arrival_address_street`, `arrival_address_streetNumber`, `arrival_address_locality`, `arrival_address_adminAreaLevel1`, `arrival_address_adminAreaLevel2`, `arrival_address_country`, `arrival_address_postalCode`, `details_headsign`, `details_tripHeadsign`, `details_serviceType`, `details_serviceName`, `details_serviceShortName`, `details_transportId`, `details_operatorCode`, `details_operatorName`, `details_departurePlatformPlanned`, `details_departurePlatformActual`, `details_arrivalPlatformPlanned`, `details_arrivalPlatformActual`, `details_sections`, `details_color`, `details_textColor`, `details_icon`, `details_iconShape`, `details_frequency`, `details_firstClassOccupancy`, `details_secondClassOccupancy`, `details_serviceMessages`, `details_connectionWarning`, `details_cancelled` FROM `journey_intent_leg`",
                // drop
                "DROP TABLE `journey_intent_leg`");
        // The journey_intent_leg index is recreated only after the rename, because the old one
        // went away with DROP TABLE. user_place is rebuilt with a different column mapping than
        // the others. Old location_latitude and location_longitude feed location_lat and
        // location_lon. id and labels are kept. The NOT NULL categories and name columns get ''
        // for every row, and nothing is read from the old table for them. All eight address
        // columns, floor included, are set to NULL. That makes 14 values for 14 columns.
        SqlMigrationHelper.executeAll(database,
                // rename
                "ALTER TABLE `temp` RENAME TO `journey_intent_leg`",
                // create index
                "CREATE INDEX IF NOT EXISTS `index_journey_intent_leg_journeyIntentId` ON `journey_intent_leg` (`journeyIntentId`)",
                // create new user_place table
                "CREATE TABLE `temp` (`id` TEXT NOT NULL, `categories` TEXT NOT NULL, `name` TEXT NOT NULL, `labels` TEXT NOT NULL, `location_lat` REAL NOT NULL, `location_lon` REAL NOT NULL, `address_floor` TEXT, `address_street` TEXT, `address_streetNumber` TEXT, `address_locality` TEXT, `address_adminAreaLevel1` TEXT, `address_adminAreaLevel2` TEXT, `address_country` TEXT, `address_postalCode` TEXT, PRIMARY KEY(`id`))",
                // copy data
                "INSERT INTO `temp` SELECT `id`, '', '', `labels`, `location_latitude`, `location_longitude`, null, null, null, null, null, null, null, null FROM `user_place`");
        // The user_place drop and rename finish the rebuild started in the previous call. The new
        // user_state_info declares foreign keys to journey(id) and journey_intent(id) with NO
        // ACTION on delete and update. Both referenced tables have already been rebuilt and
        // renamed at this point. Its id is a plain INTEGER NOT NULL primary key, so the copied ids
        // are kept as given. The '' at position 19, right after poi_lon, fills poi_address_floor.
        SqlMigrationHelper.executeAll(database,
                // drop & rename
                "DROP TABLE `user_place`",
                "ALTER TABLE `temp` RENAME TO `user_place`",
                // create new user_state_info table
                "CREATE TABLE `temp` (`id` INTEGER NOT NULL, `state` TEXT NOT NULL, `idleReason` TEXT NOT NULL, `confidence` REAL NOT NULL, `journeyId` TEXT, `intentId` TEXT, `legId` TEXT, `expires` INTEGER NOT NULL, `locationAttributes` TEXT, `attributes` TEXT NOT NULL, `poi_name` TEXT, `poi_shortName` TEXT, `poi_sourceName` TEXT, `poi_sourceId` TEXT, `poi_icon` TEXT, `poi_attributes` TEXT, `poi_lat` REAL, `poi_lon` REAL, `poi_address_floor` TEXT, `poi_address_street` TEXT, `poi_address_streetNumber` TEXT, `poi_address_locality` TEXT, `poi_address_adminAreaLevel1` TEXT, `poi_address_adminAreaLevel2` TEXT, `poi_address_country` TEXT, `poi_address_postalCode` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`journeyId`) REFERENCES `journey`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`intentId`) REFERENCES `journey_intent`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )",
                // copy data
                "INSERT INTO `temp` SELECT `id`, `state`, `idleReason`, `confidence`, `journeyId`, `intentId`, `legId`, `expires`, `locationAttributes`, `attributes`, `poi_name`, `poi_shortName`, `poi_sourceName`, `poi_sourceId`, `poi_icon`, `poi_attributes`, `poi_lat`, `poi_lon`, '', `poi_address_street`, `poi_address_streetNumber`, `poi_address_locality`, `poi_address_adminAreaLevel1`, `poi_address_adminAreaLevel2`, `poi_address_country`, `poi_address_postalCode` FROM `user_state_info`");
        // Both indexes are recreated because dropping the old user_state_info removed them. They
        // cover the two foreign-key columns, journeyId and intentId. No index is created on legId,
        // which has no foreign key.
        SqlMigrationHelper.executeAll(database,
                // drop & rename
                "DROP TABLE `user_state_info`",
                "ALTER TABLE `temp` RENAME TO `user_state_info`",
                // create index
                "CREATE INDEX IF NOT EXISTS `index_user_state_info_journeyId` ON `user_state_info` (`journeyId`)",
                "CREATE INDEX IF NOT EXISTS `index_user_state_info_intentId` ON `user_state_info` (`intentId`)");
        // This is the last rebuild. The table declares no foreign keys and gets no index here. The
        // device_ and search_ groups use lng rather than lon and are copied unchanged. The '' at
        // position 26 fills poi_address_floor, and the transitDetails_ columns follow in the same
        // order on both sides. After the final rename, no table named temp is left: each of the
        // seven CREATE TABLE `temp` statements in migrate is matched by a rename.
        SqlMigrationHelper.executeAll(database,
                // create new user_state_waypoint table
                "CREATE TABLE `temp` (`id` TEXT NOT NULL, `createdTimestamp` INTEGER NOT NULL, `elapsedRealtime` INTEGER NOT NULL, `waypointType` TEXT NOT NULL, `journeyId` TEXT, `transitMode` TEXT NOT NULL, `attributes` TEXT, `device_timestamp` INTEGER, `device_lat` REAL, `device_lng` REAL, `device_accuracy` REAL, `device_mocked` INTEGER, `search_timestamp` INTEGER, `search_lat` REAL, `search_lng` REAL, `search_accuracy` REAL, `search_mocked` INTEGER, `poi_name` TEXT, `poi_shortName` TEXT, `poi_sourceName` TEXT, `poi_sourceId` TEXT, `poi_icon` TEXT, `poi_attributes` TEXT, `poi_lat` REAL, `poi_lon` REAL, `poi_address_floor` TEXT, `poi_address_street` TEXT, `poi_address_streetNumber` TEXT, `poi_address_locality` TEXT, `poi_address_adminAreaLevel1` TEXT, `poi_address_adminAreaLevel2` TEXT, `poi_address_country` TEXT, `poi_address_postalCode` TEXT, `transitDetails_headsign` TEXT, `transitDetails_tripHeadsign` TEXT, `transitDetails_serviceType` TEXT, `transitDetails_serviceName` TEXT, `transitDetails_serviceShortName` TEXT, `transitDetails_transportId` TEXT, `transitDetails_operatorCode` TEXT, `transitDetails_operatorName` TEXT, `transitDetails_departurePlatformPlanned` TEXT, `transitDetails_departurePlatformActual` TEXT, `transitDetails_arrivalPlatformPlanned` TEXT, `transitDetails_arrivalPlatformActual` TEXT, `transitDetails_sections` TEXT, `transitDetails_color` TEXT, `transitDetails_textColor` TEXT, `transitDetails_icon` TEXT, `transitDetails_iconShape` TEXT, `transitDetails_frequency` INTEGER, `transitDetails_firstClassOccupancy` TEXT, `transitDetails_secondClassOccupancy` TEXT, `transitDetails_serviceMessages` TEXT, `transitDetails_connectionWarning` INTEGER, `transitDetails_cancelled` INTEGER, PRIMARY KEY(`id`))",
                // copy data
                "INSERT INTO `temp` SELECT `id`, `createdTimestamp`, `elapsedRealtime`, `waypointType`, `journeyId`, `transitMode`, `attributes`, `device_timestamp`, `device_lat`, `device_lng`, `device_accuracy`, `device_mocked`, `search_timestamp`, `search_lat`, `search_lng`, `search_accuracy`, `search_mocked`, `poi_name`, `poi_shortName`, `poi_sourceName`, `poi_sourceId`, `poi_icon`, `poi_attributes`, `poi_lat`, `poi_lon`, '', `poi_address_street`, `poi_address_streetNumber`, `poi_address_locality`, `poi_address_adminAreaLevel1`, `poi_address_adminAreaLevel2`, `poi_address_country`, `poi_address_postalCode`, `transitDetails_headsign`, `transitDetails_tripHeadsign`, `transitDetails_serviceType`, `transitDetails_serviceName`, `transitDetails_serviceShortName`, `transitDetails_transportId`, `transitDetails_operatorCode`, `transitDetails_operatorName`, `transitDetails_departurePlatformPlanned`, `transitDetails_departurePlatformActual`, `transitDetails_arrivalPlatformPlanned`, `transitDetails_arrivalPlatformActual`, `transitDetails_sections`, `transitDetails_color`, `transitDetails_textColor`, `transitDetails_icon`, `transitDetails_iconShape`, `transitDetails_frequency`, `transitDetails_firstClassOccupancy`, `transitDetails_secondClassOccupancy`, `transitDetails_serviceMessages`, `transitDetails_connectionWarning`, `transitDetails_cancelled` FROM `user_state_waypoint`",
                // drop & rename
                "DROP TABLE `user_state_waypoint`",
                "ALTER TABLE `temp` RENAME TO `user_state_waypoint`");
    }
}
