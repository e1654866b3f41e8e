package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;

import com.cyletec.internal.Migration44To45;
import com.cyletec.internal.UserActivityTypeMigration;

import java.util.stream.IntStream;

/**
 * The sensing database's migrations, one for each schema step from 28 to 47. Files older than
 * version 28 have no path and are recreated empty.
 */
public final class SensingMigrations {

    private SensingMigrations() {
    }

    public static Migration[] getMigrations() {
        return new Migration[]{
                new AddUploadColumnsMigration28To29(),
                new RebuildLocationTableMigration29To30(),
                new RebuildRegionEventTableMigration30To31(),
                new UserActivityTypeMigration(),
                new DropSensingTrekTableMigration32To33(),
                new RebuildMonitoredRegionAndVisitTablesMigration33To34(),
                new ClearSensingTablesMigration34To35(),
                new CreateActiveJourneyTableMigration35To36(),
                new RenameUserActivityToUserMotionMigration36To37(),
                new RecreateActiveJourneyTableMigration37To38(),
                new CreateSignificantMotionTableMigration38To39(),
                new CreateUserActivityTransitionTableMigration39To40(),
                new RenameStepCountTableMigration40To41(),
                new CreateNetworkStateTableMigration41To42(),
                new EmptyMigration42To43(),
                new DropSensingRegionTablesMigration43To44(),
                new Migration44To45(),
                new RecreateActiveJourneyTableMigration45To46(),
                new DropEventLogTableMigration46To47()
        };
    }

    public static int[] getFallbackVersions() {
        return IntStream.range(1, 28).toArray();
    }
}
