package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class FeedAddNudgeActionOpenedStatement extends SharedSQLiteStatement {
  FeedAddNudgeActionOpenedStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    // Appends the action to the comma-separated list unless it is already contained in it.
    final String _query = "UPDATE feed SET nudgeActionsOpened = (SELECT CASE WHEN nudgeActionsOpened IS NULL THEN ? WHEN nudgeActionsOpened LIKE '%' || ? || '%' THEN nudgeActionsOpened ELSE nudgeActionsOpened || ',' || ?  END) WHERE id = ?";
    // The action value must be bound to placeholders 1, 2 and 3 and the row id to placeholder 4.
    return _query;
  }
}
