/*
 * Binds a UserProfile3 into Room's reusable INSERT OR REPLACE for user_profile, flattening its
 * Address into the address_ columns. Room compiles createQuery once and calls bind for each
 * inserted entity; parameter positions 1–19 follow the order of the column list. Null strings
 * become SQL NULL and booleans are stored as 1 or 0.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.StatementBinder;
import com.cyletec.internal.UserProfile3;
import com.cyletec.model.domain.place.Address;

class UserProfileInsertAdapter extends EntityInsertionAdapter<UserProfile3> {
  UserProfileInsertAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // A row that conflicts on a unique key is deleted and this one is inserted, so saving again
    // with the same key overwrites the row rather than failing.
    return "INSERT OR REPLACE INTO `user_profile` (`id`,`first_name`,`last_name`,`name_verified`,`email`,`email_verified`,`phone_number`,`phone_number_verified`,`locale`,`age_confirmed`,`address_floor`,`address_street`,`address_streetNumber`,`address_locality`,`address_adminAreaLevel1`,`address_adminAreaLevel2`,`address_country`,`address_countryCode`,`address_postalCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, UserProfile3 value) {
    if (value.getId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getId());
    }
    if (value.getFirstName() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getFirstName());
    }
    if (value.getLastName() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getLastName());
    }
    final int _tmp;
    // Booleans go in as 1 or 0, which getLatest reads back by testing for != 0.
    _tmp = value.isNameVerified() ? 1 : 0;
    stmt.bindLong(4, _tmp);
    if (value.getEmail() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getEmail());
    }
    final int _tmp_1;
    _tmp_1 = value.isEmailVerified() ? 1 : 0;
    stmt.bindLong(6, _tmp_1);
    if (value.getPhoneNumber() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getPhoneNumber());
    }
    final int _tmp_2;
    _tmp_2 = value.isPhoneNumberVerified() ? 1 : 0;
    stmt.bindLong(8, _tmp_2);
    if (value.getLocale() == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.getLocale());
    }
    final int _tmp_3;
    _tmp_3 = value.isAgeConfirmed() ? 1 : 0;
    stmt.bindLong(10, _tmp_3);
    // The Address is read once; positions 11–19 are its fields in the same order as the column
    // list, floor through postalCode.
    final Address _tmpAddress = value.getAddress();
    if (_tmpAddress != null) {
      if (_tmpAddress.getFloor() == null) {
        stmt.bindNull(11);
      } else {
        stmt.bindString(11, _tmpAddress.getFloor());
      }
      if (_tmpAddress.getStreet() == null) {
        stmt.bindNull(12);
      } else {
        stmt.bindString(12, _tmpAddress.getStreet());
      }
      if (_tmpAddress.getStreetNumber() == null) {
        stmt.bindNull(13);
      } else {
        stmt.bindString(13, _tmpAddress.getStreetNumber());
      }
      if (_tmpAddress.getLocality() == null) {
        stmt.bindNull(14);
      } else {
        stmt.bindString(14, _tmpAddress.getLocality());
      }
      if (_tmpAddress.getAdminAreaLevel1() == null) {
        stmt.bindNull(15);
      } else {
        stmt.bindString(15, _tmpAddress.getAdminAreaLevel1());
      }
      if (_tmpAddress.getAdminAreaLevel2() == null) {
        stmt.bindNull(16);
      } else {
        stmt.bindString(16, _tmpAddress.getAdminAreaLevel2());
      }
      if (_tmpAddress.getCountry() == null) {
        stmt.bindNull(17);
      } else {
        stmt.bindString(17, _tmpAddress.getCountry());
      }
      if (_tmpAddress.getCountryCode() == null) {
        stmt.bindNull(18);
      } else {
        stmt.bindString(18, _tmpAddress.getCountryCode());
      }
      if (_tmpAddress.getPostalCode() == null) {
        stmt.bindNull(19);
      } else {
        stmt.bindString(19, _tmpAddress.getPostalCode());
      }
    } else {
      // With no Address, positions 11–14 and 15–18 go to StatementBinder.bindNulls and position 19
      // is bound NULL directly. getLatest turns an address block that is all NULL back into a null
      // Address.
      StatementBinder.bindNulls(stmt, 11, 12, 13, 14);
      StatementBinder.bindNulls(stmt, 15, 16, 17, 18);
      stmt.bindNull(19);
    }
  }
}
