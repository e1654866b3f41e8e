/*
 * Extends RoomDatabase with two helpers, each built from this database on first request and then
 * reused. A RoomTableObservable is returned as the CountSource, and a RoomTransactionRunner as the
 * CompletableTask.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;

import com.cyletec.data.persistence.room.util.RoomTableObservable;
import com.cyletec.internal.CompletableTask;
import com.cyletec.internal.CountSource;
import com.cyletec.internal.RoomTransactionRunner;
import com.cyletec.internal.ServiceLocator2;

public abstract class SensingDatabase extends RoomDatabase implements ServiceLocator2 {
  private RoomTableObservable tableObservable;

  private RoomTransactionRunner transactionRunner;

  public SensingDatabase() {
    super();
  }

  @Override
  public final CountSource getTickSource() {
    // Created only on the first call; later calls return the same instance.
    if (this.tableObservable == null) {
      this.tableObservable = new RoomTableObservable(this);
    }
    return this.tableObservable;
  }

  @Override
  public final CompletableTask getCompletableTask() {
    if (this.transactionRunner == null) {
      this.transactionRunner = new RoomTransactionRunner(this);
    }
    return this.transactionRunner;
  }
}
