/*
 * Replaces `user_place` at schema 51 by dropping it and creating it again with the address,
 * detection radius and POI reference columns. Every saved place is discarded, not carried over.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration50To51 extends Migration {
	public Migration50To51() {
		super(50, 51);
	}

	@Override public final void migrate(@NonNull SupportSQLiteDatabase database) {
		// This fails if `user_place` does not exist, since there is no `IF EXISTS`.
		database.execSQL("DROP TABLE 'user_place'");
		// `location_lat` and `location_lon` are `NOT NULL`, so any place stored later must carry
		// coordinates.
		database.execSQL("CREATE TABLE `user_place` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, "
				+ "`source` TEXT NOT NULL, `labels` TEXT NOT NULL, `location_lat` REAL NOT NULL, "
				+
				"`location_lon` REAL NOT NULL, `address_floor` TEXT, `address_street` TEXT, "
				+
				"`address_streetNumber` TEXT, `address_locality` TEXT, `address_adminAreaLevel1` "
				+
				"TEXT, `address_adminAreaLevel2` TEXT, `address_country` TEXT, `address_countryCode` "
				+
				"TEXT, `address_postalCode` TEXT, `detection_details_radius` REAL, "
				+
				"`poi_reference_sourceName` TEXT, `poi_reference_sourceId` TEXT, "
				+
				"`poi_reference_type` TEXT, `poi_reference_categories` TEXT, PRIMARY KEY(`id`))");
	}
}
