/*
 * Shared Room statement that replaces the image of every voucher row whose validUntil is at or
 * before the one bound time, keeping the rows themselves.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class ClearExpiredVoucherImagesStatement extends SharedSQLiteStatement {
  ClearExpiredVoucherImagesStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    final String _query = "UPDATE voucher SET image = HEX('') WHERE validUntil <= ?";
    return _query;
  }
}
