/*
 * Stores metrics in the metric table of a Room database and exposes reads and writes as RxJava
 * Single and Completable values that do no work until subscribed. Each metric goes to JSON through
 * a converter fetched lazily from the database. Rows follow one lifecycle: recordMetric inserts
 * them with upload = 0, countSince flags the oldest ones up to a cutoff with upload = 1,
 * fetchSummaries and countPending read the flagged rows, and clear deletes them. Writes run in
 * explicit transactions and release pooled statements in finally blocks, so a failed write rolls
 * back.
 */
package com.cyletec.data.persistence.room.repo;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.api.model.metrics.Metric;
import com.cyletec.data.api.model.metrics.TimestampedMetric;
import com.cyletec.internal.InstantMillisMapper;
import com.cyletec.internal.MetricSample;
import com.cyletec.internal.MetricsDao;
import com.cyletec.internal.MetricsJsonMapper;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RoomMetricDao implements MetricsDao {
    /**
     * Binds a whole MetricSample, using its count as the id column; turning a count of 0 into NULL
     * happens in the SQL.
     */
    private final EntityInsertionAdapter<MetricSample> insertAdapter;
    /**
     * Deletes samples by id, taking each id from the sample's count; deleteMetrics drives it.
     */
    private final EntityDeletionOrUpdateAdapter<MetricSample> deleteAdapter;
    /**
     * Pooled statements: each call acquires one and must release it after the transaction ends so
     * the next caller can reuse it.
     */
    private final SharedSQLiteStatement insertStatement;
    private final SharedSQLiteStatement markUploadedStatement;
    private final SharedSQLiteStatement deleteUploadedStatement;
    private final RoomDatabase database;
    /**
     * Null until the first __metricConverter call fills it under the instance lock.
     */
    private MetricsJsonMapper metricConverter;

    /**
     * Builds each adapter and statement eagerly; Room compiles their SQL only when a statement is
     * first acquired.
     */
    public RoomMetricDao(RoomDatabase database) {
        this.database = database;
        insertAdapter = new EntityInsertionAdapter<MetricSample>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores NULL when a sample's count is 0, so an unsaved sample does
                // not insert the literal id 0; OR ABORT fails the insert on a conflicting row.
                return "INSERT OR ABORT INTO `metric` (`id`,`value`,`upload`,`inserted`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MetricSample metric) {
                statement.bindLong(1, metric.getCount());
                // A null JSON result binds SQL NULL to the value column.
                final String jsonString = __metricConverter().toJson(metric.getMetric());
                if (jsonString == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, jsonString);
                }
                // SQLite has no boolean type, so the flag is stored as 1 or 0.
                statement.bindLong(3, metric.isFlagged() ? 1L : 0L);
                statement.bindLong(4, metric.getTimestamp());
            }
        };
        deleteAdapter = new EntityDeletionOrUpdateAdapter<MetricSample>(database) {
            @Override
            public String createQuery() {
                // Matches on id alone, so the sample's other fields play no part in the delete.
                return "DELETE FROM `metric` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MetricSample metric) {
                statement.bindLong(1, metric.getCount());
            }
        };
        insertStatement = new InsertMetricStatement(database);
        markUploadedStatement = new MarkMetricsUploadedStatement(database);
        deleteUploadedStatement = new DeleteUploadedMetricsStatement(database);
    }

    @Override
    public Completable recordMetric(final Metric metric) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                // The statement is acquired before the transaction and released in finally after
                // endTransaction, so it returns to the pool even when the insert throws.
                final SupportSQLiteStatement insertStatement = RoomMetricDao.this.insertStatement.acquire();
                // Only the JSON is bound; the SQL fixes upload at 0, so every new record starts
                // unflagged.
                final String jsonString = __metricConverter().toJson(metric);
                if (jsonString == null) {
                    insertStatement.bindNull(1);
                } else {
                    insertStatement.bindString(1, jsonString);
                }
                // Without setTransactionSuccessful, endTransaction rolls back, so an exception
                // from executeInsert discards the row.
                RoomMetricDao.this.database.beginTransaction();
                try {
                    insertStatement.executeInsert();
                    RoomMetricDao.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    RoomMetricDao.this.database.endTransaction();
                    RoomMetricDao.this.insertStatement.release(insertStatement);
                }
            }
        });
    }

    // Deletes the given samples, matched by id, in a single transaction.
    @Override
    public Completable deleteMetrics(final MetricSample... toRemove) {
        // Runs only on subscription; if any single delete throws, the transaction ends unmarked
        // and the whole batch rolls back.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                RoomMetricDao.this.database.beginTransaction();
                try {
                    // Samples whose id matches no row are skipped.
                    RoomMetricDao.this.deleteAdapter.handleMultiple(toRemove);
                    RoomMetricDao.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    RoomMetricDao.this.database.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<List<TimestampedMetric>> fetchSummaries() {
        // The query object is acquired when the method is called, not on subscription, and goes
        // back to Room's pool only when the callable is finalized.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT value, inserted FROM metric WHERE upload = 1",
                0);
        return RxRoom.createSingle(new Callable<List<TimestampedMetric>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<TimestampedMetric> call() {
                // Reads only rows flagged upload = 1; column 0 is value and column 1 is inserted,
                // matching the SELECT order.
                final Cursor cursor = DBUtil.query(RoomMetricDao.this.database, query, false, null);
                try {
                    // Presized to the row count; no flagged rows yields an empty list, not an
                    // error.
                    final ArrayList<TimestampedMetric> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final String _tmp;
                        if (cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = cursor.getString(0);
                        }
                        // A NULL value column reaches the converter as null, and its result is
                        // stored as returned.
                        final Metric _item_tmp_value = __metricConverter().fromJson(_tmp);
                        final Long _raw_item_tmp_inserted;
                        if (cursor.isNull(1)) {
                            _raw_item_tmp_inserted = null;
                        } else {
                            _raw_item_tmp_inserted = cursor.getLong(1);
                        }
                        // inserted is checked with isNull first, so a NULL column reaches the
                        // mapper as null instead of being read through getLong.
                        final Instant _item_tmp_inserted = InstantMillisMapper.fromEpochMillis(_raw_item_tmp_inserted);
                        result.add(new TimestampedMetric(_item_tmp_value, _item_tmp_inserted));
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    @Override
    public Single<Integer> countAll() {
        // Counts every row, whatever its upload flag.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) FROM metric",
                0);
        return RxRoom.createSingle(new Callable<Integer>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public Integer call() {
                final Cursor cursor = DBUtil.query(RoomMetricDao.this.database, query, false, null);
                try {
                    // COUNT(*) always returns one non-null row, so this query takes the value
                    // branch and an empty table gives 0; the EmptyResultSetException paths do not
                    // fire for it.
                    if (cursor.moveToFirst()) {
                        final Integer _result;
                        if (cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = cursor.getInt(0);
                        }
                        if (_result == null) {
                            throw new EmptyResultSetException("Query returned empty result set: " + query.getSql());
                        }
                        return _result;
                    }
                    throw new EmptyResultSetException("Query returned empty result set: " + query.getSql());
                } finally {
                    cursor.close();
                }
            }
        });
    }

    @Override
    public Single<Integer> countSince(final int maximumNumberOfElements, final long timeOfCheck) {
        // Flags rows rather than only counting them: runs the mark-uploaded update and returns how
        // many rows changed. Single.fromCallable repeats the update on each subscription.
        return Single.fromCallable(new Callable<Integer>() {
            public Integer call() {
                final SupportSQLiteStatement stmt = RoomMetricDao.this.markUploadedStatement.acquire();
                int _argIndex = 1;
                // The cutoff binds the first placeholder. Example: rows inserted at 100, 200 and
                // 300 with timeOfCheck 250 and limit 5 select 100 and 200, so 2 is returned; limit
                // 1 picks only 100.
                stmt.bindLong(_argIndex, timeOfCheck);
                _argIndex = 2;
                // In SQLite a negative LIMIT means no cap, so a negative maximum flags every row
                // at or before the cutoff.
                stmt.bindLong(_argIndex, maximumNumberOfElements);
                RoomMetricDao.this.database.beginTransaction();
                try {
                    // Rows are matched back by inserted, not id, so any row sharing an inserted
                    // value with a chosen one is flagged too and the count can exceed the limit:
                    // two rows at 100 with limit 1 return 2.
                    final Integer _result = stmt.executeUpdateDelete();
                    RoomMetricDao.this.database.setTransactionSuccessful();
                    return _result;
                } finally {
                    RoomMetricDao.this.database.endTransaction();
                    RoomMetricDao.this.markUploadedStatement.release(stmt);
                }
            }
        });
    }

    @Override
    public Single<Integer> countPending() {
        // Counts rows flagged upload = 1, the same set fetchSummaries reads and clear deletes.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) FROM metric WHERE upload = 1",
                0);
        return RxRoom.createSingle(new Callable<Integer>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public Integer call() {
                final Cursor cursor = DBUtil.query(RoomMetricDao.this.database, query, false, null);
                try {
                    // As in countAll, COUNT(*) yields one row, so zero flagged rows give 0 rather
                    // than an exception.
                    if (cursor.moveToFirst()) {
                        final Integer _result;
                        if (cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = cursor.getInt(0);
                        }
                        if (_result == null) {
                            throw new EmptyResultSetException("Query returned empty result set: " + query.getSql());
                        }
                        return _result;
                    }
                    throw new EmptyResultSetException("Query returned empty result set: " + query.getSql());
                } finally {
                    cursor.close();
                }
            }
        });
    }

    @Override
    public Completable clear() {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                // Deletes only rows flagged upload = 1; rows recorded since the last countSince
                // call survive.
                final SupportSQLiteStatement deleteStatement = RoomMetricDao.this.deleteUploadedStatement.acquire();
                RoomMetricDao.this.database.beginTransaction();
                try {
                    // The affected-row count is ignored, so clearing with nothing flagged
                    // completes normally.
                    deleteStatement.executeUpdateDelete();
                    RoomMetricDao.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    RoomMetricDao.this.database.endTransaction();
                    RoomMetricDao.this.deleteUploadedStatement.release(deleteStatement);
                }
            }
        });
    }

    @Override
    public Single<List<MetricSample>> getAll() {
        // The aliases pin the columns to indices 0 id, 1 value, 2 upload and 3 inserted, which the
        // cursor reads below rely on.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT `metric`.`id` AS `id`, `metric`.`value` AS `value`, `metric`.`upload` AS `upload`, `metric`.`inserted` AS `inserted` FROM metric",
                0);
        return RxRoom.createSingle(new Callable<List<MetricSample>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<MetricSample> call() {
                final Cursor cursor = DBUtil.query(RoomMetricDao.this.database, query, false, null);
                try {
                    final ArrayList<MetricSample> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final String _tmp;
                        if (cursor.isNull(1)) {
                            _tmp = null;
                        } else {
                            _tmp = cursor.getString(1);
                        }
                        final Metric _item_tmp_value = __metricConverter().fromJson(_tmp);
                        final boolean _item_tmp_upload;
                        // Any non-zero integer decodes as true.
                        _item_tmp_upload = cursor.getInt(2) != 0;
                        final long _item_tmp_inserted;
                        // Read as a primitive long with no NULL check, unlike the nullable read in
                        // fetchSummaries.
                        _item_tmp_inserted = cursor.getLong(3);
                        final MetricSample _item;
                        _item = new MetricSample(_item_tmp_value, _item_tmp_inserted, _item_tmp_upload);
                        // The id goes back into the sample's count after construction, so a sample
                        // read here can be passed to deleteMetrics, whose adapter binds the count
                        // as id.
                        _item.setCount(cursor.getInt(0));
                        result.add(_item);
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Fetches the converter registered with the database once and caches it; locking on this stops
     * callables on different threads from racing on that first fetch.
     */
    private MetricsJsonMapper __metricConverter() {
        synchronized (this) {
            if (metricConverter == null) {
                metricConverter = database.getTypeConverter(MetricsJsonMapper.class);
            }
            return metricConverter;
        }
    }
}
