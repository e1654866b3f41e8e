/*
 * Shared Room statement that sets redeemedAt on the offer_nudge row whose id matches; parameter 1
 * is the redemption time, parameter 2 the id.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class OfferNudgeRedeemStatement extends SharedSQLiteStatement {
  OfferNudgeRedeemStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    final String _query = "UPDATE offer_nudge SET redeemedAt = ? WHERE id = ?";
    return _query;
  }
}
