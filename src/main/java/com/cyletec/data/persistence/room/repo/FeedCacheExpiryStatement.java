/*
 * Shared Room statement that writes the bound value as the timestamp of the synced row keyed
 * feed_cache_expiry, inserting it or replacing a conflicting row.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class FeedCacheExpiryStatement extends SharedSQLiteStatement {
  FeedCacheExpiryStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    final String _query = "INSERT OR REPLACE INTO synced(data, timestamp) VALUES ('feed_cache_expiry', ?)";
    return _query;
  }
}
