package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.NetworkState;

import org.jetbrains.annotations.NotNull;

/**
 * An implementation of {@link EntityDeletionOrUpdateAdapter} to delete objects of type {@link NetworkState} from the database.
 */
class NetworkStateDeletionAdapter extends EntityDeletionOrUpdateAdapter<NetworkState> {
  /**
   * Instantiates a new {@link NetworkStateDeletionAdapter} and initializes the deletion adapter.
   *
   * @param database The database that will be used to delete objects.
   */
  NetworkStateDeletionAdapter(@NotNull RoomDatabase database) {
    super(database);
  }

  /**
   * Create an SQL statement that deletes an object of type {@link NetworkState} from the database using just the primary key.
   *
   * @return The SQL statement to delete an object from the database.
   */
  @NotNull
  @Override
  public final String createQuery() {
    // Rows are matched by timestamp alone, so any row with that timestamp is removed whatever its
    // other fields hold. If no row matches, nothing happens and no error is raised.
    return "DELETE FROM `network_state` WHERE `timestamp` = ?";
  }

  /**
   * Bind an object of type {@link NetworkState} to the delete statement that will be used to delete the object from the database.
   *
   * @param stmt  The statement that will be used to delete objects from the database.
   * @param value The object the attributes of which will be used to bind its primary key to the delete statement.
   */
  @Override
  public final void bind(@NotNull SupportSQLiteStatement stmt, @NotNull NetworkState value) {
    // Only the timestamp is bound; the other fields of value do not affect the delete.
    stmt.bindLong(1, value.getTimestamp());
  }
}
