/*
 * Defines the shared SQL statement that records a group's cache expiry: it writes a timestamp into
 * the synced table under the group name with a fixed suffix appended.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class CacheExpiryStatement extends SharedSQLiteStatement {
  CacheExpiryStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public final String createQuery() {
    final String _query = "INSERT OR REPLACE INTO synced(data, timestamp) VALUES (? || '_fact_cache_expiry', ?)";
    return _query;
  }
}
