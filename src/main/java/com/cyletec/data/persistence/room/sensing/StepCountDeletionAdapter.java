/*
 * Two deletion adapters that remove rows by exact timestamp match: one for ScoredTimestamp values
 * in pedometer_step_count, one for StepSample values in step_count.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.ScoredTimestamp;
import com.cyletec.internal.StepSample;

import org.jetbrains.annotations.NotNull;

class StepCountDeletionAdapter extends EntityDeletionOrUpdateAdapter<ScoredTimestamp> {


  StepCountDeletionAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  @NotNull
  public final String createQuery() {
    return "DELETE FROM `pedometer_step_count` WHERE `timestamp` = ?";
  }

  @Override
  public final void bind(@NotNull SupportSQLiteStatement statement, ScoredTimestamp scoredTimestamp) {
    // Only the timestamp is bound, so rows with the same timestamp but different step counts are
    // all removed.
    statement.bindLong(1, scoredTimestamp.getTimestamp());
  }
}

/**
 * Deletes step_count rows for a given sample.
 */
class StepSampleDeletionAdapter extends EntityDeletionOrUpdateAdapter<StepSample>
{
    /**
     * Binds the sample's timestamp as the sole key for the step_count delete below.
     */
    @Override
    public final void bind(final SupportSQLiteStatement stmt, final StepSample value)
    {
        stmt.bindLong(1, value.getTimestamp());
    }

    StepSampleDeletionAdapter(RoomDatabase _db)
    {
        super(_db);
    }

    @Override
    public final String createQuery()
    {
        return "DELETE FROM `step_count` WHERE `timestamp` = ?";
    }
}
