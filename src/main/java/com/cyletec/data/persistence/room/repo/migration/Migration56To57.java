/*
 * Adds a nullable integer `environment_impact_co2e` column to `journey_leg`. Legs stored earlier
 * read NULL.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration56To57 extends Migration {
	public Migration56To57() {
		super(56, 57);
	}

	@Override public final void migrate(@NonNull SupportSQLiteDatabase database) {
		database.execSQL(
				"ALTER TABLE `journey_leg` ADD COLUMN `environment_impact_co2e` INTEGER");
	}
}
