/*
 * Adds nullable `departure_poi` and `arrival_poi` text columns to `routing_search_history`.
 * Existing rows read NULL for both, and SQLite accepts only one column per `ALTER TABLE ADD
 * COLUMN`.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration54To55 extends Migration {
	public Migration54To55() {
		super(54, 55);
	}

	@Override public final void migrate(@NonNull SupportSQLiteDatabase database) {
		database.execSQL("ALTER TABLE `routing_search_history` ADD COLUMN `departure_poi` TEXT");
		database.execSQL("ALTER TABLE `routing_search_history` ADD COLUMN `arrival_poi` TEXT");
	}
}
