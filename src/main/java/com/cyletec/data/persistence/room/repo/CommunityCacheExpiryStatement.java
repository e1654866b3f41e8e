/*
 * Shared Room statement that writes the one bound value as the timestamp of the synced row whose
 * data is community_cache_expiry, inserting it or replacing a conflicting row.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class CommunityCacheExpiryStatement extends SharedSQLiteStatement {
  CommunityCacheExpiryStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    final String _query = "INSERT OR REPLACE INTO synced(data, timestamp) VALUES ('community_cache_expiry', ?)";
    return _query;
  }
}
