/*
 * Adds a timestamp to `synced` and creates the region and transit-node tables for schema 58.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

class Migration57To58 extends Migration {
	public Migration57To58() {
		super(57, 58);
	}

	@Override public final void migrate(@NonNull SupportSQLiteDatabase database) {
		// SQLite allows a `NOT NULL` column to be added to a populated table only with a non-null
		// default, so existing `synced` rows get 0. Deleting a `transit_region` row cascades to
		// its `transit_node` rows.
		SqlMigrationHelper.executeAll(database,
				"ALTER TABLE `synced` ADD COLUMN `timestamp` INTEGER NOT NULL DEFAULT 0",
				"CREATE TABLE `sensing_region` (`geohash` TEXT NOT NULL, PRIMARY KEY(`geohash`))",
				"CREATE TABLE `transit_region` (`geohash` TEXT NOT NULL, PRIMARY KEY(`geohash`))",
				"CREATE TABLE `transit_node` (`id` TEXT NOT NULL, `region` TEXT NOT NULL, "
					+ "`latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, "
					+ "`connected_nodes` TEXT NOT NULL, `connected_regions` TEXT NOT NULL, "
					+ "PRIMARY KEY(`id`), FOREIGN KEY(`region`) REFERENCES `transit_region`(`geohash`) "
					+ "ON UPDATE NO ACTION ON DELETE CASCADE )");
		// This index on `region` serves lookups by region, including the cascade from
		// `transit_region`. The index name has to match what Room expects for the entity.
		database.execSQL("CREATE INDEX `index_transit_node_region` ON `transit_node` (`region`)");
	}
}
