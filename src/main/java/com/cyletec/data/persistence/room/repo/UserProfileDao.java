/*
 * Keeps a user profile in the user_profile table, flattened so that its nested Address fills nine
 * address_ columns, and records in the synced table when the profile was last synced. saveVisit
 * writes the profile through UserProfileInsertAdapter, and getLatest rebuilds a UserProfile3 and
 * its Address from one row. deleteOlderThan writes the 'user_profile' sync marker and hasData
 * reads it. Every method returns a lazy RxJava type, so no SQL runs until the result is
 * subscribed.
 */
package com.cyletec.data.persistence.room.repo;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.UserProfile3;
import com.cyletec.internal.VisitRepository;
import com.cyletec.model.domain.place.Address;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.util.concurrent.Callable;

public final class UserProfileDao implements VisitRepository {
  private final RoomDatabase database;
  /**
   * insertAdapter binds a whole UserProfile3 into one INSERT OR REPLACE; markSyncedStatement
   * writes the 'user_profile' row in synced.
   */
  private final EntityInsertionAdapter<UserProfile3> insertAdapter;
  private final SharedSQLiteStatement markSyncedStatement;

  /**
   * The constructor only builds the wrappers; statements are compiled when they are first used.
   */
  public UserProfileDao(RoomDatabase database) {
      this.database = database;
      this.insertAdapter = new UserProfileInsertAdapter(database);
      this.markSyncedStatement = new MarkProfileSyncedStatement(database);
  }

  // Records the given timestamp as the user profile sync time.
  @Override
  public Completable deleteOlderThan(final long timestamp) {
    // Each subscription binds the timestamp and writes the sync row again, replacing any row that
    // conflicts on a unique key.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        final SupportSQLiteStatement stmt = markSyncedStatement.acquire();
        stmt.bindLong(1, timestamp);
        database.beginTransaction();
        try {
          // The commit needs setTransactionSuccessful to be reached; a throw here leaves it unset,
          // so endTransaction rolls the write back.
          stmt.executeInsert();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          // The release comes after endTransaction and runs even on failure, so the shared
          // statement can be acquired again.
          markSyncedStatement.release(stmt);
        }
      }
    });
  }

  @Override
  public Completable saveVisit(final UserProfile3 profile) {
    // Inserts inside a transaction; a profile that conflicts on a unique key replaces the stored
    // row instead of failing.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        database.beginTransaction();
        try {
          // EntityInsertionAdapter acquires, binds, runs and releases its own compiled statement
          // inside this call.
          insertAdapter.insert(profile);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Maybe<UserProfile3> getLatest() {
    // The address columns come first (indexes 0–8, floor through postalCode) and the profile
    // columns after them (9–18), and the index reads below depend on that order. LIMIT 1 with no
    // ORDER BY returns one row in whatever order SQLite yields.
    final String sql = "SELECT `address_floor`, `address_street`, `address_streetNumber`, `address_locality`, `address_adminAreaLevel1`, `address_adminAreaLevel2`, `address_country`, `address_countryCode`, `address_postalCode`, `user_profile`.`id` AS `id`, `user_profile`.`first_name` AS `first_name`, `user_profile`.`last_name` AS `last_name`, `user_profile`.`name_verified` AS `name_verified`, `user_profile`.`email` AS `email`, `user_profile`.`email_verified` AS `email_verified`, `user_profile`.`phone_number` AS `phone_number`, `user_profile`.`phone_number_verified` AS `phone_number_verified`, `user_profile`.`locale` AS `locale`, `user_profile`.`age_confirmed` AS `age_confirmed` FROM user_profile LIMIT 1";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
    // Maybe.fromCallable completes empty when the callable returns null, so an empty table gives
    // an empty Maybe rather than an error.
    return Maybe.fromCallable(new Callable<UserProfile3>() {
      @Override
      public UserProfile3 call() throws Exception {
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
          final UserProfile3 result;
          if (cursor.moveToFirst()) {
            final String tmpId;
            if (cursor.isNull(9)) {
              tmpId = null;
            } else {
              tmpId = cursor.getString(9);
            }
            final String tmpFirstName;
            if (cursor.isNull(10)) {
              tmpFirstName = null;
            } else {
              tmpFirstName = cursor.getString(10);
            }
            final String tmpLastName;
            if (cursor.isNull(11)) {
              tmpLastName = null;
            } else {
              tmpLastName = cursor.getString(11);
            }
            boolean tmpNameVerified;
            // The flags are stored as integers and any nonzero value reads as true: 1 gives true
            // and 0 gives false.
            tmpNameVerified = cursor.getInt(12) != 0;
            final String tmpEmail;
            if (cursor.isNull(13)) {
              tmpEmail = null;
            } else {
              tmpEmail = cursor.getString(13);
            }
            boolean tmpEmailVerified;
            tmpEmailVerified = cursor.getInt(14) != 0;
            final String tmpPhoneNumber;
            if (cursor.isNull(15)) {
              tmpPhoneNumber = null;
            } else {
              tmpPhoneNumber = cursor.getString(15);
            }
            boolean tmpPhoneNumberVerified;
            tmpPhoneNumberVerified = cursor.getInt(16) != 0;
            final String tmpLocale;
            if (cursor.isNull(17)) {
              tmpLocale = null;
            } else {
              tmpLocale = cursor.getString(17);
            }
            boolean tmpAgeConfirmed;
            tmpAgeConfirmed = cursor.getInt(18) != 0;
            final Address tmpAddress;
            // An Address is built only if at least one of columns 0–8 is non-null. A row whose
            // nine address columns are all NULL gives a null address, so an Address saved with
            // every field null comes back as null.
            if (! (cursor.isNull(0) && cursor.isNull(1) && cursor.isNull(2) && cursor.isNull(3) && cursor.isNull(4) && cursor.isNull(5) && cursor.isNull(6) && cursor.isNull(7) && cursor.isNull(8))) {
              final String tmpFloor;
              if (cursor.isNull(0)) {
                tmpFloor = null;
              } else {
                tmpFloor = cursor.getString(0);
              }
              final String tmpStreet;
              if (cursor.isNull(1)) {
                tmpStreet = null;
              } else {
                tmpStreet = cursor.getString(1);
              }
              final String tmpStreetNumber;
              if (cursor.isNull(2)) {
                tmpStreetNumber = null;
              } else {
                tmpStreetNumber = cursor.getString(2);
              }
              final String tmpLocality;
              if (cursor.isNull(3)) {
                tmpLocality = null;
              } else {
                tmpLocality = cursor.getString(3);
              }
              final String tmpAdminAreaLevel1;
              if (cursor.isNull(4)) {
                tmpAdminAreaLevel1 = null;
              } else {
                tmpAdminAreaLevel1 = cursor.getString(4);
              }
              final String tmpAdminAreaLevel2;
              if (cursor.isNull(5)) {
                tmpAdminAreaLevel2 = null;
              } else {
                tmpAdminAreaLevel2 = cursor.getString(5);
              }
              final String tmpCountry;
              if (cursor.isNull(6)) {
                tmpCountry = null;
              } else {
                tmpCountry = cursor.getString(6);
              }
              final String tmpCountryCode;
              if (cursor.isNull(7)) {
                tmpCountryCode = null;
              } else {
                tmpCountryCode = cursor.getString(7);
              }
              final String tmpPostalCode;
              if (cursor.isNull(8)) {
                tmpPostalCode = null;
              } else {
                tmpPostalCode = cursor.getString(8);
              }
              tmpAddress = new Address(tmpFloor, tmpStreet, tmpStreetNumber, tmpLocality, tmpAdminAreaLevel1, tmpAdminAreaLevel2, tmpCountry, tmpCountryCode, tmpPostalCode);
            } else  {
              tmpAddress = null;
            }
            // tmpAddress is passed between phone-number-verified and locale, which is not the
            // column order, so keep these argument positions in step with UserProfile3's
            // constructor.
            result = new UserProfile3(tmpId, tmpFirstName, tmpLastName, tmpNameVerified, tmpEmail, tmpEmailVerified, tmpPhoneNumber, tmpPhoneNumberVerified, tmpAddress, tmpLocale, tmpAgeConfirmed);
          } else {
            result = null;
          }
          return result;
        } finally {
          cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this callable is garbage collected, so each
        // subscription reuses it.
        statement.release();
      }
    });
  }

  // True when the user profile has never been synced.
  @Override
  public Single<Boolean> hasData() {
    // NOT EXISTS always returns one row holding 0 or 1, so the empty-result exception does not
    // fire. With no 'user_profile' row in synced it emits true; after a successful deleteOlderThan
    // it emits false.
    final String sql = "SELECT NOT EXISTS(SELECT * FROM synced WHERE data = 'user_profile')";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
    return RxRoom.createSingle(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor commentCursor = DBUtil.query(database, statement, false, null);
        try {
          final Boolean result;
          if (commentCursor.moveToFirst()) {
            final Integer commentResult;
            if (commentCursor.isNull(0)) {
              commentResult = null;
            } else {
              commentResult = commentCursor.getInt(0);
            }
            if (commentResult == null) {
              result = null;
            } else {
              result = commentResult != 0;
            }
          } else {
            result = null;
          }
          if (result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + statement
                .getSql());
          }
          return result;
        } finally {
          commentCursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only at garbage collection, so the returned Single can be
        // subscribed more than once.
        statement.release();
      }
    });
  }
}
