/*
 * Reusable UPDATE that flags network_state rows for upload, bound with a timestamp bound and then
 * a row limit.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import org.jetbrains.annotations.NotNull;

class NetworkStateUploadStatement extends SharedSQLiteStatement {

  NetworkStateUploadStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  @NotNull
  public final String createQuery() {
    // Every row whose timestamp is in the chosen set is flagged, since matching uses IN.
    return
        "UPDATE network_state SET upload = 1 WHERE timestamp IN (SELECT timestamp FROM network_state WHERE timestamp <= ? LIMIT ?)";
  }
}
