/*
 * Creates three device-sensing tables for schema 56: activity transitions, location fixes and
 * stationary periods. Each uses `IF NOT EXISTS`, so tables already present are left untouched.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration55To56 extends Migration {
	public Migration55To56() {
		super(55, 56);
	}

	@Override public final void migrate(@NonNull SupportSQLiteDatabase database) {
		// The composite key (`timestamp`, `activity`) lets one timestamp hold transitions for
		// different activities, but not two for the same activity.
		database.execSQL(
				"CREATE TABLE IF NOT EXISTS `device_activity_transition` (`timestamp` INTEGER NOT " +
						"NULL, `activity` TEXT NOT NULL, `transition` TEXT NOT NULL, PRIMARY KEY" +
						"(`timestamp`, `activity`))");
		// Locations are keyed by `timestamp` alone, so two fixes at the same timestamp conflict.
		// All measurements are `NOT NULL`, so each one must be present.
		database.execSQL("CREATE TABLE IF NOT EXISTS `device_location` (`timestamp` INTEGER NOT " +
				"NULL, `horizontalAccuracy` REAL NOT NULL, `altitude` REAL NOT NULL, " +
				"`verticalAccuracy` REAL NOT NULL, `speed` REAL NOT NULL, `speedAccuracy` REAL " +
				"NOT NULL, `bearing` REAL NOT NULL, `bearingAccuracy` REAL NOT NULL, " +
				"`coordinate_lat` REAL NOT NULL, `coordinate_lon` REAL NOT NULL, " +
				"PRIMARY KEY(`timestamp`))");
		// `end` is the only nullable column, which allows a stationary period that has no end
		// recorded yet.
		database.execSQL(
				"CREATE TABLE IF NOT EXISTS `device_stationary` (`start` INTEGER NOT NULL, `end` " +
						"INTEGER, `radius` REAL NOT NULL, `coordinate_lat` REAL NOT NULL, " +
						"`coordinate_lon` REAL NOT NULL, PRIMARY KEY(`start`))");
	}
}
