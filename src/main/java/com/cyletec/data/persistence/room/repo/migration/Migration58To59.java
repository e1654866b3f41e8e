/*
 * Adds a nullable `seatReservations` text column to the waypoint, journey intent leg and journey
 * leg tables. Each column takes its table's own prefix, and existing rows read NULL.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration58To59 extends Migration {
	public Migration58To59() {
		super(58, 59);
	}

	@Override public final void migrate(@NonNull SupportSQLiteDatabase database) {
		database.execSQL(
				"ALTER TABLE `user_state_waypoint` ADD COLUMN `transitDetails_seatReservations` TEXT");
		database.execSQL(
				"ALTER TABLE `journey_intent_leg` ADD COLUMN `details_seatReservations` TEXT");
		database.execSQL("ALTER TABLE `journey_leg` ADD COLUMN `details_seatReservations` TEXT");
	}
}
