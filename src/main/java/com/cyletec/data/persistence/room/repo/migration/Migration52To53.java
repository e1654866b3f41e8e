/*
 * Creates `routing_search_history` for schema 53. Rows are keyed by `timestamp` alone, and `IF NOT
 * EXISTS` makes the step a no-op when the table already exists.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration52To53 extends Migration {
	public Migration52To53() {
		super(52, 53);
	}

	@Override public final void migrate(@NonNull SupportSQLiteDatabase database) {
		database.execSQL(
				"CREATE TABLE IF NOT EXISTS `routing_search_history` (`timestamp` INTEGER NOT " +
						"NULL, `routing_request` TEXT, `departure_request` TEXT, PRIMARY KEY(`timestamp`))");
	}
}
