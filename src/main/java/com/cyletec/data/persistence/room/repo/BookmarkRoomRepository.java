/*
 * Implements JourneyStore on top of Room. It reads and writes the journey_intent_bookmark table,
 * deletes rows from journey_intent and writes the synced table. Each public method only builds a
 * deferred Rx source, so the SQL runs on subscription. Each write runs inside its own database
 * transaction, which commits only if setTransactionSuccessful is reached; a throw before that
 * rolls the transaction back. Every query maps rows the same way: the id, intent_id, origin,
 * deleted, invalidated and last_invalidated columns feed the six BookmarkDraft constructor
 * arguments in that order, with origin text converted by originFromString and date text by
 * IsoDateUtil. SQL that gets reused lives in the insertion adapters and SharedSQLiteStatement
 * helpers, which the constructor builds once against the same database.
 */
package com.cyletec.data.persistence.room.repo;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.BookmarkDraft;
import com.cyletec.internal.IsoDateUtil;
import com.cyletec.internal.JourneyRecordRef;
import com.cyletec.internal.JourneyStore;
import com.cyletec.model.domain.bookmark.Origin;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class BookmarkRoomRepository implements JourneyStore {
    private final RoomDatabase database;
    /**
     * Upserts BookmarkDraft values into journey_intent_bookmark; the bind positions follow the
     * column list in its INSERT text.
     */
    private final EntityInsertionAdapter<BookmarkDraft> bookmarkInserter;
    /**
     * Upserts JourneyRecordRef values into the synced table, whose data column hasRecord later
     * searches.
     */
    private final EntityInsertionAdapter<JourneyRecordRef> syncedInserter;
    /**
     * Each SharedSQLiteStatement caches one compiled statement for reuse. Callers acquire it,
     * bind, execute and release it in a finally block; a statement that is never released makes
     * later acquires compile fresh copies.
     */
    private final SharedSQLiteStatement markDeletedStatement;
    private final SharedSQLiteStatement deleteIntentStatement;
    private final SharedSQLiteStatement invalidateStatement;

    /**
     * Room compiles the SQL for each helper lazily, on first acquire, so building them all here
     * costs no database work.
     */
    public BookmarkRoomRepository(final RoomDatabase database) {
        this.database = database;
        this.bookmarkInserter =
                new EntityInsertionAdapter<BookmarkDraft>(database) {
                    @Override
                    public String createQuery() {
                        // With INSERT OR REPLACE, a draft that collides with an existing row on a
                        // unique key replaces that row instead of failing. The same adapter
                        // therefore both adds and overwrites bookmarks.
                        return "INSERT OR REPLACE INTO `journey_intent_bookmark` (`id`,`intent_id`,`origin`,`deleted`,`invalidated`,`last_invalidated`) VALUES (?,?,?,?,?,?)";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, BookmarkDraft value) {
                        // Getters map to columns as follows: label to id, address to intent_id,
                        // origin to origin, isFavorite to deleted, isHidden to invalidated and
                        // date to last_invalidated. The read paths rebuild a BookmarkDraft from
                        // those same columns in that order.
                        if (value.getLabel() == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, value.getLabel());
                        }
                        if (value.getAddress() == null) {
                            stmt.bindNull(2);
                        } else {
                            stmt.bindString(2, value.getAddress());
                        }
                        if (value.getOrigin() == null) {
                            stmt.bindNull(3);
                        } else {
                            // The enum is stored as its constant name, so Origin.MANUAL becomes
                            // "MANUAL", and originFromString reverses this on read.
                            stmt.bindString(
                                    3, originToString(value.getOrigin()));
                        }
                        // Booleans are stored as the integers 1 or 0; the reads treat any non-zero
                        // value as true.
                        stmt.bindLong(4, value.isFavorite() ? 1 : 0);
                        stmt.bindLong(5, value.isHidden() ? 1 : 0);
                        // The date is stored as the text IsoDateUtil produces, and a null result
                        // is written as SQL NULL.
                        final String _temp = IsoDateUtil.formatDate(value.getDate());
                        if (_temp == null) {
                            stmt.bindNull(6);
                        } else {
                            stmt.bindString(6, _temp);
                        }
                    }
                };
        this.syncedInserter = new SyncedInsertionAdapter(database);
        this.markDeletedStatement = new MarkDeletedStatement(database);
        this.deleteIntentStatement = new DeleteIntentStatement(database);
        this.invalidateStatement = new InvalidateStatement(database);
    }

    /**
     * All refs are written in one transaction, so if any insert throws, endTransaction runs
     * without the success flag and none of the batch is kept. An empty varargs array commits an
     * empty transaction. The Completable is cold: nothing is written until subscription, and every
     * new subscription writes again, replacing rows that share a key.
     */
    @Override
    public Completable insertRecords(final JourneyRecordRef... param) {
        return Completable.fromCallable(
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        database.beginTransaction();
                        try {
                            syncedInserter.insert(param);
                            database.setTransactionSuccessful();
                            return null;
                        } finally {
                            database.endTransaction();
                        }
                    }
                });
    }

    /**
     * Writes the given drafts with INSERT OR REPLACE through bookmarkInserter, all in one
     * transaction. If a bind throws, for example for an Origin that originToString cannot map, the
     * whole batch rolls back.
     */
    @Override
    public Completable deleteRecords(final BookmarkDraft... param) {
        return Completable.fromCallable(
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        database.beginTransaction();
                        try {
                            bookmarkInserter.insert(param);
                            database.setTransactionSuccessful();
                            return null;
                        } finally {
                            database.endTransaction();
                        }
                    }
                });
    }

    /**
     * Runs InvalidateStatement, whose placeholders are invalidated, then last_invalidated, then
     * the id in its WHERE clause. They receive isFavorite as 1 or 0, the formatted date, and
     * reason, so reason is the value matched against bookmark ids. A null reason binds NULL, and
     * id = NULL matches no row, so nothing changes.
     */
    @Override
    public Completable deleteBefore(final boolean isFavorite, final LocalDate date, final String reason) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final SupportSQLiteStatement statement = invalidateStatement.acquire();
                // 0 | x leaves x unchanged, so true binds 1 and false binds 0.
                statement.bindLong(1, 0 | (isFavorite ? 1 : 0));
                final String dateString = IsoDateUtil.formatDate(date);
                if (dateString == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, dateString);
                }
                if (reason == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, reason);
                }
                // Parameters are bound before the transaction opens. The finally block ends the
                // transaction first and then releases the statement, so the next acquire can reuse
                // it.
                database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                    invalidateStatement.release(statement);
                }
            }
        });
    }

    /**
     * Deletes the journey_intent row whose id equals the intent_id of the bookmark with this id;
     * the statement itself removes nothing from journey_intent_bookmark. If no bookmark has that
     * id, or bookmarkId is null, the subquery yields NULL and the comparison is never true. In
     * that case nothing is deleted and no error is raised.
     */
    @Override
    public Completable deleteRecord(final String bookmarkId) {
        return Completable.fromCallable(
                new Callable<Void>() {
                    @Override
                    public Void call() {
                        final SupportSQLiteStatement stmt = deleteIntentStatement.acquire();
                        if (bookmarkId == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, bookmarkId);
                        }
                        database.beginTransaction();
                        try {
                            stmt.executeUpdateDelete();
                            database.setTransactionSuccessful();
                            return null;
                        } finally {
                            database.endTransaction();
                            deleteIntentStatement.release(stmt);
                        }
                    }
                });
    }

    /**
     * Reads every row whose deleted flag is 0. The SELECT names its six columns explicitly, so the
     * cursor reads them by fixed index 0 to 5 instead of looking them up by name. Reordering that
     * column list would shift every field. An empty table gives an empty list, not an error.
     */
    @Override
    public Single<List<BookmarkDraft>> getAllRecords() {
        final String sql = "SELECT `journey_intent_bookmark`.`id` AS `id`, `journey_intent_bookmark`.`intent_id` AS `intent_id`, `journey_intent_bookmark`.`origin` AS `origin`, `journey_intent_bookmark`.`deleted` AS `deleted`, `journey_intent_bookmark`.`invalidated` AS `invalidated`, `journey_intent_bookmark`.`last_invalidated` AS `last_invalidated` FROM journey_intent_bookmark WHERE deleted = 0";
        // The query comes from Room's pool with zero arguments and goes back to it in finalize,
        // once the callable is garbage-collected. This keeps the query available across repeated
        // subscriptions.
        final RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire(sql, 0);
        return RxRoom.createSingle(new Callable<List<BookmarkDraft>>() {
            @Override
            public List<BookmarkDraft> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, sqlQuery, false, null);
                try {
                    // Sizing the list to the row count avoids regrowth while copying.
                    final List<BookmarkDraft> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final BookmarkDraft _item;
                        final String _tmpId;
                        if (_cursor.isNull(0)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(0);
                        }
                        final String _tmpIntentId;
                        if (_cursor.isNull(1)) {
                            _tmpIntentId = null;
                        } else {
                            _tmpIntentId = _cursor.getString(1);
                        }
                        final Origin _tmpOrigin;
                        // originFromString maps null to null but throws IllegalArgumentException
                        // for any unknown text. That fails the whole Single rather than skipping
                        // the row.
                        _tmpOrigin = originFromString(_cursor.getString(2));
                        final boolean _tmpFavorite;
                        final int _tmp;
                        _tmp = _cursor.getInt(3);
                        // Any non-zero deleted value becomes true, but under this WHERE clause the
                        // value is always 0, so it is false here.
                        _tmpFavorite = _tmp != 0;
                        final boolean _tmpHidden;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(4);
                        _tmpHidden = _tmp_1 != 0;
                        final LocalDate _tmpDate;
                        final String _tmp_2;
                        if (_cursor.isNull(5)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(5);
                        }
                        // The stored text goes to IsoDateUtil.parseDate, including null when the
                        // column is NULL.
                        _tmpDate = IsoDateUtil.parseDate(_tmp_2);
                        _item = new BookmarkDraft(_tmpId, _tmpIntentId, _tmpOrigin, _tmpFavorite, _tmpHidden, _tmpDate);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                sqlQuery.release();
            }
        });
    }

    /**
     * Looks up the bookmark attached to the journey_intent that matches both sourceId and
     * sourceName. The inner LIMIT 1 has no ORDER BY, so if several intents match, SQLite picks
     * one. There is no deleted filter, so bookmarks flagged deleted are returned too. Both
     * arguments are bound now, when the method is called, not at subscription.
     */
    @Override
    public Maybe<BookmarkDraft> getRecordForDate(final String sourceId, final String sourceName) {
        final String sql = "SELECT * FROM journey_intent_bookmark WHERE journey_intent_bookmark.intent_id = (SELECT id FROM journey_intent WHERE journey_intent.sourceId = ? AND journey_intent.sourceName = ? LIMIT 1)";
        final RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire(sql, 2);
        if (sourceId == null) {
            sqlQuery.bindNull(1);
        } else {
            sqlQuery.bindString(1, sourceId);
        }
        if (sourceName == null) {
            sqlQuery.bindNull(2);
        } else {
            sqlQuery.bindString(2, sourceName);
        }
        // Maybe.fromCallable treats a null return as an empty completion, so no matching row
        // yields onComplete rather than an error.
        return Maybe.fromCallable(new Callable<BookmarkDraft>() {
            @Override
            public BookmarkDraft call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, sqlQuery, false, null);
                try {
                    // SELECT * gives no fixed column order, so each index is looked up by name. A
                    // missing column throws IllegalArgumentException and fails the Maybe.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfIntentId = CursorUtil.getColumnIndexOrThrow(_cursor, "intent_id");
                    final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
                    final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
                    final int _cursorIndexOfInvalidated = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidated");
                    final int _cursorIndexOfLastInvalidated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_invalidated");
                    final BookmarkDraft _result;
                    // Only the first row is read; any further matches are ignored.
                    if (_cursor.moveToFirst()) {
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpIntentId;
                        if (_cursor.isNull(_cursorIndexOfIntentId)) {
                            _tmpIntentId = null;
                        } else {
                            _tmpIntentId = _cursor.getString(_cursorIndexOfIntentId);
                        }
                        final Origin _tmpOrigin;
                        _tmpOrigin = originFromString(_cursor.getString(_cursorIndexOfOrigin));
                        final boolean _tmpFavorite;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfDeleted);
                        _tmpFavorite = _tmp != 0;
                        final boolean _tmpHidden;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfInvalidated);
                        _tmpHidden = _tmp_1 != 0;
                        final LocalDate _tmpDate;
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfLastInvalidated)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfLastInvalidated);
                        }
                        _tmpDate = IsoDateUtil.parseDate(_tmp_2);
                        _result = new BookmarkDraft(_tmpId, _tmpIntentId, _tmpOrigin, _tmpFavorite, _tmpHidden, _tmpDate);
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
                sqlQuery.release();
            }
        });
    }

    /**
     * Fetches one non-deleted bookmark by id. A deleted row, an unknown id or a null id (id = NULL
     * is never true) all end as an empty Maybe through the null result below.
     */
    @Override
    public Maybe<BookmarkDraft> getRecord(final String id) {
        final String sql = "SELECT * FROM journey_intent_bookmark WHERE journey_intent_bookmark.id = ? AND deleted = 0";
        final RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire(sql, 1);
        if (id == null) {
            sqlQuery.bindNull(1);
        } else {
            sqlQuery.bindString(1, id);
        }
        return Maybe.fromCallable(new Callable<BookmarkDraft>() {
            @Override
            public BookmarkDraft call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, sqlQuery, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfIntentId = CursorUtil.getColumnIndexOrThrow(_cursor, "intent_id");
                    final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
                    final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
                    final int _cursorIndexOfInvalidated = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidated");
                    final int _cursorIndexOfLastInvalidated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_invalidated");
                    final BookmarkDraft _result;
                    if (_cursor.moveToFirst()) {
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpIntentId;
                        if (_cursor.isNull(_cursorIndexOfIntentId)) {
                            _tmpIntentId = null;
                        } else {
                            _tmpIntentId = _cursor.getString(_cursorIndexOfIntentId);
                        }
                        final Origin _tmpOrigin;
                        _tmpOrigin = originFromString(_cursor.getString(_cursorIndexOfOrigin));
                        final boolean _tmpFavorite;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfDeleted);
                        _tmpFavorite = _tmp != 0;
                        final boolean _tmpHidden;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfInvalidated);
                        _tmpHidden = _tmp_1 != 0;
                        final LocalDate _tmpDate;
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfLastInvalidated)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfLastInvalidated);
                        }
                        _tmpDate = IsoDateUtil.parseDate(_tmp_2);
                        _result = new BookmarkDraft(_tmpId, _tmpIntentId, _tmpOrigin, _tmpFavorite, _tmpHidden, _tmpDate);
                    } else {
                        // A null result makes Maybe.fromCallable complete without a value.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                sqlQuery.release();
            }
        });
    }

    /**
     * Returns non-deleted bookmarks that are either not invalidated or were last invalidated on a
     * different day from the given date. For example, if date D formats as text T, a row with
     * invalidated = 1 and last_invalidated = T is excluded, while a row with any other stored day
     * is kept. A row with invalidated = 1 and a NULL last_invalidated is excluded, because !=
     * against NULL is never true.
     */
    @Override
    public Single<List<BookmarkDraft>> getRecordsForDate(final LocalDate reason) {
        // A row whose invalidated value is neither 0 nor 1 matches neither branch and is dropped.
        final String sql = "SELECT * FROM journey_intent_bookmark WHERE deleted = 0 AND (invalidated = 0 OR (invalidated = 1 AND last_invalidated != ?))";
        final RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire(sql, 1);
        // The comparison is on text, so it matches only when formatDate produces exactly the text
        // stored in last_invalidated. A null date binds NULL, which leaves only rows with
        // invalidated = 0.
        final String reasonDateString = IsoDateUtil.formatDate(reason);
        if (reasonDateString == null) {
            sqlQuery.bindNull(1);
        } else {
            sqlQuery.bindString(1, reasonDateString);
        }
        return RxRoom.createSingle(new Callable<List<BookmarkDraft>>() {
            @Override
            public List<BookmarkDraft> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, sqlQuery, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfIntentId = CursorUtil.getColumnIndexOrThrow(_cursor, "intent_id");
                    final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
                    final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
                    final int _cursorIndexOfInvalidated = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidated");
                    final int _cursorIndexOfLastInvalidated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_invalidated");
                    final List<BookmarkDraft> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final BookmarkDraft _item;
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpIntentId;
                        if (_cursor.isNull(_cursorIndexOfIntentId)) {
                            _tmpIntentId = null;
                        } else {
                            _tmpIntentId = _cursor.getString(_cursorIndexOfIntentId);
                        }
                        final Origin _tmpOrigin;
                        _tmpOrigin = originFromString(_cursor.getString(_cursorIndexOfOrigin));
                        final boolean _tmpFavorite;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfDeleted);
                        _tmpFavorite = _tmp != 0;
                        final boolean _tmpHidden;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfInvalidated);
                        _tmpHidden = _tmp_1 != 0;
                        final LocalDate _tmpDate;
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfLastInvalidated)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfLastInvalidated);
                        }
                        _tmpDate = IsoDateUtil.parseDate(_tmp_2);
                        _item = new BookmarkDraft(_tmpId, _tmpIntentId, _tmpOrigin, _tmpFavorite, _tmpHidden, _tmpDate);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                sqlQuery.release();
            }
        });
    }

    /**
     * Returns the full drafts of rows whose deleted flag is 1, read by fixed column index as in
     * getAllRecords. The fourth constructor argument of each result is therefore true.
     */
    @Override
    public Single<List<BookmarkDraft>> getAllIds() {
        final String sql = "SELECT `journey_intent_bookmark`.`id` AS `id`, `journey_intent_bookmark`.`intent_id` AS `intent_id`, `journey_intent_bookmark`.`origin` AS `origin`, `journey_intent_bookmark`.`deleted` AS `deleted`, `journey_intent_bookmark`.`invalidated` AS `invalidated`, `journey_intent_bookmark`.`last_invalidated` AS `last_invalidated` FROM journey_intent_bookmark WHERE deleted = 1";
        final RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire(sql, 0);
        return RxRoom.createSingle(new Callable<List<BookmarkDraft>>() {
            @Override
            public List<BookmarkDraft> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, sqlQuery, false, null);
                try {
                    final List<BookmarkDraft> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final BookmarkDraft _item;
                        final String _tmpId;
                        if (_cursor.isNull(0)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(0);
                        }
                        final String _tmpIntentId;
                        if (_cursor.isNull(1)) {
                            _tmpIntentId = null;
                        } else {
                            _tmpIntentId = _cursor.getString(1);
                        }
                        final Origin _tmpOrigin;
                        _tmpOrigin = originFromString(_cursor.getString(2));
                        final boolean _tmpFavorite;
                        final int _tmp;
                        _tmp = _cursor.getInt(3);
                        _tmpFavorite = _tmp != 0;
                        final boolean _tmpHidden;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(4);
                        _tmpHidden = _tmp_1 != 0;
                        final LocalDate _tmpDate;
                        final String _tmp_2;
                        if (_cursor.isNull(5)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(5);
                        }
                        _tmpDate = IsoDateUtil.parseDate(_tmp_2);
                        _item = new BookmarkDraft(_tmpId, _tmpIntentId, _tmpOrigin, _tmpFavorite, _tmpHidden, _tmpDate);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                sqlQuery.release();
            }
        });
    }

    /**
     * Builds the IN list at subscription with one placeholder per id, so the SQL text varies with
     * the list size and is compiled fresh each time. An empty list gives NOT IN (), which SQLite
     * treats as true for every row, NULL intent_id included. A null element makes NOT IN yield
     * NULL for every intent not in the list, so none of those rows change. A null list throws
     * NullPointerException at size(), and a list longer than SQLite's host-parameter limit fails
     * when compiled.
     */
    @Override
    public Completable deleteByIds(final List<String> ids) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                // Marks every bookmark whose intent is not in the given list as deleted
                final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
                _stringBuilder.append("UPDATE journey_intent_bookmark SET deleted = 1 WHERE intent_id NOT IN (");
                final int _inputSize = ids.size();
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String sql = _stringBuilder.toString();
                final SupportSQLiteStatement stmt = database.compileStatement(sql);
                // Placeholders are numbered from 1 and bound in list order.
                int _argIndex = 1;
                for (final String _item : ids) {
                    if (_item == null) {
                        stmt.bindNull(_argIndex);
                    } else {
                        stmt.bindString(_argIndex, _item);
                    }
                    _argIndex++;
                }
                // The finally block ends the transaction first and then closes the statement,
                // because this one-off statement does not come from a shared pool.
                database.beginTransaction();
                try {
                    stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                    try {
                        stmt.close();
                    } catch (IOException ignored) {
                        // Closing the compiled statement is best effort.
                    }
                }
            }
        });
    }

    /**
     * Sets deleted = 1 on the bookmark with this id through MarkDeletedStatement. It emits the
     * number of changed rows reported by executeUpdateDelete; 0 means no row matched, which is
     * also the result for a null id. The UPDATE matches regardless of the current flag, so running
     * it twice on an existing row emits a non-zero count both times.
     */
    @Override
    public Single<Integer> countForDate(final String bookmarkId) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                final SupportSQLiteStatement stmt = markDeletedStatement.acquire();
                if (bookmarkId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, bookmarkId);
                }
                database.beginTransaction();
                try {
                    final Integer _result = stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                    markDeletedStatement.release(stmt);
                }
            }
        });
    }

    @Override
    public Single<Integer> count() {
        // COUNT(id) skips NULL ids, so a row with deleted = 0 but no id is not counted.
        final String sql = "SELECT COUNT(id) FROM journey_intent_bookmark WHERE deleted = 0";
        final RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire(sql, 0);
        return RxRoom.createSingle(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, sqlQuery, false, null);
                try {
                    final Integer _result;
                    // COUNT returns one non-null row even for an empty table, so a table with no
                    // live rows emits 0.
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + sqlQuery.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                sqlQuery.release();
            }
        });
    }

    /**
     * Emits true when no synced row has data equal to hash and false when one does, because the
     * query wraps the lookup in NOT EXISTS. A null hash binds NULL, data = NULL is never true, and
     * the result is true.
     */
    @Override
    public Single<Boolean> hasRecord(final String hash) {
        final String sql = "SELECT NOT EXISTS(SELECT * FROM synced WHERE data = ?)";
        final RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire(sql, 1);
        if (hash == null) {
            sqlQuery.bindNull(1);
        } else {
            sqlQuery.bindString(1, hash);
        }
        return RxRoom.createSingle(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, sqlQuery, false, null);
                try {
                    final Boolean _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        // SQLite returns the NOT EXISTS result as the integer 0 or 1, which maps
                        // here to false or true.
                        if (_tmp == null) {
                            _result = null;
                        } else {
                            _result = _tmp != 0;
                        }
                    } else {
                        _result = null;
                    }
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + sqlQuery.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                sqlQuery.release();
            }
        });
    }

    // Converts an origin to the value stored in the origin column
    private static String originToString(final Origin origin) {
        // Null maps to null, so a missing origin is stored as SQL NULL.
        if (origin == null) {
            return null;
        }
        switch (origin) {
            case AUTO:
                return "AUTO";
            case MANUAL:
                return "MANUAL";
            case CALENDAR:
                return "CALENDAR";
            case RETURN_TRANSIT:
                return "RETURN_TRANSIT";
            // The default branch is reached only for an enum constant with no case here. It
            // throws, which fails the whole write transaction.
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + origin);
        }
    }

    // Converts a stored origin column value back to the enum
    private static Origin originFromString(final String val) {
        if (val == null) {
            return null;
        }
        // Matching is exact and case-sensitive, so text such as "manual" falls through to the
        // default and throws.
        switch (val) {
            case "AUTO":
                return Origin.AUTO;
            case "MANUAL":
                return Origin.MANUAL;
            case "CALENDAR":
                return Origin.CALENDAR;
            case "RETURN_TRANSIT":
                return Origin.RETURN_TRANSIT;
            default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + val);
        }
    }
}
