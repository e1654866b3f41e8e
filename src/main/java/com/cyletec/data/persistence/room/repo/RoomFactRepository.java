/*
 * Stores user places and place-visit facts in a Room database, reads the facts back, and tracks a
 * cache expiry time for each group in the synced table. Each write returns a Completable whose
 * callable opens a transaction, runs an entity adapter or one of the two shared statements built
 * in the constructor, and marks success before ending it, so nothing touches the database until a
 * subscriber arrives. Each read binds its query as soon as the method is called. It then maps
 * cursor rows back into PlaceVisit2 objects, rebuilding nested time and radius filters from
 * flattened constraint columns. The only mutable shared state is the category converter, resolved
 * lazily under the repository's own lock.
 */
package com.cyletec.data.persistence.room.repo;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.EnumJson;
import com.cyletec.internal.FeedDao;
import com.cyletec.internal.InstantMillisMapper;
import com.cyletec.internal.PlaceVisit2;
import com.cyletec.internal.PoiCategoryJsonConverter;
import com.cyletec.internal.Radius;
import com.cyletec.internal.StatementBinder;
import com.cyletec.internal.TimeAndRadiusFilter;
import com.cyletec.internal.TimeRange;
import com.cyletec.internal.GeoRadius;
import com.cyletec.internal.UserPlace3;
import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.PlaceType;
import com.cyletec.model.domain.place.PoiReference;
import com.cyletec.model.domain.place.UserPlaceLabel;
import com.cyletec.model.domain.place.UserPlaceSource;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RoomFactRepository implements FeedDao {
  /**
   * Database used for every transaction, shared-statement acquisition and cursor query in this
   * class.
   */
  private final RoomDatabase __db;

  /**
   * Writes UserPlace3 rows with INSERT OR REPLACE, so a row that conflicts with an existing one
   * replaces it instead of failing the batch.
   */
  private final EntityInsertionAdapter<UserPlace3> __insertionAdapterOfUserPlace;

  /**
   * Reusable statement for the expiry insert; each use acquires it, binds it, executes it and
   * releases it in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetGroupExpiry;

  /**
   * Reusable statement for deleting facts by label, handled with the same acquire, bind, execute
   * and release cycle as the expiry statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteGroup;

  /**
   * Writes PlaceVisit2 rows as inserts that can fall back to updates; it is built from the two
   * anonymous adapters at the end of the constructor.
   */
  private final EntityUpsertionAdapter<PlaceVisit2> __upsertionAdapterOfPlaceVisit;

  /**
   * Not final: it is filled on first use inside the user-place bind, under a lock on this
   * repository, and then reused for every later row.
   */
  private PoiCategoryJsonConverter __poiCategoryJsonConverter;

  public RoomFactRepository(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserPlace = new EntityInsertionAdapter<UserPlace3>(__db) {
      @Override
      @NonNull
      public final String createQuery() {
        // The 20 placeholders follow this column order, so bind below must fill indexes 1 through
        // 20 in exactly the same order.
        return "INSERT OR REPLACE INTO `user_place` (`id`,`name`,`source`,`labels`,`location_lat`,`location_lon`,`address_floor`,`address_street`,`address_streetNumber`,`address_locality`,`address_adminAreaLevel1`,`address_adminAreaLevel2`,`address_country`,`address_countryCode`,`address_postalCode`,`detection_details_radius`,`poi_reference_sourceName`,`poi_reference_sourceId`,`poi_reference_placeType`,`poi_reference_categories`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public final void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserPlace3 entity) {
        // Every nullable string is mapped to SQL NULL explicitly; the same null-or-value pattern
        // repeats for each string column below.
        if (entity.getPlaceId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getPlaceId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        final UserPlaceSource _tmp = entity.getSource();
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          // The source enum is stored by its constant name, SYSTEM or USER, through the helper
          // near the end of the class.
          final String _tmp_1 = __UserPlaceSource_enumToString(_tmp);
          statement.bindString(3, _tmp_1);
        }
        final List<UserPlaceLabel> _tmpLabels = entity.getLabels();
        final String _tmp_2;
        // Labels become one delimited string. A null or empty list gives the empty string;
        // otherwise each label's string form is followed by a comma after a leading comma, so two
        // labels whose strings are a and b give ",a,b,".
        if (_tmpLabels == null || _tmpLabels.isEmpty()) {
          _tmp_2 = "";
        } else {
          final StringBuilder _sb_1 = new StringBuilder();
          _sb_1.append(",");
          for (final UserPlaceLabel _item_1 : _tmpLabels) {
            final String _tmp_3 = EnumJson.enumToString(_item_1);
            _sb_1.append(_tmp_3).append(",");
          }
          _tmp_2 = _sb_1.toString();
        }
        if (_tmp_2 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_2);
        }
        // Coordinates are flattened into two columns. With no coordinates, both lat and lon are
        // NULL rather than 0.
        final GeoCoordinates _tmpCoordinates = entity.getCoordinates();
        if (_tmpCoordinates != null) {
          statement.bindDouble(5, _tmpCoordinates.getLat());
          statement.bindDouble(6, _tmpCoordinates.getLon());
        } else {
          statement.bindNull(5);
          statement.bindNull(6);
        }
        // Each address part goes to its own column, 7 through 15, in the order of the INSERT
        // column list.
        final Address _tmpFullAddress = entity.getAddress();
        if (_tmpFullAddress != null) {
          if (_tmpFullAddress.getFloor() == null) {
            statement.bindNull(7);
          } else {
            statement.bindString(7, _tmpFullAddress.getFloor());
          }
          if (_tmpFullAddress.getStreet() == null) {
            statement.bindNull(8);
          } else {
            statement.bindString(8, _tmpFullAddress.getStreet());
          }
          if (_tmpFullAddress.getStreetNumber() == null) {
            statement.bindNull(9);
          } else {
            statement.bindString(9, _tmpFullAddress.getStreetNumber());
          }
          if (_tmpFullAddress.getLocality() == null) {
            statement.bindNull(10);
          } else {
            statement.bindString(10, _tmpFullAddress.getLocality());
          }
          if (_tmpFullAddress.getAdminAreaLevel1() == null) {
            statement.bindNull(11);
          } else {
            statement.bindString(11, _tmpFullAddress.getAdminAreaLevel1());
          }
          if (_tmpFullAddress.getAdminAreaLevel2() == null) {
            statement.bindNull(12);
          } else {
            statement.bindString(12, _tmpFullAddress.getAdminAreaLevel2());
          }
          if (_tmpFullAddress.getCountry() == null) {
            statement.bindNull(13);
          } else {
            statement.bindString(13, _tmpFullAddress.getCountry());
          }
          if (_tmpFullAddress.getCountryCode() == null) {
            statement.bindNull(14);
          } else {
            statement.bindString(14, _tmpFullAddress.getCountryCode());
          }
          if (_tmpFullAddress.getPostalCode() == null) {
            statement.bindNull(15);
          } else {
            statement.bindString(15, _tmpFullAddress.getPostalCode());
          }
        } else {
          // Without an address, columns 7 to 14 go to StatementBinder.bindNulls in two groups of
          // four and column 15 is nulled directly, so none of the nine address parameters is left
          // unbound.
          StatementBinder.bindNulls(statement, 7, 8, 9, 10);
          StatementBinder.bindNulls(statement, 11, 12, 13, 14);
          statement.bindNull(15);
        }
        // getCategory supplies the Radius whose value fills detection_details_radius; a missing
        // Radius leaves that column NULL.
        final Radius _tmpDetectionRadius = entity.getCategory();
        if (_tmpDetectionRadius != null) {
          statement.bindDouble(16, _tmpDetectionRadius.getRadius());
        } else {
          statement.bindNull(16);
        }
        // The POI reference fills columns 17 to 20. Its place type is stored as the enum constant
        // name and its categories as the string returned by the type converter.
        final PoiReference _tmpReferencePoiReference = entity.getPoiReference();
        if (_tmpReferencePoiReference != null) {
          if (_tmpReferencePoiReference.getSourceName() == null) {
            statement.bindNull(17);
          } else {
            statement.bindString(17, _tmpReferencePoiReference.getSourceName());
          }
          if (_tmpReferencePoiReference.getSourceId() == null) {
            statement.bindNull(18);
          } else {
            statement.bindString(18, _tmpReferencePoiReference.getSourceId());
          }
          if (_tmpReferencePoiReference.getPlaceType() == null) {
            statement.bindNull(19);
          } else {
            final String _tmp_4 = __PlaceType_enumToString(_tmpReferencePoiReference.getPlaceType());
            statement.bindString(19, _tmp_4);
          }
          // The type converter is resolved lazily from the database, once.
          final PoiCategoryJsonConverter _converter;
          // Locking on the outer instance means binds running on different threads resolve the
          // converter at most once, and all of them then use that same object.
          synchronized (RoomFactRepository.this) {
            if (__poiCategoryJsonConverter == null) {
              __poiCategoryJsonConverter = __db.getTypeConverter(PoiCategoryJsonConverter.class);
            }
            _converter = __poiCategoryJsonConverter;
          }
          // If the converter returns null, the categories column is written as NULL.
          final String _tmp_5 = _converter.toJson(_tmpReferencePoiReference.getCategories());
          if (_tmp_5 == null) {
            statement.bindNull(20);
          } else {
            statement.bindString(20, _tmp_5);
          }
        } else {
          // With no POI reference, the four columns 17 to 20 are handed to
          // StatementBinder.bindNulls together.
          StatementBinder.bindNulls(statement, 17, 18, 19, 20);
        }
      }
    };
    // Both shared statements are created once here and handed out per call through acquire and
    // release.
    this.__preparedStmtOfSetGroupExpiry = new CacheExpiryStatement(__db);
    this.__preparedStmtOfDeleteGroup = new DeleteByLabelStatement(__db);
    // Upsert pairs a plain INSERT with an UPDATE keyed on id. Room runs the insert first and, if
    // it fails on a unique-constraint conflict, binds the same entity into the update instead.
    // That is why both bind methods fill parameters 1 to 11 identically.
    this.__upsertionAdapterOfPlaceVisit = new EntityUpsertionAdapter<PlaceVisit2>(new EntityInsertionAdapter<PlaceVisit2>(__db) {
      @Override
      @NonNull
      public final String createQuery() {
        return "INSERT INTO `fact` (`id`,`childId`,`label`,`type`,`confidence`,`expiration`,`constraint_time_from`,`constraint_time_to`,`constraint_location_radius`,`constraint_location_center_lat`,`constraint_location_center_lon`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public final void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PlaceVisit2 entity) {
        // The getters do not match the column names by name: getLabel fills id, getPlaceId fills
        // childId, getSourceType fills label, getSourceId fills type, and getTimestamp fills
        // expiration.
        if (entity.getLabel() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLabel());
        }
        if (entity.getPlaceId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getPlaceId());
        }
        if (entity.getSourceType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSourceType());
        }
        if (entity.getSourceId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSourceId());
        }
        // Confidence is stored by constant name. The timestamp is stored as epoch milliseconds,
        // and a null result from the mapper becomes NULL.
        final Confidence _tmp = entity.getConfidence();
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          final String _tmp_1 = __Confidence_enumToString(_tmp);
          statement.bindString(5, _tmp_1);
        }
        final Long _tmp_2 = InstantMillisMapper.toEpochMillis(entity.getTimestamp());
        if (_tmp_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_2);
        }
        // The filter is flattened into five columns: time bounds in 7 and 8 as epoch milliseconds,
        // radius in 9, and the centre's latitude and longitude in 10 and 11. Each missing level
        // nulls every column beneath it, so a null filter leaves all five NULL.
        final TimeAndRadiusFilter _tmpType = entity.getType();
        if (_tmpType != null) {
          final TimeRange _tmpTimeRange = _tmpType.getTimeRange();
          if (_tmpTimeRange != null) {
            final Long _tmp_3 = InstantMillisMapper.toEpochMillis(_tmpTimeRange.getFrom());
            if (_tmp_3 == null) {
              statement.bindNull(7);
            } else {
              statement.bindLong(7, _tmp_3);
            }
            final Long _tmp_4 = InstantMillisMapper.toEpochMillis(_tmpTimeRange.getTo());
            if (_tmp_4 == null) {
              statement.bindNull(8);
            } else {
              statement.bindLong(8, _tmp_4);
            }
          } else {
            statement.bindNull(7);
            statement.bindNull(8);
          }
          final GeoRadius _tmpRadius = _tmpType.getRadius();
          if (_tmpRadius != null) {
            // The radius is written as an integer through bindLong; the readers below read it back
            // with getInt.
            statement.bindLong(9, _tmpRadius.getRadius());
            final GeoCoordinates _tmpCenter = _tmpRadius.getCenter();
            if (_tmpCenter != null) {
              statement.bindDouble(10, _tmpCenter.getLat());
              statement.bindDouble(11, _tmpCenter.getLon());
            } else {
              statement.bindNull(10);
              statement.bindNull(11);
            }
          } else {
            statement.bindNull(9);
            statement.bindNull(10);
            statement.bindNull(11);
          }
        } else {
          // Columns 7 to 10 go through StatementBinder.bindNulls and column 11 is nulled directly,
          // covering the five constraint columns.
          StatementBinder.bindNulls(statement, 7, 8, 9, 10);
          statement.bindNull(11);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<PlaceVisit2>(__db) {
      @Override
      @NonNull
      public final String createQuery() {
        // Parameters 1 to 11 repeat the insert binding; parameter 12 is the id used in the WHERE
        // clause.
        return "UPDATE `fact` SET `id` = ?,`childId` = ?,`label` = ?,`type` = ?,`confidence` = ?,`expiration` = ?,`constraint_time_from` = ?,`constraint_time_to` = ?,`constraint_location_radius` = ?,`constraint_location_center_lat` = ?,`constraint_location_center_lon` = ? WHERE `id` = ?";
      }

      @Override
      public final void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PlaceVisit2 entity) {
        if (entity.getLabel() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLabel());
        }
        if (entity.getPlaceId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getPlaceId());
        }
        if (entity.getSourceType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSourceType());
        }
        if (entity.getSourceId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSourceId());
        }
        final Confidence _tmp = entity.getConfidence();
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          final String _tmp_1 = __Confidence_enumToString(_tmp);
          statement.bindString(5, _tmp_1);
        }
        final Long _tmp_2 = InstantMillisMapper.toEpochMillis(entity.getTimestamp());
        if (_tmp_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_2);
        }
        final TimeAndRadiusFilter _tmpType = entity.getType();
        if (_tmpType != null) {
          final TimeRange _tmpTimeRange = _tmpType.getTimeRange();
          if (_tmpTimeRange != null) {
            final Long _tmp_3 = InstantMillisMapper.toEpochMillis(_tmpTimeRange.getFrom());
            if (_tmp_3 == null) {
              statement.bindNull(7);
            } else {
              statement.bindLong(7, _tmp_3);
            }
            final Long _tmp_4 = InstantMillisMapper.toEpochMillis(_tmpTimeRange.getTo());
            if (_tmp_4 == null) {
              statement.bindNull(8);
            } else {
              statement.bindLong(8, _tmp_4);
            }
          } else {
            statement.bindNull(7);
            statement.bindNull(8);
          }
          final GeoRadius _tmpRadius = _tmpType.getRadius();
          if (_tmpRadius != null) {
            statement.bindLong(9, _tmpRadius.getRadius());
            final GeoCoordinates _tmpCenter = _tmpRadius.getCenter();
            if (_tmpCenter != null) {
              statement.bindDouble(10, _tmpCenter.getLat());
              statement.bindDouble(11, _tmpCenter.getLon());
            } else {
              statement.bindNull(10);
              statement.bindNull(11);
            }
          } else {
            statement.bindNull(9);
            statement.bindNull(10);
            statement.bindNull(11);
          }
        } else {
          StatementBinder.bindNulls(statement, 7, 8, 9, 10);
          statement.bindNull(11);
        }
        // The WHERE key comes from getLabel, the same value bound to the id column at parameter 1.
        // The update therefore rewrites the row whose id equals the entity's new id.
        if (entity.getLabel() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getLabel());
        }
      }
    });
  }

  @Override
  @NonNull
  public Completable insertNudges(@NonNull final UserPlace3... nudges) {
    // Nothing runs until subscription, and each subscription repeats the insert. All nudges go in
    // one transaction: if any row throws, setTransactionSuccessful is skipped and endTransaction
    // rolls back every row.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      @Nullable
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserPlace.insert(nudges);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  @NonNull
  public Completable setGroupExpiry(@NonNull final String group, @NonNull final Instant expiry) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      @Nullable
      public Void call() throws Exception {
        // The statement is acquired and bound inside the callable, so each subscription binds its
        // own values. The SQL appends '_fact_cache_expiry' to the group, so group "news" writes
        // the key "news_fact_cache_expiry".
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetGroupExpiry.acquire();
        int _argIndex = 1;
        if (group == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, group);
        }
        _argIndex = 2;
        // The expiry is stored as epoch milliseconds; if the mapper returns null, NULL is written.
        final Long _tmp = InstantMillisMapper.toEpochMillis(expiry);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        __db.beginTransaction();
        try {
          _stmt.executeInsert();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          // Releasing in finally, after endTransaction, returns the shared statement for reuse
          // even when the insert throws.
          __preparedStmtOfSetGroupExpiry.release(_stmt);
        }
      }
    });
  }

  @Override
  @NonNull
  public Completable insertItems(@NonNull final PlaceVisit2... items) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      @Nullable
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // Each item is inserted or, on conflict, updated, but all items share one transaction,
          // so a failure on any item undoes the whole batch.
          __upsertionAdapterOfPlaceVisit.upsert(items);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  @NonNull
  public Completable deleteGroup(@NonNull final String group) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      @Nullable
      public Void call() throws Exception {
        // The group is matched against the label column of fact, so every fact carrying that label
        // is removed; zero matching rows is not an error.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGroup.acquire();
        int _argIndex = 1;
        if (group == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, group);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteGroup.release(_stmt);
        }
      }
    });
  }

  @Override
  @NonNull
  public Single<List<PlaceVisit2>> getItems(@NonNull final String label) {
    final String _sql = "SELECT * FROM fact WHERE label = ?";
    // The query is acquired and bound when getItems is called, not on subscription. The same bound
    // query is reused by every subscription and is returned to the pool only in the callable's
    // finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (label == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, label);
    }
    return RxRoom.createSingle(new Callable<List<PlaceVisit2>>() {
      @Override
      @NonNull
      public List<PlaceVisit2> call() throws Exception {
        // The cursor is closed in finally, so it is released even when column lookup or row
        // mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once by name before the loop; a missing column throws and
          // fails the Single instead of reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "childId");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
          final int _cursorIndexOfTimeFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_time_from");
          final int _cursorIndexOfTimeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_time_to");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_radius");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_center_lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_center_lon");
          // Rows are mapped in cursor order, and no matching rows gives an empty list rather than
          // an error.
          final List<PlaceVisit2> _result = new ArrayList<PlaceVisit2>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpPlaceId;
            if (_cursor.isNull(_cursorIndexOfPlaceId)) {
              _tmpPlaceId = null;
            } else {
              _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
            }
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            final String _tmpSourceType;
            if (_cursor.isNull(_cursorIndexOfSourceType)) {
              _tmpSourceType = null;
            } else {
              _tmpSourceType = _cursor.getString(_cursorIndexOfSourceType);
            }
            final Confidence _tmpConfidence;
            final String _tmp;
            // Confidence is read without an isNull check. A NULL column gives a null string, which
            // the helper maps to a null enum; an unrecognised name throws and fails the Single.
            _tmp = _cursor.getString(_cursorIndexOfConfidence);
            _tmpConfidence = __Confidence_stringToEnum(_tmp);
            final Instant _tmpTimestamp;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _tmpTimestamp = InstantMillisMapper.fromEpochMillis(_tmp_1);
            final TimeAndRadiusFilter _tmpType;
            // The filter is null only when all five constraint columns are NULL; a single non-null
            // column is enough to produce one. The time range is null only when both bounds are
            // NULL, so a row with from 1000 and a NULL to still builds a range, passing null to
            // the mapper for the end.
            if (_cursor.isNull(_cursorIndexOfTimeFrom) && _cursor.isNull(_cursorIndexOfTimeTo) && _cursor.isNull(_cursorIndexOfRadius) && _cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfLng)) {
              _tmpType = null;
            } else {
              final TimeRange _tmpTimeFrame;
              if (_cursor.isNull(_cursorIndexOfTimeFrom) && _cursor.isNull(_cursorIndexOfTimeTo)) {
                _tmpTimeFrame = null;
              } else {
                final Instant _tmpFrom;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfTimeFrom)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getLong(_cursorIndexOfTimeFrom);
                }
                _tmpFrom = InstantMillisMapper.fromEpochMillis(_tmp_2);
                final Instant _tmpTo;
                final Long _tmp_3;
                if (_cursor.isNull(_cursorIndexOfTimeTo)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = _cursor.getLong(_cursorIndexOfTimeTo);
                }
                _tmpTo = InstantMillisMapper.fromEpochMillis(_tmp_3);
                _tmpTimeFrame = new TimeRange(_tmpFrom,_tmpTo);
              }
              final GeoRadius _tmpGeoRadius;
              // Once any of radius, latitude or longitude is present, a radius is built. The radius
              // is read with getInt, which has no null result, and the centre stays null when both
              // latitude and longitude are NULL.
              if (_cursor.isNull(_cursorIndexOfRadius) && _cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfLng)) {
                _tmpGeoRadius = null;
              } else {
                final GeoCoordinates _tmpCenter;
                if (_cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfLng)) {
                  _tmpCenter = null;
                } else {
                  final double _tmpLat;
                  _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                  final double _tmpLng;
                  _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
                  _tmpCenter = new GeoCoordinates(_tmpLat,_tmpLng);
                }
                final int _tmpRadius;
                _tmpRadius = _cursor.getInt(_cursorIndexOfRadius);
                _tmpGeoRadius = new GeoRadius(_tmpCenter,_tmpRadius);
              }
              _tmpType = new TimeAndRadiusFilter(_tmpTimeFrame,_tmpGeoRadius);
            }
            // The constructor receives the values in the order id, childId, label, type,
            // confidence, filter, expiration, which differs from the column order.
            final PlaceVisit2 _item = new PlaceVisit2(_tmpId,_tmpPlaceId,_tmpLabel,_tmpSourceType,_tmpConfidence,_tmpType,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  @NonNull
  public Maybe<Instant> getLastFetched(@NonNull final String group) {
    // The suffix is appended in SQL exactly as in CacheExpiryStatement; the two literals must stay
    // identical, or expiries that were written cannot be found.
    final String _sql = "SELECT timestamp FROM synced WHERE data = ? || '_fact_cache_expiry'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (group == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, group);
    }
    // A null return makes the Maybe complete empty. That happens when no row matches, or when the
    // stored timestamp is NULL and the mapper turns it into null. Only the first row is read.
    return Maybe.fromCallable(new Callable<Instant>() {
      @Override
      @Nullable
      public Instant call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Instant _result;
          if (_cursor.moveToFirst()) {
            final Long _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = InstantMillisMapper.fromEpochMillis(_tmp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  @NonNull
  public Maybe<PlaceVisit2> getItem(@NonNull final String id) {
    // Same query lifecycle as getItems: it is bound at call time and released in finalize.
    final String _sql = "SELECT * FROM fact WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return Maybe.fromCallable(new Callable<PlaceVisit2>() {
      @Override
      @Nullable
      public PlaceVisit2 call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "childId");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
          final int _cursorIndexOfTimeFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_time_from");
          final int _cursorIndexOfTimeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_time_to");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_radius");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_center_lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_center_lon");
          final PlaceVisit2 _result;
          // Only the first matching row is mapped; with no row the result is null and the Maybe
          // completes empty.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpPlaceId;
            if (_cursor.isNull(_cursorIndexOfPlaceId)) {
              _tmpPlaceId = null;
            } else {
              _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
            }
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            final String _tmpSourceType;
            if (_cursor.isNull(_cursorIndexOfSourceType)) {
              _tmpSourceType = null;
            } else {
              _tmpSourceType = _cursor.getString(_cursorIndexOfSourceType);
            }
            final Confidence _tmpConfidence;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfConfidence);
            _tmpConfidence = __Confidence_stringToEnum(_tmp);
            final Instant _tmpTimestamp;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _tmpTimestamp = InstantMillisMapper.fromEpochMillis(_tmp_1);
            final TimeAndRadiusFilter _tmpType;
            // Rebuilds the filter exactly as getItems does: it is null only when all five
            // constraint columns are NULL.
            if (_cursor.isNull(_cursorIndexOfTimeFrom) && _cursor.isNull(_cursorIndexOfTimeTo) && _cursor.isNull(_cursorIndexOfRadius) && _cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfLng)) {
              _tmpType = null;
            } else {
              final TimeRange _tmpTimeFrame;
              if (_cursor.isNull(_cursorIndexOfTimeFrom) && _cursor.isNull(_cursorIndexOfTimeTo)) {
                _tmpTimeFrame = null;
              } else {
                final Instant _tmpFrom;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfTimeFrom)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getLong(_cursorIndexOfTimeFrom);
                }
                _tmpFrom = InstantMillisMapper.fromEpochMillis(_tmp_2);
                final Instant _tmpTo;
                final Long _tmp_3;
                if (_cursor.isNull(_cursorIndexOfTimeTo)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = _cursor.getLong(_cursorIndexOfTimeTo);
                }
                _tmpTo = InstantMillisMapper.fromEpochMillis(_tmp_3);
                _tmpTimeFrame = new TimeRange(_tmpFrom,_tmpTo);
              }
              final GeoRadius _tmpGeoRadius;
              // The same radius rule as in getItems: any non-null radius, latitude or longitude
              // builds a GeoRadius.
              if (_cursor.isNull(_cursorIndexOfRadius) && _cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfLng)) {
                _tmpGeoRadius = null;
              } else {
                final GeoCoordinates _tmpCenter;
                if (_cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfLng)) {
                  _tmpCenter = null;
                } else {
                  final double _tmpLat;
                  _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                  final double _tmpLng;
                  _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
                  _tmpCenter = new GeoCoordinates(_tmpLat,_tmpLng);
                }
                final int _tmpRadius;
                _tmpRadius = _cursor.getInt(_cursorIndexOfRadius);
                _tmpGeoRadius = new GeoRadius(_tmpCenter,_tmpRadius);
              }
              _tmpType = new TimeAndRadiusFilter(_tmpTimeFrame,_tmpGeoRadius);
            }
            _result = new PlaceVisit2(_tmpId,_tmpPlaceId,_tmpLabel,_tmpSourceType,_tmpConfidence,_tmpType,_tmpTimestamp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Maps stored names back to the enum by exact, case-sensitive match, so "LIKELY" returns LIKELY
   * while "likely" throws IllegalArgumentException. A null input returns null.
   */
  @Nullable
  private static Confidence __Confidence_stringToEnum(@Nullable final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "UNKNOWN": return Confidence.UNKNOWN;
      case "UNLIKELY": return Confidence.UNLIKELY;
      case "LIKELY": return Confidence.LIKELY;
      case "CERTAIN": return Confidence.CERTAIN;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  /**
   * Inverse of the method above. Both must list the same names, or rows written by one cannot be
   * read back by the other.
   */
  @Nullable
  private static String __Confidence_enumToString(@Nullable final Confidence _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case UNKNOWN: return "UNKNOWN";
      case UNLIKELY: return "UNLIKELY";
      case LIKELY: return "LIKELY";
      case CERTAIN: return "CERTAIN";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  /**
   * Stores SYSTEM and USER by their names. This class only writes this column and has no matching
   * reader for it.
   */
  @Nullable
  private static String __UserPlaceSource_enumToString(@Nullable final UserPlaceSource _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case SYSTEM: return "SYSTEM";
      case USER: return "USER";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  /**
   * Stores each of the ten listed place types by its constant name. Any constant not listed here
   * reaches the default branch and throws, which fails the insert.
   */
  @Nullable
  private static String __PlaceType_enumToString(@Nullable final PlaceType _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case PLACE: return "PLACE";
      case USER_PLACE: return "USER_PLACE";
      case POI: return "POI";
      case BUSINESS_LOCATION: return "BUSINESS_LOCATION";
      case MOBILITY_SERVICE_POINT: return "MOBILITY_SERVICE_POINT";
      case MOBILITY_STATION: return "MOBILITY_STATION";
      case PUBLIC_SPACE: return "PUBLIC_SPACE";
      case SHARED_VEHICLE_LOCATION: return "SHARED_VEHICLE_LOCATION";
      case CAR_PARK: return "CAR_PARK";
      case STOP: return "STOP";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }
}
