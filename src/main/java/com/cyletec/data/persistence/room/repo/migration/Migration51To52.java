/*
 * Slims the `journey` table to the fifteen listed columns for schema 52 and drops
 * `user_state_info` entirely. Row data in the kept columns survives the change.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

class Migration51To52 extends Migration {
	public Migration51To52() {
		super(51, 52);
	}

	/**
	 * The table is rebuilt by create-copy-drop-rename, so any `journey` column not in the list is
	 * discarded. The `INSERT` names no target columns, so the `SELECT` order must line up
	 * one-to-one with the `temp` definition. A table already named `temp` would make the first
	 * statement fail.
	 */
	@Override public final void migrate(@NonNull SupportSQLiteDatabase database) {
		// Rebuild the journey table with only the listed columns
		SqlMigrationHelper.executeAll(database,
				"CREATE TABLE `temp` (`id` TEXT NOT NULL, `departurePoi` TEXT NOT NULL, "
						+ "`departureTimestampPlanned` INTEGER NOT NULL, `departureTimestampActual` INTEGER, "
						+ "`departureTimezone` TEXT, `arrivalPoi` TEXT NOT NULL, "
						+ "`arrivalTimestampPlanned` INTEGER NOT NULL, `arrivalTimestampActual` INTEGER, "
						+ "`arrivalTimezone` TEXT, `confidence` TEXT, `attributes` TEXT NOT NULL, "
						+ "`fares` TEXT NOT NULL, `intermodal` INTEGER NOT NULL, "
						+ "`freq_info_frequencyType` TEXT, `freq_info_frequency` INTEGER, "
						+ "PRIMARY KEY(`id`))",
				"INSERT INTO `temp` SELECT `id`, `departurePoi`, `departureTimestampPlanned`, "
						+ "`departureTimestampActual`, `departureTimezone`, `arrivalPoi`, "
						+ "`arrivalTimestampPlanned`, `arrivalTimestampActual`, `arrivalTimezone`, "
						+ "`confidence`, `attributes`, `fares`, `intermodal`, "
						+ "`freq_info_frequencyType`, `freq_info_frequency` FROM `journey`",
				"DROP TABLE `journey`", "ALTER TABLE `temp` RENAME TO `journey`");

		// `user_state_info` is dropped with all its rows, and no replacement table is created.
		database.execSQL("DROP TABLE `user_state_info`");
	}
}
