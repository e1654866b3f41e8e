/*
 * Persists a feed of journey records and their attached info nudges, offer nudges and timestamped
 * byte records in a Room database, and exposes each operation as an RxJava Completable, Maybe or
 * Single that does its work only when subscribed. Writes bind entity fields by position into
 * insert-or-update adapters or into pre-built shared statements, always inside a transaction.
 * Reads map cursor columns back to entities through enum switches, InstantMillisMapper, UriUtils
 * and JSON converters. Two read methods first collect feed ids, then fetch the rows keyed by those
 * ids from three other tables in batches of at most 999 before assembling ComponentHolder results.
 */
package com.cyletec.data.persistence.room.repo;

import android.database.Cursor;
import android.net.Uri;

import androidx.collection.ArrayMap;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.room.converter.DefaultEnumConverter;
import com.cyletec.internal.ActionLink;
import com.cyletec.internal.ActionType;
import com.cyletec.internal.CampaignNudge;
import com.cyletec.internal.ComponentHolder;
import com.cyletec.internal.FeedStore;
import com.cyletec.internal.GeoRadius;
import com.cyletec.internal.InstantMillisMapper;
import com.cyletec.internal.IntArrayJsonConverter;
import com.cyletec.internal.ItemActionJsonConverter;
import com.cyletec.internal.JourneyInfo;
import com.cyletec.internal.LinkType;
import com.cyletec.internal.NudgeCampaignContent;
import com.cyletec.internal.StatementBinder;
import com.cyletec.internal.TimeAndRadiusFilter;
import com.cyletec.internal.TimeRange;
import com.cyletec.internal.TimestampedBytes;
import com.cyletec.internal.UriUtils;
import com.cyletec.model.domain.campaign.NudgeStyle;
import com.cyletec.model.domain.place.GeoCoordinates;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.time.Instant;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Holds one database reference, the write adapters and shared statements built once in the
 * constructor, and two lazily looked-up converters. Every public method returns a deferred Rx
 * type, so calling it only binds arguments (for queries) and nothing touches the database until a
 * subscriber runs the callable.
 */
public final class RoomFeedRepository implements FeedStore {
  /**
   * Serialises the EnumSet of LinkType written to the `nudgeActionsOpened` column and parses it
   * back on every read path; created directly rather than fetched from the database, so it is
   * available before any query runs.
   */
  private final DefaultEnumConverter enumSetConverter = new DefaultEnumConverter();

  /**
   * The single database all adapters, statements and queries run against; every transaction begun
   * here must be ended in a finally block, which each method below does.
   */
  private final RoomDatabase database;

  /**
   * Insert adapter for TimestampedBytes rows, used only by insertBytes inside that method's
   * transaction.
   */
  private final EntityInsertionAdapter<TimestampedBytes> voucherInsertAdapter;

  /**
   * Shared statement used by markSeen; it is run with executeInsert and takes the seen time in
   * epoch milliseconds as its only parameter.
   */
  private final SharedSQLiteStatement syncInsertStatement;

  /**
   * Shared statement used by deleteBefore, bound with one epoch-millisecond parameter.
   */
  private final SharedSQLiteStatement deleteBeforeStatement;

  /**
   * Shared statement used by setNoteTime: parameter 1 is the time in epoch milliseconds, parameter
   * 2 the item id.
   */
  private final SharedSQLiteStatement updateLastModifiedStatement;

  /**
   * Shared statement with no parameters, run by beginSync.
   */
  private final SharedSQLiteStatement clearStatement;

  /**
   * Shared statement with no parameters, run by endSync.
   */
  private final SharedSQLiteStatement clearSyncStatement;

  /**
   * Shared statement used by deleteAllFor, bound with the item id as its single parameter.
   */
  private final SharedSQLiteStatement deleteByIdStatement;

  /**
   * Shared statement used by setNote, which binds the same link-type string to parameters 1 to 3
   * and the item id to parameter 4.
   */
  private final SharedSQLiteStatement updateActionTypesStatement;

  /**
   * Shared statement used by deleteStale, which binds the same timestamp to parameters 1 to 3.
   */
  private final SharedSQLiteStatement deleteExpiredStatement;

  /**
   * Insert-or-update adapter for the `feed` table: the insert half runs first, and the update
   * half, keyed on `id`, is used when the row already exists.
   */
  private final EntityUpsertionAdapter<JourneyInfo> __upsertionAdapterOfFeedEntity;

  /**
   * Insert-or-update adapter for the `info_nudge` table, keyed on `id` like the feed adapter.
   */
  private final EntityUpsertionAdapter<NudgeCampaignContent> __upsertionAdapterOfInfoNudgeEntity;

  /**
   * Insert-or-update adapter for the `offer_nudge` table, whose rows carry the twelve nudge
   * columns plus seven offer-specific ones.
   */
  private final EntityUpsertionAdapter<CampaignNudge> __upsertionAdapterOfOfferNudgeEntity;

  /**
   * Fetched on first use by getIntArrayConverter and then reused; stays null until a nudge is
   * written or read.
   */
  private IntArrayJsonConverter intArrayConverter;

  /**
   * Fetched on first use by getNudgeActionConverter and then reused for the `actions` JSON column.
   */
  private ItemActionJsonConverter nudgeActionConverter;

  /**
   * Builds every adapter and shared statement up front against the same database; the anonymous
   * adapters capture this instance so they can reach the converters and enum helpers when binding.
   */
  public RoomFeedRepository(RoomDatabase database) {
    this.database = database;
    this.voucherInsertAdapter = new VoucherInsertAdapter(database);
    this.syncInsertStatement = new FeedCacheExpiryStatement(database);
    this.deleteBeforeStatement = new ClearExpiredVoucherImagesStatement(database);
    this.updateLastModifiedStatement = new OfferNudgeRedeemStatement(database);
    this.clearStatement = new FeedMarkSyncedStatement(database);
    this.clearSyncStatement = new FeedDeleteSyncedStatement(database);
    this.deleteByIdStatement = new FeedMarkDetailsOpenedStatement(database);
    this.updateActionTypesStatement = new FeedAddNudgeActionOpenedStatement(database);
    this.deleteExpiredStatement = new FeedUpdateActiveStatement(database);
    // The insert and update halves below bind the same fifteen columns in the same order; if a
    // column is added or moved, both bind methods and both query strings must change together or
    // values land in the wrong columns.
    this.__upsertionAdapterOfFeedEntity = new EntityUpsertionAdapter<JourneyInfo>(new EntityInsertionAdapter<JourneyInfo>(database) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, JourneyInfo value) {
        // Positions follow the column list in createQuery: getName fills `id` (1), getTransport
        // `type` (2), getOrigin `vibeType` (3) and getDestination `communityId` (4).
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getTransport() == null) {
          stmt.bindNull(2);
        } else {
          // feedTypeToString turns the ActionType into its constant name, for example OFFER
          // becomes "OFFER", and throws IllegalArgumentException for any other constant, which
          // aborts the surrounding upsert transaction.
          final String _tmp = feedTypeToString(value.getTransport());
          stmt.bindString(2, _tmp);
        }
        if (value.getOrigin() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrigin());
        }
        if (value.getDestination() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDestination());
        }
        // Departure and arrival are stored as epoch milliseconds in `lastModified` (5) and
        // `expiration` (6); a null from the mapper becomes SQL NULL.
        final Long _tmp;
        _tmp = InstantMillisMapper.toEpochMillis(value.getDeparture());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = InstantMillisMapper.toEpochMillis(value.getArrival());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        // Booleans are stored as integers 1 or 0 in `sync` (7), `active` (8) and `detailsOpened`
        // (9), and the read paths turn any non-zero value back into true.
        final int _tmp_2;
        _tmp_2 = value.isCancelled() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isDelayed() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isHidden() ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        final String _tmp_5;
        // The excluded-modes EnumSet is stored as a single string in `nudgeActionsOpened` (10)
        // through enumSetConverter; a null result is bound as SQL NULL.
        _tmp_5 = enumSetConverter.serialize(value.getExcludedModes());
        if (_tmp_5 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_5);
        }
        // The optional conditions object is flattened into five columns, 11 to 15: time from, time
        // to, radius, centre latitude and centre longitude. Each nested null level clears the
        // columns beneath it so no stale value from a reused statement survives.
        final TimeAndRadiusFilter _tmpConditions = value.getConditions();
        if (_tmpConditions != null) {
          final TimeRange _tmpTimeRange = _tmpConditions.getTimeRange();
          if (_tmpTimeRange != null) {
            final Long _tmp_6;
            _tmp_6 = InstantMillisMapper.toEpochMillis(_tmpTimeRange.getFrom());
            if (_tmp_6 == null) {
              stmt.bindNull(11);
            } else {
              stmt.bindLong(11, _tmp_6);
            }
            final Long _tmp_7;
            _tmp_7 = InstantMillisMapper.toEpochMillis(_tmpTimeRange.getTo());
            if (_tmp_7 == null) {
              stmt.bindNull(12);
            } else {
              stmt.bindLong(12, _tmp_7);
            }
          } else {
            stmt.bindNull(11);
            stmt.bindNull(12);
          }
          // The radius is bound as a whole number in column 13, and the centre coordinates go into
          // 14 and 15 only when a centre exists; a radius without a centre leaves both coordinate
          // columns NULL.
          final GeoRadius _tmpRadius = _tmpConditions.getRadius();
          if (_tmpRadius != null) {
            stmt.bindLong(13, _tmpRadius.getRadius());
            final GeoCoordinates _tmpCenter = _tmpRadius.getCenter();
            if (_tmpCenter != null) {
              stmt.bindDouble(14, _tmpCenter.getLat());
              stmt.bindDouble(15, _tmpCenter.getLon());
            } else {
              stmt.bindNull(14);
              stmt.bindNull(15);
            }
          } else {
            stmt.bindNull(13);
            stmt.bindNull(14);
            stmt.bindNull(15);
          }
        } else {
          // With no conditions at all, indexes 11 to 14 are passed to StatementBinder.bindNulls
          // and column 15 is set to NULL directly, so all five constraint columns are covered.
          StatementBinder.bindNulls(stmt, 11, 12, 13, 14);
          stmt.bindNull(15);
        }
      }

      @Override
      protected String createQuery() {
        // Fifteen placeholders, one per column in the order the bind method uses.
        return "INSERT INTO `feed` (`id`,`type`,`vibeType`,`communityId`,`lastModified`,`expiration`,`sync`,`active`,`detailsOpened`,`nudgeActionsOpened`,`constraint_time_from`,`constraint_time_to`,`constraint_location_radius`,`constraint_location_center_lat`,`constraint_location_center_lon`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    }, new EntityDeletionOrUpdateAdapter<JourneyInfo>(database) {
      // Same bindings as the insert half for columns 1 to 15, plus a sixteenth parameter for the
      // WHERE clause.
      @Override
      protected void bind(SupportSQLiteStatement stmt, JourneyInfo value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getTransport() == null) {
          stmt.bindNull(2);
        } else {
          final String _tmp = feedTypeToString(value.getTransport());
          stmt.bindString(2, _tmp);
        }
        if (value.getOrigin() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrigin());
        }
        if (value.getDestination() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDestination());
        }
        final Long _tmp;
        _tmp = InstantMillisMapper.toEpochMillis(value.getDeparture());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = InstantMillisMapper.toEpochMillis(value.getArrival());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        final int _tmp_2;
        _tmp_2 = value.isCancelled() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isDelayed() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isHidden() ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        final String _tmp_5;
        _tmp_5 = enumSetConverter.serialize(value.getExcludedModes());
        if (_tmp_5 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_5);
        }
        final TimeAndRadiusFilter _tmpConditions = value.getConditions();
        if (_tmpConditions != null) {
          final TimeRange _tmpTimeRange = _tmpConditions.getTimeRange();
          if (_tmpTimeRange != null) {
            final Long _tmp_6;
            _tmp_6 = InstantMillisMapper.toEpochMillis(_tmpTimeRange.getFrom());
            if (_tmp_6 == null) {
              stmt.bindNull(11);
            } else {
              stmt.bindLong(11, _tmp_6);
            }
            final Long _tmp_7;
            _tmp_7 = InstantMillisMapper.toEpochMillis(_tmpTimeRange.getTo());
            if (_tmp_7 == null) {
              stmt.bindNull(12);
            } else {
              stmt.bindLong(12, _tmp_7);
            }
          } else {
            stmt.bindNull(11);
            stmt.bindNull(12);
          }
          final GeoRadius _tmpRadius = _tmpConditions.getRadius();
          if (_tmpRadius != null) {
            stmt.bindLong(13, _tmpRadius.getRadius());
            final GeoCoordinates _tmpCenter = _tmpRadius.getCenter();
            if (_tmpCenter != null) {
              stmt.bindDouble(14, _tmpCenter.getLat());
              stmt.bindDouble(15, _tmpCenter.getLon());
            } else {
              stmt.bindNull(14);
              stmt.bindNull(15);
            }
          } else {
            stmt.bindNull(13);
            stmt.bindNull(14);
            stmt.bindNull(15);
          }
        } else {
          StatementBinder.bindNulls(stmt, 11, 12, 13, 14);
          stmt.bindNull(15);
        }
        // Parameter 16 is the key of the row to update and uses the same value as column 1; when
        // getName is null the WHERE clause compares `id` to NULL and updates nothing.
        if (value.getName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getName());
        }
      }

      @Override
      protected String createQuery() {
        // Rewrites every column, including `id` itself, for the row matched by the last parameter.
        return "UPDATE `feed` SET `id` = ?,`type` = ?,`vibeType` = ?,`communityId` = ?,`lastModified` = ?,`expiration` = ?,`sync` = ?,`active` = ?,`detailsOpened` = ?,`nudgeActionsOpened` = ?,`constraint_time_from` = ?,`constraint_time_to` = ?,`constraint_location_radius` = ?,`constraint_location_center_lat` = ?,`constraint_location_center_lon` = ? WHERE `id` = ?";
      }
    });
    // Twelve columns, bound in the order of the `info_nudge` column list; the update half below
    // repeats them and adds the id for its WHERE clause.
    this.__upsertionAdapterOfInfoNudgeEntity = new EntityUpsertionAdapter<NudgeCampaignContent>(new EntityInsertionAdapter<NudgeCampaignContent>(database) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, NudgeCampaignContent value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getStyle() == null) {
          stmt.bindNull(2);
        } else {
          final String _tmp = nudgeStyleToString(value.getStyle());
          stmt.bindString(2, _tmp);
        }
        if (value.getNudgeTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNudgeTitle());
        }
        if (value.getNudgeText() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNudgeText());
        }
        final String _tmp_1;
        _tmp_1 = UriUtils.toUriString(value.getDetailUri());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        // The colour is a primitive int widened to long, so it is always bound and can never be
        // NULL.
        stmt.bindLong(6, (long)value.getBackgroundColor());
        final String _tmp_2;
        // The gradient int array is stored as JSON text through the lazily fetched converter; a
        // null result is bound as SQL NULL.
        _tmp_2 = getIntArrayConverter().toJson(value.getBackgroundColorGradient());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        final String _tmp_3;
        // Each Uri field is turned into its string form by UriUtils; a null string becomes SQL
        // NULL, and the read paths parse it back with UriUtils.parseUri.
        _tmp_3 = UriUtils.toUriString(value.getBackgroundImageUri());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = UriUtils.toUriString(value.getImageUri());
        if (_tmp_4 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_4);
        }
        if (value.getImageDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageDescription());
        }
        final String _tmp_5;
        _tmp_5 = UriUtils.toUriString(value.getAnimationOverlayUri());
        if (_tmp_5 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_5);
        }
        final String _tmp_6;
        // The list of actions is stored as one JSON string in the `actions` column.
        _tmp_6 = getNudgeActionConverter().toJson(value.getActions());
        if (_tmp_6 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_6);
        }
      }

      @Override
      protected String createQuery() {
        return "INSERT INTO `info_nudge` (`id`,`style`,`title`,`text`,`detailUri`,`backgroundColor`,`backgroundColorGradient`,`backgroundImageUri`,`imageUri`,`imageDescription`,`animationOverlayUri`,`actions`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    }, new EntityDeletionOrUpdateAdapter<NudgeCampaignContent>(database) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, NudgeCampaignContent value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getStyle() == null) {
          stmt.bindNull(2);
        } else {
          final String _tmp = nudgeStyleToString(value.getStyle());
          stmt.bindString(2, _tmp);
        }
        if (value.getNudgeTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNudgeTitle());
        }
        if (value.getNudgeText() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNudgeText());
        }
        final String _tmp_1;
        _tmp_1 = UriUtils.toUriString(value.getDetailUri());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        stmt.bindLong(6, (long)value.getBackgroundColor());
        final String _tmp_2;
        _tmp_2 = getIntArrayConverter().toJson(value.getBackgroundColorGradient());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = UriUtils.toUriString(value.getBackgroundImageUri());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = UriUtils.toUriString(value.getImageUri());
        if (_tmp_4 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_4);
        }
        if (value.getImageDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageDescription());
        }
        final String _tmp_5;
        _tmp_5 = UriUtils.toUriString(value.getAnimationOverlayUri());
        if (_tmp_5 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = getNudgeActionConverter().toJson(value.getActions());
        if (_tmp_6 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_6);
        }
        // Parameter 13 is the WHERE key; a null id matches no row, so the update does nothing.
        if (value.getId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getId());
        }
      }

      @Override
      protected String createQuery() {
        return "UPDATE `info_nudge` SET `id` = ?,`style` = ?,`title` = ?,`text` = ?,`detailUri` = ?,`backgroundColor` = ?,`backgroundColorGradient` = ?,`backgroundImageUri` = ?,`imageUri` = ?,`imageDescription` = ?,`animationOverlayUri` = ?,`actions` = ? WHERE `id` = ?";
      }
    });
    // Offer nudges bind the seven offer-specific columns first (1 to 7), then the twelve shared
    // nudge columns (8 to 19), matching the column order in createQuery.
    this.__upsertionAdapterOfOfferNudgeEntity = new EntityUpsertionAdapter<CampaignNudge>(new EntityInsertionAdapter<CampaignNudge>(database) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, CampaignNudge value) {
        // getTargetUri fills `offerIcon` (1); getTitle3, getBody, getButtonText and getButtonLabel
        // fill `offerTitle`, `offerText`, `redeemText` and `redeemToken` (2 to 5).
        final String _tmp;
        _tmp = UriUtils.toUriString(value.getTargetUri());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getTitle3() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle3());
        }
        if (value.getBody() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBody());
        }
        if (value.getButtonText() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getButtonText());
        }
        if (value.getButtonLabel() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getButtonLabel());
        }
        final Long _tmp_1;
        // getStartTime goes into `expiration` (6) and getEndTime into `redeemedAt` (7), both as
        // epoch milliseconds or NULL.
        _tmp_1 = InstantMillisMapper.toEpochMillis(value.getStartTime());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = InstantMillisMapper.toEpochMillis(value.getEndTime());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
        // From here the bindings mirror the info-nudge layout shifted by seven: id at 8, style at
        // 9, up to actions at 19.
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getId());
        }
        if (value.getStyle() == null) {
          stmt.bindNull(9);
        } else {
          final String _tmp_3 = nudgeStyleToString(value.getStyle());
          stmt.bindString(9, _tmp_3);
        }
        if (value.getNudgeTitle() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNudgeTitle());
        }
        if (value.getNudgeText() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getNudgeText());
        }
        final String _tmp_4;
        _tmp_4 = UriUtils.toUriString(value.getDetailUri());
        if (_tmp_4 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_4);
        }
        stmt.bindLong(13, (long)value.getBackgroundColor());
        final String _tmp_5;
        _tmp_5 = getIntArrayConverter().toJson(value.getBackgroundColorGradient());
        if (_tmp_5 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = UriUtils.toUriString(value.getBackgroundImageUri());
        if (_tmp_6 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = UriUtils.toUriString(value.getImageUri());
        if (_tmp_7 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_7);
        }
        if (value.getImageDescription() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getImageDescription());
        }
        final String _tmp_8;
        _tmp_8 = UriUtils.toUriString(value.getAnimationOverlayUri());
        if (_tmp_8 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_8);
        }
        final String _tmp_9;
        _tmp_9 = getNudgeActionConverter().toJson(value.getActions());
        if (_tmp_9 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_9);
        }
      }

      @Override
      protected String createQuery() {
        return "INSERT INTO `offer_nudge` (`offerIcon`,`offerTitle`,`offerText`,`redeemText`,`redeemToken`,`expiration`,`redeemedAt`,`id`,`style`,`title`,`text`,`detailUri`,`backgroundColor`,`backgroundColorGradient`,`backgroundImageUri`,`imageUri`,`imageDescription`,`animationOverlayUri`,`actions`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    }, new EntityDeletionOrUpdateAdapter<CampaignNudge>(database) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, CampaignNudge value) {
        final String _tmp;
        _tmp = UriUtils.toUriString(value.getTargetUri());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getTitle3() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle3());
        }
        if (value.getBody() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBody());
        }
        if (value.getButtonText() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getButtonText());
        }
        if (value.getButtonLabel() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getButtonLabel());
        }
        final Long _tmp_1;
        _tmp_1 = InstantMillisMapper.toEpochMillis(value.getStartTime());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = InstantMillisMapper.toEpochMillis(value.getEndTime());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getId());
        }
        if (value.getStyle() == null) {
          stmt.bindNull(9);
        } else {
          final String _tmp_3 = nudgeStyleToString(value.getStyle());
          stmt.bindString(9, _tmp_3);
        }
        if (value.getNudgeTitle() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNudgeTitle());
        }
        if (value.getNudgeText() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getNudgeText());
        }
        final String _tmp_4;
        _tmp_4 = UriUtils.toUriString(value.getDetailUri());
        if (_tmp_4 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_4);
        }
        stmt.bindLong(13, (long)value.getBackgroundColor());
        final String _tmp_5;
        _tmp_5 = getIntArrayConverter().toJson(value.getBackgroundColorGradient());
        if (_tmp_5 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = UriUtils.toUriString(value.getBackgroundImageUri());
        if (_tmp_6 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = UriUtils.toUriString(value.getImageUri());
        if (_tmp_7 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_7);
        }
        if (value.getImageDescription() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getImageDescription());
        }
        final String _tmp_8;
        _tmp_8 = UriUtils.toUriString(value.getAnimationOverlayUri());
        if (_tmp_8 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_8);
        }
        final String _tmp_9;
        _tmp_9 = getNudgeActionConverter().toJson(value.getActions());
        if (_tmp_9 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_9);
        }
        // Parameter 20 is the WHERE key for the update half, taken from the same id as column 8.
        if (value.getId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getId());
        }
      }

      @Override
      protected String createQuery() {
        return "UPDATE `offer_nudge` SET `offerIcon` = ?,`offerTitle` = ?,`offerText` = ?,`redeemText` = ?,`redeemToken` = ?,`expiration` = ?,`redeemedAt` = ?,`id` = ?,`style` = ?,`title` = ?,`text` = ?,`detailUri` = ?,`backgroundColor` = ?,`backgroundColorGradient` = ?,`backgroundImageUri` = ?,`imageUri` = ?,`imageDescription` = ?,`animationOverlayUri` = ?,`actions` = ? WHERE `id` = ?";
      }
    });
  }

  /**
   * Synchronized so that concurrent binds and reads look up the converter from the database at
   * most once and all see the same instance afterwards.
   */
  private synchronized IntArrayJsonConverter getIntArrayConverter() {
    if (intArrayConverter == null) {
      intArrayConverter = database.getTypeConverter(IntArrayJsonConverter.class);
    }
    return intArrayConverter;
  }

  /**
   * Maps each LinkType to its constant name for binding; null stays null, and a constant not
   * listed throws IllegalArgumentException, which fails the Completable that called it.
   */
  private static String actionTypeToString(LinkType value) {
    if (value == null) return null;
    switch (value) {
      case AFFILIATE: return "AFFILIATE";
      case CONDITIONS: return "CONDITIONS";
      case GENERIC: return "GENERIC";
      case SUPPORT_FORM: return "SUPPORT_FORM";
      case UNKNOWN: return "UNKNOWN";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + value);
    }
  }

  /**
   * Maps ActionType to the text stored in `type`, the inverse of feedTypeToString_stringToEnum;
   * both switches must list the same constants or a stored value can no longer be read back.
   */
  private static String feedTypeToString(ActionType value) {
    if (value == null) return null;
    switch (value) {
      case UNKNOWN: return "UNKNOWN";
      case INFO: return "INFO";
      case OFFER: return "OFFER";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + value);
    }
  }

  /**
   * Maps NudgeStyle to the text stored in the `style` column; must stay in step with
   * __nudgeStyle_stringToEnum.
   */
  private static String nudgeStyleToString(NudgeStyle value) {
    if (value == null) return null;
    switch (value) {
      case DEFAULT: return "DEFAULT";
      case SMALL: return "SMALL";
      case MEDIUM: return "MEDIUM";
      case LARGE: return "LARGE";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + value);
    }
  }

  /**
   * Fills the given map in place: each key is an id, and its value becomes the `info_nudge` row
   * with that id. Keys with no matching row keep the null value they came in with.
   */
  private void __fetchRelationshipinfoNudgeAsifeaturePlanRecommendation(final ArrayMap<String, NudgeCampaignContent> map) {
    final Set<String> __mapKeySet = map.keySet();
    // An empty key set would produce an `IN ()` clause, so the method returns early with nothing
    // to fetch.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Too many keys for one query: look them up in chunks of 999
    if (map.size() > 999) {
      // Keys are copied into a scratch map in batches of 999 and each batch is fetched by a
      // recursive call, which then takes the single-query path. For 2,100 keys this makes three
      // calls of 999, 999 and 102 keys.
      final ArrayMap<String, NudgeCampaignContent> _tmpInnerMap = new ArrayMap<String, NudgeCampaignContent>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipinfoNudgeAsifeaturePlanRecommendation(_tmpInnerMap);
          // Copies the batch's fetched values back into the caller's map; the keys already exist
          // there, so only their values change.
          map.putAll((Map<String, NudgeCampaignContent>) _tmpInnerMap);
          _tmpInnerMap.clear();
          _tmpIndex = 0;
        }
      }
      // Handles the final partial batch; when the key count is an exact multiple of 999 the
      // counter is 0 here and no extra call is made.
      if (_tmpIndex > 0) {
        __fetchRelationshipinfoNudgeAsifeaturePlanRecommendation(_tmpInnerMap);
        map.putAll((Map<String, NudgeCampaignContent>) _tmpInnerMap);
      }
      return;
    }
    // Builds one SELECT with a placeholder per key, for example three keys give `IN (?,?,?)`, so
    // the key values are bound as parameters rather than pasted into the SQL text.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`style`,`title`,`text`,`detailUri`,`backgroundColor`,`backgroundColorGradient`,`backgroundImageUri`,`imageUri`,`imageDescription`,`animationOverlayUri`,`actions` FROM `info_nudge` WHERE `id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bound argument per key, since the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The query runs on the calling thread; the public callers invoke this inside their own
    // transaction, so the feed rows and these rows are read together.
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      // If the result has no `id` column there is no way to match rows to keys, so the method
      // returns and leaves every value null.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These indexes are positions in the SELECT list above, not lookups: 3 is `text`, 4
      // `detailUri`, 5 `backgroundColor`, 6 `backgroundColorGradient`, 7 `backgroundImageUri`, 8
      // `imageUri`, 9 `imageDescription`, 10 `animationOverlayUri` and 11 `actions`, whatever the
      // local names say.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfStyle = 1;
      final int _cursorIndexOfTitle = 2;
      final int _cursorIndexOfHeadline = 3;
      final int _cursorIndexOfIconUri = 4;
      final int _cursorIndexOfWeight = 5;
      final int _cursorIndexOfSizes = 6;
      final int _cursorIndexOfBackgroundUri = 7;
      final int _cursorIndexOfActionUri = 8;
      final int _cursorIndexOfActionLabel = 9;
      final int _cursorIndexOfThumbnailUri = 10;
      final int _cursorIndexOfItems = 11;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // Only ids that were requested are filled in; any extra row is skipped.
        if (map.containsKey(_tmpKey)) {
          final String _tmpId;
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getString(_cursorIndexOfId);
          }
          final NudgeStyle _tmpStyle;
          final String _tmp;
          // The style is read without a null check because a NULL column reads as a null string,
          // which __nudgeStyle_stringToEnum maps back to null.
          _tmp = _cursor.getString(_cursorIndexOfStyle);
          _tmpStyle = __nudgeStyle_stringToEnum(_tmp);
          final String _tmpTitle;
          if (_cursor.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          }
          final String _tmpText;
          if (_cursor.isNull(_cursorIndexOfHeadline)) {
            _tmpText = null;
          } else {
            _tmpText = _cursor.getString(_cursorIndexOfHeadline);
          }
          final Uri _tmpDetailUri;
          final String _tmp_1;
          if (_cursor.isNull(_cursorIndexOfIconUri)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getString(_cursorIndexOfIconUri);
          }
          _tmpDetailUri = UriUtils.parseUri(_tmp_1);
          final int _tmpBackgroundColor;
          // A NULL `backgroundColor` reads back as 0 from getInt, since the entity holds a
          // primitive int.
          _tmpBackgroundColor = _cursor.getInt(_cursorIndexOfWeight);
          final int[] _tmpBackgroundColorGradient;
          final String _tmp_2;
          if (_cursor.isNull(_cursorIndexOfSizes)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getString(_cursorIndexOfSizes);
          }
          _tmpBackgroundColorGradient = getIntArrayConverter().fromJson(_tmp_2);
          final Uri _tmpBackgroundImageUri;
          final String _tmp_3;
          if (_cursor.isNull(_cursorIndexOfBackgroundUri)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _cursor.getString(_cursorIndexOfBackgroundUri);
          }
          _tmpBackgroundImageUri = UriUtils.parseUri(_tmp_3);
          final Uri _tmpImageUri;
          final String _tmp_4;
          if (_cursor.isNull(_cursorIndexOfActionUri)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getString(_cursorIndexOfActionUri);
          }
          _tmpImageUri = UriUtils.parseUri(_tmp_4);
          final String _tmpImageDescription;
          if (_cursor.isNull(_cursorIndexOfActionLabel)) {
            _tmpImageDescription = null;
          } else {
            _tmpImageDescription = _cursor.getString(_cursorIndexOfActionLabel);
          }
          final Uri _tmpAnimationOverlayUri;
          final String _tmp_5;
          if (_cursor.isNull(_cursorIndexOfThumbnailUri)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _cursor.getString(_cursorIndexOfThumbnailUri);
          }
          _tmpAnimationOverlayUri = UriUtils.parseUri(_tmp_5);
          final List<ActionLink> _tmpItems;
          final String _tmp_6;
          if (_cursor.isNull(_cursorIndexOfItems)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _cursor.getString(_cursorIndexOfItems);
          }
          _tmpItems = getNudgeActionConverter().fromJson(_tmp_6);
          // The cursor row replaces the placeholder null; if two rows shared one id, the later row
          // would win.
          map.put(_tmpKey, new NudgeCampaignContent(_tmpId,_tmpStyle,_tmpTitle,_tmpText,_tmpDetailUri,_tmpBackgroundColor,_tmpBackgroundColorGradient,_tmpBackgroundImageUri,_tmpImageUri,_tmpImageDescription,_tmpAnimationOverlayUri,_tmpItems));
        }
      }
    } finally {
      // The cursor is closed even when parsing throws, for example on an unknown style string.
      _cursor.close();
    }
  }

  /**
   * Same batching and in-place filling as the info-nudge lookup, but against `offer_nudge` and
   * producing CampaignNudge values.
   */
  private void __fetchRelationshipofferNudgeAsifeaturePlanRecommendation(
      final ArrayMap<String, CampaignNudge> map) {
    final Set<String> __mapKeySet = map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Too many keys for one query: look them up in chunks of 999
    if (map.size() > 999) {
      final ArrayMap<String, CampaignNudge> _tmpInnerMap = new ArrayMap<String, CampaignNudge>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipofferNudgeAsifeaturePlanRecommendation(_tmpInnerMap);
          map.putAll((Map<String, CampaignNudge>) _tmpInnerMap);
          _tmpInnerMap.clear();
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipofferNudgeAsifeaturePlanRecommendation(_tmpInnerMap);
        map.putAll((Map<String, CampaignNudge>) _tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `offerIcon`,`offerTitle`,`offerText`,`redeemText`,`redeemToken`,`expiration`,`redeemedAt`,`id`,`style`,`title`,`text`,`detailUri`,`backgroundColor`,`backgroundColorGradient`,`backgroundImageUri`,`imageUri`,`imageDescription`,`animationOverlayUri`,`actions` FROM `offer_nudge` WHERE `id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Positions in the SELECT list: 0 to 6 are the offer columns (`offerIcon` to `redeemedAt`),
      // 7 is `id`, 8 `style`, and 9 to 18 follow the shared nudge columns in table order.
      final int _cursorIndexOfTargetUri = 0;
      final int _cursorIndexOfTitle3 = 1;
      final int _cursorIndexOfBody = 2;
      final int _cursorIndexOfButtonText = 3;
      final int _cursorIndexOfButtonLabel = 4;
      final int _cursorIndexOfStartTime = 5;
      final int _cursorIndexOfEndTime = 6;
      final int _cursorIndexOfId = 7;
      final int _cursorIndexOfStyle = 8;
      final int _cursorIndexOfTitle = 9;
      final int _cursorIndexOfHeadline = 10;
      final int _cursorIndexOfIconUri = 11;
      final int _cursorIndexOfWeight = 12;
      final int _cursorIndexOfSizes = 13;
      final int _cursorIndexOfBackgroundUri = 14;
      final int _cursorIndexOfActionUri = 15;
      final int _cursorIndexOfActionLabel = 16;
      final int _cursorIndexOfThumbnailUri = 17;
      final int _cursorIndexOfItems = 18;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        if (map.containsKey(_tmpKey)) {
          final Uri _tmpTargetUri;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfTargetUri)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfTargetUri);
          }
          _tmpTargetUri = UriUtils.parseUri(_tmp);
          final String _tmpTitle3;
          if (_cursor.isNull(_cursorIndexOfTitle3)) {
            _tmpTitle3 = null;
          } else {
            _tmpTitle3 = _cursor.getString(_cursorIndexOfTitle3);
          }
          final String _tmpBody;
          if (_cursor.isNull(_cursorIndexOfBody)) {
            _tmpBody = null;
          } else {
            _tmpBody = _cursor.getString(_cursorIndexOfBody);
          }
          final String _tmpButtonText;
          if (_cursor.isNull(_cursorIndexOfButtonText)) {
            _tmpButtonText = null;
          } else {
            _tmpButtonText = _cursor.getString(_cursorIndexOfButtonText);
          }
          final String _tmpButtonLabel;
          if (_cursor.isNull(_cursorIndexOfButtonLabel)) {
            _tmpButtonLabel = null;
          } else {
            _tmpButtonLabel = _cursor.getString(_cursorIndexOfButtonLabel);
          }
          final Instant _tmpStartTime;
          final Long _tmp_1;
          if (_cursor.isNull(_cursorIndexOfStartTime)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getLong(_cursorIndexOfStartTime);
          }
          _tmpStartTime = InstantMillisMapper.fromEpochMillis(_tmp_1);
          final Instant _tmpEndTime;
          final Long _tmp_2;
          if (_cursor.isNull(_cursorIndexOfEndTime)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getLong(_cursorIndexOfEndTime);
          }
          _tmpEndTime = InstantMillisMapper.fromEpochMillis(_tmp_2);
          final String _tmpId;
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getString(_cursorIndexOfId);
          }
          final NudgeStyle _tmpStyle;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfStyle);
          _tmpStyle = __nudgeStyle_stringToEnum(_tmp_3);
          final String _tmpNudgeTitle;
          if (_cursor.isNull(_cursorIndexOfTitle)) {
            _tmpNudgeTitle = null;
          } else {
            _tmpNudgeTitle = _cursor.getString(_cursorIndexOfTitle);
          }
          final String _tmpNudgeText;
          if (_cursor.isNull(_cursorIndexOfHeadline)) {
            _tmpNudgeText = null;
          } else {
            _tmpNudgeText = _cursor.getString(_cursorIndexOfHeadline);
          }
          final Uri _tmpDetailUri;
          final String _tmp_4;
          if (_cursor.isNull(_cursorIndexOfIconUri)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getString(_cursorIndexOfIconUri);
          }
          _tmpDetailUri = UriUtils.parseUri(_tmp_4);
          final int _tmpBackgroundColor;
          _tmpBackgroundColor = _cursor.getInt(_cursorIndexOfWeight);
          final int[] _tmpBackgroundColorGradient;
          final String _tmp_5;
          if (_cursor.isNull(_cursorIndexOfSizes)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _cursor.getString(_cursorIndexOfSizes);
          }
          _tmpBackgroundColorGradient = getIntArrayConverter().fromJson(_tmp_5);
          final Uri _tmpBackgroundImageUri;
          final String _tmp_6;
          if (_cursor.isNull(_cursorIndexOfBackgroundUri)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _cursor.getString(_cursorIndexOfBackgroundUri);
          }
          _tmpBackgroundImageUri = UriUtils.parseUri(_tmp_6);
          final Uri _tmpImageUri;
          final String _tmp_7;
          if (_cursor.isNull(_cursorIndexOfActionUri)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _cursor.getString(_cursorIndexOfActionUri);
          }
          _tmpImageUri = UriUtils.parseUri(_tmp_7);
          final String _tmpImageDescription;
          if (_cursor.isNull(_cursorIndexOfActionLabel)) {
            _tmpImageDescription = null;
          } else {
            _tmpImageDescription = _cursor.getString(_cursorIndexOfActionLabel);
          }
          final Uri _tmpAnimationOverlayUri;
          final String _tmp_8;
          if (_cursor.isNull(_cursorIndexOfThumbnailUri)) {
            _tmp_8 = null;
          } else {
            _tmp_8 = _cursor.getString(_cursorIndexOfThumbnailUri);
          }
          _tmpAnimationOverlayUri = UriUtils.parseUri(_tmp_8);
          final List<ActionLink> _tmpItems;
          final String _tmp_9;
          if (_cursor.isNull(_cursorIndexOfItems)) {
            _tmp_9 = null;
          } else {
            _tmp_9 = _cursor.getString(_cursorIndexOfItems);
          }
          _tmpItems = getNudgeActionConverter().fromJson(_tmp_9);
          // The constructor takes the twelve shared nudge values first and the seven offer values
          // after them, which is the reverse of the column order in the table.
          map.put(_tmpKey, new CampaignNudge(_tmpId,_tmpStyle,_tmpNudgeTitle,_tmpNudgeText,_tmpDetailUri,_tmpBackgroundColor,_tmpBackgroundColorGradient,_tmpBackgroundImageUri,_tmpImageUri,_tmpImageDescription,_tmpAnimationOverlayUri,_tmpItems,_tmpTargetUri,_tmpTitle3,_tmpBody,_tmpButtonText,_tmpButtonLabel,_tmpStartTime,_tmpEndTime));
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Same batching and in-place filling as the nudge lookups, against the three-column `voucher`
   * table, producing TimestampedBytes values.
   */
  private void __fetchRelationshipvoucherAsifeaturePlanRecommendation(
      final ArrayMap<String, TimestampedBytes> map) {
    final Set<String> __mapKeySet = map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Too many keys for one query: look them up in chunks of 999
    if (map.size() > 999) {
      final ArrayMap<String, TimestampedBytes> _tmpInnerMap = new ArrayMap<String, TimestampedBytes>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipvoucherAsifeaturePlanRecommendation(_tmpInnerMap);
          map.putAll((Map<String, TimestampedBytes>) _tmpInnerMap);
          _tmpInnerMap.clear();
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipvoucherAsifeaturePlanRecommendation(_tmpInnerMap);
        map.putAll((Map<String, TimestampedBytes>) _tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`image`,`validUntil` FROM `voucher` WHERE `id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfImage = 1;
      final int _cursorIndexOfValidUntil = 2;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        if (map.containsKey(_tmpKey)) {
          final String _tmpId;
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getString(_cursorIndexOfId);
          }
          final byte[] _tmpImage;
          if (_cursor.isNull(_cursorIndexOfImage)) {
            _tmpImage = null;
          } else {
            // The raw byte contents of the `image` column are read as a blob; NULL stays null.
            _tmpImage = _cursor.getBlob(_cursorIndexOfImage);
          }
          final Instant _tmpValidUntil;
          final Long _tmp;
          if (_cursor.isNull(_cursorIndexOfValidUntil)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getLong(_cursorIndexOfValidUntil);
          }
          _tmpValidUntil = InstantMillisMapper.fromEpochMillis(_tmp);
          map.put(_tmpKey, new TimestampedBytes(_tmpId,_tmpImage,_tmpValidUntil));
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Synchronized lazy lookup of the actions JSON converter, so a single instance is fetched from
   * the database and shared by all binds and reads.
   */
  private synchronized ItemActionJsonConverter getNudgeActionConverter() {
    if (nudgeActionConverter == null) {
      nudgeActionConverter = database.getTypeConverter(ItemActionJsonConverter.class);
    }
    return nudgeActionConverter;
  }

  /**
   * Parses the `type` column back into ActionType; null stays null, and any other text throws
   * IllegalArgumentException, which fails the whole read.
   */
  private static ActionType feedTypeToString_stringToEnum(String value) {
    if (value == null) return null;
    switch (value) {
      case "UNKNOWN": return ActionType.UNKNOWN;
      case "INFO": return ActionType.INFO;
      case "OFFER": return ActionType.OFFER;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
    }
  }

  /**
   * Parses the `style` column; null stays null, and unknown text throws IllegalArgumentException,
   * so a stored style must be one of these four names.
   */
  private static NudgeStyle __nudgeStyle_stringToEnum(String value) {
    if (value == null) return null;
    switch (value) {
      case "DEFAULT": return NudgeStyle.DEFAULT;
      case "SMALL": return NudgeStyle.SMALL;
      case "MEDIUM": return NudgeStyle.MEDIUM;
      case "LARGE": return NudgeStyle.LARGE;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
    }
  }

  /**
   * Runs setNote's shared statement once per subscription, inside its own transaction.
   */
  @Override
  public Completable setNote(final String actionId, final LinkType actionType) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // acquire hands out the cached statement when it is free or a fresh one when another
        // caller holds it, so it must be released in the finally block below.
        final SupportSQLiteStatement _stmt = updateActionTypesStatement.acquire();
        // The same link type is bound three times, to parameters 1, 2 and 3; the string is
        // recomputed each time, and a null type makes all three NULL.
        if (actionType == null) {
          _stmt.bindNull(1);
        } else {
          final String _tmp = actionTypeToString(actionType);
          _stmt.bindString(1, _tmp);
        }
        if (actionType == null) {
          _stmt.bindNull(2);
        } else {
          final String _tmp_1 = actionTypeToString(actionType);
          _stmt.bindString(2, _tmp_1);
        }
        if (actionType == null) {
          _stmt.bindNull(3);
        } else {
          final String _tmp_2 = actionTypeToString(actionType);
          _stmt.bindString(3, _tmp_2);
        }
        if (actionId == null) {
          _stmt.bindNull(4);
        } else {
          _stmt.bindString(4, actionId);
        }
        // Binding happens before the transaction starts; the update is committed only if it
        // returns without throwing, because setTransactionSuccessful is skipped on an exception.
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          // The statement is released after the transaction ends, on both the success and the
          // failure path, so the next caller can reuse it.
          updateActionTypesStatement.release(_stmt);
        }
      }
    });
  }

  /**
   * Binds the time as epoch milliseconds and the item id, then runs the update in its own
   * transaction; a null time is bound as SQL NULL.
   */
  @Override
  public Completable setNoteTime(final String actionId, final Instant actionTime) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = updateLastModifiedStatement.acquire();
        final Long _tmp;
        _tmp = InstantMillisMapper.toEpochMillis(actionTime);
        if (_tmp == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindLong(1, _tmp);
        }
        if (actionId == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, actionId);
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          updateLastModifiedStatement.release(_stmt);
        }
      }
    });
  }

  /**
   * Runs an insert with the seen time as its only parameter, in its own transaction.
   */
  @Override
  public Completable markSeen(final Instant lastSeen) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = syncInsertStatement.acquire();
        final Long _tmp;
        _tmp = InstantMillisMapper.toEpochMillis(lastSeen);
        if (_tmp == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindLong(1, _tmp);
        }
        database.beginTransaction();
        try {
          // executeInsert is used here rather than executeUpdateDelete; the row id it returns is
          // ignored.
          _stmt.executeInsert();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          syncInsertStatement.release(_stmt);
        }
      }
    });
  }

  /**
   * Inserts all given records in one transaction, so if any insert throws none of them are kept.
   */
  @Override
  public Completable insertBytes(final TimestampedBytes... vouchers) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          // An empty varargs array inserts nothing and still commits an empty transaction.
          voucherInsertAdapter.insert(vouchers);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  /**
   * Inserts or updates all given journeys in a single transaction; a failure on any item rolls
   * back the whole batch.
   */
  @Override
  public Completable insertJourney(final JourneyInfo... items) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          __upsertionAdapterOfFeedEntity.upsert(items);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  /**
   * Inserts or updates all given info nudges in one transaction, with the same all-or-nothing rule
   * as insertJourney.
   */
  @Override
  public Completable insertInfoNudges(final NudgeCampaignContent... advice) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          __upsertionAdapterOfInfoNudgeEntity.upsert(advice);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  /**
   * Inserts or updates all given offer nudges in one transaction, with the same all-or-nothing
   * rule.
   */
  @Override
  public Completable insertOfferNudges(final CampaignNudge... offers) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          __upsertionAdapterOfOfferNudgeEntity.upsert(offers);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  /**
   * Reads one feed row by id and attaches the info nudge, offer nudge and byte record that share
   * that id, emitting nothing when no feed row matches.
   */
  @Override
  public Maybe<ComponentHolder> getComponentHolder(final String itemId) {
    final String _sql = "SELECT * FROM feed WHERE id = ? LIMIT 1";
    // The id is bound now, when the method is called, so every later subscription reruns the query
    // with this same id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (itemId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemId);
    }
    return Maybe.fromCallable(new Callable<ComponentHolder>() {
      @Override
      public ComponentHolder call() throws Exception {
        // The feed query and the three lookup queries run in one transaction so they see the same
        // database state; the transaction only reads, but it still needs setTransactionSuccessful
        // before it ends.
        database.beginTransaction();
        try {
          // Columns are located by name here, so the positions of `SELECT *` do not matter, and a
          // missing column throws instead of returning -1.
          final Cursor _cursor = DBUtil.query(database, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfVibeType = CursorUtil.getColumnIndexOrThrow(_cursor, "vibeType");
            final int _cursorIndexOfCommunityId = CursorUtil.getColumnIndexOrThrow(_cursor, "communityId");
            final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
            final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
            final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
            final int _cursorIndexOfDetailsOpened = CursorUtil.getColumnIndexOrThrow(_cursor, "detailsOpened");
            final int _cursorIndexOfNudgeActionsOpened = CursorUtil.getColumnIndexOrThrow(_cursor, "nudgeActionsOpened");
            final int _cursorIndexOfTimeFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_time_from");
            final int _cursorIndexOfTimeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_time_to");
            final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_radius");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_center_lat");
            final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_center_lon");
            final ArrayMap<String, NudgeCampaignContent> _collectionInfoNudge = new ArrayMap<String, NudgeCampaignContent>();
            final ArrayMap<String, CampaignNudge> _collectionOfferNudge = new ArrayMap<String, CampaignNudge>();
            final ArrayMap<String, TimestampedBytes> _collectionVoucher = new ArrayMap<String, TimestampedBytes>();
            // First pass: the row's id becomes a key in each of the three maps with a null value,
            // to be filled by the lookups.
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              _tmpKey = _cursor.getString(_cursorIndexOfId);
              _collectionInfoNudge.put(_tmpKey, null);
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              _collectionOfferNudge.put(_tmpKey_1, null);
              final String _tmpKey_2;
              _tmpKey_2 = _cursor.getString(_cursorIndexOfId);
              _collectionVoucher.put(_tmpKey_2, null);
            }
            // Moves the cursor before the first row so it can be read again after the first pass
            // has run past the end.
            _cursor.moveToPosition(-1);
            // The three lookups fill the maps in place; ids without a matching row keep null.
            __fetchRelationshipinfoNudgeAsifeaturePlanRecommendation(_collectionInfoNudge);
            __fetchRelationshipofferNudgeAsifeaturePlanRecommendation(_collectionOfferNudge);
            __fetchRelationshipvoucherAsifeaturePlanRecommendation(_collectionVoucher);
            final ComponentHolder _result;
            // With `LIMIT 1` there is at most one row, so moveToFirst alone decides between a
            // result and an empty Maybe.
            if (_cursor.moveToFirst()) {
              final String _tmpId;
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = _cursor.getString(_cursorIndexOfId);
              }
              final ActionType _tmpTransport;
              final String _tmp;
              // The `type` column is read as a string and parsed with
              // feedTypeToString_stringToEnum, so an unknown stored value fails the whole Maybe
              // with IllegalArgumentException.
              _tmp = _cursor.getString(_cursorIndexOfType);
              _tmpTransport = feedTypeToString_stringToEnum(_tmp);
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfVibeType)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfVibeType);
              }
              final String _tmpOrigin;
              if (_cursor.isNull(_cursorIndexOfCommunityId)) {
                _tmpOrigin = null;
              } else {
                _tmpOrigin = _cursor.getString(_cursorIndexOfCommunityId);
              }
              final Instant _tmpDeparture;
              final Long _tmp_1;
              if (_cursor.isNull(_cursorIndexOfLastModified)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getLong(_cursorIndexOfLastModified);
              }
              _tmpDeparture = InstantMillisMapper.fromEpochMillis(_tmp_1);
              final Instant _tmpArrival;
              final Long _tmp_2;
              if (_cursor.isNull(_cursorIndexOfExpiration)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getLong(_cursorIndexOfExpiration);
              }
              _tmpArrival = InstantMillisMapper.fromEpochMillis(_tmp_2);
              final boolean _tmpCancelled;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfSync);
              _tmpCancelled = _tmp_3 != 0;
              final boolean _tmpDelayed;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfActive);
              _tmpDelayed = _tmp_4 != 0;
              final boolean _tmpHidden;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfDetailsOpened);
              _tmpHidden = _tmp_5 != 0;
              final EnumSet<LinkType> _tmpExcludedModes;
              final String _tmp_6;
              if (_cursor.isNull(_cursorIndexOfNudgeActionsOpened)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = _cursor.getString(_cursorIndexOfNudgeActionsOpened);
              }
              _tmpExcludedModes = enumSetConverter.deserialize(_tmp_6);
              final TimeRange _tmpTimeRange;
              // A TimeRange is built only when at least one bound is stored; for example from =
              // 1000 with to = NULL gives a range whose end is whatever InstantMillisMapper
              // returns for null.
              if (_cursor.isNull(_cursorIndexOfTimeFrom) && _cursor.isNull(_cursorIndexOfTimeTo)) {
                _tmpTimeRange = null;
              } else {
                final Instant _tmpFrom;
                final Long _tmp_7;
                if (_cursor.isNull(_cursorIndexOfTimeFrom)) {
                  _tmp_7 = null;
                } else {
                  _tmp_7 = _cursor.getLong(_cursorIndexOfTimeFrom);
                }
                _tmpFrom = InstantMillisMapper.fromEpochMillis(_tmp_7);
                final Instant _tmpTo;
                final Long _tmp_8;
                if (_cursor.isNull(_cursorIndexOfTimeTo)) {
                  _tmp_8 = null;
                } else {
                  _tmp_8 = _cursor.getLong(_cursorIndexOfTimeTo);
                }
                _tmpTo = InstantMillisMapper.fromEpochMillis(_tmp_8);
                _tmpTimeRange = new TimeRange(_tmpFrom,_tmpTo);
              }
              final GeoRadius _tmpRadius;
              // A GeoRadius is built when any of the three location columns is set. A NULL radius
              // then reads as 0, and a centre is built when either coordinate is set, with a NULL
              // coordinate reading as 0.0.
              if (_cursor.isNull(_cursorIndexOfRadius) && _cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfLon)) {
                _tmpRadius = null;
              } else {
                final int _tmpRadius_1;
                _tmpRadius_1 = _cursor.getInt(_cursorIndexOfRadius);
                final GeoCoordinates _tmpCenter;
                if (_cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfLon)) {
                  _tmpCenter = null;
                } else {
                  final double _tmpLat;
                  _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                  final double _tmpLon;
                  _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
                  _tmpCenter = new GeoCoordinates(_tmpLat,_tmpLon);
                }
                _tmpRadius = new GeoRadius(_tmpCenter,_tmpRadius_1);
              }
              final TimeAndRadiusFilter _tmpConditions;
              _tmpConditions = new TimeAndRadiusFilter(_tmpTimeRange,_tmpRadius);
              final JourneyInfo _tmpFeedEntity;
              // Column order into the constructor: `id`, `type`, `vibeType`, `communityId`, the
              // conditions, `lastModified`, `expiration`, then the three integer flags read as
              // booleans, then the excluded modes.
              _tmpFeedEntity = new JourneyInfo(_tmpId,_tmpTransport,_tmpName,_tmpOrigin,_tmpConditions,_tmpDeparture,_tmpArrival,_tmpCancelled,_tmpDelayed,_tmpHidden,_tmpExcludedModes);
              final NudgeCampaignContent _tmpInfoNudgeEntity;
              final String _tmpKey_3;
              _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
              // Each related entity is looked up by the same feed id that seeded the maps; a
              // missing row yields null.
              _tmpInfoNudgeEntity = _collectionInfoNudge.get(_tmpKey_3);
              final CampaignNudge _tmpOfferNudgeEntity;
              final String _tmpKey_4;
              _tmpKey_4 = _cursor.getString(_cursorIndexOfId);
              _tmpOfferNudgeEntity = _collectionOfferNudge.get(_tmpKey_4);
              final TimestampedBytes _tmpVouchersEntity;
              final String _tmpKey_5;
              _tmpKey_5 = _cursor.getString(_cursorIndexOfId);
              _tmpVouchersEntity = _collectionVoucher.get(_tmpKey_5);
              // The holder wraps the journey, and its three setters attach the related rows, any
              // of which may be null.
              _result = new ComponentHolder(_tmpFeedEntity);
              _result.setFirst(_tmpInfoNudgeEntity);
              _result.setSecond(_tmpOfferNudgeEntity);
              _result.setThird(_tmpVouchersEntity);
            } else {
              // A null result makes Maybe.fromCallable complete without a value instead of
              // failing.
              _result = null;
            }
            database.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          database.endTransaction();
        }
      }

      // The pooled query is released only when this callable is garbage collected, which keeps it
      // bound and reusable for every subscription until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads the feed rows for the given ids, newest `lastModified` first, each with its related rows
   * attached as in getComponentHolder.
   */
  @Override
  public Single<List<ComponentHolder>> findAllByIds(final List<String> itemIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM feed WHERE id IN (");
    final int _inputSize = itemIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Rows come out newest first, so the result order follows `lastModified` rather than the order
    // of the given ids; a NULL `lastModified` sorts last in descending order.
    _stringBuilder.append(") ORDER BY lastModified DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : itemIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Emits the assembled list; an id with no feed row is simply absent, so the list can be
    // shorter than the input or empty.
    return RxRoom.createSingle(new Callable<List<ComponentHolder>>() {
      @Override
      public List<ComponentHolder> call() throws Exception {
        database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfVibeType = CursorUtil.getColumnIndexOrThrow(_cursor, "vibeType");
            final int _cursorIndexOfCommunityId = CursorUtil.getColumnIndexOrThrow(_cursor, "communityId");
            final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
            final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
            final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
            final int _cursorIndexOfDetailsOpened = CursorUtil.getColumnIndexOrThrow(_cursor, "detailsOpened");
            final int _cursorIndexOfNudgeActionsOpened = CursorUtil.getColumnIndexOrThrow(_cursor, "nudgeActionsOpened");
            final int _cursorIndexOfTimeFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_time_from");
            final int _cursorIndexOfTimeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_time_to");
            final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_radius");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_center_lat");
            final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_center_lon");
            final ArrayMap<String, NudgeCampaignContent> _collectionInfoNudge = new ArrayMap<String, NudgeCampaignContent>();
            final ArrayMap<String, CampaignNudge> _collectionOfferNudge = new ArrayMap<String, CampaignNudge>();
            final ArrayMap<String, TimestampedBytes> _collectionVoucher = new ArrayMap<String, TimestampedBytes>();
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              _tmpKey = _cursor.getString(_cursorIndexOfId);
              _collectionInfoNudge.put(_tmpKey, null);
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              _collectionOfferNudge.put(_tmpKey_1, null);
              final String _tmpKey_2;
              _tmpKey_2 = _cursor.getString(_cursorIndexOfId);
              _collectionVoucher.put(_tmpKey_2, null);
            }
            // Without this reset, the second loop below would start past the last row and return
            // an empty list.
            _cursor.moveToPosition(-1);
            __fetchRelationshipinfoNudgeAsifeaturePlanRecommendation(_collectionInfoNudge);
            __fetchRelationshipofferNudgeAsifeaturePlanRecommendation(_collectionOfferNudge);
            __fetchRelationshipvoucherAsifeaturePlanRecommendation(_collectionVoucher);
            // The cursor's row count presizes the list, since every row yields exactly one holder.
            final List<ComponentHolder> _result = new ArrayList<ComponentHolder>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final ComponentHolder _item_1;
              final String _tmpId;
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = _cursor.getString(_cursorIndexOfId);
              }
              final ActionType _tmpTransport;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfType);
              _tmpTransport = feedTypeToString_stringToEnum(_tmp);
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfVibeType)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfVibeType);
              }
              final String _tmpOrigin;
              if (_cursor.isNull(_cursorIndexOfCommunityId)) {
                _tmpOrigin = null;
              } else {
                _tmpOrigin = _cursor.getString(_cursorIndexOfCommunityId);
              }
              final Instant _tmpDeparture;
              final Long _tmp_1;
              if (_cursor.isNull(_cursorIndexOfLastModified)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getLong(_cursorIndexOfLastModified);
              }
              _tmpDeparture = InstantMillisMapper.fromEpochMillis(_tmp_1);
              final Instant _tmpArrival;
              final Long _tmp_2;
              if (_cursor.isNull(_cursorIndexOfExpiration)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getLong(_cursorIndexOfExpiration);
              }
              _tmpArrival = InstantMillisMapper.fromEpochMillis(_tmp_2);
              final boolean _tmpCancelled;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfSync);
              _tmpCancelled = _tmp_3 != 0;
              final boolean _tmpDelayed;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfActive);
              _tmpDelayed = _tmp_4 != 0;
              final boolean _tmpHidden;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfDetailsOpened);
              _tmpHidden = _tmp_5 != 0;
              final EnumSet<LinkType> _tmpExcludedModes;
              final String _tmp_6;
              if (_cursor.isNull(_cursorIndexOfNudgeActionsOpened)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = _cursor.getString(_cursorIndexOfNudgeActionsOpened);
              }
              _tmpExcludedModes = enumSetConverter.deserialize(_tmp_6);
              final TimeRange _tmpTimeRange;
              if (_cursor.isNull(_cursorIndexOfTimeFrom) && _cursor.isNull(_cursorIndexOfTimeTo)) {
                _tmpTimeRange = null;
              } else {
                final Instant _tmpFrom;
                final Long _tmp_7;
                if (_cursor.isNull(_cursorIndexOfTimeFrom)) {
                  _tmp_7 = null;
                } else {
                  _tmp_7 = _cursor.getLong(_cursorIndexOfTimeFrom);
                }
                _tmpFrom = InstantMillisMapper.fromEpochMillis(_tmp_7);
                final Instant _tmpTo;
                final Long _tmp_8;
                if (_cursor.isNull(_cursorIndexOfTimeTo)) {
                  _tmp_8 = null;
                } else {
                  _tmp_8 = _cursor.getLong(_cursorIndexOfTimeTo);
                }
                _tmpTo = InstantMillisMapper.fromEpochMillis(_tmp_8);
                _tmpTimeRange = new TimeRange(_tmpFrom,_tmpTo);
              }
              final GeoRadius _tmpRadius;
              if (_cursor.isNull(_cursorIndexOfRadius) && _cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfLon)) {
                _tmpRadius = null;
              } else {
                final int _tmpRadius_1;
                _tmpRadius_1 = _cursor.getInt(_cursorIndexOfRadius);
                final GeoCoordinates _tmpCenter;
                if (_cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfLon)) {
                  _tmpCenter = null;
                } else {
                  final double _tmpLat;
                  _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                  final double _tmpLon;
                  _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
                  _tmpCenter = new GeoCoordinates(_tmpLat,_tmpLon);
                }
                _tmpRadius = new GeoRadius(_tmpCenter,_tmpRadius_1);
              }
              final TimeAndRadiusFilter _tmpConditions;
              _tmpConditions = new TimeAndRadiusFilter(_tmpTimeRange,_tmpRadius);
              final JourneyInfo _tmpFeedEntity;
              _tmpFeedEntity = new JourneyInfo(_tmpId,_tmpTransport,_tmpName,_tmpOrigin,_tmpConditions,_tmpDeparture,_tmpArrival,_tmpCancelled,_tmpDelayed,_tmpHidden,_tmpExcludedModes);
              final NudgeCampaignContent _tmpInfoNudgeEntity;
              final String _tmpKey_3;
              _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
              _tmpInfoNudgeEntity = _collectionInfoNudge.get(_tmpKey_3);
              final CampaignNudge _tmpOfferNudgeEntity;
              final String _tmpKey_4;
              _tmpKey_4 = _cursor.getString(_cursorIndexOfId);
              _tmpOfferNudgeEntity = _collectionOfferNudge.get(_tmpKey_4);
              final TimestampedBytes _tmpVouchersEntity;
              final String _tmpKey_5;
              _tmpKey_5 = _cursor.getString(_cursorIndexOfId);
              _tmpVouchersEntity = _collectionVoucher.get(_tmpKey_5);
              _item_1 = new ComponentHolder(_tmpFeedEntity);
              _item_1.setFirst(_tmpInfoNudgeEntity);
              _item_1.setSecond(_tmpOfferNudgeEntity);
              _item_1.setThird(_tmpVouchersEntity);
              _result.add(_item_1);
            }
            database.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          database.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns the journeys whose `type` is any of the given ActionType values, without attaching
   * related rows.
   */
  @Override
  public Single<List<JourneyInfo>> findJourneysByActionType(final ActionType... itemType) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM feed WHERE type IN (");
    final int _inputSize = itemType.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (ActionType _item : itemType) {
      // A null entry is bound as NULL, which never matches in an IN list, so it adds no rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        final String _tmp = feedTypeToString(_item);
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex++;
    }
    return RxRoom.createSingle(new Callable<List<JourneyInfo>>() {
      @Override
      public List<JourneyInfo> call() throws Exception {
        // A single query needs no explicit transaction, unlike the methods that also load related
        // rows.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfVibeType = CursorUtil.getColumnIndexOrThrow(_cursor, "vibeType");
          final int _cursorIndexOfCommunityId = CursorUtil.getColumnIndexOrThrow(_cursor, "communityId");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
          final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
          final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfDetailsOpened = CursorUtil.getColumnIndexOrThrow(_cursor, "detailsOpened");
          final int _cursorIndexOfNudgeActionsOpened = CursorUtil.getColumnIndexOrThrow(_cursor, "nudgeActionsOpened");
          final int _cursorIndexOfTimeFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_time_from");
          final int _cursorIndexOfTimeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_time_to");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_radius");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_center_lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_center_lon");
          final List<JourneyInfo> _result = new ArrayList<JourneyInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final JourneyInfo _item_1;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final ActionType _tmpTransport;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfType);
            _tmpTransport = feedTypeToString_stringToEnum(_tmp_1);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfVibeType)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfVibeType);
            }
            final String _tmpOrigin;
            if (_cursor.isNull(_cursorIndexOfCommunityId)) {
              _tmpOrigin = null;
            } else {
              _tmpOrigin = _cursor.getString(_cursorIndexOfCommunityId);
            }
            final Instant _tmpDeparture;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfLastModified)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfLastModified);
            }
            _tmpDeparture = InstantMillisMapper.fromEpochMillis(_tmp_2);
            final Instant _tmpArrival;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfExpiration)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfExpiration);
            }
            _tmpArrival = InstantMillisMapper.fromEpochMillis(_tmp_3);
            final boolean _tmpCancelled;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSync);
            _tmpCancelled = _tmp_4 != 0;
            final boolean _tmpDelayed;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfActive);
            _tmpDelayed = _tmp_5 != 0;
            final boolean _tmpHidden;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfDetailsOpened);
            _tmpHidden = _tmp_6 != 0;
            final EnumSet<LinkType> _tmpExcludedModes;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfNudgeActionsOpened)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfNudgeActionsOpened);
            }
            _tmpExcludedModes = enumSetConverter.deserialize(_tmp_7);
            final TimeRange _tmpTimeRange;
            if (_cursor.isNull(_cursorIndexOfTimeFrom) && _cursor.isNull(_cursorIndexOfTimeTo)) {
              _tmpTimeRange = null;
            } else {
              final Instant _tmpFrom;
              final Long _tmp_8;
              if (_cursor.isNull(_cursorIndexOfTimeFrom)) {
                _tmp_8 = null;
              } else {
                _tmp_8 = _cursor.getLong(_cursorIndexOfTimeFrom);
              }
              _tmpFrom = InstantMillisMapper.fromEpochMillis(_tmp_8);
              final Instant _tmpTo;
              final Long _tmp_9;
              if (_cursor.isNull(_cursorIndexOfTimeTo)) {
                _tmp_9 = null;
              } else {
                _tmp_9 = _cursor.getLong(_cursorIndexOfTimeTo);
              }
              _tmpTo = InstantMillisMapper.fromEpochMillis(_tmp_9);
              _tmpTimeRange = new TimeRange(_tmpFrom,_tmpTo);
            }
            final GeoRadius _tmpRadius;
            if (_cursor.isNull(_cursorIndexOfRadius) && _cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfLon)) {
              _tmpRadius = null;
            } else {
              final int _tmpRadius_1;
              _tmpRadius_1 = _cursor.getInt(_cursorIndexOfRadius);
              final GeoCoordinates _tmpCenter;
              if (_cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfLon)) {
                _tmpCenter = null;
              } else {
                final double _tmpLat;
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                final double _tmpLon;
                _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
                _tmpCenter = new GeoCoordinates(_tmpLat,_tmpLon);
              }
              _tmpRadius = new GeoRadius(_tmpCenter,_tmpRadius_1);
            }
            final TimeAndRadiusFilter _tmpConditions;
            _tmpConditions = new TimeAndRadiusFilter(_tmpTimeRange,_tmpRadius);
            _item_1 = new JourneyInfo(_tmpId,_tmpTransport,_tmpName,_tmpOrigin,_tmpConditions,_tmpDeparture,_tmpArrival,_tmpCancelled,_tmpDelayed,_tmpHidden,_tmpExcludedModes);
            _result.add(_item_1);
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
   * Runs the single-parameter statement with the given id in its own transaction.
   */
  @Override
  public Completable deleteAllFor(final String itemId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
        if (itemId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, itemId);
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          deleteByIdStatement.release(_stmt);
        }
      }
    });
  }

  /**
   * Binds the timestamp as epoch milliseconds, or NULL when the mapper returns null, and runs the
   * statement in its own transaction.
   */
  @Override
  public Completable deleteBefore(final Instant timestamp) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteBeforeStatement.acquire();
        final Long _tmp;
        _tmp = InstantMillisMapper.toEpochMillis(timestamp);
        if (_tmp == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindLong(1, _tmp);
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          deleteBeforeStatement.release(_stmt);
        }
      }
    });
  }

  /**
   * Reads the `timestamp` stored in `synced` for the `feed_cache_expiry` entry; no row, or a value
   * mapped to null, completes the Maybe empty.
   */
  @Override
  public Maybe<Instant> getLastSeen() {
    final String _sql = "SELECT timestamp FROM synced WHERE data = 'feed_cache_expiry'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<Instant>() {
      @Override
      public Instant call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Instant _result;
          // Only the first row is used if several match.
          if(_cursor.moveToFirst()) {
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

  /**
   * Runs a parameterless statement in its own transaction; endSync runs a second parameterless
   * statement, and the two are separate subscriptions the caller orders.
   */
  @Override
  public Completable beginSync() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = clearStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          clearStatement.release(_stmt);
        }
      }
    });
  }

  /**
   * Finds the earliest upcoming moment after the given time among feed rows that have not yet
   * expired, choosing per row the next start, else the next end, else the expiration.
   */
  @Override
  public Maybe<Instant> findLatestBefore(final Instant timestamp) {
    // For t = 1000 and a row with from = 1500, to = 3000, expiration = 5000 the row's value is
    // 1500; at t = 2000 it is 3000; at t = 4000 it is 5000. Rows with expiration at or before t
    // are skipped, and the smallest value across rows is returned.
    final String _sql = "SELECT CASE WHEN constraint_time_from IS NOT NULL AND ? < constraint_time_from THEN constraint_time_from WHEN constraint_time_to IS NOT NULL AND ? < constraint_time_to THEN constraint_time_to ELSE expiration END AS timestamp FROM feed WHERE ? < expiration ORDER BY timestamp ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = InstantMillisMapper.toEpochMillis(timestamp);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    // The same timestamp fills all three placeholders; a null timestamp makes every comparison
    // NULL, so no row qualifies and the Maybe completes empty.
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = InstantMillisMapper.toEpochMillis(timestamp);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    final Long _tmp_2;
    _tmp_2 = InstantMillisMapper.toEpochMillis(timestamp);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_2);
    }
    // Reads column 0, the computed `timestamp`, from the single row the query allows.
    return Maybe.fromCallable(new Callable<Instant>() {
      @Override
      public Instant call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Instant _result;
          if(_cursor.moveToFirst()) {
            final Long _tmp_3;
            if (_cursor.isNull(0)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(0);
            }
            _result = InstantMillisMapper.fromEpochMillis(_tmp_3);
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
   * Returns the journeys stored with the given `communityId`; a null argument compares equal to
   * nothing, so the list is empty.
   */
  @Override
  public Single<List<JourneyInfo>> getJourneysFor(final String communityId) {
    final String _sql = "SELECT * FROM feed WHERE communityId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound at call time, so each subscription queries the same community.
    if (communityId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, communityId);
    }
    return RxRoom.createSingle(new Callable<List<JourneyInfo>>() {
      @Override
      public List<JourneyInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfVibeType = CursorUtil.getColumnIndexOrThrow(_cursor, "vibeType");
          final int _cursorIndexOfCommunityId = CursorUtil.getColumnIndexOrThrow(_cursor, "communityId");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
          final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
          final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfDetailsOpened = CursorUtil.getColumnIndexOrThrow(_cursor, "detailsOpened");
          final int _cursorIndexOfNudgeActionsOpened = CursorUtil.getColumnIndexOrThrow(_cursor, "nudgeActionsOpened");
          final int _cursorIndexOfTimeFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_time_from");
          final int _cursorIndexOfTimeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_time_to");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_radius");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_center_lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "constraint_location_center_lon");
          final List<JourneyInfo> _result = new ArrayList<JourneyInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final JourneyInfo _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final ActionType _tmpTransport;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpTransport = feedTypeToString_stringToEnum(_tmp);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfVibeType)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfVibeType);
            }
            final String _tmpOrigin;
            if (_cursor.isNull(_cursorIndexOfCommunityId)) {
              _tmpOrigin = null;
            } else {
              _tmpOrigin = _cursor.getString(_cursorIndexOfCommunityId);
            }
            final Instant _tmpDeparture;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastModified)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastModified);
            }
            _tmpDeparture = InstantMillisMapper.fromEpochMillis(_tmp_1);
            final Instant _tmpArrival;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfExpiration)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfExpiration);
            }
            _tmpArrival = InstantMillisMapper.fromEpochMillis(_tmp_2);
            final boolean _tmpCancelled;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSync);
            _tmpCancelled = _tmp_3 != 0;
            final boolean _tmpDelayed;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfActive);
            _tmpDelayed = _tmp_4 != 0;
            final boolean _tmpHidden;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfDetailsOpened);
            _tmpHidden = _tmp_5 != 0;
            final EnumSet<LinkType> _tmpExcludedModes;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfNudgeActionsOpened)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfNudgeActionsOpened);
            }
            _tmpExcludedModes = enumSetConverter.deserialize(_tmp_6);
            final TimeRange _tmpTimeRange;
            if (_cursor.isNull(_cursorIndexOfTimeFrom) && _cursor.isNull(_cursorIndexOfTimeTo)) {
              _tmpTimeRange = null;
            } else {
              final Instant _tmpFrom;
              final Long _tmp_7;
              if (_cursor.isNull(_cursorIndexOfTimeFrom)) {
                _tmp_7 = null;
              } else {
                _tmp_7 = _cursor.getLong(_cursorIndexOfTimeFrom);
              }
              _tmpFrom = InstantMillisMapper.fromEpochMillis(_tmp_7);
              final Instant _tmpTo;
              final Long _tmp_8;
              if (_cursor.isNull(_cursorIndexOfTimeTo)) {
                _tmp_8 = null;
              } else {
                _tmp_8 = _cursor.getLong(_cursorIndexOfTimeTo);
              }
              _tmpTo = InstantMillisMapper.fromEpochMillis(_tmp_8);
              _tmpTimeRange = new TimeRange(_tmpFrom,_tmpTo);
            }
            final GeoRadius _tmpRadius;
            if (_cursor.isNull(_cursorIndexOfRadius) && _cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfLon)) {
              _tmpRadius = null;
            } else {
              final int _tmpRadius_1;
              _tmpRadius_1 = _cursor.getInt(_cursorIndexOfRadius);
              final GeoCoordinates _tmpCenter;
              if (_cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfLon)) {
                _tmpCenter = null;
              } else {
                final double _tmpLat;
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                final double _tmpLon;
                _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
                _tmpCenter = new GeoCoordinates(_tmpLat,_tmpLon);
              }
              _tmpRadius = new GeoRadius(_tmpCenter,_tmpRadius_1);
            }
            final TimeAndRadiusFilter _tmpConditions;
            _tmpConditions = new TimeAndRadiusFilter(_tmpTimeRange,_tmpRadius);
            _item = new JourneyInfo(_tmpId,_tmpTransport,_tmpName,_tmpOrigin,_tmpConditions,_tmpDeparture,_tmpArrival,_tmpCancelled,_tmpDelayed,_tmpHidden,_tmpExcludedModes);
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

  /**
   * Runs the second parameterless statement in its own transaction.
   */
  @Override
  public Completable endSync() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = clearSyncStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          clearSyncStatement.release(_stmt);
        }
      }
    });
  }

  /**
   * Binds the same timestamp to three parameters and runs the statement in one transaction.
   */
  @Override
  public Completable deleteStale(final Instant timestamp) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteExpiredStatement.acquire();
        // Each parameter is converted separately, so all three get the same epoch-millisecond
        // value or all three are NULL.
        int _argIndex = 1;
        final Long _tmp;
        _tmp = InstantMillisMapper.toEpochMillis(timestamp);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        final Long _tmp_1;
        _tmp_1 = InstantMillisMapper.toEpochMillis(timestamp);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 3;
        final Long _tmp_2;
        _tmp_2 = InstantMillisMapper.toEpochMillis(timestamp);
        if (_tmp_2 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_2);
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          deleteExpiredStatement.release(_stmt);
        }
      }
    });
  }

  /**
   * Reads the byte record with the given id; the first matching row is used and none completes the
   * Maybe empty.
   */
  @Override
  public Maybe<TimestampedBytes> findByKey(final String id) {
    final String _sql = "SELECT * FROM voucher WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return Maybe.fromCallable(new Callable<TimestampedBytes>() {
      @Override
      public TimestampedBytes call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfValidUntil = CursorUtil.getColumnIndexOrThrow(_cursor, "validUntil");
          final TimestampedBytes _result;
          // Columns are located by name, so the column order of `voucher` does not matter here.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final byte[] _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getBlob(_cursorIndexOfImage);
            }
            final Instant _tmpValidUntil;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfValidUntil)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfValidUntil);
            }
            _tmpValidUntil = InstantMillisMapper.fromEpochMillis(_tmp);
            _result = new TimestampedBytes(_tmpId,_tmpImage,_tmpValidUntil);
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
   * Returns every feed row as a journey, with no filter, ordering or related rows.
   */
  @Override
  public Single<List<JourneyInfo>> getFeed() {
    // The SELECT lists the five constraint columns first and the ten feed columns after them,
    // which fixes the positions read below.
    final String _sql = "SELECT `constraint_time_from`, `constraint_time_to`, `constraint_location_radius`, `constraint_location_center_lat`, `constraint_location_center_lon`, `feed`.`id` AS `id`, `feed`.`type` AS `type`, `feed`.`vibeType` AS `vibeType`, `feed`.`communityId` AS `communityId`, `feed`.`lastModified` AS `lastModified`, `feed`.`expiration` AS `expiration`, `feed`.`sync` AS `sync`, `feed`.`active` AS `active`, `feed`.`detailsOpened` AS `detailsOpened`, `feed`.`nudgeActionsOpened` AS `nudgeActionsOpened` FROM feed";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<JourneyInfo>>() {
      @Override
      public List<JourneyInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Fixed positions for that SELECT: 5 `id`, 6 `type`, 7 `vibeType`, 8 `communityId`, 9
          // `lastModified`, 10 `expiration`, 11 to 13 the three flags, 14 `nudgeActionsOpened`,
          // and 0 to 4 the constraint columns. Reordering the SELECT without changing these would
          // misread every column.
          final int _tmp = 5;
          final int _tmp_1 = 6;
          final int _tmp_2 = 7;
          final int _tmp_3 = 8;
          final int _tmp_4 = 9;
          final int _tmp_5 = 10;
          final int _tmp_6 = 11;
          final int _tmp_7 = 12;
          final int _tmp_8 = 13;
          final int _tmp_9 = 14;
          final int _tmp_10 = 0;
          final int _tmp_11 = 1;
          final int _tmp_12 = 2;
          final int _tmp_13 = 3;
          final int _tmp_14 = 4;
          final List<JourneyInfo> _result = new ArrayList<JourneyInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final JourneyInfo _item;
            final String _tmpId;
            if (_cursor.isNull(_tmp)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_tmp);
            }
            final ActionType _tmpTransport;
            final String _tmp_15;
            _tmp_15 = _cursor.getString(_tmp_1);
            _tmpTransport = feedTypeToString_stringToEnum(_tmp_15);
            final String _tmpVibeType;
            if (_cursor.isNull(_tmp_2)) {
              _tmpVibeType = null;
            } else {
              _tmpVibeType = _cursor.getString(_tmp_2);
            }
            final String _tmpCommunityId;
            if (_cursor.isNull(_tmp_3)) {
              _tmpCommunityId = null;
            } else {
              _tmpCommunityId = _cursor.getString(_tmp_3);
            }
            final Instant _tmpLastModified;
            final Long _tmp_16;
            if (_cursor.isNull(_tmp_4)) {
              _tmp_16 = null;
            } else {
              _tmp_16 = _cursor.getLong(_tmp_4);
            }
            _tmpLastModified = InstantMillisMapper.fromEpochMillis(_tmp_16);
            final Instant _tmpExpiration;
            final Long _tmp_17;
            if (_cursor.isNull(_tmp_5)) {
              _tmp_17 = null;
            } else {
              _tmp_17 = _cursor.getLong(_tmp_5);
            }
            _tmpExpiration = InstantMillisMapper.fromEpochMillis(_tmp_17);
            final boolean _tmpSync;
            final int _tmp_18;
            _tmp_18 = _cursor.getInt(_tmp_6);
            _tmpSync = _tmp_18 != 0;
            final boolean _tmpActive;
            final int _tmp_19;
            _tmp_19 = _cursor.getInt(_tmp_7);
            _tmpActive = _tmp_19 != 0;
            final boolean _tmpDetailsOpened;
            final int _tmp_20;
            _tmp_20 = _cursor.getInt(_tmp_8);
            _tmpDetailsOpened = _tmp_20 != 0;
            final EnumSet<LinkType> _tmpNudgeActionsOpened;
            final String _tmp_21;
            if (_cursor.isNull(_tmp_9)) {
              _tmp_21 = null;
            } else {
              _tmp_21 = _cursor.getString(_tmp_9);
            }
            _tmpNudgeActionsOpened = enumSetConverter.deserialize(_tmp_21);
            final TimeRange _tmpTimeRange;
            // Positions 0 and 1 are the time bounds; a range exists when either is non-NULL, the
            // same rule as the other read paths.
            if (_cursor.isNull(_tmp_10) && _cursor.isNull(_tmp_11)) {
              _tmpTimeRange = null;
            } else {
              final Instant _tmpFrom;
              final Long _tmp_22;
              if (_cursor.isNull(_tmp_10)) {
                _tmp_22 = null;
              } else {
                _tmp_22 = _cursor.getLong(_tmp_10);
              }
              _tmpFrom = InstantMillisMapper.fromEpochMillis(_tmp_22);
              final Instant _tmpTo;
              final Long _tmp_23;
              if (_cursor.isNull(_tmp_11)) {
                _tmp_23 = null;
              } else {
                _tmp_23 = _cursor.getLong(_tmp_11);
              }
              _tmpTo = InstantMillisMapper.fromEpochMillis(_tmp_23);
              _tmpTimeRange = new TimeRange(_tmpFrom,_tmpTo);
            }
            final GeoRadius _tmpRadius;
            if (_cursor.isNull(_tmp_12) && _cursor.isNull(_tmp_13) && _cursor.isNull(_tmp_14)) {
              _tmpRadius = null;
            } else {
              final int _tmpRadius_1;
              _tmpRadius_1 = _cursor.getInt(_tmp_12);
              final GeoCoordinates _tmpCenter;
              if (_cursor.isNull(_tmp_13) && _cursor.isNull(_tmp_14)) {
                _tmpCenter = null;
              } else {
                final double _tmpLat;
                _tmpLat = _cursor.getDouble(_tmp_13);
                final double _tmpLon;
                _tmpLon = _cursor.getDouble(_tmp_14);
                _tmpCenter = new GeoCoordinates(_tmpLat,_tmpLon);
              }
              _tmpRadius = new GeoRadius(_tmpCenter,_tmpRadius_1);
            }
            final TimeAndRadiusFilter _tmpConditions;
            _tmpConditions = new TimeAndRadiusFilter(_tmpTimeRange,_tmpRadius);
            // Built with the same constructor order as the other readers, so all four mapping
            // paths produce identical journeys for the same row.
            _item = new JourneyInfo(_tmpId,_tmpTransport,_tmpVibeType,_tmpCommunityId,_tmpConditions,_tmpLastModified,_tmpExpiration,_tmpSync,_tmpActive,_tmpDetailsOpened,_tmpNudgeActionsOpened);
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
}
