/*
 * Rebuilds the user_activity table so that activityType is stored as TEXT instead of an integer
 * code. migrate runs four statements in a fixed order: create temp with the new schema, copy and
 * convert the rows into it, drop the old table, then rename temp into its place.
 */
package com.cyletec.internal;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migrates user activities from integer activity types to their string names.
 *
 */
public final class UserActivityTypeMigration extends Migration {

	private static final int MIGRATION_VERSION = 32;
	private static final @NonNull String CREATE_TEMP_TABLE =
			"CREATE TABLE `temp` (`timestamp` INTEGER NOT NULL, `activityType` TEXT NOT NULL, " +
					"`recordedTimestamp` INTEGER NOT NULL, `confidence` INTEGER NOT NULL, " +
					"`upload` INTEGER NOT NULL, PRIMARY KEY(`timestamp`, `activityType`))";
	/**
	 * Codes 0, 1, 3, 7 and 8 get names, and any other code becomes 'UNKNOWN'. Because (timestamp,
	 * activityType) is the key and INSERT OR IGNORE is used, two rows with the same timestamp and
	 * codes 2 and 4 both map to 'UNKNOWN', and only one of them survives.
	 */
	private static final @NonNull String MIGRATE_DATA =
			"INSERT OR IGNORE INTO `temp` (`timestamp`, `recordedTimestamp`, `confidence`, " +
					"`upload`, `activityType`) SELECT `timestamp`, `recordedTimestamp`, `confidence`, " +
					"`upload`, CASE  `activityType` WHEN 0 THEN 'IN_VEHICLE' WHEN 1 THEN 'ON_BICYCLE' " +
					"WHEN 3 THEN 'STILL' WHEN 7 THEN 'WALKING' WHEN 8 THEN 'RUNNING' ELSE 'UNKNOWN' END " +
					"FROM `user_activity`";
	private static final @NonNull String DROP_OLD_TABLE = "DROP TABLE `user_activity`";
	private static final @NonNull String TEMP_TABLE_RENAME =
			"ALTER TABLE `temp` RENAME TO `user_activity`";

	/**
	 * Constructs a {@link UserActivityTypeMigration}.
	 */
	public UserActivityTypeMigration() {
		// With a version of 32, this migration runs from schema 31 to 32.
		super(MIGRATION_VERSION - 1, MIGRATION_VERSION);
	}

	/**
	 * Migrates user activities from integer activity types to their string names.
	 *
	 * @param db The database.
	 */
	@Override
	public final void migrate(@NonNull final SupportSQLiteDatabase db) {
		SqlMigrationHelper.executeAll(
				db,
				CREATE_TEMP_TABLE,
				MIGRATE_DATA,
				DROP_OLD_TABLE,
				TEMP_TABLE_RENAME
		);
	}
}
