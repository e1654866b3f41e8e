/*
 * Implements PlaceRepository on a Room database by mapping UserPlace3, EntryStateRecord and
 * BlockEntity objects to and from the user_place, user_place_state and user_place_block_details
 * tables. Every public method returns a lazy RxJava type. Writes wrap an insertion adapter or a
 * delete statement in a transaction inside a Completable. Reads bind their arguments when the
 * method is called, then map cursor rows to domain objects each time their callable runs. The
 * constructor sets up one insertion adapter per table and the shared delete statements. The
 * private enum and label helpers and the lazily fetched PoiCategoryJsonConverter serve both the
 * user_place write binding and its read mappings, so their string forms must stay symmetric.
 */
package com.cyletec.data.persistence.room.repo;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.BlockEntity;
import com.cyletec.internal.EntryStateRecord;
import com.cyletec.internal.EnumJson;
import com.cyletec.internal.InstantMillisMapper;
import com.cyletec.internal.PlaceLabelParser;
import com.cyletec.internal.PlaceRepository;
import com.cyletec.internal.PoiCategoryJsonConverter;
import com.cyletec.internal.Radius;
import com.cyletec.internal.StatementBinder;
import com.cyletec.internal.UserPlace3;
import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.PlaceType;
import com.cyletec.model.domain.place.PoiCategory;
import com.cyletec.model.domain.place.PoiReference;
import com.cyletec.model.domain.place.UserPlaceLabel;
import com.cyletec.model.domain.place.UserPlaceSource;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public final class UserPlaceRoomRepository implements PlaceRepository {

   /**
    * Database that every adapter, statement and query in this class runs against; it is also where
    * the category converter is fetched from.
    */
   private final RoomDatabase __db;

   /**
    * Writes user_place rows. Its bind method is defined inline in the constructor because it calls
    * the enum and label helpers and the category converter of this class.
    */
   private final EntityInsertionAdapter<UserPlace3> __insertionAdapterOfUserPlaceEntity;

   /**
    * Writes user_place_block_details rows; only insertLabels uses it.
    */
   private final EntityInsertionAdapter<BlockEntity> __insertionAdapterOfBlockEntity;

   /**
    * Writes user_place_state rows; only insertRoutes uses it.
    */
   private final EntityInsertionAdapter<EntryStateRecord> __insertionAdapterOfEntryStateRecord;

   /**
    * Shared compiled delete-by-id for user_place. deletePlace acquires it, binds the id, and
    * releases it after the transaction.
    */
   private final SharedSQLiteStatement __preparedStmtOfDeleteUserPlace;

   /**
    * Shared compiled delete of every user_place row, used by removeAll.
    */
   private final SharedSQLiteStatement __preparedStmtOfDeleteAllUserPlaces;

   /**
    * Shared compiled delete of every user_place_state row, used by clearPlaces.
    */
   private final SharedSQLiteStatement __preparedStmtOfDeleteAllUserPlaceStates;

   /**
    * Cached converter. It stays null until the first getTypeConverter call and is only written
    * inside that synchronized method.
    */
   private PoiCategoryJsonConverter typeConverter;

   /**
    * Creates every adapter and shared statement against the same database up front, so each method
    * only has to acquire what it needs.
    */
   public UserPlaceRoomRepository(final RoomDatabase __db) {
      this.__db = __db;
      // Binds a UserPlace3 into the 20 placeholders of the query below. The indices follow the
      // column list in createQuery, so adding or moving a column means renumbering every bind call
      // after it.
      this.__insertionAdapterOfUserPlaceEntity = new EntityInsertionAdapter<UserPlace3>(__db) {
         @Override
         public void bind(SupportSQLiteStatement stmt, UserPlace3 value) {
            if (value.getPlaceId() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getPlaceId());
            }
            if (value.getName() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getName());
            }
            // Source is stored by name. The null check must come first, because the enum-to-string
            // switch throws a NullPointerException on null.
            if (value.getSource() == null) {
               stmt.bindNull(3);
            } else {
               final String _tmp = __UserPlaceSource_enumToString(value.getSource());
               stmt.bindString(3, _tmp);
            }
            // The label list becomes a comma-wrapped string that findPlacesByLabel later searches
            // with LIKE. The helper never returns null, so column 4 always receives a string, and
            // an empty list is stored as an empty string.
            final String _tmp_1 = userPlaceLabelListToString(value.getLabels());
            if (_tmp_1 == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, _tmp_1);
            }
            // Coordinates span two columns. A null GeoCoordinates writes NULL to both, and a
            // present one writes both doubles.
            final GeoCoordinates _tmp_2 = value.getCoordinates();
            if (_tmp_2 != null) {
               stmt.bindDouble(5, _tmp_2.getLat());
               stmt.bindDouble(6, _tmp_2.getLon());
            } else {
               stmt.bindNull(5);
               stmt.bindNull(6);
            }
            // Address fields go to columns 7 to 15 in this order: floor, street, street number,
            // locality, admin area level 1, admin area level 2, country, country code and postal
            // code. Each null field becomes NULL on its own.
            final Address _tmp_3 = value.getAddress();
            if (_tmp_3 != null) {
               if (_tmp_3.getFloor() == null) {
                  stmt.bindNull(7);
               } else {
                  stmt.bindString(7, _tmp_3.getFloor());
               }
               if (_tmp_3.getStreet() == null) {
                  stmt.bindNull(8);
               } else {
                  stmt.bindString(8, _tmp_3.getStreet());
               }
               if (_tmp_3.getStreetNumber() == null) {
                  stmt.bindNull(9);
               } else {
                  stmt.bindString(9, _tmp_3.getStreetNumber());
               }
               if (_tmp_3.getLocality() == null) {
                  stmt.bindNull(10);
               } else {
                  stmt.bindString(10, _tmp_3.getLocality());
               }
               if (_tmp_3.getAdminAreaLevel1() == null) {
                  stmt.bindNull(11);
               } else {
                  stmt.bindString(11, _tmp_3.getAdminAreaLevel1());
               }
               if (_tmp_3.getAdminAreaLevel2() == null) {
                  stmt.bindNull(12);
               } else {
                  stmt.bindString(12, _tmp_3.getAdminAreaLevel2());
               }
               if (_tmp_3.getCountry() == null) {
                  stmt.bindNull(13);
               } else {
                  stmt.bindString(13, _tmp_3.getCountry());
               }
               if (_tmp_3.getCountryCode() == null) {
                  stmt.bindNull(14);
               } else {
                  stmt.bindString(14, _tmp_3.getCountryCode());
               }
               if (_tmp_3.getPostalCode() == null) {
                  stmt.bindNull(15);
               } else {
                  stmt.bindString(15, _tmp_3.getPostalCode());
               }
            } else {
               // With no address, the nine address indices are passed to
               // StatementBinder.bindNulls, and index 15 is bound to NULL directly. The readers
               // treat nine NULL address columns as no Address, so an Address whose fields are all
               // null reads back as null rather than as an empty Address.
               StatementBinder.bindNulls(stmt, 7, 8, 9, 10);
               StatementBinder.bindNulls(stmt, 11, 12, 13, 14);
               stmt.bindNull(15);
            }
            // The Radius returned by getCategory fills detection_details_radius. The readers
            // rebuild a Radius only when that column is not NULL.
            final Radius _tmp_4 = value.getCategory();
            if (_tmp_4 != null) {
               stmt.bindDouble(16, _tmp_4.getRadius());
            } else {
               stmt.bindNull(16);
            }
            // A PoiReference spans columns 17 to 20. Place type is stored by name with the same
            // null guard as source. The category list goes through the shared
            // PoiCategoryJsonConverter so that the readers can parse it back with fromJson.
            final PoiReference _tmp_5 = value.getPoiReference();
            if (_tmp_5 != null) {
               if (_tmp_5.getSourceName() == null) {
                  stmt.bindNull(17);
               } else {
                  stmt.bindString(17, _tmp_5.getSourceName());
               }
               if (_tmp_5.getSourceId() == null) {
                  stmt.bindNull(18);
               } else {
                  stmt.bindString(18, _tmp_5.getSourceId());
               }
               if (_tmp_5.getPlaceType() == null) {
                  stmt.bindNull(19);
               } else {
                  final String _tmp_6 = __PlaceType_enumToString(_tmp_5.getPlaceType());
                  stmt.bindString(19, _tmp_6);
               }
               final String _tmp_7 = getTypeConverter().toJson(_tmp_5.getCategories());
               if (_tmp_7 == null) {
                  stmt.bindNull(20);
               } else {
                  stmt.bindString(20, _tmp_7);
               }
            } else {
               // With no PoiReference, all four of its indices go to StatementBinder.bindNulls.
               // The readers build a PoiReference only if at least one of these columns is not
               // NULL.
               StatementBinder.bindNulls(stmt, 17, 18, 19, 20);
            }
         }

         // INSERT OR REPLACE makes this an upsert: a row that conflicts with an existing one on a
         // unique or primary key constraint replaces it instead of failing. The order of this
         // column list defines the placeholder indices used in bind.
         @Override
         public String createQuery() {
            return "INSERT OR REPLACE INTO `user_place` (`id`,`name`,`source`,`labels`,`location_lat`,`location_lon`,`address_floor`,`address_street`,`address_streetNumber`,`address_locality`,`address_adminAreaLevel1`,`address_adminAreaLevel2`,`address_country`,`address_countryCode`,`address_postalCode`,`detection_details_radius`,`poi_reference_sourceName`,`poi_reference_sourceId`,`poi_reference_placeType`,`poi_reference_categories`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }
      };
      // The other adapters and delete statements are separate classes in this package, each built
      // on the same database.
      this.__insertionAdapterOfBlockEntity = new UserPlaceBlockDetailsInserter(__db);
      this.__insertionAdapterOfEntryStateRecord = new UserPlaceStateInserter(__db);
      this.__preparedStmtOfDeleteUserPlace = new DeleteUserPlaceStatement(__db);
      this.__preparedStmtOfDeleteAllUserPlaces = new DeleteAllUserPlacesStatement(__db);
      this.__preparedStmtOfDeleteAllUserPlaceStates = new DeleteAllUserPlaceStatesStatement(__db);
   }

   @Override
   public Completable insertLabels(final BlockEntity... details) {
      // Nothing is written until the Completable is subscribed, and each subscription runs the
      // insert again. The transaction makes the whole varargs batch atomic: if any row fails,
      // endTransaction runs without setTransactionSuccessful and every row of this call is rolled
      // back. An empty array commits an empty transaction.
      return Completable.fromCallable(new Callable<Object>() {
        @Override
        public Object call() {
          __db.beginTransaction();
          try {
            __insertionAdapterOfBlockEntity.insert(details);
            // Must come after the last insert and before endTransaction; without it,
            // endTransaction rolls the batch back.
            __db.setTransactionSuccessful();
            return null;
          } finally {
            // Runs on both success and failure so the transaction is always closed. An exception
            // from insert still reaches the subscriber as an error.
            __db.endTransaction();
          }
        }
      });
   }

   @Override
   public Completable insertPlaces(final UserPlace3... userPlaces) {
      // Uses the same transaction pattern as insertLabels, for user_place rows. Each UserPlace3
      // goes through the inline adapter, so an enum the converters reject, or a converter failure
      // on any element, aborts and rolls back the whole batch.
      return Completable.fromCallable(new Callable<Object>() {
        @Override
        public Object call() {
          __db.beginTransaction();
          try {
            __insertionAdapterOfUserPlaceEntity.insert(userPlaces);
            __db.setTransactionSuccessful();
            return null;
          } finally {
            __db.endTransaction();
          }
        }
      });
   }

   @Override
   public Flowable<List<EntryStateRecord>> observeRoutes() {
      final RoomSQLiteQuery _statement;
      // Lists the four columns explicitly so the mapping below can read them at fixed positions 0
      // to 3 instead of looking them up by name. Reordering this SELECT means changing those
      // indices.
      final String _sql = "SELECT `user_place_state`.`id` AS `id`, `user_place_state`.`score` AS `score`, `user_place_state`.`atUserPlace` AS `atUserPlace`, `user_place_state`.`timestamp` AS `timestamp` FROM user_place_state";
      // Acquired once per observeRoutes call, with no arguments. The same query object is reused
      // every time the flowable re-runs the callable.
      _statement = RoomSQLiteQuery.acquire(_sql, 0);
      // Room re-runs the callable and emits a fresh list whenever user_place_state is changed
      // through this database. Writes from insertRoutes, clearPlaces or deletePlacesByIds
      // therefore push a new list to subscribers.
      return RxRoom.createFlowable(__db, false, new String[]{"user_place_state"}, new Callable<List<EntryStateRecord>>() {
        @Override
        public List<EntryStateRecord> call() {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // The list is presized to the row count. An empty table gives an empty list, not an
            // error.
            final List<EntryStateRecord> _result = new ArrayList<EntryStateRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final EntryStateRecord _item;
              final String _tmp;
              if (_cursor.isNull(0)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(0);
              }
              final double _tmp_1;
              _tmp_1 = _cursor.getDouble(1);
              final boolean _tmp_2;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(2);
              // SQLite has no boolean type, so atUserPlace is read as an integer: 0 gives false
              // and any other value, for example 1, gives true.
              _tmp_2 = _tmp_3 != 0;
              final Instant _tmp_4;
              final Long _tmp_5;
              // A NULL timestamp is passed on as a null Long, and InstantMillisMapper decides what
              // Instant, if any, that becomes.
              if (_cursor.isNull(3)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getLong(3);
              }
              _tmp_4 = InstantMillisMapper.fromEpochMillis(_tmp_5);
              _item = new EntryStateRecord(_tmp,_tmp_1,_tmp_2,_tmp_4);
              _result.add(_item);
            }
            return _result;
          } finally {
            // Closing in finally frees the cursor even when a row fails to map.
            _cursor.close();
          }
        }

        // finalize returns the pooled query only when the callable is garbage collected, so the
        // query stays usable for every re-run until then.
        @Override
        protected void finalize() {
          _statement.release();
        }
      });
   }

   @Override
   public Single<List<UserPlace3>> findPlacesByLabel(final UserPlaceLabel label) {
      // Finds places whose stored label string contains the label's string form and whose id has
      // no row in user_place_block_details. The match is a plain substring test. For example, with
      // labels stored as ",A,B," and a label whose string form is B, the pattern becomes '%B%' and
      // matches. The commas in the stored form are not part of the pattern.
      final String _sql = "SELECT * FROM user_place WHERE labels LIKE '%' || ? || '%' AND id NOT IN (SELECT id FROM user_place_block_details)";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      // A null label binds NULL. In SQLite, concatenating with NULL yields NULL and LIKE NULL is
      // never true, so the result is an empty list.
      final String _tmp = label == null ? null : EnumJson.enumToString(label);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      // The argument is bound now, when the method is called. The query runs only when the Single
      // is subscribed, and runs again with the same bound label for each later subscription.
      return RxRoom.createSingle(new Callable<List<UserPlace3>>() {
        @Override
        public List<UserPlace3> call() {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // SELECT * gives no fixed column order, so every index is looked up by name. A renamed
            // column makes getColumnIndexOrThrow throw when the query runs.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_lat");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_lon");
            final int _cursorIndexOfFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "address_floor");
            final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "address_street");
            final int _cursorIndexOfStreetNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "address_streetNumber");
            final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "address_locality");
            final int _cursorIndexOfAdminAreaLevel1 = CursorUtil.getColumnIndexOrThrow(_cursor, "address_adminAreaLevel1");
            final int _cursorIndexOfAdminAreaLevel2 = CursorUtil.getColumnIndexOrThrow(_cursor, "address_adminAreaLevel2");
            final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "address_country");
            final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "address_countryCode");
            final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "address_postalCode");
            final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "detection_details_radius");
            final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_reference_sourceName");
            final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_reference_sourceId");
            final int _cursorIndexOfPlaceType = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_reference_placeType");
            final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_reference_categories");
            final List<UserPlace3> _result = new ArrayList<UserPlace3>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final UserPlace3 _item;
              final String _tmpId;
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = _cursor.getString(_cursorIndexOfId);
              }
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final UserPlaceSource _tmpSource;
              final String _tmp_1;
              // Source is converted by name. A stored value other than SYSTEM or USER throws
              // IllegalArgumentException, which fails the whole read, not just this row.
              _tmp_1 = _cursor.getString(_cursorIndexOfSource);
              _tmpSource = __UserPlaceSource_stringToEnum(_tmp_1);
              final List<UserPlaceLabel> _tmpLabels;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfLabels)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfLabels);
              }
              // PlaceLabelParser turns the comma-wrapped string written at insert time back into a
              // list. A NULL column is handed to it as null.
              _tmpLabels = PlaceLabelParser.parseLabels(_tmp_2);
              final GeoCoordinates _tmpLocation;
              final double _tmpLatitude;
              // There is no NULL check on either coordinate: a GeoCoordinates is always built from
              // the two columns, so the location read back is never null.
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
              final double _tmpLongitude;
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
              _tmpLocation = new GeoCoordinates(_tmpLatitude,_tmpLongitude);
              final Address _tmpAddress;
              // Address is null only when all nine address columns are NULL. A single non-null
              // column, for example only a postal code, builds an Address with that field set and
              // the other eight null.
              if (_cursor.isNull(_cursorIndexOfFloor) && _cursor.isNull(_cursorIndexOfStreet) && _cursor.isNull(_cursorIndexOfStreetNumber) && _cursor.isNull(_cursorIndexOfLocality) && _cursor.isNull(_cursorIndexOfAdminAreaLevel1) && _cursor.isNull(_cursorIndexOfAdminAreaLevel2) && _cursor.isNull(_cursorIndexOfCountry) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPostalCode)) {
                _tmpAddress = null;
              } else {
                final String _tmpFloor;
                if (_cursor.isNull(_cursorIndexOfFloor)) {
                  _tmpFloor = null;
                } else {
                  _tmpFloor = _cursor.getString(_cursorIndexOfFloor);
                }
                final String _tmpStreet;
                if (_cursor.isNull(_cursorIndexOfStreet)) {
                  _tmpStreet = null;
                } else {
                  _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                }
                final String _tmpStreetNumber;
                if (_cursor.isNull(_cursorIndexOfStreetNumber)) {
                  _tmpStreetNumber = null;
                } else {
                  _tmpStreetNumber = _cursor.getString(_cursorIndexOfStreetNumber);
                }
                final String _tmpLocality;
                if (_cursor.isNull(_cursorIndexOfLocality)) {
                  _tmpLocality = null;
                } else {
                  _tmpLocality = _cursor.getString(_cursorIndexOfLocality);
                }
                final String _tmpAdminAreaLevel1;
                if (_cursor.isNull(_cursorIndexOfAdminAreaLevel1)) {
                  _tmpAdminAreaLevel1 = null;
                } else {
                  _tmpAdminAreaLevel1 = _cursor.getString(_cursorIndexOfAdminAreaLevel1);
                }
                final String _tmpAdminAreaLevel2;
                if (_cursor.isNull(_cursorIndexOfAdminAreaLevel2)) {
                  _tmpAdminAreaLevel2 = null;
                } else {
                  _tmpAdminAreaLevel2 = _cursor.getString(_cursorIndexOfAdminAreaLevel2);
                }
                final String _tmpCountry;
                if (_cursor.isNull(_cursorIndexOfCountry)) {
                  _tmpCountry = null;
                } else {
                  _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
                }
                final String _tmpCountryCode;
                if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                  _tmpCountryCode = null;
                } else {
                  _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
                }
                final String _tmpPostalCode;
                if (_cursor.isNull(_cursorIndexOfPostalCode)) {
                  _tmpPostalCode = null;
                } else {
                  _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
                }
                _tmpAddress = new Address(_tmpFloor,_tmpStreet,_tmpStreetNumber,_tmpLocality,_tmpAdminAreaLevel1,_tmpAdminAreaLevel2,_tmpCountry,_tmpCountryCode,_tmpPostalCode);
              }
              final Radius _tmpDetectionDetails;
              // Detection details exist only when the radius column is not NULL, which matches
              // bind writing NULL for a missing Radius.
              if (!_cursor.isNull(_cursorIndexOfRadius)) {
                final double _tmpRadius;
                _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
                _tmpDetectionDetails = new Radius(_tmpRadius);
              } else {
                _tmpDetectionDetails = null;
              }
              final PoiReference _tmpPoiReference;
              if (_cursor.isNull(_cursorIndexOfSourceName) && _cursor.isNull(_cursorIndexOfSourceId) && _cursor.isNull(_cursorIndexOfPlaceType) && _cursor.isNull(_cursorIndexOfCategories)) {
                _tmpPoiReference = null;
              } else {
                final String _tmpSourceName;
                if (_cursor.isNull(_cursorIndexOfSourceName)) {
                  _tmpSourceName = null;
                } else {
                  _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
                }
                final String _tmpSourceId;
                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                  _tmpSourceId = null;
                } else {
                  _tmpSourceId = _cursor.getString(_cursorIndexOfSourceId);
                }
                final PlaceType _tmpPlaceType;
                final String _tmp_3;
                // Place type goes straight to __PlaceType_stringToEnum, which maps null to null
                // and throws on an unknown name.
                _tmp_3 = _cursor.getString(_cursorIndexOfPlaceType);
                _tmpPlaceType = __PlaceType_stringToEnum(_tmp_3);
                final List<PoiCategory> _tmpCategories;
                final String _tmp_4;
                if (_cursor.isNull(_cursorIndexOfCategories)) {
                  _tmp_4 = null;
                } else {
                  _tmp_4 = _cursor.getString(_cursorIndexOfCategories);
                }
                // Categories are parsed with the same converter instance that bind used for
                // toJson. A NULL column is handed to fromJson as null.
                _tmpCategories = getTypeConverter().fromJson(_tmp_4);
                _tmpPoiReference = new PoiReference(_tmpSourceName,_tmpSourceId,_tmpPlaceType,_tmpCategories);
              }
              // The argument order here is id, location, name, source, address, detection details,
              // POI reference and labels. It differs from the column order and must match the
              // UserPlace3 constructor.
              _item = new UserPlace3(_tmpId,_tmpLocation,_tmpName,_tmpSource,_tmpAddress,_tmpDetectionDetails,_tmpPoiReference,_tmpLabels);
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
   public Maybe<UserPlace3> findPlace(final String placeId) {
      // Looks up one user_place row by id. Unlike findPlacesByLabel and findPlacesInArea, there is
      // no block filter, so a place with a block row is still returned.
      final String _sql = "SELECT * FROM user_place WHERE id = ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      // A null id binds NULL, and id = NULL is never true in SQL, so the Maybe completes empty.
      if (placeId == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, placeId);
      }
      // Maybe.fromCallable completes empty when the callable returns null, which is how a missing
      // row is reported; not finding a row raises no error.
      return Maybe.fromCallable(new Callable<UserPlace3>() {
        @Override
        public UserPlace3 call() {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_lat");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_lon");
            final int _cursorIndexOfFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "address_floor");
            final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "address_street");
            final int _cursorIndexOfStreetNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "address_streetNumber");
            final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "address_locality");
            final int _cursorIndexOfAdminAreaLevel1 = CursorUtil.getColumnIndexOrThrow(_cursor, "address_adminAreaLevel1");
            final int _cursorIndexOfAdminAreaLevel2 = CursorUtil.getColumnIndexOrThrow(_cursor, "address_adminAreaLevel2");
            final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "address_country");
            final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "address_countryCode");
            final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "address_postalCode");
            final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "detection_details_radius");
            final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_reference_sourceName");
            final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_reference_sourceId");
            final int _cursorIndexOfPlaceType = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_reference_placeType");
            final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_reference_categories");
            final UserPlace3 _result;
            // Only the first row is mapped; any further rows that match are ignored.
            if (_cursor.moveToFirst()) {
              final String _tmpId;
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = _cursor.getString(_cursorIndexOfId);
              }
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final UserPlaceSource _tmpSource;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSource);
              _tmpSource = __UserPlaceSource_stringToEnum(_tmp);
              final List<UserPlaceLabel> _tmpLabels;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfLabels)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfLabels);
              }
              _tmpLabels = PlaceLabelParser.parseLabels(_tmp_1);
              final GeoCoordinates _tmpLocation;
              final double _tmpLatitude;
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
              final double _tmpLongitude;
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
              _tmpLocation = new GeoCoordinates(_tmpLatitude,_tmpLongitude);
              final Address _tmpAddress;
              // Uses the same all-NULL rule as the list readers: nine NULL address columns give no
              // Address.
              if (_cursor.isNull(_cursorIndexOfFloor) && _cursor.isNull(_cursorIndexOfStreet) && _cursor.isNull(_cursorIndexOfStreetNumber) && _cursor.isNull(_cursorIndexOfLocality) && _cursor.isNull(_cursorIndexOfAdminAreaLevel1) && _cursor.isNull(_cursorIndexOfAdminAreaLevel2) && _cursor.isNull(_cursorIndexOfCountry) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPostalCode)) {
                _tmpAddress = null;
              } else {
                final String _tmpFloor;
                if (_cursor.isNull(_cursorIndexOfFloor)) {
                  _tmpFloor = null;
                } else {
                  _tmpFloor = _cursor.getString(_cursorIndexOfFloor);
                }
                final String _tmpStreet;
                if (_cursor.isNull(_cursorIndexOfStreet)) {
                  _tmpStreet = null;
                } else {
                  _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                }
                final String _tmpStreetNumber;
                if (_cursor.isNull(_cursorIndexOfStreetNumber)) {
                  _tmpStreetNumber = null;
                } else {
                  _tmpStreetNumber = _cursor.getString(_cursorIndexOfStreetNumber);
                }
                final String _tmpLocality;
                if (_cursor.isNull(_cursorIndexOfLocality)) {
                  _tmpLocality = null;
                } else {
                  _tmpLocality = _cursor.getString(_cursorIndexOfLocality);
                }
                final String _tmpAdminAreaLevel1;
                if (_cursor.isNull(_cursorIndexOfAdminAreaLevel1)) {
                  _tmpAdminAreaLevel1 = null;
                } else {
                  _tmpAdminAreaLevel1 = _cursor.getString(_cursorIndexOfAdminAreaLevel1);
                }
                final String _tmpAdminAreaLevel2;
                if (_cursor.isNull(_cursorIndexOfAdminAreaLevel2)) {
                  _tmpAdminAreaLevel2 = null;
                } else {
                  _tmpAdminAreaLevel2 = _cursor.getString(_cursorIndexOfAdminAreaLevel2);
                }
                final String _tmpCountry;
                if (_cursor.isNull(_cursorIndexOfCountry)) {
                  _tmpCountry = null;
                } else {
                  _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
                }
                final String _tmpCountryCode;
                if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                  _tmpCountryCode = null;
                } else {
                  _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
                }
                final String _tmpPostalCode;
                if (_cursor.isNull(_cursorIndexOfPostalCode)) {
                  _tmpPostalCode = null;
                } else {
                  _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
                }
                _tmpAddress = new Address(_tmpFloor,_tmpStreet,_tmpStreetNumber,_tmpLocality,_tmpAdminAreaLevel1,_tmpAdminAreaLevel2,_tmpCountry,_tmpCountryCode,_tmpPostalCode);
              }
              final Radius _tmpDetectionDetails;
              if (!_cursor.isNull(_cursorIndexOfRadius)) {
                final double _tmpRadius;
                _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
                _tmpDetectionDetails = new Radius(_tmpRadius);
              } else {
                _tmpDetectionDetails = null;
              }
              final PoiReference _tmpPoiReference;
              // Same rule for the POI reference: it is null only when all four of its columns are
              // NULL.
              if (_cursor.isNull(_cursorIndexOfSourceName) && _cursor.isNull(_cursorIndexOfSourceId) && _cursor.isNull(_cursorIndexOfPlaceType) && _cursor.isNull(_cursorIndexOfCategories)) {
                _tmpPoiReference = null;
              } else {
                final String _tmpSourceName;
                if (_cursor.isNull(_cursorIndexOfSourceName)) {
                  _tmpSourceName = null;
                } else {
                  _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
                }
                final String _tmpSourceId;
                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                  _tmpSourceId = null;
                } else {
                  _tmpSourceId = _cursor.getString(_cursorIndexOfSourceId);
                }
                final PlaceType _tmpPlaceType;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfPlaceType);
                _tmpPlaceType = __PlaceType_stringToEnum(_tmp_2);
                final List<PoiCategory> _tmpCategories;
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfCategories)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = _cursor.getString(_cursorIndexOfCategories);
                }
                _tmpCategories = getTypeConverter().fromJson(_tmp_3);
                _tmpPoiReference = new PoiReference(_tmpSourceName,_tmpSourceId,_tmpPlaceType,_tmpCategories);
              }
              _result = new UserPlace3(_tmpId,_tmpLocation,_tmpName,_tmpSource,_tmpAddress,_tmpDetectionDetails,_tmpPoiReference,_tmpLabels);
            } else {
              _result = null;
            }
            return _result;
          } finally {
            _cursor.close();
          }
        }

        // The bound id stays on the pooled query for every subscription until the callable is
        // collected and this releases it.
        @Override
        protected void finalize() {
          _statement.release();
        }
      });
   }

   @Override
   public Flowable<List<UserPlace3>> observePlaces() {
      // Lists the user_place columns in a fixed order (coordinates, address, radius, POI
      // reference, then id, name, source and labels) so the mapping can use constant indices 0 to
      // 19. The NOT IN subquery drops every place that has a row in user_place_block_details.
      final String _sql = "SELECT `location_lat`, `location_lon`, `address_floor`, `address_street`, `address_streetNumber`, `address_locality`, `address_adminAreaLevel1`, `address_adminAreaLevel2`, `address_country`, `address_countryCode`, `address_postalCode`, `detection_details_radius`, `poi_reference_sourceName`, `poi_reference_sourceId`, `poi_reference_placeType`, `poi_reference_categories`, `user_place`.`id` AS `id`, `user_place`.`name` AS `name`, `user_place`.`source` AS `source`, `user_place`.`labels` AS `labels` FROM user_place WHERE id NOT IN (SELECT id FROM user_place_block_details)";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      // Both tables are watched because the result depends on both. A block row added through
      // insertLabels hides a place and must re-run the query, just as a change to user_place does.
      return RxRoom.createFlowable(__db, false, new String[]{"user_place",
          "user_place_block_details"}, new Callable<List<UserPlace3>>() {
        @Override
        public List<UserPlace3> call() {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // These positions must follow the SELECT list above: for example, index 0 is
            // location_lat, 16 is id and 19 is labels.
            final int _cursorIndexOfLatitude = 0;
            final int _cursorIndexOfLongitude = 1;
            final int _cursorIndexOfFloor = 2;
            final int _cursorIndexOfStreet = 3;
            final int _cursorIndexOfStreetNumber = 4;
            final int _cursorIndexOfLocality = 5;
            final int _cursorIndexOfAdminAreaLevel1 = 6;
            final int _cursorIndexOfAdminAreaLevel2 = 7;
            final int _cursorIndexOfCountry = 8;
            final int _cursorIndexOfCountryCode = 9;
            final int _cursorIndexOfPostalCode = 10;
            final int _cursorIndexOfRadius = 11;
            final int _cursorIndexOfSourceName = 12;
            final int _cursorIndexOfSourceId = 13;
            final int _cursorIndexOfPlaceType = 14;
            final int _cursorIndexOfCategories = 15;
            final int _cursorIndexOfId = 16;
            final int _cursorIndexOfName = 17;
            final int _cursorIndexOfSource = 18;
            final int _cursorIndexOfLabels = 19;
            final List<UserPlace3> _result = new ArrayList<UserPlace3>(_cursor.getCount());
            // Each emission rebuilds the full list, so even unchanged places are new objects in
            // every list emitted.
            while (_cursor.moveToNext()) {
              final UserPlace3 _item;
              final String _tmpId;
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = _cursor.getString(_cursorIndexOfId);
              }
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final UserPlaceSource _tmpSource;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSource);
              _tmpSource = __UserPlaceSource_stringToEnum(_tmp);
              final List<UserPlaceLabel> _tmpLabels;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfLabels)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfLabels);
              }
              _tmpLabels = PlaceLabelParser.parseLabels(_tmp_1);
              final GeoCoordinates _tmpLocation;
              final double _tmpLatitude;
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
              final double _tmpLongitude;
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
              _tmpLocation = new GeoCoordinates(_tmpLatitude,_tmpLongitude);
              final Address _tmpAddress;
              if (_cursor.isNull(_cursorIndexOfFloor) && _cursor.isNull(_cursorIndexOfStreet) && _cursor.isNull(_cursorIndexOfStreetNumber) && _cursor.isNull(_cursorIndexOfLocality) && _cursor.isNull(_cursorIndexOfAdminAreaLevel1) && _cursor.isNull(_cursorIndexOfAdminAreaLevel2) && _cursor.isNull(_cursorIndexOfCountry) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPostalCode)) {
                _tmpAddress = null;
              } else {
                final String _tmpFloor;
                if (_cursor.isNull(_cursorIndexOfFloor)) {
                  _tmpFloor = null;
                } else {
                  _tmpFloor = _cursor.getString(_cursorIndexOfFloor);
                }
                final String _tmpStreet;
                if (_cursor.isNull(_cursorIndexOfStreet)) {
                  _tmpStreet = null;
                } else {
                  _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                }
                final String _tmpStreetNumber;
                if (_cursor.isNull(_cursorIndexOfStreetNumber)) {
                  _tmpStreetNumber = null;
                } else {
                  _tmpStreetNumber = _cursor.getString(_cursorIndexOfStreetNumber);
                }
                final String _tmpLocality;
                if (_cursor.isNull(_cursorIndexOfLocality)) {
                  _tmpLocality = null;
                } else {
                  _tmpLocality = _cursor.getString(_cursorIndexOfLocality);
                }
                final String _tmpAdminAreaLevel1;
                if (_cursor.isNull(_cursorIndexOfAdminAreaLevel1)) {
                  _tmpAdminAreaLevel1 = null;
                } else {
                  _tmpAdminAreaLevel1 = _cursor.getString(_cursorIndexOfAdminAreaLevel1);
                }
                final String _tmpAdminAreaLevel2;
                if (_cursor.isNull(_cursorIndexOfAdminAreaLevel2)) {
                  _tmpAdminAreaLevel2 = null;
                } else {
                  _tmpAdminAreaLevel2 = _cursor.getString(_cursorIndexOfAdminAreaLevel2);
                }
                final String _tmpCountry;
                if (_cursor.isNull(_cursorIndexOfCountry)) {
                  _tmpCountry = null;
                } else {
                  _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
                }
                final String _tmpCountryCode;
                if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                  _tmpCountryCode = null;
                } else {
                  _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
                }
                final String _tmpPostalCode;
                if (_cursor.isNull(_cursorIndexOfPostalCode)) {
                  _tmpPostalCode = null;
                } else {
                  _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
                }
                _tmpAddress = new Address(_tmpFloor,_tmpStreet,_tmpStreetNumber,_tmpLocality,_tmpAdminAreaLevel1,_tmpAdminAreaLevel2,_tmpCountry,_tmpCountryCode,_tmpPostalCode);
              }
              final Radius _tmpDetectionDetails;
              if (!_cursor.isNull(_cursorIndexOfRadius)) {
                final double _tmpRadius;
                _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
                _tmpDetectionDetails = new Radius(_tmpRadius);
              } else {
                _tmpDetectionDetails = null;
              }
              final PoiReference _tmpPoiReference;
              if (_cursor.isNull(_cursorIndexOfSourceName) && _cursor.isNull(_cursorIndexOfSourceId) && _cursor.isNull(_cursorIndexOfPlaceType) && _cursor.isNull(_cursorIndexOfCategories)) {
                _tmpPoiReference = null;
              } else {
                final String _tmpSourceName;
                if (_cursor.isNull(_cursorIndexOfSourceName)) {
                  _tmpSourceName = null;
                } else {
                  _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
                }
                final String _tmpSourceId;
                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                  _tmpSourceId = null;
                } else {
                  _tmpSourceId = _cursor.getString(_cursorIndexOfSourceId);
                }
                final PlaceType _tmpPlaceType;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfPlaceType);
                _tmpPlaceType = __PlaceType_stringToEnum(_tmp_2);
                final List<PoiCategory> _tmpCategories;
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfCategories)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = _cursor.getString(_cursorIndexOfCategories);
                }
                _tmpCategories = getTypeConverter().fromJson(_tmp_3);
                _tmpPoiReference = new PoiReference(_tmpSourceName,_tmpSourceId,_tmpPlaceType,_tmpCategories);
              }
              _item = new UserPlace3(_tmpId,_tmpLocation,_tmpName,_tmpSource,_tmpAddress,_tmpDetectionDetails,_tmpPoiReference,_tmpLabels);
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
   public Single<List<UserPlace3>> findPlacesInArea(final double minLat, final double minLon,
       final double maxLat, final double maxLon) {
      // Returns places that have no block row and lie inside a latitude and longitude box. BETWEEN
      // includes both ends, so a place exactly on minLat or maxLon is included. BETWEEN a AND b
      // matches nothing when a is greater than b, so a box given with minLon larger than maxLon
      // gives an empty list.
      final String _sql = "SELECT * FROM user_place WHERE location_lat BETWEEN ? AND ? AND location_lon BETWEEN ? AND ? AND id NOT IN (SELECT id FROM user_place_block_details)";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
      int _argIndex = 1;
      // Placeholders follow the order in the SQL, not the parameter order: 1 and 2 take minLat and
      // maxLat, and 3 and 4 take minLon and maxLon. For minLat 10, minLon 20, maxLat 11 and maxLon
      // 21, the query tests location_lat BETWEEN 10 AND 11 and location_lon BETWEEN 20 AND 21.
      _statement.bindDouble(_argIndex, minLat);
      _argIndex = 2;
      _statement.bindDouble(_argIndex, maxLat);
      _argIndex = 3;
      _statement.bindDouble(_argIndex, minLon);
      _argIndex = 4;
      _statement.bindDouble(_argIndex, maxLon);
      // As with the other Single reads, the bounds are fixed when the method is called and the
      // query runs once per subscription.
      return RxRoom.createSingle(new Callable<List<UserPlace3>>() {
        @Override
        public List<UserPlace3> call() {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // SELECT * again, so the column positions are looked up by name rather than fixed as
            // in observePlaces.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_lat");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_lon");
            final int _cursorIndexOfFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "address_floor");
            final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "address_street");
            final int _cursorIndexOfStreetNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "address_streetNumber");
            final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "address_locality");
            final int _cursorIndexOfAdminAreaLevel1 = CursorUtil.getColumnIndexOrThrow(_cursor, "address_adminAreaLevel1");
            final int _cursorIndexOfAdminAreaLevel2 = CursorUtil.getColumnIndexOrThrow(_cursor, "address_adminAreaLevel2");
            final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "address_country");
            final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "address_countryCode");
            final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "address_postalCode");
            final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "detection_details_radius");
            final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_reference_sourceName");
            final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_reference_sourceId");
            final int _cursorIndexOfPlaceType = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_reference_placeType");
            final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_reference_categories");
            final List<UserPlace3> _result = new ArrayList<UserPlace3>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final UserPlace3 _item;
              final String _tmpId;
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = _cursor.getString(_cursorIndexOfId);
              }
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final UserPlaceSource _tmpSource;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSource);
              _tmpSource = __UserPlaceSource_stringToEnum(_tmp);
              final List<UserPlaceLabel> _tmpLabels;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfLabels)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfLabels);
              }
              _tmpLabels = PlaceLabelParser.parseLabels(_tmp_1);
              final GeoCoordinates _tmpLocation;
              final double _tmpLatitude;
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
              final double _tmpLongitude;
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
              _tmpLocation = new GeoCoordinates(_tmpLatitude,_tmpLongitude);
              final Address _tmpAddress;
              if (_cursor.isNull(_cursorIndexOfFloor) && _cursor.isNull(_cursorIndexOfStreet) && _cursor.isNull(_cursorIndexOfStreetNumber) && _cursor.isNull(_cursorIndexOfLocality) && _cursor.isNull(_cursorIndexOfAdminAreaLevel1) && _cursor.isNull(_cursorIndexOfAdminAreaLevel2) && _cursor.isNull(_cursorIndexOfCountry) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPostalCode)) {
                _tmpAddress = null;
              } else {
                final String _tmpFloor;
                if (_cursor.isNull(_cursorIndexOfFloor)) {
                  _tmpFloor = null;
                } else {
                  _tmpFloor = _cursor.getString(_cursorIndexOfFloor);
                }
                final String _tmpStreet;
                if (_cursor.isNull(_cursorIndexOfStreet)) {
                  _tmpStreet = null;
                } else {
                  _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                }
                final String _tmpStreetNumber;
                if (_cursor.isNull(_cursorIndexOfStreetNumber)) {
                  _tmpStreetNumber = null;
                } else {
                  _tmpStreetNumber = _cursor.getString(_cursorIndexOfStreetNumber);
                }
                final String _tmpLocality;
                if (_cursor.isNull(_cursorIndexOfLocality)) {
                  _tmpLocality = null;
                } else {
                  _tmpLocality = _cursor.getString(_cursorIndexOfLocality);
                }
                final String _tmpAdminAreaLevel1;
                if (_cursor.isNull(_cursorIndexOfAdminAreaLevel1)) {
                  _tmpAdminAreaLevel1 = null;
                } else {
                  _tmpAdminAreaLevel1 = _cursor.getString(_cursorIndexOfAdminAreaLevel1);
                }
                final String _tmpAdminAreaLevel2;
                if (_cursor.isNull(_cursorIndexOfAdminAreaLevel2)) {
                  _tmpAdminAreaLevel2 = null;
                } else {
                  _tmpAdminAreaLevel2 = _cursor.getString(_cursorIndexOfAdminAreaLevel2);
                }
                final String _tmpCountry;
                if (_cursor.isNull(_cursorIndexOfCountry)) {
                  _tmpCountry = null;
                } else {
                  _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
                }
                final String _tmpCountryCode;
                if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                  _tmpCountryCode = null;
                } else {
                  _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
                }
                final String _tmpPostalCode;
                if (_cursor.isNull(_cursorIndexOfPostalCode)) {
                  _tmpPostalCode = null;
                } else {
                  _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
                }
                _tmpAddress = new Address(_tmpFloor,_tmpStreet,_tmpStreetNumber,_tmpLocality,_tmpAdminAreaLevel1,_tmpAdminAreaLevel2,_tmpCountry,_tmpCountryCode,_tmpPostalCode);
              }
              final Radius _tmpDetectionDetails;
              if (!_cursor.isNull(_cursorIndexOfRadius)) {
                final double _tmpRadius;
                _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
                _tmpDetectionDetails = new Radius(_tmpRadius);
              } else {
                _tmpDetectionDetails = null;
              }
              final PoiReference _tmpPoiReference;
              if (_cursor.isNull(_cursorIndexOfSourceName) && _cursor.isNull(_cursorIndexOfSourceId) && _cursor.isNull(_cursorIndexOfPlaceType) && _cursor.isNull(_cursorIndexOfCategories)) {
                _tmpPoiReference = null;
              } else {
                final String _tmpSourceName;
                if (_cursor.isNull(_cursorIndexOfSourceName)) {
                  _tmpSourceName = null;
                } else {
                  _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
                }
                final String _tmpSourceId;
                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                  _tmpSourceId = null;
                } else {
                  _tmpSourceId = _cursor.getString(_cursorIndexOfSourceId);
                }
                final PlaceType _tmpPlaceType;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfPlaceType);
                _tmpPlaceType = __PlaceType_stringToEnum(_tmp_2);
                final List<PoiCategory> _tmpCategories;
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfCategories)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = _cursor.getString(_cursorIndexOfCategories);
                }
                _tmpCategories = getTypeConverter().fromJson(_tmp_3);
                _tmpPoiReference = new PoiReference(_tmpSourceName,_tmpSourceId,_tmpPlaceType,_tmpCategories);
              }
              _item = new UserPlace3(_tmpId,_tmpLocation,_tmpName,_tmpSource,_tmpAddress,_tmpDetectionDetails,_tmpPoiReference,_tmpLabels);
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
   public Single<List<UserPlace3>> getPlaces() {
      // Returns the places whose id has a user_place_state row with atUserPlace = 1. The state
      // inserter writes only 1 or 0 there, so this picks the records stored with isPresentAtPlace
      // true. This query does not check user_place_block_details. Its columns are listed in the
      // same fixed order as observePlaces, so the constant indices below match.
      final String _sql = "SELECT `location_lat`, `location_lon`, `address_floor`, `address_street`, `address_streetNumber`, `address_locality`, `address_adminAreaLevel1`, `address_adminAreaLevel2`, `address_country`, `address_countryCode`, `address_postalCode`, `detection_details_radius`, `poi_reference_sourceName`, `poi_reference_sourceId`, `poi_reference_placeType`, `poi_reference_categories`, `user_place`.`id` AS `id`, `user_place`.`name` AS `name`, `user_place`.`source` AS `source`, `user_place`.`labels` AS `labels` FROM user_place WHERE id IN (SELECT id FROM user_place_state WHERE atUserPlace = 1)";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      // A one-shot Single, not an observed query: later changes to user_place or user_place_state
      // do not re-emit.
      return RxRoom.createSingle(new Callable<List<UserPlace3>>() {
        @Override
        public List<UserPlace3> call() {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfLatitude = 0;
            final int _cursorIndexOfLongitude = 1;
            final int _cursorIndexOfFloor = 2;
            final int _cursorIndexOfStreet = 3;
            final int _cursorIndexOfStreetNumber = 4;
            final int _cursorIndexOfLocality = 5;
            final int _cursorIndexOfAdminAreaLevel1 = 6;
            final int _cursorIndexOfAdminAreaLevel2 = 7;
            final int _cursorIndexOfCountry = 8;
            final int _cursorIndexOfCountryCode = 9;
            final int _cursorIndexOfPostalCode = 10;
            final int _cursorIndexOfRadius = 11;
            final int _cursorIndexOfSourceName = 12;
            final int _cursorIndexOfSourceId = 13;
            final int _cursorIndexOfPlaceType = 14;
            final int _cursorIndexOfCategories = 15;
            final int _cursorIndexOfId = 16;
            final int _cursorIndexOfName = 17;
            final int _cursorIndexOfSource = 18;
            final int _cursorIndexOfLabels = 19;
            // If no state row is flagged, or flagged ids have no user_place row, the list is
            // empty.
            final List<UserPlace3> _result = new ArrayList<UserPlace3>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final UserPlace3 _item;
              final String _tmpId;
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = _cursor.getString(_cursorIndexOfId);
              }
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final UserPlaceSource _tmpSource;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSource);
              _tmpSource = __UserPlaceSource_stringToEnum(_tmp);
              final List<UserPlaceLabel> _tmpLabels;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfLabels)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfLabels);
              }
              _tmpLabels = PlaceLabelParser.parseLabels(_tmp_1);
              final GeoCoordinates _tmpLocation;
              final double _tmpLatitude;
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
              final double _tmpLongitude;
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
              _tmpLocation = new GeoCoordinates(_tmpLatitude,_tmpLongitude);
              final Address _tmpAddress;
              if (_cursor.isNull(_cursorIndexOfFloor) && _cursor.isNull(_cursorIndexOfStreet) && _cursor.isNull(_cursorIndexOfStreetNumber) && _cursor.isNull(_cursorIndexOfLocality) && _cursor.isNull(_cursorIndexOfAdminAreaLevel1) && _cursor.isNull(_cursorIndexOfAdminAreaLevel2) && _cursor.isNull(_cursorIndexOfCountry) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPostalCode)) {
                _tmpAddress = null;
              } else {
                final String _tmpFloor;
                if (_cursor.isNull(_cursorIndexOfFloor)) {
                  _tmpFloor = null;
                } else {
                  _tmpFloor = _cursor.getString(_cursorIndexOfFloor);
                }
                final String _tmpStreet;
                if (_cursor.isNull(_cursorIndexOfStreet)) {
                  _tmpStreet = null;
                } else {
                  _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                }
                final String _tmpStreetNumber;
                if (_cursor.isNull(_cursorIndexOfStreetNumber)) {
                  _tmpStreetNumber = null;
                } else {
                  _tmpStreetNumber = _cursor.getString(_cursorIndexOfStreetNumber);
                }
                final String _tmpLocality;
                if (_cursor.isNull(_cursorIndexOfLocality)) {
                  _tmpLocality = null;
                } else {
                  _tmpLocality = _cursor.getString(_cursorIndexOfLocality);
                }
                final String _tmpAdminAreaLevel1;
                if (_cursor.isNull(_cursorIndexOfAdminAreaLevel1)) {
                  _tmpAdminAreaLevel1 = null;
                } else {
                  _tmpAdminAreaLevel1 = _cursor.getString(_cursorIndexOfAdminAreaLevel1);
                }
                final String _tmpAdminAreaLevel2;
                if (_cursor.isNull(_cursorIndexOfAdminAreaLevel2)) {
                  _tmpAdminAreaLevel2 = null;
                } else {
                  _tmpAdminAreaLevel2 = _cursor.getString(_cursorIndexOfAdminAreaLevel2);
                }
                final String _tmpCountry;
                if (_cursor.isNull(_cursorIndexOfCountry)) {
                  _tmpCountry = null;
                } else {
                  _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
                }
                final String _tmpCountryCode;
                if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                  _tmpCountryCode = null;
                } else {
                  _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
                }
                final String _tmpPostalCode;
                if (_cursor.isNull(_cursorIndexOfPostalCode)) {
                  _tmpPostalCode = null;
                } else {
                  _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
                }
                _tmpAddress = new Address(_tmpFloor,_tmpStreet,_tmpStreetNumber,_tmpLocality,_tmpAdminAreaLevel1,_tmpAdminAreaLevel2,_tmpCountry,_tmpCountryCode,_tmpPostalCode);
              }
              final Radius _tmpDetectionDetails;
              if (!_cursor.isNull(_cursorIndexOfRadius)) {
                final double _tmpRadius;
                _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
                _tmpDetectionDetails = new Radius(_tmpRadius);
              } else {
                _tmpDetectionDetails = null;
              }
              final PoiReference _tmpPoiReference;
              if (_cursor.isNull(_cursorIndexOfSourceName) && _cursor.isNull(_cursorIndexOfSourceId) && _cursor.isNull(_cursorIndexOfPlaceType) && _cursor.isNull(_cursorIndexOfCategories)) {
                _tmpPoiReference = null;
              } else {
                final String _tmpSourceName;
                if (_cursor.isNull(_cursorIndexOfSourceName)) {
                  _tmpSourceName = null;
                } else {
                  _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
                }
                final String _tmpSourceId;
                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                  _tmpSourceId = null;
                } else {
                  _tmpSourceId = _cursor.getString(_cursorIndexOfSourceId);
                }
                final PlaceType _tmpPlaceType;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfPlaceType);
                _tmpPlaceType = __PlaceType_stringToEnum(_tmp_2);
                final List<PoiCategory> _tmpCategories;
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfCategories)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = _cursor.getString(_cursorIndexOfCategories);
                }
                _tmpCategories = getTypeConverter().fromJson(_tmp_3);
                _tmpPoiReference = new PoiReference(_tmpSourceName,_tmpSourceId,_tmpPlaceType,_tmpCategories);
              }
              _item = new UserPlace3(_tmpId,_tmpLocation,_tmpName,_tmpSource,_tmpAddress,_tmpDetectionDetails,_tmpPoiReference,_tmpLabels);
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
   public Completable clearPlaces() {
      return Completable.fromCallable(new Callable<Object>() {
        @Override
        public Object call() {
          // Empties user_place_state and leaves user_place and user_place_block_details untouched.
          // The statement is acquired before the transaction and released in finally after
          // endTransaction, so a failed delete still returns it for reuse.
          final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllUserPlaceStates.acquire();
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return null;
          } finally {
            __db.endTransaction();
            // Release must follow endTransaction. If it were skipped, the shared statement would
            // stay marked as in use, and later calls would compile a new one each time.
            __preparedStmtOfDeleteAllUserPlaceStates.release(_stmt);
          }
        }
      });
   }

   @Override
   public Completable insertRoutes(final Collection<EntryStateRecord> states) {
      // Upserts a collection of state records in one transaction. The collection is read only when
      // the Completable runs, so changes made to it between the call and the subscription are
      // included. An empty collection commits an empty transaction.
      return Completable.fromCallable(new Callable<Object>() {
        @Override
        public Object call() {
          __db.beginTransaction();
          try {
            __insertionAdapterOfEntryStateRecord.insert(states);
            __db.setTransactionSuccessful();
            return null;
          } finally {
            __db.endTransaction();
          }
        }
      });
   }

   @Override
   public Maybe<EntryStateRecord> findRoute(final String id) {
      // Looks up one user_place_state row by id. As in findPlace, a null id or no matching row
      // gives an empty Maybe.
      final String _sql = "SELECT * FROM user_place_state WHERE id = ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      if (id == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, id);
      }
      return Maybe.fromCallable(new Callable<EntryStateRecord>() {
        @Override
        public EntryStateRecord call() {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
            final int _cursorIndexOfAtUserPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "atUserPlace");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final EntryStateRecord _result;
            if (_cursor.moveToFirst()) {
              final String _tmpId;
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = _cursor.getString(_cursorIndexOfId);
              }
              final double _tmpScore;
              _tmpScore = _cursor.getDouble(_cursorIndexOfScore);
              final boolean _tmpAtUserPlace;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfAtUserPlace);
              // atUserPlace is read with the same rule as observeRoutes: 0 is false and anything
              // else is true.
              _tmpAtUserPlace = _tmp != 0;
              final Instant _tmpTimestamp;
              final Long _tmp_1;
              if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getLong(_cursorIndexOfTimestamp);
              }
              // The timestamp follows the same NULL-to-null-Long path as observeRoutes before
              // reaching fromEpochMillis.
              _tmpTimestamp = InstantMillisMapper.fromEpochMillis(_tmp_1);
              _result = new EntryStateRecord(_tmpId,_tmpScore,_tmpAtUserPlace,_tmpTimestamp);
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
   public Single<List<UserPlace3>> findPlacesByIds(final Collection<String> ids) {
      // Builds the IN list with one placeholder per id, so the SQL text and the argument count
      // depend on the collection size when the method is called. Three ids give SELECT * FROM
      // user_place WHERE id IN (?,?,?) with three bound arguments.
      final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("SELECT * FROM user_place WHERE id IN (");
      // ids must not be null, since size() is called on it directly. An empty collection produces
      // IN (), which SQLite accepts and which matches no row.
      final int _inputSize = ids.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
      _stringBuilder.append(")");
      final String _sql = _stringBuilder.toString();
      // The argument count equals the number of ids because this query has no other parameters.
      final int _argCount = 0 + _inputSize;
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
      int _argIndex = 1;
      // Ids are bound in the collection's iteration order starting at index 1. A null element
      // binds NULL, which never matches. A duplicate id binds twice, but its row is still returned
      // once. There is no ORDER BY, so the result order need not follow the ids, and no block
      // filter is applied.
      for (String _item : ids) {
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, _item);
        }
        _argIndex++;
      }
      // Every subscription reuses these bindings, so later changes to ids are not seen.
      return RxRoom.createSingle(new Callable<List<UserPlace3>>() {
        @Override
        public List<UserPlace3> call() {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_lat");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_lon");
            final int _cursorIndexOfFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "address_floor");
            final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "address_street");
            final int _cursorIndexOfStreetNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "address_streetNumber");
            final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "address_locality");
            final int _cursorIndexOfAdminAreaLevel1 = CursorUtil.getColumnIndexOrThrow(_cursor, "address_adminAreaLevel1");
            final int _cursorIndexOfAdminAreaLevel2 = CursorUtil.getColumnIndexOrThrow(_cursor, "address_adminAreaLevel2");
            final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "address_country");
            final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "address_countryCode");
            final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "address_postalCode");
            final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "detection_details_radius");
            final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_reference_sourceName");
            final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_reference_sourceId");
            final int _cursorIndexOfPlaceType = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_reference_placeType");
            final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "poi_reference_categories");
            final List<UserPlace3> _result = new ArrayList<UserPlace3>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final UserPlace3 _item;
              final String _tmpId;
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = _cursor.getString(_cursorIndexOfId);
              }
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final UserPlaceSource _tmpSource;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSource);
              _tmpSource = __UserPlaceSource_stringToEnum(_tmp);
              final List<UserPlaceLabel> _tmpLabels;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfLabels)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfLabels);
              }
              _tmpLabels = PlaceLabelParser.parseLabels(_tmp_1);
              final GeoCoordinates _tmpLocation;
              final double _tmpLatitude;
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
              final double _tmpLongitude;
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
              _tmpLocation = new GeoCoordinates(_tmpLatitude,_tmpLongitude);
              final Address _tmpAddress;
              // Same nine-column rule for Address as the other readers.
              if (_cursor.isNull(_cursorIndexOfFloor) && _cursor.isNull(_cursorIndexOfStreet) && _cursor.isNull(_cursorIndexOfStreetNumber) && _cursor.isNull(_cursorIndexOfLocality) && _cursor.isNull(_cursorIndexOfAdminAreaLevel1) && _cursor.isNull(_cursorIndexOfAdminAreaLevel2) && _cursor.isNull(_cursorIndexOfCountry) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPostalCode)) {
                _tmpAddress = null;
              } else {
                final String _tmpFloor;
                if (_cursor.isNull(_cursorIndexOfFloor)) {
                  _tmpFloor = null;
                } else {
                  _tmpFloor = _cursor.getString(_cursorIndexOfFloor);
                }
                final String _tmpStreet;
                if (_cursor.isNull(_cursorIndexOfStreet)) {
                  _tmpStreet = null;
                } else {
                  _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                }
                final String _tmpStreetNumber;
                if (_cursor.isNull(_cursorIndexOfStreetNumber)) {
                  _tmpStreetNumber = null;
                } else {
                  _tmpStreetNumber = _cursor.getString(_cursorIndexOfStreetNumber);
                }
                final String _tmpLocality;
                if (_cursor.isNull(_cursorIndexOfLocality)) {
                  _tmpLocality = null;
                } else {
                  _tmpLocality = _cursor.getString(_cursorIndexOfLocality);
                }
                final String _tmpAdminAreaLevel1;
                if (_cursor.isNull(_cursorIndexOfAdminAreaLevel1)) {
                  _tmpAdminAreaLevel1 = null;
                } else {
                  _tmpAdminAreaLevel1 = _cursor.getString(_cursorIndexOfAdminAreaLevel1);
                }
                final String _tmpAdminAreaLevel2;
                if (_cursor.isNull(_cursorIndexOfAdminAreaLevel2)) {
                  _tmpAdminAreaLevel2 = null;
                } else {
                  _tmpAdminAreaLevel2 = _cursor.getString(_cursorIndexOfAdminAreaLevel2);
                }
                final String _tmpCountry;
                if (_cursor.isNull(_cursorIndexOfCountry)) {
                  _tmpCountry = null;
                } else {
                  _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
                }
                final String _tmpCountryCode;
                if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                  _tmpCountryCode = null;
                } else {
                  _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
                }
                final String _tmpPostalCode;
                if (_cursor.isNull(_cursorIndexOfPostalCode)) {
                  _tmpPostalCode = null;
                } else {
                  _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
                }
                _tmpAddress = new Address(_tmpFloor,_tmpStreet,_tmpStreetNumber,_tmpLocality,_tmpAdminAreaLevel1,_tmpAdminAreaLevel2,_tmpCountry,_tmpCountryCode,_tmpPostalCode);
              }
              final Radius _tmpDetectionDetails;
              if (!_cursor.isNull(_cursorIndexOfRadius)) {
                final double _tmpRadius;
                _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
                _tmpDetectionDetails = new Radius(_tmpRadius);
              } else {
                _tmpDetectionDetails = null;
              }
              final PoiReference _tmpPoiReference;
              if (_cursor.isNull(_cursorIndexOfSourceName) && _cursor.isNull(_cursorIndexOfSourceId) && _cursor.isNull(_cursorIndexOfPlaceType) && _cursor.isNull(_cursorIndexOfCategories)) {
                _tmpPoiReference = null;
              } else {
                final String _tmpSourceName;
                if (_cursor.isNull(_cursorIndexOfSourceName)) {
                  _tmpSourceName = null;
                } else {
                  _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
                }
                final String _tmpSourceId;
                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                  _tmpSourceId = null;
                } else {
                  _tmpSourceId = _cursor.getString(_cursorIndexOfSourceId);
                }
                final PlaceType _tmpPlaceType;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfPlaceType);
                _tmpPlaceType = __PlaceType_stringToEnum(_tmp_2);
                final List<PoiCategory> _tmpCategories;
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfCategories)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = _cursor.getString(_cursorIndexOfCategories);
                }
                // Same converter instance and the same NULL handling as the other place readers.
                _tmpCategories = getTypeConverter().fromJson(_tmp_3);
                _tmpPoiReference = new PoiReference(_tmpSourceName,_tmpSourceId,_tmpPlaceType,_tmpCategories);
              }
              _item = new UserPlace3(_tmpId,_tmpLocation,_tmpName,_tmpSource,_tmpAddress,_tmpDetectionDetails,_tmpPoiReference,_tmpLabels);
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
   public Completable deletePlacesByIds(final Collection<String> ids) {
      return Completable.fromCallable(new Callable<Object>() {
        @Override
        public Object call() {
          // Deletes the user_place_state rows whose id is in the collection. Unlike
          // findPlacesByIds, the SQL is built inside the callable: the collection's size and
          // contents are read when the Completable is subscribed, and a fresh statement is
          // compiled on each run because the placeholder count varies.
          final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
          _stringBuilder.append("DELETE FROM user_place_state WHERE id IN (");
          final int _inputSize = ids.size();
          StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
          _stringBuilder.append(")");
          final String sql = _stringBuilder.toString();
          // Compiled per run instead of taken from a SharedSQLiteStatement, since the SQL text
          // changes with the number of ids.
          final SupportSQLiteStatement _stmt = __db.compileStatement(sql);
          int _argIndex = 1;
          for (String _item : ids) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
          }
          // Binding happens before beginTransaction; only the execute runs inside the transaction.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return null;
          } finally {
            // The transaction is ended first. The per-run statement is then closed rather than
            // released, and a close failure is swallowed so it cannot replace the outcome of the
            // delete.
            __db.endTransaction();
            try {
              _stmt.close();
            } catch (IOException ignored) {
              // Closing the compiled statement is best effort.
            }
          }
        }
      });
   }

   @Override
   public Completable deletePlace(final String placeId) {
      return Completable.fromCallable(new Callable<Object>() {
        @Override
        public Object call() {
          // Deletes one user_place row by id through the shared statement. The id is rebound on
          // every run, which overwrites the binding left from an earlier call. A null id binds
          // NULL and deletes nothing, and state and block rows for the id are kept.
          final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserPlace.acquire();
          int _argIndex = 1;
          if (placeId == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, placeId);
          }
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return null;
          } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteUserPlace.release(_stmt);
          }
        }
      });
   }

   @Override
   public Completable removeAll() {
      return Completable.fromCallable(new Callable<Object>() {
        @Override
        public Object call() {
          // Empties user_place; rows in user_place_state and user_place_block_details are kept.
          // Observers of user_place, such as observePlaces, then receive an empty list.
          final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllUserPlaces.acquire();
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return null;
          } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllUserPlaces.release(_stmt);
          }
        }
      });
   }

   /**
    * Fetches the PoiCategoryJsonConverter from the database once and caches it. It is synchronized
    * because the insert adapter and the read callables can reach it from different threads, and
    * without the lock two callers could both pass the null check.
    */
   private synchronized PoiCategoryJsonConverter getTypeConverter() {
      if (typeConverter == null) {
        typeConverter = __db.getTypeConverter(PoiCategoryJsonConverter.class);
      }
      return typeConverter;
   }

   // Joins the labels as ",A,B,"; a null or empty list gives "".
   private static String userPlaceLabelListToString(final List<UserPlaceLabel> labels) {
      if (labels != null && !labels.isEmpty()) {
        // Using EnumJson here and in findPlacesByLabel keeps the stored label text and the search
        // term in the same form. Each label, including a null element, is passed to enumToString
        // as it is.
        final StringBuilder builder = new StringBuilder(",");
        for (UserPlaceLabel label : labels) {
          builder.append(EnumJson.enumToString(label)).append(",");
        }
        return builder.toString();
      }
      // Returning an empty string rather than null means the labels column is never NULL after an
      // insert.
      return "";
   }

   /**
    * Reverses __UserPlaceSource_enumToString. Null maps to null, and any text other than the two
    * names throws IllegalArgumentException, which aborts the read callable in progress.
    */
   private static UserPlaceSource __UserPlaceSource_stringToEnum(final String _value) {
      if (_value == null) {
        return null;
      }
      switch (_value) {
        case "SYSTEM": {
          return UserPlaceSource.SYSTEM;
        }
        case "USER": {
          return UserPlaceSource.USER;
        }
        default: {
          throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
      }
   }

   /**
    * There is no null guard: switching on a null enum throws NullPointerException, so the bind
    * code checks for null before calling this. The names written here are exactly those the
    * reverse switch accepts, so a new constant needs a case in both.
    */
   private static String __UserPlaceSource_enumToString(final UserPlaceSource _value) {
      switch (_value) {
        case SYSTEM: {
          return "SYSTEM";
        }
        case USER: {
          return "USER";
        }
        default: {
          throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
        }
      }
   }

   /**
    * Same contract as the source converter, for the ten PlaceType names: null gives null and an
    * unknown name throws.
    */
   private static PlaceType __PlaceType_stringToEnum(final String _value) {
      if (_value == null) {
        return null;
      }
      switch (_value) {
        case "PLACE": {
          return PlaceType.PLACE;
        }
        case "USER_PLACE": {
          return PlaceType.USER_PLACE;
        }
        case "POI": {
          return PlaceType.POI;
        }
        case "BUSINESS_LOCATION": {
          return PlaceType.BUSINESS_LOCATION;
        }
        case "MOBILITY_SERVICE_POINT": {
          return PlaceType.MOBILITY_SERVICE_POINT;
        }
        case "MOBILITY_STATION": {
          return PlaceType.MOBILITY_STATION;
        }
        case "PUBLIC_SPACE": {
          return PlaceType.PUBLIC_SPACE;
        }
        case "SHARED_VEHICLE_LOCATION": {
          return PlaceType.SHARED_VEHICLE_LOCATION;
        }
        case "CAR_PARK": {
          return PlaceType.CAR_PARK;
        }
        case "STOP": {
          return PlaceType.STOP;
        }
        default: {
          throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
      }
   }

   /**
    * Must stay in step with __PlaceType_stringToEnum. A name written here that the reverse switch
    * lacks would store without error but make every later read of that row throw.
    */
   private static String __PlaceType_enumToString(final PlaceType _value) {
      switch (_value) {
        case PLACE: {
          return "PLACE";
        }
        case USER_PLACE: {
          return "USER_PLACE";
        }
        case POI: {
          return "POI";
        }
        case BUSINESS_LOCATION: {
          return "BUSINESS_LOCATION";
        }
        case MOBILITY_SERVICE_POINT: {
          return "MOBILITY_SERVICE_POINT";
        }
        case MOBILITY_STATION: {
          return "MOBILITY_STATION";
        }
        case PUBLIC_SPACE: {
          return "PUBLIC_SPACE";
        }
        case SHARED_VEHICLE_LOCATION: {
          return "SHARED_VEHICLE_LOCATION";
        }
        case CAR_PARK: {
          return "CAR_PARK";
        }
        case STOP: {
          return "STOP";
        }
        default: {
          throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
        }
      }
   }
}
