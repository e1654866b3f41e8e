/*
 * Upgrades the database from version 40 to 41 by rebuilding `user_state_waypoint` with new
 * columns: `elapsedRealtime`, `attributes`, and the `device_*` and `search_*` location groups. A
 * table named `temp` is created, each old waypoint is copied into it, the old table is dropped and
 * `temp` is renamed into its place, all through SqlMigrationHelper.executeAll in that order.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

@SuppressWarnings("PMD.ClassNamingConventions")
class Migration40To41 extends Migration
{
    public Migration40To41()
    {
        // Room runs this only for the step from version 40 to 41.
        super(40, 41);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database)
    {
        // The SELECT maps values by position onto the new table's declared column order, so its
        // list must stay in step with the CREATE statement. After `transitMode` come eleven NULLs:
        // one for `attributes`, five for the `device_*` columns and five for the `search_*`
        // columns, all of which are nullable. `elapsedRealtime` is NOT NULL, so it gets the
        // literal 0 instead. For example, an old row with id 'w1' and createdTimestamp 1000
        // becomes ('w1', 1000, 0, its waypointType, journeyId and transitMode, eleven NULLs, then
        // its `poi_*` and `transitDetails_*` values unchanged). Dropping the old table before the
        // rename frees the name `user_state_waypoint`.
        SqlMigrationHelper.executeAll(database,
            "CREATE TABLE IF NOT EXISTS `temp` (`id` TEXT NOT NULL, `createdTimestamp` INTEGER NOT NULL, `elapsedRealtime` INTEGER NOT NULL, " +
            "`waypointType` TEXT NOT NULL, `journeyId` TEXT, `transitMode` TEXT NOT NULL, `attributes` TEXT, `device_timestamp` INTEGER, `device_lat` REAL, `device_lng` REAL, " +
            "`device_accuracy` REAL, `device_mocked` INTEGER, `search_timestamp` INTEGER, `search_lat` REAL, `search_lng` REAL, `search_accuracy` REAL, `search_mocked` INTEGER, " +
            "`poi_lat` REAL, `poi_lon` REAL, `poi_name` TEXT, `poi_shortName` TEXT, `poi_sourceName` TEXT, `poi_sourceId` TEXT, `poi_type` TEXT, `poi_icon` TEXT, `poi_attributes` TEXT, " +
            "`poi_address_street` TEXT, `poi_address_streetNumber` TEXT, `poi_address_locality` TEXT, `poi_address_adminAreaLevel1` TEXT, `poi_address_adminAreaLevel2` TEXT, " +
            "`poi_address_country` TEXT, `poi_address_postalCode` TEXT, `transitDetails_headsign` TEXT, `transitDetails_tripHeadsign` TEXT, `transitDetails_serviceType` TEXT, " +
            "`transitDetails_serviceName` TEXT, `transitDetails_serviceShortName` TEXT, `transitDetails_transportId` TEXT, `transitDetails_operatorCode` TEXT, " +
            "`transitDetails_operatorName` TEXT, `transitDetails_departurePlatformPlanned` TEXT, `transitDetails_departurePlatformActual` TEXT, `transitDetails_arrivalPlatformPlanned` TEXT, " +
            "`transitDetails_arrivalPlatformActual` TEXT, `transitDetails_sections` TEXT, `transitDetails_color` TEXT, `transitDetails_textColor` TEXT, `transitDetails_icon` TEXT, " +
            "`transitDetails_iconShape` TEXT, `transitDetails_frequency` INTEGER, `transitDetails_firstClassOccupancy` TEXT, `transitDetails_secondClassOccupancy` TEXT, " +
            "`transitDetails_serviceMessages` TEXT, `transitDetails_connectionWarning` INTEGER, `transitDetails_cancelled` INTEGER, PRIMARY KEY(`id`))",

            "INSERT INTO `temp`" +
            " SELECT `id`, `createdTimestamp`, 0, `waypointType`, `journeyId`, `transitMode`, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, `poi_lat`, `poi_lon`, " +
            "`poi_name`, `poi_shortName`, `poi_sourceName`, `poi_sourceId`, `poi_type`, `poi_icon`, `poi_attributes`, `poi_address_street`, `poi_address_streetNumber`, `poi_address_locality`, " +
            "`poi_address_adminAreaLevel1`, `poi_address_adminAreaLevel2`, `poi_address_country`, `poi_address_postalCode`, `transitDetails_headsign`, `transitDetails_tripHeadsign`, " +
            "`transitDetails_serviceType`, `transitDetails_serviceName`, `transitDetails_serviceShortName`, `transitDetails_transportId`, `transitDetails_operatorCode`, `transitDetails_operatorName`, " +
            "`transitDetails_departurePlatformPlanned`, `transitDetails_departurePlatformActual`, `transitDetails_arrivalPlatformPlanned`, `transitDetails_arrivalPlatformActual`, " +
            "`transitDetails_sections`, `transitDetails_color`, `transitDetails_textColor`, `transitDetails_icon`, `transitDetails_iconShape`, `transitDetails_frequency`, " +
            "`transitDetails_firstClassOccupancy`, `transitDetails_secondClassOccupancy`, `transitDetails_serviceMessages`, `transitDetails_connectionWarning`, `transitDetails_cancelled` " +
            "FROM `user_state_waypoint`",

            "DROP TABLE `user_state_waypoint`",
            "ALTER TABLE `temp` RENAME TO `user_state_waypoint`"
        );
    }
}
