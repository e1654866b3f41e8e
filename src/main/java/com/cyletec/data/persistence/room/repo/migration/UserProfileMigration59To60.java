/*
 * Adds the `user_profile` table on the upgrade from 59 to 60.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class UserProfileMigration59To60 extends Migration {

    public UserProfileMigration59To60() {
        super(59, 60);
    }

    @Override
    public final void migrate(@NonNull SupportSQLiteDatabase db) {
        // IF NOT EXISTS leaves an already present `user_profile` untouched, columns and rows
        // included. Otherwise the table starts empty, keyed by text `id`, with the verification
        // flags and age confirmation as required integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_profile` (`id` TEXT NOT NULL, `first_name` TEXT, `last_name` TEXT, `name_verified` INTEGER NOT NULL, `email` TEXT, `email_verified` INTEGER NOT NULL, `phone_number` TEXT, `phone_number_verified` INTEGER NOT NULL, `locale` TEXT, `age_confirmed` INTEGER NOT NULL, `address_floor` TEXT, `address_street` TEXT, `address_streetNumber` TEXT, `address_locality` TEXT, `address_adminAreaLevel1` TEXT, `address_adminAreaLevel2` TEXT, `address_country` TEXT, `address_countryCode` TEXT, `address_postalCode` TEXT, PRIMARY KEY(`id`))");
    }
}
