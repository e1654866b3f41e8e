/*
 * Room step from schema version 71 to 72, between FeedActiveMigration and
 * FeedDetailsOpenedMigration, that adds a nullable TEXT trafficSeverity column to journey_leg.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Added the traffic severity to the journey leg.
 */
class JourneyLegTrafficSeverityMigration extends Migration {

    public JourneyLegTrafficSeverityMigration() {
        super(71, 72);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // With no default, every existing leg holds NULL here until it is written again.
        database.execSQL("ALTER TABLE `journey_leg` ADD COLUMN trafficSeverity TEXT");
    }
}
