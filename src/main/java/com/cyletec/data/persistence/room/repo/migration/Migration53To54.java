/*
 * Renames the `user_place` column `poi_reference_type` to `poi_reference_placeType` for schema 54
 * by rebuilding the table through `temp`. It also fills in a type for rows that lacked one.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

class Migration53To54 extends Migration {
	public Migration53To54() {
		super(53, 54);
	}

	/**
	 * The `UPDATE` runs on the old table before the copy, so the backfilled value is carried
	 * across. For example, a row with `poi_reference_sourceId` 'x' and a null type becomes 'POI',
	 * while a row with both null stays null. The `INSERT` lists columns on both sides, so the
	 * rename happens by position: the old `poi_reference_type` feeds the new
	 * `poi_reference_placeType`.
	 */
	@Override public final void migrate(@NonNull SupportSQLiteDatabase database) {
		// Update poi_reference_type column name to placeType
		SqlMigrationHelper.executeAll(database,
				"CREATE TABLE `temp` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `source` TEXT NOT NULL, `labels` TEXT NOT NULL, `location_lat` REAL NOT NULL, `location_lon` REAL NOT NULL, `address_floor` TEXT, `address_street` TEXT, `address_streetNumber` TEXT, `address_locality` TEXT, `address_adminAreaLevel1` TEXT, `address_adminAreaLevel2` TEXT, `address_country` TEXT, `address_countryCode` TEXT, `address_postalCode` TEXT, `detection_details_radius` REAL, `poi_reference_sourceName` TEXT, `poi_reference_sourceId` TEXT, `poi_reference_placeType` TEXT, `poi_reference_categories` TEXT, PRIMARY KEY(`id`))",
				"UPDATE `user_place` SET `poi_reference_type` = 'POI' WHERE (`poi_reference_type` IS NULL AND `poi_reference_sourceId` IS NOT NULL)",
				"INSERT INTO `temp` (`id`, `name`, `source`, `labels`, `location_lat`, `location_lon`, `address_floor`, `address_street`, `address_streetNumber`, `address_locality`, `address_adminAreaLevel1`, `address_adminAreaLevel2`, `address_country`, `address_countryCode`, `address_postalCode`, `detection_details_radius`, `poi_reference_sourceName`, `poi_reference_sourceId`, `poi_reference_placeType`, `poi_reference_categories`) SELECT  `id`, `name`, `source`, `labels`, `location_lat`, `location_lon`, `address_floor`, `address_street`, `address_streetNumber`, `address_locality`, `address_adminAreaLevel1`, `address_adminAreaLevel2`, `address_country`, `address_countryCode`, `address_postalCode`, `detection_details_radius`, `poi_reference_sourceName`, `poi_reference_sourceId`, `poi_reference_type`, `poi_reference_categories` FROM `user_place`",
				"DROP TABLE `user_place`");

		// The rename must come after the old `user_place` is dropped, otherwise the name would
		// clash.
		database.execSQL("ALTER TABLE `temp` RENAME TO `user_place`");
	}
}
