/*
 * Implements the feed cache on a Room database over three tables: feed_group, feed_item and
 * nudge_item. Writes go through the insertion adapters and the pooled delete statements, each
 * inside its own transaction, and most are wrapped in RxJava Completable, Maybe or Single sources,
 * so the work runs on subscription rather than when the method is called. Reads map cursor rows
 * back into domain objects, rebuilding embedded objects from their prefixed columns and turning
 * JSON text, epoch millis and enum names back into values. Group reads load each group's feed_item
 * rows through fillItemsByGroup inside the same transaction. The JSON converters are fetched
 * lazily from the database and cached under the instance's own lock.
 */
package com.cyletec.data.persistence.room.repo;

import android.database.Cursor;
import android.net.Uri;

import androidx.collection.ArrayMap;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.FeedGroup2;
import com.cyletec.internal.FeedItem2;
import com.cyletec.internal.GeoRadius;
import com.cyletec.internal.InstantMillisMapper;
import com.cyletec.internal.ItemActionListJson;
import com.cyletec.internal.JourneyState;
import com.cyletec.internal.LocalCacheDao;
import com.cyletec.internal.StatementBinder;
import com.cyletec.internal.StringListJsonConverter;
import com.cyletec.internal.TimeAndRadiusFilter;
import com.cyletec.internal.TimeRange;
import com.cyletec.internal.UriUtils;
import com.cyletec.internal.VibeJourneyDraft;
import com.cyletec.model.domain.feed.ItemAction;
import com.cyletec.model.domain.feed.content.ContentTemplate;
import com.cyletec.model.domain.feed.content.CoreNavigationTransitGuidanceContent;
import com.cyletec.model.domain.feed.content.FeedItemBasicContent;
import com.cyletec.model.domain.feed.content.FeedItemNotificationContent;
import com.cyletec.model.domain.feed.content.FeedItemNudgeContent;
import com.cyletec.model.domain.feed.content.FeedItemStylingContent;
import com.cyletec.model.domain.feed.content.NudgeType;
import com.cyletec.model.domain.place.GeoCoordinates;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Data access object for the feed cache.
 */
public final class RoomFeedRepository2 implements LocalCacheDao {

    /**
     * The work is deferred: the statement is acquired and run only when the Completable is
     * subscribed, and each subscription runs it again. The statement is taken from the pool before
     * the transaction starts and handed back in the finally block after endTransaction, so it
     * returns to the pool even when the delete throws. If setTransactionSuccessful has not run,
     * endTransaction rolls the delete back.
     */
    @Override
    public Completable deleteAll() {
        return Completable.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                final SupportSQLiteStatement stmt = deleteAllGroupsStatement.acquire();
                database.beginTransaction();
                try {
                    stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                    deleteAllGroupsStatement.release(stmt);
                }
            }
        });
    }

    /**
     * Inserts every draft into feed_item in one transaction, through INSERT OR REPLACE, so a draft
     * that clashes with an existing row on a unique key replaces it. If any row fails, the
     * exception skips setTransactionSuccessful and endTransaction rolls back the whole batch. An
     * empty collection commits an empty transaction. As with the other Completables here, nothing
     * runs until subscription.
     */
    @Override
    public Completable insertEntries(final Collection<VibeJourneyDraft> vibeJourneyDrafts) {
        return Completable.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                database.beginTransaction();
                try {
                    feedItemInsertAdapter.insert(vibeJourneyDrafts);
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }


    /**
     * Writes the FeedItem2 list into nudge_item, not feed_item, through the nudge adapter's INSERT
     * OR REPLACE. The whole list is one transaction, so if any element fails, none of the list is
     * stored.
     */
    @Override
    public Completable insertJourneys(final List<FeedItem2> journeys) {
        return Completable.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                database.beginTransaction();
                try {
                    nudgeItemInsertAdapter.insert(journeys);
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    /**
     * The groups go through the feed_group insertion adapter. Each one is inserted, or it replaces
     * the row it clashes with on a unique key, so this call writes groups rather than deleting
     * them. Calling it with no arguments commits an empty transaction.
     */
    @Override
    public Completable removeEntries(final FeedGroup2... groups) {
        return Completable.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                database.beginTransaction();
                try {
                    feedGroupInsertAdapter.insert(groups);
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    /**
     * Looks up one nudge_item row by id. The query is taken from Room's pool and bound when this
     * method is called, but the cursor is opened again on each subscription. If no row matches,
     * the callable returns null and the Maybe completes without a value.
     */
    @Override
    public Maybe<FeedItem2> findJourney(final String id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM nudge_item WHERE id = ?", 1);
        int _argIndex = 1;
        // A null id is bound as NULL. Because id = NULL is never true in SQL, the lookup then
        // finds nothing and the Maybe completes empty.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        return Maybe.fromCallable(new Callable<FeedItem2>() {
            @Override
            public FeedItem2 call() throws Exception {
                // No cancellation signal is passed. The false flag tells DBUtil to use the cursor
                // as returned, without copying it, which is enough for a single read of the first
                // row.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column positions are resolved by name because the query is SELECT *. If any
                    // listed column is absent, getColumnIndexOrThrow throws here, before any row
                    // is read, and the Maybe fails with that error.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
                    final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
                    final int _cursorIndexOfVibeType = CursorUtil.getColumnIndexOrThrow(_cursor, "vibeType");
                    final int _cursorIndexOfContentTemplates = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTemplates");
                    final int _cursorIndexOfJourneyIds = CursorUtil.getColumnIndexOrThrow(_cursor, "journeyIds");
                    final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
                    final int _cursorIndexOfConstraintsTimeFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "constraints_time_from");
                    final int _cursorIndexOfConstraintsTimeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "constraints_time_to");
                    final int _cursorIndexOfConstraintsLocationRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "constraints_location_radius");
                    final int _cursorIndexOfConstraintsLocationCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "constraints_location_center_lat");
                    final int _cursorIndexOfConstraintsLocationCenterLon = CursorUtil.getColumnIndexOrThrow(_cursor, "constraints_location_center_lon");
                    final int _cursorIndexOfContentNudgeText = CursorUtil.getColumnIndexOrThrow(_cursor, "content_nudge_text");
                    final int _cursorIndexOfContentNudgeType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_nudge_type");
                    final int _cursorIndexOfContentNudgeImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "content_nudge_imageUri");
                    final int _cursorIndexOfContentNudgeDetailUri = CursorUtil.getColumnIndexOrThrow(_cursor, "content_nudge_detailUri");
                    final int _cursorIndexOfContentNudgeDetailContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content_nudge_detailContent");
                    final int _cursorIndexOfContentNudgeOriginalNudgeItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "content_nudge_originalNudgeItemId");
                    final int _cursorIndexOfContentNotificationTitleText = CursorUtil.getColumnIndexOrThrow(_cursor, "content_notification_titleText");
                    final int _cursorIndexOfContentNotificationSubtitleText = CursorUtil.getColumnIndexOrThrow(_cursor, "content_notification_subtitleText");
                    final int _cursorIndexOfContentNotificationBodyText = CursorUtil.getColumnIndexOrThrow(_cursor, "content_notification_bodyText");
                    final int _cursorIndexOfContentNotificationDisplayTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "content_notification_displayTimestamp");
                    final int _cursorIndexOfContentNotificationImmediate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_notification_immediate");
                    final FeedItem2 _result;
                    // Only the first row is mapped; any further rows the cursor holds are ignored.
                    if (_cursor.moveToFirst()) {
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final double _tmpScore;
                        _tmpScore = _cursor.getDouble(_cursorIndexOfScore);
                        final long _tmpLastUpdated;
                        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                        final String _tmpVibeType;
                        if (_cursor.isNull(_cursorIndexOfVibeType)) {
                            _tmpVibeType = null;
                        } else {
                            _tmpVibeType = _cursor.getString(_cursorIndexOfVibeType);
                        }
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfContentTemplates)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfContentTemplates);
                        }
                        final List<String> _tmpContentTemplates;
                        // contentTemplates and journeyIds are both stored as JSON text and decoded
                        // by the same lazily cached StringListJsonConverter. A NULL column reaches
                        // fromJson as null.
                        _tmpContentTemplates = getStringListConverter().fromJson(_tmp);
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfJourneyIds)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfJourneyIds);
                        }
                        final List<String> _tmpJourneyIds;
                        _tmpJourneyIds = getStringListConverter().fromJson(_tmp_1);
                        final int _tmpIndex;
                        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
                        final TimeRange _tmpTimeRange;
                        // The time range is null only when both bounds are NULL. With one bound
                        // set, for example from = 1000 and to NULL, a TimeRange is still built,
                        // with each bound converted separately through InstantMillisMapper.
                        if (_cursor.isNull(_cursorIndexOfConstraintsTimeFrom) && _cursor.isNull(_cursorIndexOfConstraintsTimeTo)) {
                            _tmpTimeRange = null;
                        } else {
                            final Long _tmp_2;
                            if (_cursor.isNull(_cursorIndexOfConstraintsTimeFrom)) {
                                _tmp_2 = null;
                            } else {
                                _tmp_2 = _cursor.getLong(_cursorIndexOfConstraintsTimeFrom);
                            }
                            final Instant _tmpFrom = InstantMillisMapper.fromEpochMillis(_tmp_2);
                            final Long _tmp_3;
                            if (_cursor.isNull(_cursorIndexOfConstraintsTimeTo)) {
                                _tmp_3 = null;
                            } else {
                                _tmp_3 = _cursor.getLong(_cursorIndexOfConstraintsTimeTo);
                            }
                            final Instant _tmpTo = InstantMillisMapper.fromEpochMillis(_tmp_3);
                            _tmpTimeRange = new TimeRange(_tmpFrom,_tmpTo);
                        }
                        final GeoRadius _tmpGeoRadius;
                        // The location is dropped only when radius, latitude and longitude are all
                        // NULL. If any one of them is set, a radius is built; its centre stays null
                        // when both latitude and longitude are NULL.
                        if (_cursor.isNull(_cursorIndexOfConstraintsLocationRadius) && _cursor.isNull(_cursorIndexOfConstraintsLocationCenterLat) && _cursor.isNull(_cursorIndexOfConstraintsLocationCenterLon)) {
                            _tmpGeoRadius = null;
                        } else {
                            final int _tmpRadius;
                            _tmpRadius = _cursor.getInt(_cursorIndexOfConstraintsLocationRadius);
                            final GeoCoordinates _tmpCenter;
                            if (_cursor.isNull(_cursorIndexOfConstraintsLocationCenterLat) && _cursor.isNull(_cursorIndexOfConstraintsLocationCenterLon)) {
                                _tmpCenter = null;
                            } else {
                                final double _tmpLat;
                                _tmpLat = _cursor.getDouble(_cursorIndexOfConstraintsLocationCenterLat);
                                final double _tmpLon;
                                _tmpLon = _cursor.getDouble(_cursorIndexOfConstraintsLocationCenterLon);
                                _tmpCenter = new GeoCoordinates(_tmpLat,_tmpLon);
                            }
                            _tmpGeoRadius = new GeoRadius(_tmpCenter,_tmpRadius);
                        }
                        // Constraints are never null on this path. Even when all five constraint
                        // columns are NULL, a TimeAndRadiusFilter holding a null time range and a
                        // null radius is built.
                        final TimeAndRadiusFilter _tmpConstraints = new TimeAndRadiusFilter(_tmpTimeRange,_tmpGeoRadius);
                        final String _tmpText;
                        if (_cursor.isNull(_cursorIndexOfContentNudgeText)) {
                            _tmpText = null;
                        } else {
                            _tmpText = _cursor.getString(_cursorIndexOfContentNudgeText);
                        }
                        final NudgeType _tmpType;
                        final String _tmp_4;
                        // The type column is read without a NULL check and decoded by
                        // nudgeTypeFromString. That method maps a null string to null but throws
                        // IllegalArgumentException for text that names no listed constant, which
                        // fails the whole Maybe.
                        _tmp_4 = _cursor.getString(_cursorIndexOfContentNudgeType);
                        _tmpType = nudgeTypeFromString(_tmp_4);
                        final Uri _tmpImageUri;
                        final String _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfContentNudgeImageUri)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getString(_cursorIndexOfContentNudgeImageUri);
                        }
                        // Image and detail URIs are stored as strings and parsed back through
                        // UriUtils.parseUri, which is also given null when the column is NULL.
                        _tmpImageUri = UriUtils.parseUri(_tmp_5);
                        final Uri _tmpDetailUri;
                        final String _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfContentNudgeDetailUri)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getString(_cursorIndexOfContentNudgeDetailUri);
                        }
                        _tmpDetailUri = UriUtils.parseUri(_tmp_6);
                        final String _tmpDetailContent;
                        if (_cursor.isNull(_cursorIndexOfContentNudgeDetailContent)) {
                            _tmpDetailContent = null;
                        } else {
                            _tmpDetailContent = _cursor.getString(_cursorIndexOfContentNudgeDetailContent);
                        }
                        final String _tmpOriginalNudgeItemId;
                        if (_cursor.isNull(_cursorIndexOfContentNudgeOriginalNudgeItemId)) {
                            _tmpOriginalNudgeItemId = null;
                        } else {
                            _tmpOriginalNudgeItemId = _cursor.getString(_cursorIndexOfContentNudgeOriginalNudgeItemId);
                        }
                        // Nudge content is always built on this path, even when every nudge column
                        // is NULL. fillItemsByGroup, by contrast, yields null nudge content when
                        // all six of its nudge columns are NULL.
                        final FeedItemNudgeContent _tmpNudgeContent = new FeedItemNudgeContent(_tmpText,_tmpType,_tmpImageUri,_tmpDetailUri,_tmpDetailContent,_tmpOriginalNudgeItemId);
                        final FeedItemNotificationContent _tmpNotificationContent;
                        // Notification content is null only when all five notification columns are
                        // NULL. If any one of them is set, the object is built, and the immediate
                        // flag becomes true for any nonzero stored integer: 1 gives true and 0
                        // gives false.
                        if (_cursor.isNull(_cursorIndexOfContentNotificationTitleText) && _cursor.isNull(_cursorIndexOfContentNotificationSubtitleText) && _cursor.isNull(_cursorIndexOfContentNotificationBodyText) && _cursor.isNull(_cursorIndexOfContentNotificationDisplayTimestamp) && _cursor.isNull(_cursorIndexOfContentNotificationImmediate)) {
                            _tmpNotificationContent = null;
                        } else {
                            final String _tmpTitleText;
                            if (_cursor.isNull(_cursorIndexOfContentNotificationTitleText)) {
                                _tmpTitleText = null;
                            } else {
                                _tmpTitleText = _cursor.getString(_cursorIndexOfContentNotificationTitleText);
                            }
                            final String _tmpSubtitleText;
                            if (_cursor.isNull(_cursorIndexOfContentNotificationSubtitleText)) {
                                _tmpSubtitleText = null;
                            } else {
                                _tmpSubtitleText = _cursor.getString(_cursorIndexOfContentNotificationSubtitleText);
                            }
                            final String _tmpBodyText;
                            if (_cursor.isNull(_cursorIndexOfContentNotificationBodyText)) {
                                _tmpBodyText = null;
                            } else {
                                _tmpBodyText = _cursor.getString(_cursorIndexOfContentNotificationBodyText);
                            }
                            final long _tmpDisplayTimestamp;
                            _tmpDisplayTimestamp = _cursor.getLong(_cursorIndexOfContentNotificationDisplayTimestamp);
                            final boolean _tmpImmediate;
                            final int _tmp_7;
                            _tmp_7 = _cursor.getInt(_cursorIndexOfContentNotificationImmediate);
                            _tmpImmediate = _tmp_7 != 0;
                            _tmpNotificationContent = new FeedItemNotificationContent(_tmpTitleText,_tmpSubtitleText,_tmpBodyText,_tmpDisplayTimestamp,_tmpImmediate);
                        }
                        // The constraint, nudge and notification objects built above are passed
                        // whole, in the constructor's argument order, alongside the plain columns.
                        _result = new FeedItem2(_tmpId,_tmpScore,_tmpLastUpdated,_tmpVibeType,_tmpConstraints,_tmpContentTemplates,_tmpNudgeContent,_tmpNotificationContent,_tmpJourneyIds,_tmpIndex);
                    } else {
                        // With no row, the callable returns null, and the Maybe turns that into
                        // completion without a value.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed on every path, including when a converter or
                    // nudgeTypeFromString throws partway through the row.
                    _cursor.close();
                }
            }
            // The pooled query is returned only when the callable is garbage-collected, not after
            // each read. This keeps the bound query usable for every later subscription to the
            // same Maybe.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns the focusStartTimestamp values of feed_item rows whose groupId equals the vibeType
     * argument and whose timestamp is strictly greater than from. For example, with from = 100,
     * rows holding 100 and 150 give [150]. There is no ORDER BY, so the list follows whatever
     * order SQLite returns.
     */
    @Override
    public Single<List<Long>> findStopIds(final String vibeType, final long from) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT focusStartTimestamp FROM feed_item WHERE groupId = ? AND focusStartTimestamp > ?", 2);
        int _argIndex = 1;
        if (vibeType == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, vibeType);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, from);
        // RxRoom.createSingle runs the callable on subscription, so each subscriber re-runs the
        // query with the two arguments bound above.
        return RxRoom.createSingle(new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // The list is pre-sized from the cursor's row count. A row with a NULL
                    // timestamp cannot pass the WHERE clause, because NULL > from is not true in
                    // SQL, so the null branch below adds nothing for rows that matched.
                    final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Long _item;
                        final Long _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(0);
                        }
                        _item = _tmp;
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
     * Returns every feed_group row, each wrapped in a JourneyState with its feed_item rows
     * attached as legs. The group read and the item read in fillItemsByGroup share one
     * transaction, so the items belong to the same snapshot as the groups. The transaction is
     * marked successful only after every row has been built.
     */
    @Override
    public Single<List<JourneyState>> getAllEntries() {
        // ORDER BY index ASC fixes the order of the result list, so the JourneyStates come out in
        // ascending group index. The select list aliases the four columns in a fixed order.
        final String _sql = "SELECT `feed_group`.`id` AS `id`, `feed_group`.`score` AS `score`, `feed_group`.`lastUpdated` AS `lastUpdated`, `feed_group`.`index` AS `index` FROM feed_group ORDER BY feed_group.`index` ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<JourneyState>>() {
            @Override
            public List<JourneyState> call() throws Exception {
                database.beginTransaction();
                try {
                    // Passing true allows DBUtil to copy the rows into memory instead of reading
                    // them from the live database window. That suits this cursor, which is walked
                    // twice with the item query run between the two walks.
                    final Cursor _cursor = DBUtil.query(database, _statement, true, null);
                    try {
                        // These positions match the four aliased columns of the select list, so no
                        // name lookup is needed. Reordering the select list means changing these
                        // numbers.
                        final int _cursorIndexOfId = 0;
                        final int _cursorIndexOfScore = 1;
                        final int _cursorIndexOfLastUpdated = 2;
                        final int _cursorIndexOfIndex = 3;
                        // First pass: each distinct non-null group id becomes a key mapped to an
                        // empty list. The ArrayMap drops duplicates, so two rows with id "g1"
                        // share one list.
                        final ArrayMap<String, ArrayList<VibeJourneyDraft>> _collectionFeedItem = new ArrayMap<String, ArrayList<VibeJourneyDraft>>();
                        while (_cursor.moveToNext()) {
                            final String _tmpValue;
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                _tmpValue = _cursor.getString(_cursorIndexOfId);
                                if (!_collectionFeedItem.containsKey(_tmpValue)) {
                                    _collectionFeedItem.put(_tmpValue, new ArrayList<VibeJourneyDraft>());
                                }
                            }
                        }
                        // Rewinds to before the first row, so the second pass can start again with
                        // moveToNext.
                        _cursor.moveToPosition(-1);
                        // fillItemsByGroup appends the feed_item rows into the very list objects
                        // held in the map. The lists are therefore already filled when the second
                        // pass fetches them by key.
                        fillItemsByGroup(_collectionFeedItem);
                        // Second pass: builds one JourneyState per group row, in the same index
                        // order as the query.
                        final List<JourneyState> _result = new ArrayList<JourneyState>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final FeedGroup2 _item;
                            // A row is mapped to a null group only if all four columns are NULL.
                            // Otherwise a FeedGroup2 is built, with score, lastUpdated and index
                            // read without NULL checks.
                            if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfScore) && _cursor.isNull(_cursorIndexOfLastUpdated) && _cursor.isNull(_cursorIndexOfIndex)) {
                                _item = null;
                            } else {
                                final String _tmpId;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = _cursor.getString(_cursorIndexOfId);
                                }
                                final double _tmpScore;
                                _tmpScore = _cursor.getDouble(_cursorIndexOfScore);
                                final long _tmpLastUpdated;
                                _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                                final int _tmpIndex;
                                _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
                                _item = new FeedGroup2(_tmpId,_tmpScore,_tmpLastUpdated,_tmpIndex);
                            }
                            final ArrayList<VibeJourneyDraft> _tmpFeedItemsCollection;
                            // A row with a NULL id has no key in the map and so receives no items.
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfId);
                                _tmpFeedItemsCollection = _collectionFeedItem.get(_tmpKey);
                            } else {
                                _tmpFeedItemsCollection = null;
                            }
                            JourneyState journey = new JourneyState();
                            journey.setCurrent(_item);
                            // Legs are never null: a group with no matching items, or with a NULL
                            // id, gets a new empty list.
                            journey.setLegs((_tmpFeedItemsCollection != null) ? _tmpFeedItemsCollection : new ArrayList<>());
                            _result.add(journey);
                        }
                        // The transaction is committed only after every row is mapped. If an
                        // exception is thrown earlier, the flag stays unset and endTransaction
                        // rolls back; for these reads that only closes the transaction.
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    // This runs after the inner finally has closed the cursor, so the transaction
                    // ends only once the cursor is released.
                    database.endTransaction();
                }
            }
            // As in findJourney, the pooled query is returned only on finalization, so repeated
            // subscriptions reuse the same query object.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Unlike the other writes, this runs at once on the calling thread and returns nothing to
     * subscribe to. It deletes the feed_item row whose id matches. A null id binds NULL and
     * deletes nothing, because id = NULL is never true in SQL.
     */
    @Override
    public void deleteJourney(final String id) {
        // Room's check that the caller is not inside a suspending transaction runs before the
        // statement is taken from the pool, so a failed check leaves the pool untouched.
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteFeedItemStatement.acquire();
        int _argIndex = 1;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The statement is released after endTransaction in the finally block, so it goes back
            // to the pool even when the delete throws.
            deleteFeedItemStatement.release(_stmt);
        }
    }

    /**
     * Deletes every nudge_item row when subscribed. It follows the same order as deleteAll:
     * acquire the statement, run it in a transaction, end the transaction, then release the
     * statement.
     */
    @Override
    public Completable clearAll() {
        return Completable.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                final SupportSQLiteStatement stmt = deleteAllNudgesStatement.acquire();
                database.beginTransaction();
                try {
                    stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                    deleteAllNudgesStatement.release(stmt);
                }
            }
        });
    }

    /**
     * Fetches at most one feed_group row by id together with its feed_item rows. It uses the same
     * two-pass walk as getAllEntries, inside a transaction. If no row matches, the callable
     * returns null and the Maybe completes without a value; a null id binds NULL and so matches
     * nothing.
     */
    @Override
    public Maybe<JourneyState> findEntry(final String id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM feed_group WHERE id = ? LIMIT 1", 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        return Maybe.fromCallable(new Callable<JourneyState>() {
            @Override
            public JourneyState call() throws Exception {
                database.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(database, _statement, true, null);
                    try {
                        // Columns are looked up by name because the query is SELECT *. A missing
                        // column throws before any row is read.
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
                        final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
                        final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
                        final ArrayMap<String, ArrayList<VibeJourneyDraft>> _collectionFeedItem = new ArrayMap<String, ArrayList<VibeJourneyDraft>>();
                        // Because of LIMIT 1, the first pass runs over at most one row, so the map
                        // holds zero or one key.
                        while (_cursor.moveToNext()) {
                            final String _tmpValue;
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                _tmpValue = _cursor.getString(_cursorIndexOfId);
                                if (!_collectionFeedItem.containsKey(_tmpValue)) {
                                    _collectionFeedItem.put(_tmpValue, new ArrayList<VibeJourneyDraft>());
                                }
                            }
                        }
                        _cursor.moveToPosition(-1);
                        fillItemsByGroup(_collectionFeedItem);
                        final JourneyState _result;
                        // The earlier rewind left the cursor before the first row, so moveToFirst
                        // lands on the single row that LIMIT 1 allows, or returns false when there
                        // is none.
                        if (_cursor.moveToFirst()) {
                            final FeedGroup2 _item;
                            if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfScore) && _cursor.isNull(_cursorIndexOfLastUpdated) && _cursor.isNull(_cursorIndexOfIndex)) {
                                _item = null;
                            } else {
                                final String _tmpId;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = _cursor.getString(_cursorIndexOfId);
                                }
                                final double _tmpScore;
                                _tmpScore = _cursor.getDouble(_cursorIndexOfScore);
                                final long _tmpLastUpdated;
                                _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                                final int _tmpIndex;
                                _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
                                _item = new FeedGroup2(_tmpId,_tmpScore,_tmpLastUpdated,_tmpIndex);
                            }
                            final ArrayList<VibeJourneyDraft> _tmpFeedItemsCollection;
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfId);
                                _tmpFeedItemsCollection = _collectionFeedItem.get(_tmpKey);
                            } else {
                                _tmpFeedItemsCollection = null;
                            }
                            JourneyState journey = new JourneyState();
                            journey.setCurrent(_item);
                            journey.setLegs((_tmpFeedItemsCollection != null) ? _tmpFeedItemsCollection : new ArrayList<>());
                            _result = journey;
                        } else {
                            _result = null;
                        }
                        // The transaction is marked successful on both the found and the not-found
                        // paths; the null result is a normal outcome, not an error.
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
     * Reads every nudge_item row into FeedItem2 objects, ordered by index. The select list names
     * each column explicitly, so the cursor positions hardcoded below are positions in that list:
     * the sixteen constraint and content columns come first, then id through index at 16 to 22.
     * Changing the select list means changing these numbers.
     */
    @Override
    public Single<List<FeedItem2>> getAllJourneys() {
        final String _sql = "SELECT `constraints_time_from`, `constraints_time_to`, `constraints_location_radius`, `constraints_location_center_lat`, `constraints_location_center_lon`, `content_nudge_text`, `content_nudge_type`, `content_nudge_imageUri`, `content_nudge_detailUri`, `content_nudge_detailContent`, `content_nudge_originalNudgeItemId`, `content_notification_titleText`, `content_notification_subtitleText`, `content_notification_bodyText`, `content_notification_displayTimestamp`, `content_notification_immediate`, `nudge_item`.`id` AS `id`, `nudge_item`.`score` AS `score`, `nudge_item`.`lastUpdated` AS `lastUpdated`, `nudge_item`.`vibeType` AS `vibeType`, `nudge_item`.`contentTemplates` AS `contentTemplates`, `nudge_item`.`journeyIds` AS `journeyIds`, `nudge_item`.`index` AS `index` FROM nudge_item ORDER BY `index`";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<FeedItem2>>() {
            @Override
            public List<FeedItem2> call() throws Exception {
                // No transaction is opened; this is a single query, and the cursor is read once,
                // forward, without copying.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfConstraintsTimeFrom = 0;
                    final int _cursorIndexOfConstraintsTimeTo = 1;
                    final int _cursorIndexOfConstraintsLocationRadius = 2;
                    final int _cursorIndexOfConstraintsLocationCenterLat = 3;
                    final int _cursorIndexOfConstraintsLocationCenterLon = 4;
                    final int _cursorIndexOfContentNudgeText = 5;
                    final int _cursorIndexOfContentNudgeType = 6;
                    final int _cursorIndexOfContentNudgeImageUri = 7;
                    final int _cursorIndexOfContentNudgeDetailUri = 8;
                    final int _cursorIndexOfContentNudgeDetailContent = 9;
                    final int _cursorIndexOfContentNudgeOriginalNudgeItemId = 10;
                    final int _cursorIndexOfContentNotificationTitleText = 11;
                    final int _cursorIndexOfContentNotificationSubtitleText = 12;
                    final int _cursorIndexOfContentNotificationBodyText = 13;
                    final int _cursorIndexOfContentNotificationDisplayTimestamp = 14;
                    final int _cursorIndexOfContentNotificationImmediate = 15;
                    final int _cursorIndexOfId = 16;
                    final int _cursorIndexOfScore = 17;
                    final int _cursorIndexOfLastUpdated = 18;
                    final int _cursorIndexOfVibeType = 19;
                    final int _cursorIndexOfContentTemplates = 20;
                    final int _cursorIndexOfJourneyIds = 21;
                    final int _cursorIndexOfIndex = 22;
                    // The per-row mapping matches findJourney's. Nudge content is always built,
                    // notification content only when at least one of its columns is non-NULL, and
                    // constraints are never null.
                    final List<FeedItem2> _result = new ArrayList<FeedItem2>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final FeedItem2 _item;
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final double _tmpScore;
                        _tmpScore = _cursor.getDouble(_cursorIndexOfScore);
                        final long _tmpLastUpdated;
                        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                        final String _tmpVibeType;
                        if (_cursor.isNull(_cursorIndexOfVibeType)) {
                            _tmpVibeType = null;
                        } else {
                            _tmpVibeType = _cursor.getString(_cursorIndexOfVibeType);
                        }
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfContentTemplates)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfContentTemplates);
                        }
                        final List<String> _tmpContentTemplates;
                        _tmpContentTemplates = getStringListConverter().fromJson(_tmp);
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfJourneyIds)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfJourneyIds);
                        }
                        final List<String> _tmpJourneyIds;
                        _tmpJourneyIds = getStringListConverter().fromJson(_tmp_1);
                        final int _tmpIndex;
                        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
                        final TimeRange _tmpTimeRange;
                        if (_cursor.isNull(_cursorIndexOfConstraintsTimeFrom) && _cursor.isNull(_cursorIndexOfConstraintsTimeTo)) {
                            _tmpTimeRange = null;
                        } else {
                            final Long _tmp_2;
                            if (_cursor.isNull(_cursorIndexOfConstraintsTimeFrom)) {
                                _tmp_2 = null;
                            } else {
                                _tmp_2 = _cursor.getLong(_cursorIndexOfConstraintsTimeFrom);
                            }
                            final Instant _tmpFrom = InstantMillisMapper.fromEpochMillis(_tmp_2);
                            final Long _tmp_3;
                            if (_cursor.isNull(_cursorIndexOfConstraintsTimeTo)) {
                                _tmp_3 = null;
                            } else {
                                _tmp_3 = _cursor.getLong(_cursorIndexOfConstraintsTimeTo);
                            }
                            final Instant _tmpTo = InstantMillisMapper.fromEpochMillis(_tmp_3);
                            _tmpTimeRange = new TimeRange(_tmpFrom,_tmpTo);
                        }
                        final GeoRadius _tmpGeoRadius;
                        if (_cursor.isNull(_cursorIndexOfConstraintsLocationRadius) && _cursor.isNull(_cursorIndexOfConstraintsLocationCenterLat) && _cursor.isNull(_cursorIndexOfConstraintsLocationCenterLon)) {
                            _tmpGeoRadius = null;
                        } else {
                            final int _tmpRadius;
                            _tmpRadius = _cursor.getInt(_cursorIndexOfConstraintsLocationRadius);
                            final GeoCoordinates _tmpCenter;
                            if (_cursor.isNull(_cursorIndexOfConstraintsLocationCenterLat) && _cursor.isNull(_cursorIndexOfConstraintsLocationCenterLon)) {
                                _tmpCenter = null;
                            } else {
                                final double _tmpLat;
                                _tmpLat = _cursor.getDouble(_cursorIndexOfConstraintsLocationCenterLat);
                                final double _tmpLon;
                                _tmpLon = _cursor.getDouble(_cursorIndexOfConstraintsLocationCenterLon);
                                _tmpCenter = new GeoCoordinates(_tmpLat,_tmpLon);
                            }
                            _tmpGeoRadius = new GeoRadius(_tmpCenter,_tmpRadius);
                        }
                        final TimeAndRadiusFilter _tmpConstraints = new TimeAndRadiusFilter(_tmpTimeRange,_tmpGeoRadius);
                        final String _tmpText;
                        if (_cursor.isNull(_cursorIndexOfContentNudgeText)) {
                            _tmpText = null;
                        } else {
                            _tmpText = _cursor.getString(_cursorIndexOfContentNudgeText);
                        }
                        final NudgeType _tmpType;
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfContentNudgeType);
                        // As in findJourney, an unrecognised type string throws here and fails the
                        // Single for the whole list, not just this row.
                        _tmpType = nudgeTypeFromString(_tmp_4);
                        final Uri _tmpImageUri;
                        final String _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfContentNudgeImageUri)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getString(_cursorIndexOfContentNudgeImageUri);
                        }
                        _tmpImageUri = UriUtils.parseUri(_tmp_5);
                        final Uri _tmpDetailUri;
                        final String _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfContentNudgeDetailUri)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getString(_cursorIndexOfContentNudgeDetailUri);
                        }
                        _tmpDetailUri = UriUtils.parseUri(_tmp_6);
                        final String _tmpDetailContent;
                        if (_cursor.isNull(_cursorIndexOfContentNudgeDetailContent)) {
                            _tmpDetailContent = null;
                        } else {
                            _tmpDetailContent = _cursor.getString(_cursorIndexOfContentNudgeDetailContent);
                        }
                        final String _tmpOriginalNudgeItemId;
                        if (_cursor.isNull(_cursorIndexOfContentNudgeOriginalNudgeItemId)) {
                            _tmpOriginalNudgeItemId = null;
                        } else {
                            _tmpOriginalNudgeItemId = _cursor.getString(_cursorIndexOfContentNudgeOriginalNudgeItemId);
                        }
                        final FeedItemNudgeContent _tmpNudgeContent = new FeedItemNudgeContent(_tmpText,_tmpType,_tmpImageUri,_tmpDetailUri,_tmpDetailContent,_tmpOriginalNudgeItemId);
                        final FeedItemNotificationContent _tmpNotificationContent;
                        if (_cursor.isNull(_cursorIndexOfContentNotificationTitleText) && _cursor.isNull(_cursorIndexOfContentNotificationSubtitleText) && _cursor.isNull(_cursorIndexOfContentNotificationBodyText) && _cursor.isNull(_cursorIndexOfContentNotificationDisplayTimestamp) && _cursor.isNull(_cursorIndexOfContentNotificationImmediate)) {
                            _tmpNotificationContent = null;
                        } else {
                            final String _tmpTitleText;
                            if (_cursor.isNull(_cursorIndexOfContentNotificationTitleText)) {
                                _tmpTitleText = null;
                            } else {
                                _tmpTitleText = _cursor.getString(_cursorIndexOfContentNotificationTitleText);
                            }
                            final String _tmpSubtitleText;
                            if (_cursor.isNull(_cursorIndexOfContentNotificationSubtitleText)) {
                                _tmpSubtitleText = null;
                            } else {
                                _tmpSubtitleText = _cursor.getString(_cursorIndexOfContentNotificationSubtitleText);
                            }
                            final String _tmpBodyText;
                            if (_cursor.isNull(_cursorIndexOfContentNotificationBodyText)) {
                                _tmpBodyText = null;
                            } else {
                                _tmpBodyText = _cursor.getString(_cursorIndexOfContentNotificationBodyText);
                            }
                            final long _tmpDisplayTimestamp;
                            _tmpDisplayTimestamp = _cursor.getLong(_cursorIndexOfContentNotificationDisplayTimestamp);
                            final boolean _tmpImmediate;
                            final int _tmp_7;
                            _tmp_7 = _cursor.getInt(_cursorIndexOfContentNotificationImmediate);
                            _tmpImmediate = _tmp_7 != 0;
                            _tmpNotificationContent = new FeedItemNotificationContent(_tmpTitleText,_tmpSubtitleText,_tmpBodyText,_tmpDisplayTimestamp,_tmpImmediate);
                        }
                        _item = new FeedItem2(_tmpId,_tmpScore,_tmpLastUpdated,_tmpVibeType,_tmpConstraints,_tmpContentTemplates,_tmpNudgeContent,_tmpNotificationContent,_tmpJourneyIds,_tmpIndex);
                        // Rows are added in cursor order, so the list keeps the ascending index
                        // order of the query.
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
     * Loads the feed items of the given groups into the group's list, querying at most 999 group ids at a time.
     */
    private void fillItemsByGroup(final ArrayMap<String, ArrayList<VibeJourneyDraft>> ids) {
        // The keys are group ids, and each value is the list that receives that group's items; the
        // caller keeps references to the same lists. An empty map returns at once, before any IN
        // () query is built.
        final Set<String> keySet = ids.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        // More than 999 keys are split into chunks, because 999 is SQLite's long-standing default
        // cap on bound parameters in one statement. With 2500 ids, the loop queries chunks of 999
        // and 999, then 502 after the loop. Each chunk recurses once and, holding at most 999
        // keys, goes straight to the query path below. The chunks hold the same list objects, so
        // the items land in the caller's lists.
        if (ids.size() > 999) {
            ArrayMap<String, ArrayList<VibeJourneyDraft>> map_1 = new ArrayMap<String, ArrayList<VibeJourneyDraft>>(999);
            int tmpIndex_1 = 0;
            int mapIndex_1 = 0;
            while (tmpIndex_1 < ids.size()) {
                map_1.put(ids.keyAt(tmpIndex_1), ids.valueAt(tmpIndex_1));
                tmpIndex_1++;
                mapIndex_1++;
                // When a chunk is full it is queried and a fresh map is started. mapIndex_1 counts
                // the keys in the current chunk, while tmpIndex_1 walks the whole map by position.
                if (mapIndex_1 == 999) {
                    fillItemsByGroup(map_1);
                    map_1 = new ArrayMap<String, ArrayList<VibeJourneyDraft>>(999);
                    mapIndex_1 = 0;
                }
            }
            // The remainder of 1 to 998 keys is queried here. When the total is an exact multiple
            // of 999, such as 1998, the remainder is 0 and nothing more runs.
            if (mapIndex_1 > 0) {
                fillItemsByGroup(map_1);
            }
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The explicit column list fixes the cursor positions read below: 0 id, 1 groupId, 2 to 5
        // score, lastUpdated, expires and vibeType, 6 contentTemplates, 7 itemActions, 8
        // focusStartTimestamp, 9 index, 10 and 11 the two references, 12 to 16 constraints, 17 to
        // 21 basic, 22 to 27 nudge, 28 to 32 styling, 33 and 34 transit guidance, and 35 to 39
        // notification.
        _stringBuilder.append("SELECT `id`,`groupId`,`score`,`lastUpdated`,`expires`,`vibeType`,`contentTemplates`,`itemActions`,`focusStartTimestamp`,`index`,`focusReference`,`mobilityNudgeReference`,`constraints_time_from`,`constraints_time_to`,`constraints_location_radius`,`constraints_location_center_lat`,`constraints_location_center_lon`,`content_basic_titleText`,`content_basic_subtitleText`,`content_basic_detailText`,`content_basic_imageName`,`content_basic_imageUri`,`content_nudge_text`,`content_nudge_type`,`content_nudge_imageUri`,`content_nudge_detailUri`,`content_nudge_detailContent`,`content_nudge_originalNudgeItemId`,`content_styling_textColor`,`content_styling_backgroundImageUri`,`content_styling_backgroundColor`,`content_styling_backgroundLinearGradientStartColor`,`content_styling_backgroundLinearGradientEndColor`,`content_transit_guidance_titleText`,`content_transit_guidance_valueText`,`content_notification_titleText`,`content_notification_subtitleText`,`content_notification_bodyText`,`content_notification_displayTimestamp`,`content_notification_immediate` FROM `feed_item` WHERE `groupId` IN (");
        final int _inputSize = keySet.size();
        // Appends one placeholder per key, so three keys give IN (?,?,?) with three arguments to
        // bind.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _argCount);
        int _argIndex_1 = 1;
        // Keys are bound in the ArrayMap's key order, starting at index 1. A null key would bind
        // NULL, which the IN test never matches.
        for (String _item_1 : keySet) {
            if (_item_1 == null) {
                _stmt.bindNull(_argIndex_1);
            } else {
                _stmt.bindString(_argIndex_1, _item_1);
            }
            _argIndex_1++;
        }
        // This query runs on the caller's thread, inside the caller's transaction when there is
        // one; it opens no transaction of its own.
        Cursor _cursor = DBUtil.query(database, _stmt, false, null);
        try {
            final int _itemKeyIndex;
            // The groupId position is looked up by name. If the cursor has no such column, the
            // method returns without adding anything, and the finally block still closes the
            // cursor.
            _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "groupId");
            if (_itemKeyIndex == -1) {
                return;
            }
            while (_cursor.moveToNext()) {
                final String _tmpKey_1;
                // Rows with a NULL groupId, or with a groupId that is not one of the keys, are
                // skipped.
                if (!_cursor.isNull(_itemKeyIndex)) {
                    _tmpKey_1 = _cursor.getString(_itemKeyIndex);
                    final ArrayList<VibeJourneyDraft> _tmpFeedItem = ids.get(_tmpKey_1);
                    if (_tmpFeedItem != null) {
                        final String _tmpId;
                        if (_cursor.isNull(0)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(0);
                        }
                        final String _tmpGroupId;
                        if (_cursor.isNull(1)) {
                            _tmpGroupId = null;
                        } else {
                            _tmpGroupId = _cursor.getString(1);
                        }
                        final double _tmpScore;
                        _tmpScore = _cursor.getDouble(2);
                        final long _tmpLastUpdated;
                        _tmpLastUpdated = _cursor.getLong(3);
                        final long _tmpExpires;
                        _tmpExpires = _cursor.getLong(4);
                        final String _tmpVibeType;
                        if (_cursor.isNull(5)) {
                            _tmpVibeType = null;
                        } else {
                            _tmpVibeType = _cursor.getString(5);
                        }
                        final String _tmp;
                        if (_cursor.isNull(6)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(6);
                        }
                        final List<String> _tmpContentTemplates;
                        _tmpContentTemplates = getStringListConverter().fromJson(_tmp);
                        final String _tmp_1;
                        if (_cursor.isNull(7)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(7);
                        }
                        // itemActions is decoded with ItemActionListJson. It is fetched from the
                        // database on first use and cached under the same instance monitor that
                        // getStringListConverter locks, so concurrent first reads share one
                        // converter.
                        final ItemActionListJson _itemActionConverter;
                        synchronized(this) {
                            if (itemActionConverter == null) {
                                itemActionConverter = database.getTypeConverter(ItemActionListJson.class);
                            }
                            _itemActionConverter = itemActionConverter;
                        }
                        final List<ItemAction> _tmpItemActions;
                        _tmpItemActions = _itemActionConverter.fromJson(_tmp_1);
                        final int _tmpIndex;
                        _tmpIndex = _cursor.getInt(9);
                        final String _tmpFocusReference;
                        if (_cursor.isNull(10)) {
                            _tmpFocusReference = null;
                        } else {
                            _tmpFocusReference = _cursor.getString(10);
                        }
                        final String _tmpMobilityNudgeReference;
                        if (_cursor.isNull(11)) {
                            _tmpMobilityNudgeReference = null;
                        } else {
                            _tmpMobilityNudgeReference = _cursor.getString(11);
                        }
                        final TimeRange _tmpTimeRange;
                        // Each embedded object below is null only when all of its columns are
                        // NULL. A single non-NULL column is enough to build it, with its other
                        // fields null.
                        if (_cursor.isNull(12) && _cursor.isNull(13)) {
                            _tmpTimeRange = null;
                        } else {
                            final Long _tmp_2;
                            if (_cursor.isNull(12)) {
                                _tmp_2 = null;
                            } else {
                                _tmp_2 = _cursor.getLong(12);
                            }
                            final Instant _tmpFrom = InstantMillisMapper.fromEpochMillis(_tmp_2);
                            final Long _tmp_3;
                            if (_cursor.isNull(13)) {
                                _tmp_3 = null;
                            } else {
                                _tmp_3 = _cursor.getLong(13);
                            }
                            final Instant _tmpTo = InstantMillisMapper.fromEpochMillis(_tmp_3);
                            _tmpTimeRange = new TimeRange(_tmpFrom,_tmpTo);
                        }
                        final GeoRadius _tmpGeoRadius;
                        if (_cursor.isNull(14) && _cursor.isNull(15) && _cursor.isNull(16)) {
                            _tmpGeoRadius = null;
                        } else {
                            final int _tmpRadius;
                            _tmpRadius = _cursor.getInt(14);
                            final GeoCoordinates _tmpCenter;
                            if (_cursor.isNull(15) && _cursor.isNull(16)) {
                                _tmpCenter = null;
                            } else {
                                final double _tmpLat;
                                _tmpLat = _cursor.getDouble(15);
                                final double _tmpLon;
                                _tmpLon = _cursor.getDouble(16);
                                _tmpCenter = new GeoCoordinates(_tmpLat,_tmpLon);
                            }
                            _tmpGeoRadius = new GeoRadius(_tmpCenter,_tmpRadius);
                        }
                        // The constraints object itself is always built, even when both its time
                        // range and its radius are null.
                        final TimeAndRadiusFilter _tmpConstraints = new TimeAndRadiusFilter(_tmpTimeRange,_tmpGeoRadius);
                        final FeedItemBasicContent _tmpBasicContent;
                        if (_cursor.isNull(17) && _cursor.isNull(18) && _cursor.isNull(19) && _cursor.isNull(20) && _cursor.isNull(21)) {
                            _tmpBasicContent = null;
                        } else {
                            final String _tmpTitleText;
                            if (_cursor.isNull(17)) {
                                _tmpTitleText = null;
                            } else {
                                _tmpTitleText = _cursor.getString(17);
                            }
                            final String _tmpSubtitleText;
                            if (_cursor.isNull(18)) {
                                _tmpSubtitleText = null;
                            } else {
                                _tmpSubtitleText = _cursor.getString(18);
                            }
                            final String _tmpDetailText;
                            if (_cursor.isNull(19)) {
                                _tmpDetailText = null;
                            } else {
                                _tmpDetailText = _cursor.getString(19);
                            }
                            final String _tmpImageName;
                            if (_cursor.isNull(20)) {
                                _tmpImageName = null;
                            } else {
                                _tmpImageName = _cursor.getString(20);
                            }
                            final Uri _tmpImageUri;
                            final String _tmp_4;
                            if (_cursor.isNull(21)) {
                                _tmp_4 = null;
                            } else {
                                _tmp_4 = _cursor.getString(21);
                            }
                            _tmpImageUri = UriUtils.parseUri(_tmp_4);
                            _tmpBasicContent = new FeedItemBasicContent(_tmpTitleText,_tmpSubtitleText,_tmpDetailText,_tmpImageName,_tmpImageUri);
                        }
                        final FeedItemNudgeContent _tmpNudgeContent;
                        if (_cursor.isNull(22) && _cursor.isNull(23) && _cursor.isNull(24) && _cursor.isNull(25) && _cursor.isNull(26) && _cursor.isNull(27)) {
                            _tmpNudgeContent = null;
                        } else {
                            final String _tmpText;
                            if (_cursor.isNull(22)) {
                                _tmpText = null;
                            } else {
                                _tmpText = _cursor.getString(22);
                            }
                            final NudgeType _tmpType;
                            final String _tmp_5;
                            _tmp_5 = _cursor.getString(23);
                            // The nudge type is read without a NULL check and decoded by
                            // nudgeTypeFromString, which throws for unrecognised text and so
                            // aborts the whole load, including the caller's transaction.
                            _tmpType = nudgeTypeFromString(_tmp_5);
                            final Uri _tmpImageUri_1;
                            final String _tmp_6;
                            if (_cursor.isNull(24)) {
                                _tmp_6 = null;
                            } else {
                                _tmp_6 = _cursor.getString(24);
                            }
                            _tmpImageUri_1 = UriUtils.parseUri(_tmp_6);
                            final Uri _tmpDetailUri;
                            final String _tmp_7;
                            if (_cursor.isNull(25)) {
                                _tmp_7 = null;
                            } else {
                                _tmp_7 = _cursor.getString(25);
                            }
                            _tmpDetailUri = UriUtils.parseUri(_tmp_7);
                            final String _tmpDetailContent_1;
                            if (_cursor.isNull(26)) {
                                _tmpDetailContent_1 = null;
                            } else {
                                _tmpDetailContent_1 = _cursor.getString(26);
                            }
                            final String _tmpOriginalNudgeItemId;
                            if (_cursor.isNull(27)) {
                                _tmpOriginalNudgeItemId = null;
                            } else {
                                _tmpOriginalNudgeItemId = _cursor.getString(27);
                            }
                            _tmpNudgeContent = new FeedItemNudgeContent(_tmpText,_tmpType,_tmpImageUri_1,_tmpDetailUri,_tmpDetailContent_1,_tmpOriginalNudgeItemId);
                        }
                        final FeedItemStylingContent _tmpStylingContent;
                        if (_cursor.isNull(28) && _cursor.isNull(29) && _cursor.isNull(30) && _cursor.isNull(31) && _cursor.isNull(32)) {
                            _tmpStylingContent = null;
                        } else {
                            // Colours are nullable integers: a NULL column gives a null colour,
                            // not 0.
                            final Integer _tmpTextColor;
                            if (_cursor.isNull(28)) {
                                _tmpTextColor = null;
                            } else {
                                _tmpTextColor = _cursor.getInt(28);
                            }
                            final Uri _tmpBackgroundImageUri;
                            final String _tmp_8;
                            if (_cursor.isNull(29)) {
                                _tmp_8 = null;
                            } else {
                                _tmp_8 = _cursor.getString(29);
                            }
                            _tmpBackgroundImageUri = UriUtils.parseUri(_tmp_8);
                            final Integer _tmpBackgroundColor;
                            if (_cursor.isNull(30)) {
                                _tmpBackgroundColor = null;
                            } else {
                                _tmpBackgroundColor = _cursor.getInt(30);
                            }
                            final Integer _tmpBackgroundLinearGradientStartColor;
                            if (_cursor.isNull(31)) {
                                _tmpBackgroundLinearGradientStartColor = null;
                            } else {
                                _tmpBackgroundLinearGradientStartColor = _cursor.getInt(31);
                            }
                            final Integer _tmpBackgroundLinearGradientEndColor;
                            if (_cursor.isNull(32)) {
                                _tmpBackgroundLinearGradientEndColor = null;
                            } else {
                                _tmpBackgroundLinearGradientEndColor = _cursor.getInt(32);
                            }
                            _tmpStylingContent = new FeedItemStylingContent(_tmpTextColor,_tmpBackgroundImageUri,_tmpBackgroundColor,_tmpBackgroundLinearGradientStartColor,_tmpBackgroundLinearGradientEndColor);
                        }
                        final CoreNavigationTransitGuidanceContent _tmpTransitGuidanceContent;
                        if (_cursor.isNull(33) && _cursor.isNull(34)) {
                            _tmpTransitGuidanceContent = null;
                        } else {
                            final String _tmpTitleText_1;
                            if (_cursor.isNull(33)) {
                                _tmpTitleText_1 = null;
                            } else {
                                _tmpTitleText_1 = _cursor.getString(33);
                            }
                            final String _tmpValueText;
                            if (_cursor.isNull(34)) {
                                _tmpValueText = null;
                            } else {
                                _tmpValueText = _cursor.getString(34);
                            }
                            _tmpTransitGuidanceContent = new CoreNavigationTransitGuidanceContent(_tmpTitleText_1,_tmpValueText);
                        }
                        final FeedItemNotificationContent _tmpNotificationContent;
                        if (_cursor.isNull(35) && _cursor.isNull(36) && _cursor.isNull(37) && _cursor.isNull(38) && _cursor.isNull(39)) {
                            _tmpNotificationContent = null;
                        } else {
                            final String _tmpTitleText_2;
                            if (_cursor.isNull(35)) {
                                _tmpTitleText_2 = null;
                            } else {
                                _tmpTitleText_2 = _cursor.getString(35);
                            }
                            final String _tmpSubtitleText_1;
                            if (_cursor.isNull(36)) {
                                _tmpSubtitleText_1 = null;
                            } else {
                                _tmpSubtitleText_1 = _cursor.getString(36);
                            }
                            final String _tmpBodyText;
                            if (_cursor.isNull(37)) {
                                _tmpBodyText = null;
                            } else {
                                _tmpBodyText = _cursor.getString(37);
                            }
                            final long _tmpDisplayTimestamp;
                            _tmpDisplayTimestamp = _cursor.getLong(38);
                            final boolean _tmpImmediate;
                            final int _tmp_9;
                            _tmp_9 = _cursor.getInt(39);
                            // The immediate flag is stored as 1 or 0, and any nonzero value reads
                            // back as true.
                            _tmpImmediate = _tmp_9 != 0;
                            _tmpNotificationContent = new FeedItemNotificationContent(_tmpTitleText_2,_tmpSubtitleText_1,_tmpBodyText,_tmpDisplayTimestamp,_tmpImmediate);
                        }
                        // ContentTemplate always wraps all five parts, and any of them may be
                        // null.
                        final ContentTemplate _tmpContentTemplate = new ContentTemplate(_tmpBasicContent,_tmpNudgeContent,_tmpStylingContent,_tmpTransitGuidanceContent,_tmpNotificationContent);
                        final VibeJourneyDraft _item_2 = new VibeJourneyDraft(_tmpId,_tmpGroupId,_tmpScore,_tmpLastUpdated,_tmpExpires,_tmpVibeType,_tmpConstraints,_tmpContentTemplates,_tmpContentTemplate,_tmpItemActions,_tmpFocusReference,_tmpMobilityNudgeReference,_tmpIndex);
                        final Long _tmp_10;
                        // focusStartTimestamp at position 8 is not a constructor argument. It is
                        // set after construction as the draft's server id, the same field the
                        // insertion adapter writes to that column.
                        if (_cursor.isNull(8)) {
                            _tmp_10 = null;
                        } else {
                            _tmp_10 = _cursor.getLong(8);
                        }
                        _item_2.setServerId(_tmp_10);
                        // Appending changes the list shared with the caller's map; that is how the
                        // caller's JourneyState legs receive the items.
                        _tmpFeedItem.add(_item_2);
                    }
                }
            }
        } finally {
            // The cursor is closed on every exit, including the early return when groupId is
            // absent.
            _cursor.close();
        }
    }

    /**
     * Maps each NudgeType to its constant name for storage, so JOURNEY_LEG_DELAY is stored as
     * "JOURNEY_LEG_DELAY". Null gives null, and a constant without a case here throws
     * IllegalArgumentException, which fails the insert that called it.
     */
    private static String nudgeTypeToString(final NudgeType _value) {
        if (_value == null) {
            return null;
        }
        switch (_value) {
            case UNKNOWN: return "UNKNOWN";
            case JOURNEY_LEG_DISRUPTION: return "JOURNEY_LEG_DISRUPTION";
            case JOURNEY_LEG_CANCELLATION: return "JOURNEY_LEG_CANCELLATION";
            case JOURNEY_LEG_INFORMATION: return "JOURNEY_LEG_INFORMATION";
            case JOURNEY_LEG_PLANNED_WORK: return "JOURNEY_LEG_PLANNED_WORK";
            case CAMPAIGN: return "CAMPAIGN";
            case JOURNEY_LEG_DELAY: return "JOURNEY_LEG_DELAY";
            default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
        }
    }

    /**
     * Inverse of nudgeTypeToString. Matching is exact and case-sensitive: "CAMPAIGN" gives
     * NudgeType.CAMPAIGN, while "campaign" or any unlisted text throws IllegalArgumentException
     * and fails the read that reached the row. Null gives null.
     */
    private static NudgeType nudgeTypeFromString(final String _value) {
        if (_value == null) {
            return null;
        }
        switch (_value) {
            case "UNKNOWN": return NudgeType.UNKNOWN;
            case "JOURNEY_LEG_DISRUPTION": return NudgeType.JOURNEY_LEG_DISRUPTION;
            case "JOURNEY_LEG_CANCELLATION": return NudgeType.JOURNEY_LEG_CANCELLATION;
            case "JOURNEY_LEG_INFORMATION": return NudgeType.JOURNEY_LEG_INFORMATION;
            case "JOURNEY_LEG_PLANNED_WORK": return NudgeType.JOURNEY_LEG_PLANNED_WORK;
            case "CAMPAIGN": return NudgeType.CAMPAIGN;
            case "JOURNEY_LEG_DELAY": return NudgeType.JOURNEY_LEG_DELAY;
            default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }

    /**
     * Fetches the converter from the database on the first call and caches it. The method is
     * synchronized on the instance, so threads racing on the first call see one converter. The
     * item-action converter is cached the same way, in explicit blocks on the same monitor.
     */
    private synchronized StringListJsonConverter getStringListConverter() {
        if (stringListConverter == null) {
            stringListConverter = database.getTypeConverter(StringListJsonConverter.class);
        }
        return stringListConverter;
    }

    /**
     * Every query, transaction, adapter and pooled statement in this class runs against this
     * database.
     */
    private final RoomDatabase database;

    /**
     * Filled lazily and read or written only while holding the instance monitor.
     */
    private ItemActionListJson itemActionConverter;

    /**
     * Filled lazily by getStringListConverter and then reused by every JSON list read and write.
     */
    private StringListJsonConverter stringListConverter;

    /**
     * Pooled statement that deletes all of feed_group; used by deleteAll.
     */
    private final SharedSQLiteStatement deleteAllGroupsStatement;

    /**
     * Pooled statement that deletes all of nudge_item; used by clearAll.
     */
    private final SharedSQLiteStatement deleteAllNudgesStatement;

    /**
     * Pooled delete of one feed_item row by id; used by deleteJourney.
     */
    private final SharedSQLiteStatement deleteFeedItemStatement;

    /**
     * Writes VibeJourneyDraft objects into feed_item; used by insertEntries.
     */
    private final EntityInsertionAdapter<VibeJourneyDraft> feedItemInsertAdapter;

    /**
     * Writes FeedItem2 objects into nudge_item; used by insertJourneys.
     */
    private final EntityInsertionAdapter<FeedItem2> nudgeItemInsertAdapter;

    /**
     * Writes FeedGroup2 objects into feed_group; used by removeEntries.
     */
    private final EntityInsertionAdapter<FeedGroup2> feedGroupInsertAdapter;

    /**
     * Builds every adapter and pooled statement against the given database. Room compiles their
     * SQL lazily, when each is first used, so construction itself runs no query.
     */
    public RoomFeedRepository2(final RoomDatabase database) {
        this.database = database;
        this.feedGroupInsertAdapter = new FeedGroupInsertionAdapter(database);
        // The feed_item adapter binds forty parameters, one per column in createQuery order, so
        // parameter n fills the nth listed column. Where names differ, draft fields map as
        // follows: type to groupId, serverId to focusStartTimestamp, priority to index, title to
        // focusReference and description to mobilityNudgeReference.
        this.feedItemInsertAdapter = new EntityInsertionAdapter<VibeJourneyDraft>(database) {
            @Override
            public void bind(final SupportSQLiteStatement stmt,
                             final VibeJourneyDraft value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getType());
                }
                stmt.bindDouble(3, value.getScore());
                stmt.bindLong(4, value.getLastUpdated());
                stmt.bindLong(5, value.getExpires());
                if (value.getVibeType() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getVibeType());
                }
                final String _tmp;
                // Lists are written as JSON text through the cached converters, and a null JSON
                // result binds NULL.
                _tmp = getStringListConverter().toJson(value.getContentTemplates());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }
                final ItemActionListJson _itemActionConverter;
                // This is the same lazy, locked fetch of the item-action converter as on the read
                // path. It locks the outer repository's monitor, not the adapter's.
                synchronized(RoomFeedRepository2.this) {
                    if (RoomFeedRepository2.this.itemActionConverter == null) {
                        RoomFeedRepository2.this.itemActionConverter = RoomFeedRepository2.this.database.getTypeConverter(ItemActionListJson.class);
                    }
                    _itemActionConverter = RoomFeedRepository2.this.itemActionConverter;
                }
                final String _tmp_1;
                _tmp_1 = _itemActionConverter.toJson(value.getItemActions());
                if (_tmp_1 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp_1);
                }
                // serverId is a nullable Long: null binds NULL, and fillItemsByGroup reads the
                // value back from position 8.
                if (value.getServerId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.getServerId());
                }
                stmt.bindLong(10, value.getPriority());
                if (value.getTitle() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getTitle());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getDescription());
                }
                // The embedded constraints go to parameters 13 to 17: the two time bounds as epoch
                // millis, then radius, latitude and longitude.
                final TimeAndRadiusFilter _tmpConstraints = value.getConstraints();
                if (_tmpConstraints != null) {
                    final TimeRange _tmpTimeRange = _tmpConstraints.getTimeRange();
                    // A null time range writes NULL to both bounds, and so does a range whose two
                    // bounds are both null. Either case reads back as a null range, so an all-null
                    // TimeRange does not survive a round trip as an object.
                    if (_tmpTimeRange != null) {
                        final Long _tmp_2;
                        _tmp_2 = InstantMillisMapper.toEpochMillis(_tmpTimeRange.getFrom());
                        if (_tmp_2 == null) {
                            stmt.bindNull(13);
                        } else {
                            stmt.bindLong(13, _tmp_2);
                        }
                        final Long _tmp_3;
                        _tmp_3 = InstantMillisMapper.toEpochMillis(_tmpTimeRange.getTo());
                        if (_tmp_3 == null) {
                            stmt.bindNull(14);
                        } else {
                            stmt.bindLong(14, _tmp_3);
                        }
                    } else {
                        stmt.bindNull(13);
                        stmt.bindNull(14);
                    }
                    final GeoRadius _tmpGeoRadius = _tmpConstraints.getRadius();
                    if (_tmpGeoRadius != null) {
                        // The radius is bound as a long and read back with getInt.
                        stmt.bindLong(15, _tmpGeoRadius.getRadius());
                        final GeoCoordinates _tmpCenter = _tmpGeoRadius.getCenter();
                        // A radius without a centre stores NULL coordinates, which read back as a
                        // null centre.
                        if (_tmpCenter != null) {
                            stmt.bindDouble(16, _tmpCenter.getLat());
                            stmt.bindDouble(17, _tmpCenter.getLon());
                        } else {
                            stmt.bindNull(16);
                            stmt.bindNull(17);
                        }
                    } else {
                        stmt.bindNull(15);
                        stmt.bindNull(16);
                        stmt.bindNull(17);
                    }
                } else {
                    // With no constraints object, the bindNulls helper is given parameters 13 to
                    // 16 and parameter 17 is bound NULL directly. On read, this yields a
                    // constraints object with a null time range and a null radius, not a null
                    // object.
                    StatementBinder.bindNulls(stmt, 13, 14, 15, 16);
                    stmt.bindNull(17);
                }
                // Content goes to parameters 18 to 40 in five groups: basic 18 to 22, nudge 23 to
                // 28, styling 29 to 33, transit guidance 34 and 35, and notification 36 to 40. A
                // null group leaves all its parameters NULL and reads back as a null part.
                final ContentTemplate contentTemplate = value.getContent();
                if (contentTemplate != null) {
                    final FeedItemBasicContent _tmpBasic = contentTemplate.getBasic();
                    if (_tmpBasic != null) {
                        if (_tmpBasic.getTitleText() == null) {
                            stmt.bindNull(18);
                        } else {
                            stmt.bindString(18, _tmpBasic.getTitleText());
                        }
                        if (_tmpBasic.getSubtitleText() == null) {
                            stmt.bindNull(19);
                        } else {
                            stmt.bindString(19, _tmpBasic.getSubtitleText());
                        }
                        if (_tmpBasic.getDetailText() == null) {
                            stmt.bindNull(20);
                        } else {
                            stmt.bindString(20, _tmpBasic.getDetailText());
                        }
                        if (_tmpBasic.getImageName() == null) {
                            stmt.bindNull(21);
                        } else {
                            stmt.bindString(21, _tmpBasic.getImageName());
                        }
                        final String _tmp_4;
                        _tmp_4 = UriUtils.toUriString(_tmpBasic.getImageUri());
                        if (_tmp_4 == null) {
                            stmt.bindNull(22);
                        } else {
                            stmt.bindString(22, _tmp_4);
                        }
                    } else {
                        StatementBinder.bindNulls(stmt, 18, 19, 20, 21);
                        stmt.bindNull(22);
                    }
                    final FeedItemNudgeContent _tmpNudge = contentTemplate.getNudge();
                    if (_tmpNudge != null) {
                        if (_tmpNudge.getText() == null) {
                            stmt.bindNull(23);
                        } else {
                            stmt.bindString(23, _tmpNudge.getText());
                        }
                        // The type is stored as its constant name through nudgeTypeToString, so
                        // reading it back relies on nudgeTypeFromString listing the same names.
                        if (_tmpNudge.getType() == null) {
                            stmt.bindNull(24);
                        } else {
                            final String _tmp_5;
                            _tmp_5 = nudgeTypeToString(_tmpNudge.getType());
                            stmt.bindString(24, _tmp_5);
                        }
                        final String _tmp_6;
                        _tmp_6 = UriUtils.toUriString(_tmpNudge.getImageUri());
                        if (_tmp_6 == null) {
                            stmt.bindNull(25);
                        } else {
                            stmt.bindString(25, _tmp_6);
                        }
                        final String _tmp_7;
                        _tmp_7 = UriUtils.toUriString(_tmpNudge.getDetailUri());
                        if (_tmp_7 == null) {
                            stmt.bindNull(26);
                        } else {
                            stmt.bindString(26, _tmp_7);
                        }
                        if (_tmpNudge.getDetailContent() == null) {
                            stmt.bindNull(27);
                        } else {
                            stmt.bindString(27, _tmpNudge.getDetailContent());
                        }
                        if (_tmpNudge.getOriginalNudgeItemId() == null) {
                            stmt.bindNull(28);
                        } else {
                            stmt.bindString(28, _tmpNudge.getOriginalNudgeItemId());
                        }
                    } else {
                        StatementBinder.bindNulls(stmt, 23, 24, 25, 26);
                        stmt.bindNull(27);
                        stmt.bindNull(28);
                    }
                    final FeedItemStylingContent _tmpStyling = contentTemplate.getStyling();
                    if (_tmpStyling != null) {
                        if (_tmpStyling.getTextColor() == null) {
                            stmt.bindNull(29);
                        } else {
                            // Colour Integers are widened to long for binding and read back with
                            // getInt, so any int colour keeps its value.
                            stmt.bindLong(29, _tmpStyling.getTextColor());
                        }
                        final String _tmp_8;
                        _tmp_8 = UriUtils.toUriString(_tmpStyling.getBackgroundImageUri());
                        if (_tmp_8 == null) {
                            stmt.bindNull(30);
                        } else {
                            stmt.bindString(30, _tmp_8);
                        }
                        if (_tmpStyling.getBackgroundColor() == null) {
                            stmt.bindNull(31);
                        } else {
                            stmt.bindLong(31, _tmpStyling.getBackgroundColor());
                        }
                        if (_tmpStyling.getBackgroundLinearGradientStartColor() == null) {
                            stmt.bindNull(32);
                        } else {
                            stmt.bindLong(32, _tmpStyling.getBackgroundLinearGradientStartColor());
                        }
                        if (_tmpStyling.getBackgroundLinearGradientEndColor() == null) {
                            stmt.bindNull(33);
                        } else {
                            stmt.bindLong(33, _tmpStyling.getBackgroundLinearGradientEndColor());
                        }
                    } else {
                        StatementBinder.bindNulls(stmt, 29, 30, 31, 32);
                        stmt.bindNull(33);
                    }
                    final CoreNavigationTransitGuidanceContent _tmpTransitGuidance = contentTemplate.getTransitGuidance();
                    if (_tmpTransitGuidance != null) {
                        if (_tmpTransitGuidance.getTitleText() == null) {
                            stmt.bindNull(34);
                        } else {
                            stmt.bindString(34, _tmpTransitGuidance.getTitleText());
                        }
                        if (_tmpTransitGuidance.getValueText() == null) {
                            stmt.bindNull(35);
                        } else {
                            stmt.bindString(35, _tmpTransitGuidance.getValueText());
                        }
                    } else {
                        stmt.bindNull(34);
                        stmt.bindNull(35);
                    }
                    final FeedItemNotificationContent _tmpNotification = contentTemplate.getNotification();
                    if (_tmpNotification != null) {
                        if (_tmpNotification.getTitleText() == null) {
                            stmt.bindNull(36);
                        } else {
                            stmt.bindString(36, _tmpNotification.getTitleText());
                        }
                        if (_tmpNotification.getSubtitleText() == null) {
                            stmt.bindNull(37);
                        } else {
                            stmt.bindString(37, _tmpNotification.getSubtitleText());
                        }
                        if (_tmpNotification.getBodyText() == null) {
                            stmt.bindNull(38);
                        } else {
                            stmt.bindString(38, _tmpNotification.getBodyText());
                        }
                        // The display timestamp and the immediate flag are always bound when a
                        // notification exists; immediate is stored as 1 for true and 0 for false.
                        stmt.bindLong(39, _tmpNotification.getDisplayTimestamp());
                        final int _tmp_9;
                        _tmp_9 = _tmpNotification.isImmediate() ? 1 : 0;
                        stmt.bindLong(40, _tmp_9);
                    } else {
                        StatementBinder.bindNulls(stmt, 36, 37, 38, 39);
                        stmt.bindNull(40);
                    }
                } else {
                    // With no content at all, parameters 18 to 37 go through the helper in groups
                    // of four, and 38 to 40 are bound NULL directly.
                    StatementBinder.bindNulls(stmt, 18, 19, 20, 21);
                    StatementBinder.bindNulls(stmt, 22, 23, 24, 25);
                    StatementBinder.bindNulls(stmt, 26, 27, 28, 29);
                    StatementBinder.bindNulls(stmt, 30, 31, 32, 33);
                    StatementBinder.bindNulls(stmt, 34, 35, 36, 37);
                    stmt.bindNull(38);
                    stmt.bindNull(39);
                    stmt.bindNull(40);
                }
            }
            @Override
            public String createQuery() {
                // The column order here defines the parameter numbering that bind uses, so adding
                // or moving a column means renumbering bind.
                return "INSERT OR REPLACE INTO `feed_item` (`id`,`groupId`,`score`,`lastUpdated`,`expires`,`vibeType`,`contentTemplates`,`itemActions`,`focusStartTimestamp`,`index`,`focusReference`,`mobilityNudgeReference`,`constraints_time_from`,`constraints_time_to`,`constraints_location_radius`,`constraints_location_center_lat`,`constraints_location_center_lon`,`content_basic_titleText`,`content_basic_subtitleText`,`content_basic_detailText`,`content_basic_imageName`,`content_basic_imageUri`,`content_nudge_text`,`content_nudge_type`,`content_nudge_imageUri`,`content_nudge_detailUri`,`content_nudge_detailContent`,`content_nudge_originalNudgeItemId`,`content_styling_textColor`,`content_styling_backgroundImageUri`,`content_styling_backgroundColor`,`content_styling_backgroundLinearGradientStartColor`,`content_styling_backgroundLinearGradientEndColor`,`content_transit_guidance_titleText`,`content_transit_guidance_valueText`,`content_notification_titleText`,`content_notification_subtitleText`,`content_notification_bodyText`,`content_notification_displayTimestamp`,`content_notification_immediate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // The nudge_item adapter binds twenty-three parameters in createQuery order. Where names
        // differ, FeedItem2 fields map as follows: key to id, timestamp to lastUpdated, text to
        // vibeType, tags to contentTemplates, labels to journeyIds, priority to index and source
        // to the constraint columns.
        this.nudgeItemInsertAdapter = new EntityInsertionAdapter<FeedItem2>(database) {
            @Override
            public void bind(final SupportSQLiteStatement stmt,
                             final FeedItem2 value) {
                if (value.getKey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getKey());
                }
                stmt.bindDouble(2, value.getScore());
                stmt.bindLong(3, value.getTimestamp());
                if (value.getText() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getText());
                }
                final String _tmp;
                _tmp = getStringListConverter().toJson(value.getTags());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = getStringListConverter().toJson(value.getLabels());
                if (_tmp_1 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_1);
                }
                stmt.bindLong(7, value.getPriority());
                // Constraints fill parameters 8 to 12, with the same layout and null rules as the
                // feed_item adapter; findJourney and getAllJourneys rebuild them from these
                // columns.
                final TimeAndRadiusFilter _tmpConstraints = value.getSource();
                if (_tmpConstraints != null) {
                    final TimeRange _tmpTimeRange = _tmpConstraints.getTimeRange();
                    if (_tmpTimeRange != null) {
                        final Long _tmp_2;
                        _tmp_2 = InstantMillisMapper.toEpochMillis(_tmpTimeRange.getFrom());
                        if (_tmp_2 == null) {
                            stmt.bindNull(8);
                        } else {
                            stmt.bindLong(8, _tmp_2);
                        }
                        final Long _tmp_3;
                        _tmp_3 = InstantMillisMapper.toEpochMillis(_tmpTimeRange.getTo());
                        if (_tmp_3 == null) {
                            stmt.bindNull(9);
                        } else {
                            stmt.bindLong(9, _tmp_3);
                        }
                    } else {
                        stmt.bindNull(8);
                        stmt.bindNull(9);
                    }
                    final GeoRadius _tmpGeoRadius = _tmpConstraints.getRadius();
                    if (_tmpGeoRadius != null) {
                        stmt.bindLong(10, _tmpGeoRadius.getRadius());
                        final GeoCoordinates _tmpCenter = _tmpGeoRadius.getCenter();
                        if (_tmpCenter != null) {
                            stmt.bindDouble(11, _tmpCenter.getLat());
                            stmt.bindDouble(12, _tmpCenter.getLon());
                        } else {
                            stmt.bindNull(11);
                            stmt.bindNull(12);
                        }
                    } else {
                        stmt.bindNull(10);
                        stmt.bindNull(11);
                        stmt.bindNull(12);
                    }
                } else {
                    StatementBinder.bindNulls(stmt, 8, 9, 10, 11);
                    stmt.bindNull(12);
                }
                // Nudge content fills parameters 13 to 18 and notification content 19 to 23, and a
                // null part leaves its parameters NULL. The nudge_item read paths always build
                // nudge content, so a null part written here reads back as a non-null nudge
                // object.
                final FeedItemNudgeContent _tmpNudgeContent = value.getNudgeContent();
                if (_tmpNudgeContent != null) {
                    if (_tmpNudgeContent.getText() == null) {
                        stmt.bindNull(13);
                    } else {
                        stmt.bindString(13, _tmpNudgeContent.getText());
                    }
                    if (_tmpNudgeContent.getType() == null) {
                        stmt.bindNull(14);
                    } else {
                        final String _tmp_4;
                        _tmp_4 = nudgeTypeToString(_tmpNudgeContent.getType());
                        stmt.bindString(14, _tmp_4);
                    }
                    final String _tmp_5;
                    _tmp_5 = UriUtils.toUriString(_tmpNudgeContent.getImageUri());
                    if (_tmp_5 == null) {
                        stmt.bindNull(15);
                    } else {
                        stmt.bindString(15, _tmp_5);
                    }
                    final String _tmp_6;
                    _tmp_6 = UriUtils.toUriString(_tmpNudgeContent.getDetailUri());
                    if (_tmp_6 == null) {
                        stmt.bindNull(16);
                    } else {
                        stmt.bindString(16, _tmp_6);
                    }
                    if (_tmpNudgeContent.getDetailContent() == null) {
                        stmt.bindNull(17);
                    } else {
                        stmt.bindString(17, _tmpNudgeContent.getDetailContent());
                    }
                    if (_tmpNudgeContent.getOriginalNudgeItemId() == null) {
                        stmt.bindNull(18);
                    } else {
                        stmt.bindString(18, _tmpNudgeContent.getOriginalNudgeItemId());
                    }
                } else {
                    StatementBinder.bindNulls(stmt, 13, 14, 15, 16);
                    stmt.bindNull(17);
                    stmt.bindNull(18);
                }
                final FeedItemNotificationContent _tmpNotificationContent = value.getNotificationContent();
                if (_tmpNotificationContent != null) {
                    if (_tmpNotificationContent.getTitleText() == null) {
                        stmt.bindNull(19);
                    } else {
                        stmt.bindString(19, _tmpNotificationContent.getTitleText());
                    }
                    if (_tmpNotificationContent.getSubtitleText() == null) {
                        stmt.bindNull(20);
                    } else {
                        stmt.bindString(20, _tmpNotificationContent.getSubtitleText());
                    }
                    if (_tmpNotificationContent.getBodyText() == null) {
                        stmt.bindNull(21);
                    } else {
                        stmt.bindString(21, _tmpNotificationContent.getBodyText());
                    }
                    stmt.bindLong(22, _tmpNotificationContent.getDisplayTimestamp());
                    final int _tmp_7;
                    _tmp_7 = _tmpNotificationContent.isImmediate() ? 1 : 0;
                    stmt.bindLong(23, _tmp_7);
                } else {
                    StatementBinder.bindNulls(stmt, 19, 20, 21, 22);
                    stmt.bindNull(23);
                }
            }
            @Override
            public String createQuery() {
                // The twenty-three columns listed here fix the parameter order that bind fills.
                return "INSERT OR REPLACE INTO `nudge_item` (`id`,`score`,`lastUpdated`,`vibeType`,`contentTemplates`,`journeyIds`,`index`,`constraints_time_from`,`constraints_time_to`,`constraints_location_radius`,`constraints_location_center_lat`,`constraints_location_center_lon`,`content_nudge_text`,`content_nudge_type`,`content_nudge_imageUri`,`content_nudge_detailUri`,`content_nudge_detailContent`,`content_nudge_originalNudgeItemId`,`content_notification_titleText`,`content_notification_subtitleText`,`content_notification_bodyText`,`content_notification_displayTimestamp`,`content_notification_immediate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        new FeedGroupDeletionAdapter(database);
        new FeedGroupUpdateAdapter(database);
        // Each pooled delete statement belongs to this repository and is acquired and released
        // around a single use, as in deleteJourney, deleteAll and clearAll.
        this.deleteFeedItemStatement = new FeedItemDeleteStatement(database);
        this.deleteAllGroupsStatement = new FeedGroupDeleteAllStatement(database);
        this.deleteAllNudgesStatement = new NudgeItemDeleteAllStatement(database);
    }

}
