/*
 * Shared Room statement that sets detailsOpened to 1 on the feed row whose id matches the one
 * bound parameter; other rows stay unchanged.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class FeedMarkDetailsOpenedStatement extends SharedSQLiteStatement {
  FeedMarkDetailsOpenedStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    final String _query = "UPDATE feed SET detailsOpened = 1 WHERE id = ?";
    return _query;
  }
}
