/*
 * Deletes application_event rows matched only by timestamp, so every row sharing an entity's
 * timestamp is removed; for batch calls Room binds and runs this once per entity.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.ApplicationEvent;

class ApplicationEventDeleter extends EntityDeletionOrUpdateAdapter<ApplicationEvent> {
  ApplicationEventDeleter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `application_event` WHERE `timestamp` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, ApplicationEvent value) {
    statement.bindLong(1, value.getTimestamp());
  }
}
