/*
 * Provides Room access to the network_state table through RxJava Completable and Single sources.
 * Each method wraps its SQL in a Callable that runs only on subscription. Writes run inside a
 * database transaction that commits only when no exception escapes, and reads turn cursor rows
 * into NetworkState objects. Network types are stored as their enum constant names through the two
 * converters at the end. The adapters and the shared upload-flag statement are built once in the
 * constructor and reused by every call.
 */
package com.cyletec.data.persistence.room.sensing;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.NetworkState;
import com.cyletec.internal.SensingDao3;
import com.cyletec.internal.NetworkType;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class NetworkStateDaoImpl implements SensingDao3 {
  private final RoomDatabase database;

  /**
   * Writes one row with INSERT OR IGNORE, so a row that would break a table constraint is skipped
   * without an error.
   */
  private final EntityInsertionAdapter<NetworkState> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<NetworkState> deletionAdapter;

  /**
   * Compiled once and handed out through acquire and release; each acquire must be paired with a
   * release in a finally block so the statement can be reused.
   */
  private final SharedSQLiteStatement markForUploadStatement;

  public NetworkStateDaoImpl(@NonNull RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<NetworkState>(database) {
      @Override
      public final String createQuery() {
        return "INSERT OR IGNORE INTO `network_state` (`timestamp`,`internet_available`,`network_type`,`upload`) VALUES (?,?,?,?)";
      }

      @Override
      public final void bind(SupportSQLiteStatement stmt, NetworkState value) {
        // Parameter positions follow the column list in createQuery: timestamp,
        // internet_available, network_type, then upload.
        stmt.bindLong(1, value.getTimestamp());
        final int _tmp;
        // SQLite has no boolean type, so flags are stored as 1 for true and 0 for false.
        _tmp = value.isInternetAvailable() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final String _tmp_1;
        // A null type is bound as SQL NULL, which stringToNetworkType maps back to null on read.
        if (value.getNetworkType() == null) {
          stmt.bindNull(3);
        } else {
          _tmp_1 = NetworkStateDaoImpl.this.networkTypeToString(value.getNetworkType());
          stmt.bindString(3, _tmp_1);
        }
        final int _tmp_2;
        _tmp_2 = value.isUpload() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
      }
    };
    this.deletionAdapter = new NetworkStateDeletionAdapter(database);
    this.markForUploadStatement = new NetworkStateUploadStatement(database);
  }

  @NonNull
  @Override
  public final Completable insert(@NonNull final NetworkState networkState) {
    return Completable.fromCallable(new Callable<Object>() {
      @Override
      public final Object call() {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls the write back; otherwise it commits.
        database.beginTransaction();
        try {
          insertionAdapter.insert(networkState);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @NonNull
  @Override
  public final Completable insertAll(@NonNull final Collection<NetworkState> collection) {
    return Completable.fromCallable(new Callable<Object>() {
      @Override
      public final Object call() {
        database.beginTransaction();
        try {
          deletionAdapter.handleMultiple(collection);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @NonNull
  @Override
  public final Single<List<NetworkState>> getAll() {
    // Only rows whose upload flag is 1 are returned; an empty match gives an empty list, not an
    // error.
    final String _sql = "SELECT `network_state`.`timestamp` AS `timestamp`, `network_state`.`internet_available` AS `internet_available`, `network_state`.`network_type` AS `network_type`, `network_state`.`upload` AS `upload` FROM network_state WHERE upload = 1";
    // A pooled query with no arguments; finalize returns it to the pool when the Callable is
    // garbage collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<NetworkState>>() {
      @Override
      public final List<NetworkState> call() {
        final Cursor _tmp = DBUtil.query(database, _statement, false, null);
        try {
          final List<NetworkState> _tmp_1 = new ArrayList<NetworkState>(_tmp.getCount());
          while(_tmp.moveToNext()) {
            final NetworkState _item;
            final long _tmp_2;
            // Columns are read by fixed position because this SELECT lists them explicitly as
            // timestamp, internet_available, network_type, upload.
            _tmp_2 = _tmp.getLong(0);
            final boolean _tmp_3;
            final int _tmp_4;
            _tmp_4 = _tmp.getInt(1);
            // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
            _tmp_3 = _tmp_4 != 0;
            final NetworkType _tmp_5;
            _tmp_5 = stringToNetworkType(_tmp.getString(2));
            _item = new NetworkState(_tmp_2, _tmp_3, _tmp_5);
            final boolean _tmp_6;
            final int _tmp_7;
            _tmp_7 = _tmp.getInt(3);
            _tmp_6 = _tmp_7 != 0;
            // The constructor takes only the first three columns, so the upload flag is set
            // afterwards.
            _item.setUpload(_tmp_6);
            _tmp_1.add(_item);
          }
          return _tmp_1;
        } finally {
          // Closing in finally frees the cursor even when a conversion throws, such as on an
          // unknown network type string.
          _tmp.close();
        }
      }

      @Override
      protected final void finalize() {
        _statement.release();
      }
    });
  }

  @NonNull
  @Override
  public final Single<List<NetworkState>> getBatch(final int limit, final long timestamp) {
    // Returns up to limit rows at or before the bound, whatever their upload flag; with no ORDER
    // BY, SQLite decides which rows fill the limit, and a negative limit removes the cap.
    final String _sql = "SELECT * FROM network_state WHERE timestamp <= ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Arguments are bound when getBatch is called, not on subscription, so later subscriptions
    // reuse these values.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    return RxRoom.createSingle(new Callable<List<NetworkState>>() {
      @Override
      public final List<NetworkState> call() {
        final Cursor _tmp = DBUtil.query(database, _statement, false, null);
        try {
          // Indexes are looked up by name because SELECT * fixes no column order; a missing column
          // throws IllegalArgumentException and fails the Single.
          final int _tmpTimestamp = CursorUtil.getColumnIndexOrThrow(_tmp, "timestamp");
          final int _tmpInternetAvailable = CursorUtil.getColumnIndexOrThrow(_tmp, "internet_available");
          final int _tmpNetworkType = CursorUtil.getColumnIndexOrThrow(_tmp, "network_type");
          final int _tmpUpload = CursorUtil.getColumnIndexOrThrow(_tmp, "upload");
          final List<NetworkState> _tmp_1 = new ArrayList<NetworkState>(_tmp.getCount());
          while(_tmp.moveToNext()) {
            final NetworkState _item;
            final long _tmp_2;
            _tmp_2 = _tmp.getLong(_tmpTimestamp);
            final boolean _tmp_3;
            final int _tmp_4;
            _tmp_4 = _tmp.getInt(_tmpInternetAvailable);
            _tmp_3 = _tmp_4 != 0;
            final NetworkType _tmp_5;
            _tmp_5 = stringToNetworkType(_tmp.getString(_tmpNetworkType));
            _item = new NetworkState(_tmp_2, _tmp_3, _tmp_5);
            final boolean _tmp_6;
            final int _tmp_7;
            _tmp_7 = _tmp.getInt(_tmpUpload);
            _tmp_6 = _tmp_7 != 0;
            _item.setUpload(_tmp_6);
            _tmp_1.add(_item);
          }
          return _tmp_1;
        } finally {
          _tmp.close();
        }
      }

      @Override
      protected final void finalize() {
        _statement.release();
      }
    });
  }

  @NonNull
  @Override
  public final Single<Integer> countBatch(final int limit, final long timestamp) {
    // Runs the shared upload-flag UPDATE and emits the number of rows it changed: with limit 2 and
    // bound 100 over rows at 50, 80 and 150, rows 50 and 80 are flagged and 2 is emitted.
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public final Integer call() {
        // Arguments are bound inside the Callable, so each subscription binds timestamp and limit
        // afresh on the acquired statement.
        final SupportSQLiteStatement _stmt = markForUploadStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, limit);
        database.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          // Released after the transaction ends, so the statement goes back for reuse even when
          // the update throws.
          markForUploadStatement.release(_stmt);
        }
      }
    });
  }

  /**
   * Maps each listed constant to its own name; an unlisted constant throws
   * IllegalArgumentException, which fails insert and rolls back its transaction.
   */
  private String networkTypeToString(final NetworkType value) {
    if (value == null) {
      return null;
    } else {
      switch (value) {
        case NONE:return "NONE";
        case WIFI:return "WIFI";
        case MOBILE_DATA:return "MOBILE_DATA";
        default:throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + value);
      }
    }
  }

  /**
   * Reverses networkTypeToString. A NULL column gives null, and any unlisted string, such as a
   * lowercase "wifi", throws IllegalArgumentException, failing the whole read.
   */
  private static NetworkType stringToNetworkType(final String value) {
    if (value == null) {
      return null;
    } else {
      switch (value) {
        case "NONE":return NetworkType.NONE;
        case "WIFI":return NetworkType.WIFI;
        case "MOBILE_DATA":return NetworkType.MOBILE_DATA;
        default:throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
      }
    }
  }
}
