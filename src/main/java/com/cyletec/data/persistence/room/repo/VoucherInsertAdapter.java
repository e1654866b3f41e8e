/*
 * Room insertion adapter that writes a TimestampedBytes as one voucher row: the key goes to id,
 * the bytes to image, and the timestamp, as InstantMillisMapper's Long, to validUntil, which
 * ClearExpiredVoucherImagesStatement compares against.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.InstantMillisMapper;
import com.cyletec.internal.TimestampedBytes;

class VoucherInsertAdapter extends EntityInsertionAdapter<TimestampedBytes> {
  VoucherInsertAdapter(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    // With OR ABORT, a row that breaks a table constraint makes this statement throw and undoes
    // its changes instead of replacing the existing row.
    return "INSERT OR ABORT INTO `voucher` (`id`,`image`,`validUntil`) VALUES (?,?,?)";
  }

  @Override
  public void bind(@NonNull final SupportSQLiteStatement statement,
      final TimestampedBytes entity) {
    if (entity.getKey() == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.getKey());
    }
    statement.bindBlob(2, entity.getBytes());
    final Long _tmp = InstantMillisMapper.toEpochMillis(entity.getTimestamp());
    if (_tmp == null) {
      statement.bindNull(3);
    } else {
      statement.bindLong(3, _tmp);
    }
  }
}
