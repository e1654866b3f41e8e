/*
 * Room data access object for community campaign cards, built on one RoomDatabase that every query
 * and statement here shares. Writes are deferred Completables: each subscription acquires a shared
 * prepared statement or the upsert adapter, binds values and executes inside a transaction that
 * commits only when execution returns normally. Reads build a RoomSQLiteQuery up front, then on
 * subscription turn each cursor row into a CampaignCard, converting status text through the
 * private enum converters, URI text through UriUtils and stored longs through InstantMillisMapper.
 * The synced table's community_cache_expiry row is written by deleteBefore and read back by
 * getLatestTimestamp.
 */
package com.cyletec.data.persistence.room.repo;

import android.database.Cursor;
import android.net.Uri;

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

import com.cyletec.internal.CampaignCard;
import com.cyletec.internal.InstantMillisMapper;
import com.cyletec.internal.SubscriptionDao;
import com.cyletec.internal.UriUtils;
import com.cyletec.model.domain.campaign.SubscriptionStatus;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every statement object below is created once per instance and reused across calls;
 * SharedSQLiteStatement hands out its compiled statement through acquire and takes it back through
 * release, so each method here pairs the two in a finally block.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CommunityRepository implements SubscriptionDao {
  // Database that every query, transaction and statement of this class runs against.
  private final RoomDatabase __db;

  // Writes CampaignCard rows by trying the insert adapter first and falling back to the update
  // adapter when the insert hits a uniqueness conflict.
  private final EntityUpsertionAdapter<CampaignCard> __upsertionAdapterOfCampaignCard;

  // Holds CommunityStatusUpdateStatement; parameter 1 is the status text, parameter 2 the id.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  // Holds CommunityCacheExpiryStatement, which writes the community_cache_expiry row of synced; it
  // deletes no community rows.
  private final SharedSQLiteStatement __preparedStmtOfDeleteBefore;

  // Holds CommunityDeleteAllStatement, which removes every community row and leaves the synced
  // table alone.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public CommunityRepository(@NonNull final RoomDatabase db) {
    this.__db = db;
    // Insert half of the upsert; its 14 placeholders follow the column list order, and bind fills
    // them by position from the card's getters.
    this.__upsertionAdapterOfCampaignCard = new EntityUpsertionAdapter<CampaignCard>(new EntityInsertionAdapter<CampaignCard>(db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT INTO `community` (`id`,`sortOrder`,`name`,`description`,`category`,`status`,`terms`,`activeFrom`,`activeTo`,`logo`,`logoAlternative`,`backgroundImage`,`backgroundImageAlternative`,`backgroundColor`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final CampaignCard entity) {
        // Columns are filled by position, not by getter name: title goes to id, subtitle to name,
        // ctaText to category, logoUrl to terms, linkUrl to logo, backgroundUrl to
        // logoAlternative, imageUrl to backgroundImage, iconUrl to backgroundImageAlternative and
        // priority to backgroundColor. findById and getAll read the columns back in this same
        // order.
        if (entity.getTitle() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getTitle());
        }
        // sortOrder is a primitive and is bound directly; only object-typed values need the null
        // checks around it.
        statement.bindLong(2, entity.getSortOrder());
        if (entity.getSubtitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSubtitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDescription());
        }
        if (entity.getCtaText() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCtaText());
        }
        // A null status and a status the converter maps to null both become SQL NULL; an enum
        // constant the converter does not list makes it throw, which aborts the whole write.
        if (entity.getSubscriptionStatus() == null) {
          statement.bindNull(6);
        } else {
          final String _tmp = __SubscriptionStatus_enumToString(entity.getSubscriptionStatus());
          if (_tmp == null) {
            statement.bindNull(6);
          } else {
            statement.bindString(6, _tmp);
          }
        }
        // URIs are stored in their string form through UriUtils; a null result is bound as NULL.
        final String _tmp_1 = UriUtils.toUriString(entity.getLogoUrl());
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_1);
        }
        // Instants are stored as the Long from InstantMillisMapper; a null from the mapper leaves
        // activeFrom NULL.
        final Long _tmp_2 = InstantMillisMapper.toEpochMillis(entity.getStartTime());
        if (_tmp_2 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_2);
        }
        final Long _tmp_3 = InstantMillisMapper.toEpochMillis(entity.getEndTime());
        if (_tmp_3 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_3);
        }
        final String _tmp_4 = UriUtils.toUriString(entity.getLinkUrl());
        if (_tmp_4 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_4);
        }
        final String _tmp_5 = UriUtils.toUriString(entity.getBackgroundUrl());
        if (_tmp_5 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_5);
        }
        final String _tmp_6 = UriUtils.toUriString(entity.getImageUrl());
        if (_tmp_6 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_6);
        }
        final String _tmp_7 = UriUtils.toUriString(entity.getIconUrl());
        if (_tmp_7 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_7);
        }
        // priority is a primitive, so this adapter never leaves backgroundColor NULL.
        statement.bindLong(14, entity.getPriority());
      }
    }, new EntityDeletionOrUpdateAdapter<CampaignCard>(db) {
      @Override
      @NonNull
      public String createQuery() {
        // Update half of the upsert: it sets all 14 columns again and matches the row through
        // parameter 15.
        return "UPDATE `community` SET `id` = ?,`sortOrder` = ?,`name` = ?,`description` = ?,`category` = ?,`status` = ?,`terms` = ?,`activeFrom` = ?,`activeTo` = ?,`logo` = ?,`logoAlternative` = ?,`backgroundImage` = ?,`backgroundImageAlternative` = ?,`backgroundColor` = ? WHERE `id` = ?";
      }

      // Parameters 1 to 14 use the same positional mapping as the insert adapter, so inserting and
      // updating the same card store identical values.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final CampaignCard entity) {
        if (entity.getTitle() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getTitle());
        }
        statement.bindLong(2, entity.getSortOrder());
        if (entity.getSubtitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSubtitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDescription());
        }
        if (entity.getCtaText() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCtaText());
        }
        if (entity.getSubscriptionStatus() == null) {
          statement.bindNull(6);
        } else {
          final String _tmp = __SubscriptionStatus_enumToString(entity.getSubscriptionStatus());
          if (_tmp == null) {
            statement.bindNull(6);
          } else {
            statement.bindString(6, _tmp);
          }
        }
        final String _tmp_1 = UriUtils.toUriString(entity.getLogoUrl());
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_1);
        }
        final Long _tmp_2 = InstantMillisMapper.toEpochMillis(entity.getStartTime());
        if (_tmp_2 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_2);
        }
        final Long _tmp_3 = InstantMillisMapper.toEpochMillis(entity.getEndTime());
        if (_tmp_3 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_3);
        }
        final String _tmp_4 = UriUtils.toUriString(entity.getLinkUrl());
        if (_tmp_4 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_4);
        }
        final String _tmp_5 = UriUtils.toUriString(entity.getBackgroundUrl());
        if (_tmp_5 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_5);
        }
        final String _tmp_6 = UriUtils.toUriString(entity.getImageUrl());
        if (_tmp_6 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_6);
        }
        final String _tmp_7 = UriUtils.toUriString(entity.getIconUrl());
        if (_tmp_7 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_7);
        }
        statement.bindLong(14, entity.getPriority());
        // Parameter 15 is the WHERE id key; it repeats the title bound to id at position 1, so the
        // update targets the row whose id equals the card's title.
        if (entity.getTitle() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getTitle());
        }
      }
    });
    // The statements are only constructed here; each compiles its SQL when first acquired.
    this.__preparedStmtOfUpdateStatus = new CommunityStatusUpdateStatement(db);
    this.__preparedStmtOfDeleteBefore = new CommunityCacheExpiryStatement(db);
    this.__preparedStmtOfClear = new CommunityDeleteAllStatement(db);
  }

  // Maps the enum to the exact text stored in community.status; stringToEnum must accept the same
  // three strings, or rows written here can no longer be read.
  private String __SubscriptionStatus_enumToString(final SubscriptionStatus _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case UNKNOWN: return "UNKNOWN";
        case SUBSCRIBED: return "SUBSCRIBED";
        case NOT_SUBSCRIBED: return "NOT_SUBSCRIBED";
        // Reached for any constant not listed above; throwing keeps an unmapped value out of the
        // table.
        default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }

  // Inverse of enumToString; SQL NULL maps to a null status.
  private SubscriptionStatus __SubscriptionStatus_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
        case "UNKNOWN": return SubscriptionStatus.UNKNOWN;
        case "SUBSCRIBED": return SubscriptionStatus.SUBSCRIBED;
        case "NOT_SUBSCRIBED": return SubscriptionStatus.NOT_SUBSCRIBED;
        // A stored string outside the three names, such as lowercase subscribed, throws here, and
        // findById or getAll then end with that error instead of a result.
        default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }

  @Override
  @NonNull
  public Completable updateStatus(final String id, final SubscriptionStatus status) {
      // Nothing touches the database until the Completable is subscribed; each subscription
      // acquires and binds the shared statement again.
      return Completable.fromCallable(new Callable<Void>() {
          @Override
          @NonNull
          public Void call() throws Exception {
              // acquire hands out the shared compiled statement; the finally below must release it
              // so that later callers can reuse it.
              final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
              // Binding order follows CommunityStatusUpdateStatement: status first, id second.
              if (status == null) {
                  _stmt.bindNull(1);
              } else {
                  final String _tmp = __SubscriptionStatus_enumToString(status);
                  if (_tmp == null) {
                      _stmt.bindNull(1);
                  } else {
                      _stmt.bindString(1, _tmp);
                  }
              }
              if (id == null) {
                  _stmt.bindNull(2);
              } else {
                  _stmt.bindString(2, id);
              }
              // If executeUpdateDelete throws, setTransactionSuccessful is skipped and
              // endTransaction rolls the change back; the exception then reaches the subscriber as
              // an error.
              __db.beginTransaction();
              try {
                  // An id that matches no row updates zero rows and still completes normally.
                  _stmt.executeUpdateDelete();
                  __db.setTransactionSuccessful();
                  return null;
              } finally {
                  // endTransaction runs before release, so the statement is returned only after
                  // the transaction has finished.
                  __db.endTransaction();
                  __preparedStmtOfUpdateStatus.release(_stmt);
              }
          }
      });
  }

  // Stores the given instant as the community cache expiry.
  @Override
  @NonNull
  public Completable deleteBefore(final Instant timestamp) {
      // Follows the same deferred acquire, bind, transaction and release sequence as updateStatus;
      // the single parameter is the expiry time.
      return Completable.fromCallable(new Callable<Void>() {
          @Override
          @NonNull
          public Void call() throws Exception {
              final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBefore.acquire();
              // A null timestamp, or one the mapper turns into null, is stored as NULL;
              // getLatestTimestamp then finds the row but passes null to
              // InstantMillisMapper.fromEpochMillis.
              final Long _tmp = InstantMillisMapper.toEpochMillis(timestamp);
              if (_tmp == null) {
                  _stmt.bindNull(1);
              } else {
                  _stmt.bindLong(1, _tmp);
              }
              __db.beginTransaction();
              try {
                  // executeInsert fits the INSERT OR REPLACE statement; the row id it returns is
                  // not used.
                  _stmt.executeInsert();
                  __db.setTransactionSuccessful();
                  return null;
              } finally {
                  __db.endTransaction();
                  __preparedStmtOfDeleteBefore.release(_stmt);
              }
          }
      });
  }

  @Override
  @NonNull
  public Completable insertAll(final List<CampaignCard> subscriptions) {
      // The whole list is upserted in one transaction, so a failure partway through rolls back
      // every card of the call; an empty list commits an empty transaction.
      return Completable.fromCallable(new Callable<Void>() {
          @Override
          @NonNull
          public Void call() throws Exception {
              __db.beginTransaction();
              try {
                  __upsertionAdapterOfCampaignCard.upsert(subscriptions);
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
  public Maybe<CampaignCard> findById(final String id) {
    final String _sql = "SELECT * FROM community WHERE id = ? LIMIT 1";
    // The query is acquired and bound when findById is called, not on subscription; the Callable
    // below reuses it for every subscription and releases it only from finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL; in SQL, id = NULL is never true, so the Maybe completes empty.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
      return Maybe.fromCallable(new Callable<CampaignCard>() {
          @Override
          @Nullable
          public CampaignCard call() throws Exception {
              final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
              try {
                  // Column indexes are looked up by name because SELECT * does not fix the column
                  // order; a missing column makes getColumnIndexOrThrow throw.
                  final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                  final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
                  final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                  final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                  final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
                  final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                  final int _cursorIndexOfTerms = CursorUtil.getColumnIndexOrThrow(_cursor, "terms");
                  final int _cursorIndexOfActiveFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "activeFrom");
                  final int _cursorIndexOfActiveTo = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTo");
                  final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
                  final int _cursorIndexOfLogoAlternative = CursorUtil.getColumnIndexOrThrow(_cursor, "logoAlternative");
                  final int _cursorIndexOfBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImage");
                  final int _cursorIndexOfBackgroundImageAlternative = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImageAlternative");
                  final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColor");
                  final CampaignCard _result;
                  // LIMIT 1 and moveToFirst mean at most one card is built; with no row the result
                  // stays null, which Maybe.fromCallable turns into an empty completion.
                  if (_cursor.moveToFirst()) {
                      final String _tmpId;
                      if (_cursor.isNull(_cursorIndexOfId)) {
                          _tmpId = null;
                      } else {
                          _tmpId = _cursor.getString(_cursorIndexOfId);
                      }
                      final int _tmpSortOrder;
                      // sortOrder and backgroundColor are read as primitive ints, without a null
                      // check.
                      _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
                      final String _tmpName;
                      if (_cursor.isNull(_cursorIndexOfName)) {
                          _tmpName = null;
                      } else {
                          _tmpName = _cursor.getString(_cursorIndexOfName);
                      }
                      final String _tmpDescription;
                      if (_cursor.isNull(_cursorIndexOfDescription)) {
                          _tmpDescription = null;
                      } else {
                          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                      }
                      final String _tmpCategory;
                      if (_cursor.isNull(_cursorIndexOfCategory)) {
                          _tmpCategory = null;
                      } else {
                          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                      }
                      final SubscriptionStatus _tmpStatus;
                      final String _tmp;
                      if (_cursor.isNull(_cursorIndexOfStatus)) {
                          _tmp = null;
                      } else {
                          _tmp = _cursor.getString(_cursorIndexOfStatus);
                      }
                      // Status text goes through the converter, so an unknown string throws inside
                      // call and the Maybe signals an error.
                      _tmpStatus = __SubscriptionStatus_stringToEnum(_tmp);
                      final Uri _tmpTerms;
                      final String _tmp_1;
                      if (_cursor.isNull(_cursorIndexOfTerms)) {
                          _tmp_1 = null;
                      } else {
                          _tmp_1 = _cursor.getString(_cursorIndexOfTerms);
                      }
                      // URI columns are parsed back with UriUtils.parseUri; a NULL column passes
                      // null in.
                      _tmpTerms = UriUtils.parseUri(_tmp_1);
                      final Instant _tmpActiveFrom;
                      final Long _tmp_2;
                      if (_cursor.isNull(_cursorIndexOfActiveFrom)) {
                          _tmp_2 = null;
                      } else {
                          _tmp_2 = _cursor.getLong(_cursorIndexOfActiveFrom);
                      }
                      _tmpActiveFrom = InstantMillisMapper.fromEpochMillis(_tmp_2);
                      final Instant _tmpActiveTo;
                      final Long _tmp_3;
                      if (_cursor.isNull(_cursorIndexOfActiveTo)) {
                          _tmp_3 = null;
                      } else {
                          _tmp_3 = _cursor.getLong(_cursorIndexOfActiveTo);
                      }
                      _tmpActiveTo = InstantMillisMapper.fromEpochMillis(_tmp_3);
                      final Uri _tmpLogo;
                      final String _tmp_4;
                      if (_cursor.isNull(_cursorIndexOfLogo)) {
                          _tmp_4 = null;
                      } else {
                          _tmp_4 = _cursor.getString(_cursorIndexOfLogo);
                      }
                      _tmpLogo = UriUtils.parseUri(_tmp_4);
                      final Uri _tmpLogoAlternative;
                      final String _tmp_5;
                      if (_cursor.isNull(_cursorIndexOfLogoAlternative)) {
                          _tmp_5 = null;
                      } else {
                          _tmp_5 = _cursor.getString(_cursorIndexOfLogoAlternative);
                      }
                      _tmpLogoAlternative = UriUtils.parseUri(_tmp_5);
                      final Uri _tmpBackgroundImage;
                      final String _tmp_6;
                      if (_cursor.isNull(_cursorIndexOfBackgroundImage)) {
                          _tmp_6 = null;
                      } else {
                          _tmp_6 = _cursor.getString(_cursorIndexOfBackgroundImage);
                      }
                      _tmpBackgroundImage = UriUtils.parseUri(_tmp_6);
                      final Uri _tmpBackgroundImageAlternative;
                      final String _tmp_7;
                      if (_cursor.isNull(_cursorIndexOfBackgroundImageAlternative)) {
                          _tmp_7 = null;
                      } else {
                          _tmp_7 = _cursor.getString(_cursorIndexOfBackgroundImageAlternative);
                      }
                      _tmpBackgroundImageAlternative = UriUtils.parseUri(_tmp_7);
                      final int _tmpBackgroundColor;
                      _tmpBackgroundColor = _cursor.getInt(_cursorIndexOfBackgroundColor);
                      // The constructor takes its arguments in a different order from the columns:
                      // sortOrder and both active times follow id, then come name, description,
                      // category, status and the five URI columns, with backgroundColor last.
                      _result = new CampaignCard(_tmpId,_tmpSortOrder,_tmpActiveFrom,_tmpActiveTo,_tmpName,_tmpDescription,_tmpCategory,_tmpStatus,_tmpTerms,_tmpLogo,_tmpLogoAlternative,_tmpBackgroundImage,_tmpBackgroundImageAlternative,_tmpBackgroundColor);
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
            // Releasing the query in finalize ties its return to the pool to the garbage
            // collection of this Callable, because the same bound query has to stay valid for
            // every subscription.
            _statement.release();
        }
      });
  }

  @Override
  @NonNull
  public Single<List<CampaignCard>> getAll() {
    // The aliases fix the result columns at positions 0 to 13 in this order, which the loop below
    // reads by index; adding or reordering a column here means updating every index there.
    final String _sql = "SELECT `community`.`id` AS `id`, `community`.`sortOrder` AS `sortOrder`, `community`.`name` AS `name`, `community`.`description` AS `description`, `community`.`category` AS `category`, `community`.`status` AS `status`, `community`.`terms` AS `terms`, `community`.`activeFrom` AS `activeFrom`, `community`.`activeTo` AS `activeTo`, `community`.`logo` AS `logo`, `community`.`logoAlternative` AS `logoAlternative`, `community`.`backgroundImage` AS `backgroundImage`, `community`.`backgroundImageAlternative` AS `backgroundImageAlternative`, `community`.`backgroundColor` AS `backgroundColor` FROM community ORDER BY sortOrder ASC";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      // RxRoom.createSingle runs the Callable on subscription; the list it builds is never null,
      // so on success the Single emits a list, empty when the table has no rows.
      return RxRoom.createSingle(new Callable<List<CampaignCard>>() {
          @Override
          @NonNull
          public List<CampaignCard> call() throws Exception {
              final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
              try {
                  // The list is presized from getCount, and rows arrive already sorted: rows with
                  // sortOrder 3, 1 and 2 are added in the order 1, 2, 3.
                  final List<CampaignCard> _result = new ArrayList<CampaignCard>(_cursor.getCount());
                  while (_cursor.moveToNext()) {
                      final CampaignCard _item;
                      final String _tmpId;
                      if (_cursor.isNull(0)) {
                          _tmpId = null;
                      } else {
                          _tmpId = _cursor.getString(0);
                      }
                      final int _tmpSortOrder;
                      _tmpSortOrder = _cursor.getInt(1);
                      final String _tmpName;
                      if (_cursor.isNull(2)) {
                          _tmpName = null;
                      } else {
                          _tmpName = _cursor.getString(2);
                      }
                      final String _tmpDescription;
                      if (_cursor.isNull(3)) {
                          _tmpDescription = null;
                      } else {
                          _tmpDescription = _cursor.getString(3);
                      }
                      final String _tmpCategory;
                      if (_cursor.isNull(4)) {
                          _tmpCategory = null;
                      } else {
                          _tmpCategory = _cursor.getString(4);
                      }
                      final SubscriptionStatus _tmpStatus;
                      final String _tmp;
                      if (_cursor.isNull(5)) {
                          _tmp = null;
                      } else {
                          _tmp = _cursor.getString(5);
                      }
                      _tmpStatus = __SubscriptionStatus_stringToEnum(_tmp);
                      final Uri _tmpTerms;
                      final String _tmp_1;
                      if (_cursor.isNull(6)) {
                          _tmp_1 = null;
                      } else {
                          _tmp_1 = _cursor.getString(6);
                      }
                      _tmpTerms = UriUtils.parseUri(_tmp_1);
                      final Instant _tmpActiveFrom;
                      final Long _tmp_2;
                      if (_cursor.isNull(7)) {
                          _tmp_2 = null;
                      } else {
                          _tmp_2 = _cursor.getLong(7);
                      }
                      _tmpActiveFrom = InstantMillisMapper.fromEpochMillis(_tmp_2);
                      final Instant _tmpActiveTo;
                      final Long _tmp_3;
                      if (_cursor.isNull(8)) {
                          _tmp_3 = null;
                      } else {
                          _tmp_3 = _cursor.getLong(8);
                      }
                      _tmpActiveTo = InstantMillisMapper.fromEpochMillis(_tmp_3);
                      final Uri _tmpLogo;
                      final String _tmp_4;
                      if (_cursor.isNull(9)) {
                          _tmp_4 = null;
                      } else {
                          _tmp_4 = _cursor.getString(9);
                      }
                      _tmpLogo = UriUtils.parseUri(_tmp_4);
                      final Uri _tmpLogoAlternative;
                      final String _tmp_5;
                      if (_cursor.isNull(10)) {
                          _tmp_5 = null;
                      } else {
                          _tmp_5 = _cursor.getString(10);
                      }
                      _tmpLogoAlternative = UriUtils.parseUri(_tmp_5);
                      final Uri _tmpBackgroundImage;
                      final String _tmp_6;
                      if (_cursor.isNull(11)) {
                          _tmp_6 = null;
                      } else {
                          _tmp_6 = _cursor.getString(11);
                      }
                      _tmpBackgroundImage = UriUtils.parseUri(_tmp_6);
                      final Uri _tmpBackgroundImageAlternative;
                      final String _tmp_7;
                      if (_cursor.isNull(12)) {
                          _tmp_7 = null;
                      } else {
                          _tmp_7 = _cursor.getString(12);
                      }
                      _tmpBackgroundImageAlternative = UriUtils.parseUri(_tmp_7);
                      final int _tmpBackgroundColor;
                      _tmpBackgroundColor = _cursor.getInt(13);
                      // Uses the same argument order as findById; both reads must change together
                      // with the CampaignCard constructor.
                      _item = new CampaignCard(_tmpId,_tmpSortOrder,_tmpActiveFrom,_tmpActiveTo,_tmpName,_tmpDescription,_tmpCategory,_tmpStatus,_tmpTerms,_tmpLogo,_tmpLogoAlternative,_tmpBackgroundImage,_tmpBackgroundImageAlternative,_tmpBackgroundColor);
                      _result.add(_item);
                  }
                  return _result;
              } finally {
                  _cursor.close();
              }
          }

          @Override
          protected void finalize() {
              // Same finalize-based release as in findById, because the query is shared across
              // subscriptions.
              _statement.release();
          }
      });
  }

  // Reads the stored community cache expiry.
  @Override
  @NonNull
  public Maybe<Instant> getLatestTimestamp() {
    // The key in the WHERE clause must match the text CommunityCacheExpiryStatement writes; any
    // other text reads a different row.
    final String _sql = "SELECT timestamp FROM synced WHERE data = 'community_cache_expiry'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      return Maybe.fromCallable(new Callable<Instant>() {
          @Override
          @Nullable
          public Instant call() throws Exception {
              final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
              try {
                  final Instant _result;
                  // Without a community_cache_expiry row the result stays null and the Maybe
                  // completes empty; only the first matching row is read.
                  if (_cursor.moveToFirst()) {
                      final Long _tmp;
                      // A stored NULL timestamp is passed to fromEpochMillis as null; the Maybe is
                      // then empty only if that mapper returns null.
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
  public Completable clear() {
     // Deletes every community row in one transaction; the community_cache_expiry row in synced is
     // kept, so getLatestTimestamp still returns the old value after clear.
     return Completable.fromCallable(new Callable<Void>() {
         @Override
         @NonNull
         public Void call() throws Exception {
             final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
             __db.beginTransaction();
             try {
                 // The deleted-row count is discarded; clearing an empty table completes normally.
                 _stmt.executeUpdateDelete();
                 __db.setTransactionSuccessful();
                 return null;
             } finally {
                 __db.endTransaction();
                 __preparedStmtOfClear.release(_stmt);
             }
         }
     });
  }
}
