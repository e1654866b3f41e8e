/*
 * Sets upload = 1 on rows whose timestamp is among at most the LIMIT count of rows at or below the
 * bound; the first placeholder is the bound, the second the limit.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class ApplicationEventUploadMarker extends SharedSQLiteStatement {
  ApplicationEventUploadMarker(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "UPDATE application_event SET upload = 1 WHERE timestamp IN (SELECT timestamp FROM application_event WHERE timestamp <= ? LIMIT ?)";
  }
}
