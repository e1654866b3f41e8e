package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;

import com.cyletec.internal.Migration30To31;
import com.cyletec.internal.Migration32To33;

import java.util.stream.IntStream;

/**
 * The repo database's migrations, one for each schema step from 30 to 75 except 41 to 42.
 */
public final class RepoMigrations {

    private RepoMigrations() {
    }

    public static Migration[] getMigrations() {
        return new Migration[]{
                new Migration30To31(),
                new FeedRebuildMigration31To32(),
                new Migration32To33(),
                new JourneyTableMigration33To34(),
                new FeedNudgeRebuildMigration34To35(),
                new JourneyIntentMigration35To36(),
                new Migration36To37(),
                new Migration37To38(),
                new Migration38To39(),
                new Migration39To40(),
                new Migration40To41(),
                new Migration42To43(),
                new Migration43To44(),
                new UserPlaceBlockDetailsMigration(),
                new UserPlaceStateTimestampMigration(),
                new UserPlaceStateRecreateMigration(),
                new UserPlaceRecreateMigration(),
                new JourneyTablesMigration(),
                new Migration49To50(),
                new Migration50To51(),
                new Migration51To52(),
                new Migration52To53(),
                new Migration53To54(),
                new Migration54To55(),
                new Migration55To56(),
                new Migration56To57(),
                new Migration57To58(),
                new Migration58To59(),
                new UserProfileMigration59To60(),
                new MetricTableMigration60To61(),
                new JourneyBookmarkCreatedMigration61To62(),
                new Migration62To63(),
                new Migration63To64(),
                new Migration64To65(),
                new Migration65To66(),
                new Migration66To67(),
                new Migration67To68(),
                new Migration68To69(),
                new CommunitySortOrderMigration69To70(),
                new FeedActiveMigration(),
                new JourneyLegTrafficSeverityMigration(),
                new FeedDetailsOpenedMigration(),
                new UserStateWaypointMigration(),
                new FeedNudgeActionsMigration()
        };
    }

    /**
     * The versions older than the first migration, which have no path to the current schema: a
     * file of one of them is recreated empty.
     */
    public static int[] getFallbackVersions() {
        return IntStream.range(1, 30).toArray();
    }
}
