/*
 * Implements SensingDao4 with Room over four tables: user_activity holds Observation,
 * user_activity_transition holds ActivityTransitionEvent2, user_motion holds Motion and
 * significant_motion holds TimestampHolder. Each table has an INSERT OR IGNORE adapter, a delete
 * adapter, an UPDATE that sets upload = 1 on a capped batch, a COUNT(*) query, a capped read at or
 * before a timestamp, and a read of rows with upload = 1. The UPDATEs set the same column that the
 * "WHERE upload = 1" reads filter on. Writes are Completable or Single callables that run in one
 * transaction when subscribed. Reads are RxRoom singles over a query bound at call time. Enum
 * columns are stored as constant names through the private converters, and the same converters
 * parse them back.
 */
package com.cyletec.data.persistence.room.sensing;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.Motion;
import com.cyletec.internal.ActivityTransitionEvent2;
import com.cyletec.internal.ActivityTransitionType;
import com.cyletec.internal.ActivityType;
import com.cyletec.internal.Observation;
import com.cyletec.internal.SensingDao4;
import com.cyletec.internal.TimestampHolder;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every public method only builds a deferred Rx source. No database work happens until
 * subscription, and each new subscription repeats the work on the subscribing thread, because no
 * scheduler is set here.
 */
public final class SensingRoomDao implements SensingDao4 {
    /**
     * Every transaction is opened on this instance, and all adapters and statements below are
     * built against it.
     */
    private final RoomDatabase database;
    /**
     * One insert adapter per table. INSERT OR IGNORE skips a row that conflicts with a table
     * constraint without raising an error, so the surrounding Completable still completes
     * normally.
     */
    private final EntityInsertionAdapter<Observation> userActivityInsertAdapter;
    private final EntityInsertionAdapter<ActivityTransitionEvent2> transitionInsertAdapter;
    private final EntityInsertionAdapter<Motion> motionInsertAdapter;
    private final EntityInsertionAdapter<TimestampHolder> significantMotionInsertAdapter;
    /**
     * The user_activity, user_activity_transition and user_motion delete adapters match on
     * timestamp plus the activity column. The significant_motion adapter matches on timestamp
     * alone.
     */
    private final EntityDeletionOrUpdateAdapter<Observation> userActivityDeleteAdapter;
    private final EntityDeletionOrUpdateAdapter<ActivityTransitionEvent2> transitionDeleteAdapter;
    private final EntityDeletionOrUpdateAdapter<Motion> motionDeleteAdapter;
    private final EntityDeletionOrUpdateAdapter<TimestampHolder> significantMotionDeleteAdapter;
    /**
     * Mapping: activities to user_activity, transitions to user_activity_transition, motions to
     * user_motion, and significant motions to significant_motion. Each is acquired, bound and
     * released inside a single call, never held across calls.
     */
    private final SharedSQLiteStatement markActivitiesUploadedStatement;
    private final SharedSQLiteStatement markTransitionsUploadedStatement;
    private final SharedSQLiteStatement markMotionsUploadedStatement;
    private final SharedSQLiteStatement markSignificantMotionsUploadedStatement;

    /**
     * Builds every adapter and statement up front with fixed SQL text. Room compiles each
     * statement when it is first used, so the constructor itself touches no table.
     */
    public SensingRoomDao(final RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.userActivityInsertAdapter = new EntityInsertionAdapter<Observation>(roomDatabase) {
            @Override
            public final void bind(final SupportSQLiteStatement statement, final Observation observation) {
                statement.bindLong(1, observation.getTimestamp());
                statement.bindLong(2, observation.getRecordedTimestamp());
                // A null source is bound as SQL NULL instead of going through bindString, which
                // does not accept null.
                if (observation.getSource() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, SensingRoomDao.activityTypeToString(observation.getSource()));
                }
                // Confidence is widened to long because the statement only offers a long binder
                // for integers.
                statement.bindLong(4, (long) observation.getConfidence());
                statement.bindLong(5, observation.isVisible() ? 1 : 0);
            }

            @Override
            public final String createQuery() {
                return "INSERT OR IGNORE INTO `user_activity` (`timestamp`,`recordedTimestamp`,`activityType`,`confidence`,`upload`) VALUES (?,?,?,?,?)";
            }
        };
        this.transitionInsertAdapter = new EntityInsertionAdapter<ActivityTransitionEvent2>(roomDatabase) {
            @Override
            public final void bind(final SupportSQLiteStatement statement,
                    final ActivityTransitionEvent2 event) {
                statement.bindLong(1, event.getTimestamp());
                if (event.getActivity() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, SensingRoomDao.activityTypeToString(event.getActivity()));
                }
                // The transition column follows the same rule: null is bound as NULL, and any
                // other value is stored as its name.
                if (event.getTransition() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, SensingRoomDao
                            .activityTransitionTypeToString(event.getTransition()));
                }
                statement.bindLong(4, event.isHandled() ? 1 : 0);
            }

            @Override
            public final String createQuery() {
                return "INSERT OR IGNORE INTO `user_activity_transition` (`timestamp`,`activity`,`transition`,`upload`) VALUES (?,?,?,?)";
            }
        };
        this.motionInsertAdapter = new EntityInsertionAdapter<Motion>(roomDatabase) {
            @Override
            public final void bind(final SupportSQLiteStatement statement, final Motion motion) {
                statement.bindLong(1, motion.getTimestamp());
                if (motion.getActivityType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, SensingRoomDao.activityTypeToString(motion.getActivityType()));
                }
                statement.bindLong(3, motion.getRecordedTimestamp());
                statement.bindLong(4, (long) motion.getConfidence());
                statement.bindLong(5, motion.isUpload() ? 1 : 0);
            }

            @Override
            public final String createQuery() {
                return "INSERT OR IGNORE INTO `user_motion` (`timestamp`,`activityType`,`recordedTimestamp`,`confidence`,`upload`) VALUES (?,?,?,?,?)";
            }
        };
        // significant_motion has only timestamp and upload columns, so its adapters are small
        // separate classes that bind one or two values.
        this.significantMotionInsertAdapter = new SignificantMotionInsertAdapter(roomDatabase);
        this.userActivityDeleteAdapter = new EntityDeletionOrUpdateAdapter<Observation>(roomDatabase) {
            @Override
            public final void bind(final SupportSQLiteStatement statement, final Observation observation) {
                statement.bindLong(1, observation.getTimestamp());
                // With a null source, the WHERE clause compares activityType = NULL. That
                // comparison matches no row in SQL, so such an Observation deletes nothing.
                if (observation.getSource() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, SensingRoomDao.activityTypeToString(observation.getSource()));
                }
            }

            @Override
            public final String createQuery() {
                return "DELETE FROM `user_activity` WHERE `timestamp` = ? AND `activityType` = ?";
            }
        };
        this.transitionDeleteAdapter = new EntityDeletionOrUpdateAdapter<ActivityTransitionEvent2>(roomDatabase) {
            @Override
            public final void bind(final SupportSQLiteStatement statement,
                    final ActivityTransitionEvent2 event) {
                statement.bindLong(1, event.getTimestamp());
                if (event.getActivity() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, SensingRoomDao.activityTypeToString(event.getActivity()));
                }
            }

            @Override
            public final String createQuery() {
                return "DELETE FROM `user_activity_transition` WHERE `timestamp` = ? AND `activity` = ?";
            }
        };
        this.motionDeleteAdapter = new EntityDeletionOrUpdateAdapter<Motion>(roomDatabase) {
            @Override
            public final void bind(final SupportSQLiteStatement statement, final Motion motion) {
                statement.bindLong(1, motion.getTimestamp());
                if (motion.getActivityType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, SensingRoomDao.activityTypeToString(motion.getActivityType()));
                }
            }

            @Override
            public final String createQuery() {
                return "DELETE FROM `user_motion` WHERE `timestamp` = ? AND `activityType` = ?";
            }
        };
        this.significantMotionDeleteAdapter = new SignificantMotionDeleteAdapter(roomDatabase);
        // Each statement is paired with exactly one table. Go by which field a method acquires,
        // not by the method name, when tracing which table it updates.
        this.markActivitiesUploadedStatement = new MarkActivitiesUploadedStatement(roomDatabase);
        this.markTransitionsUploadedStatement = new MarkTransitionsUploadedStatement(roomDatabase);
        this.markMotionsUploadedStatement = new MarkMotionsUploadedStatement(roomDatabase);
        this.markSignificantMotionsUploadedStatement = new MarkSignificantMotionsUploadedStatement(roomDatabase);
    }

    /**
     * Turns stored text back into the enum by exact, case-sensitive name. For example "WALKING"
     * gives ActivityType.WALKING, while "walking" throws IllegalArgumentException, which fails the
     * whole read in progress. Null stays null.
     */
    private static ActivityType parseActivityType(final String s) {
        if (s == null) {
            return null;
        }
        switch (s) {
            case "RUNNING":
                return ActivityType.RUNNING;
            case "IN_VEHICLE":
                return ActivityType.IN_VEHICLE;
            case "TILTING":
                return ActivityType.TILTING;
            case "ON_FOOT":
                return ActivityType.ON_FOOT;
            case "STILL":
                return ActivityType.STILL;
            case "UNKNOWN":
                return ActivityType.UNKNOWN;
            case "ON_BICYCLE":
                return ActivityType.ON_BICYCLE;
            case "WALKING":
                return ActivityType.WALKING;
            default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + s);
        }
    }

    /**
     * Inverse of parseActivityType. Its eight names must stay in step with the eight cases there,
     * or written rows could not be read back. A constant not listed reaches default and throws,
     * which aborts the insert or delete and rolls back its transaction.
     */
    private static String activityTypeToString(final ActivityType activityType) {
        if (activityType == null) {
            return null;
        }
        String s;
        switch (activityType) {
            default: {
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + activityType);
            }
            case WALKING: {
                s = "WALKING";
                break;
            }
            case UNKNOWN: {
                s = "UNKNOWN";
                break;
            }
            case TILTING: {
                s = "TILTING";
                break;
            }
            case STILL: {
                s = "STILL";
                break;
            }
            case RUNNING: {
                s = "RUNNING";
                break;
            }
            case ON_FOOT: {
                s = "ON_FOOT";
                break;
            }
            case ON_BICYCLE: {
                s = "ON_BICYCLE";
                break;
            }
            case IN_VEHICLE: {
                s = "IN_VEHICLE";
                break;
            }
        }
        return s;
    }

    /**
     * Exact-name parsing for the transition column. Two values are accepted, null passes through,
     * and any other text throws and fails the read.
     */
    private static ActivityTransitionType parseActivityTransitionType(final String s) {
        if (s == null) {
            return null;
        }
        switch (s) {
            case "TRANSITION_EXIT":
                return ActivityTransitionType.TRANSITION_EXIT;
            case "TRANSITION_ENTER":
                return ActivityTransitionType.TRANSITION_ENTER;
            default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + s);
        }
    }

    /**
     * Writes the transition column. Only ENTER and EXIT map to text; any other constant throws,
     * and null yields null.
     */
    private static String activityTransitionTypeToString(final ActivityTransitionType transitionType) {
        if (transitionType == null) {
            return null;
        }
        switch (transitionType) {
            case TRANSITION_ENTER:
                return "TRANSITION_ENTER";
            case TRANSITION_EXIT:
                return "TRANSITION_EXIT";
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + transitionType);
        }
    }

    @Override
    public final Completable insertSensingRecord(final Motion sensingRecord) {
        return Completable
                .fromCallable(new Callable<Void>() {
                    @Override
                    public final Void call() {
                        // The begin call is always paired with endTransaction in finally, so no
                        // exit path leaves a transaction open on this thread.
                        database.beginTransaction();
                        try {
                            motionInsertAdapter.insert(sensingRecord);
                            // Only this mark lets endTransaction commit; without it the insert
                            // would be rolled back.
                            database.setTransactionSuccessful();
                            return null;
                        } finally {
                            database.endTransaction();
                        }
                    }
                });
    }

    @Override
    public final Completable insertSensorSample(final ActivityTransitionEvent2 sensorSample) {
        return Completable
                .fromCallable(new Callable<Void>() {
                    @Override
                    public final Void call() {
                        database.beginTransaction();
                        try {
                            transitionInsertAdapter.insert(sensorSample);
                            database.setTransactionSuccessful();
                            return null;
                        } finally {
                            database.endTransaction();
                        }
                    }
                });
    }

    @Override
    public final Completable insertActivityRecord(final TimestampHolder activityRecord) {
        return Completable
                .fromCallable(new Callable<Void>() {
                    @Override
                    public final Void call() {
                        database.beginTransaction();
                        try {
                            significantMotionInsertAdapter.insert(activityRecord);
                            database.setTransactionSuccessful();
                            return null;
                        } finally {
                            database.endTransaction();
                        }
                    }
                });
    }

    // Deletes the given motions from user_motion.
    @Override
    public final Completable insertSensingRecords(final Collection<Motion> list) {
        // All listed motions are removed inside one transaction. An exception part way through
        // rolls back the rows already deleted. Entities with no matching row are skipped silently,
        // and the affected-row count from handleMultiple is discarded.
        return Completable
                .fromCallable(new Callable<Void>() {
                    @Override
                    public final Void call() {
                        database.beginTransaction();
                        try {
                            motionDeleteAdapter.handleMultiple(list);
                            database.setTransactionSuccessful();
                            return null;
                        } finally {
                            database.endTransaction();
                        }
                    }
                });
    }

    @Override
    public final Single<List<ActivityTransitionEvent2>> getSensorSamples() {
        // The query is acquired once here with zero arguments and released only in finalize, so
        // every subscription to the returned Single reuses it.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.
                acquire("SELECT `user_activity_transition`.`timestamp` AS `timestamp`, `user_activity_transition`.`activity` AS `activity`, `user_activity_transition`.`transition` AS `transition`, `user_activity_transition`.`upload` AS `upload` FROM user_activity_transition WHERE upload = 1", 0);
        return RxRoom.createSingle(new Callable<List<ActivityTransitionEvent2>>() {
            @Override
            public final List<ActivityTransitionEvent2> call() {
                // No cancellation signal is passed. The cursor is closed in finally even if a
                // parse throws part way through.
                final Cursor query = DBUtil.query(database, acquire, false, null);
                try {
                    // The list is presized to the row count, so adding rows never grows it.
                    final ArrayList<ActivityTransitionEvent2> list = new ArrayList<ActivityTransitionEvent2>(query
                            .getCount());
                    while (query.moveToNext()) {
                        // Columns are read by fixed positions 0 to 3. This works because the
                        // SELECT names them explicitly in that order; changing the SELECT list
                        // means changing these indexes.
                        final ActivityTransitionEvent2 sensorSample = new ActivityTransitionEvent2
                                (query.getLong(0), SensingRoomDao.this.parseActivityType(query
                                        .getString(1)), SensingRoomDao.this.parseActivityTransitionType(query
                                        .getString(2)));
                        // Any nonzero upload value reads as handled true.
                        sensorSample.setHandled(query.getInt(3) != 0);
                        list.add(sensorSample);
                    }
                    return list;
                } finally {
                    query.close();
                }
            }

            // The pooled query goes back to Room only when this callable is garbage collected, not
            // when the Single finishes.
            @Override
            protected final void finalize() {
                acquire.release();
            }
        });
    }

    @Override
    public final Single<List<TimestampHolder>> getActivityRecords(final int limit, final long maxTimestamp) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM significant_motion WHERE timestamp <= ? LIMIT ?", 2);
        // Arguments are bound now, at call time, so every subscription uses the values passed to
        // this call.
        acquire.bindLong(1, maxTimestamp);
        acquire.bindLong(2, limit);
        return RxRoom.createSingle(new Callable<List<TimestampHolder>>() {
            @Override
            public final List<TimestampHolder> call() {
                final Cursor query = DBUtil.query(database, acquire, false, null);
                try {
                    // SELECT * returns columns in schema order, so they are found by name.
                    // getColumnIndexOrThrow fails the read if a column is absent.
                    final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
                    final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "upload");
                    final ArrayList<TimestampHolder> list = new ArrayList<TimestampHolder>(query
                            .getCount());
                    while (query.moveToNext()) {
                        final TimestampHolder activityRecord = new TimestampHolder(query
                                .getLong(columnIndexOrThrow));
                        // The upload column becomes the holder's flag; any nonzero value means
                        // true.
                        activityRecord.setFlag(query.getInt(columnIndexOrThrow2) != 0);
                        list.add(activityRecord);
                    }
                    return list;
                } finally {
                    query.close();
                }
            }

            @Override
            protected final void finalize() {
                acquire.release();
            }
        });
    }

    // Inserts the given activities into user_activity.
    @Override
    public final Completable deleteDataPoints(final Collection<Observation> list) {
        // All observations are added in one transaction. An exception rolls back the whole batch,
        // while rows that conflict are skipped by INSERT OR IGNORE without failing it.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call() {
                SensingRoomDao.this.database.beginTransaction();
                try {
                    SensingRoomDao.this.userActivityInsertAdapter.insert(list);
                    SensingRoomDao.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    SensingRoomDao.this.database.endTransaction();
                }
            }
        });
    }

    @Override
    public final Single<Integer> countDataPoints() {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery
                .acquire("SELECT COUNT(*) FROM user_motion", 0);
        return RxRoom.createSingle(new Callable<Integer>() {
            @Override
            public final Integer call() {
                Cursor cursor = DBUtil.query(database, acquire, false, null);
                try {
                    // COUNT(*) without GROUP BY yields one non-null row, so the value is returned.
                    // The EmptyResultSetException branch is reached only if the cursor is empty or
                    // holds NULL.
                    Integer valueOf = cursor.moveToFirst() && !cursor.isNull(0)
                            ? cursor.getInt(0)
                            : null;
                    if (valueOf != null) {
                        return valueOf;
                    }
                    throw new EmptyResultSetException("Query returned empty result set: " + acquire.getSql());
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected final void finalize() {
                acquire.release();
            }
        });
    }

    @Override
    public final Single<List<Observation>> getDataPoints(final int limit, final long maxTimestamp) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery
                .acquire("SELECT * FROM user_activity WHERE timestamp <= ? LIMIT ?", 2);
        acquire.bindLong(1, maxTimestamp);
        acquire.bindLong(2, limit);
        return RxRoom.createSingle(new Callable<List<Observation>>() {
            @Override
            public final List<Observation> call() {
                final Cursor query = DBUtil.query(database, acquire, false, null);
                try {
                    final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
                    final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "recordedTimestamp");
                    final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "activityType");
                    final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "confidence");
                    final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "upload");
                    final ArrayList<Observation> list = new ArrayList<Observation>(query
                            .getCount());
                    while (query.moveToNext()) {
                        // The constructor takes activityType before recordedTimestamp, which is
                        // why the index variables are passed out of sequence.
                        final Observation dataPoint = new Observation(query
                                .getLong(columnIndexOrThrow), SensingRoomDao.this.parseActivityType(query
                                .getString(columnIndexOrThrow3)), query.getLong(columnIndexOrThrow2),
                                query.getInt(columnIndexOrThrow4));
                        // The upload column becomes the visible flag; any nonzero value means
                        // true.
                        dataPoint.setVisible(query.getInt(columnIndexOrThrow5) != 0);
                        list.add(dataPoint);
                    }
                    return list;
                } finally {
                    query.close();
                }
            }

            @Override
            protected final void finalize() {
                acquire.release();
            }
        });
    }

    @Override
    public final Completable deleteSensorSamples(final Collection<ActivityTransitionEvent2> list) {
        return Completable
                .fromCallable(new Callable<Void>() {
                    @Override
                    public final Void call() {
                        database.beginTransaction();
                        try {
                            transitionDeleteAdapter.handleMultiple(list);
                            database.setTransactionSuccessful();
                            return null;
                        } finally {
                            database.endTransaction();
                        }
                    }
                });
    }

    @Override
    public final Single<Integer> countSensorSamples() {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery
                .acquire("SELECT COUNT(*) FROM user_activity_transition", 0);
        return RxRoom.createSingle(new Callable<Integer>() {
            @Override
            public final Integer call() {
                Cursor cursor = DBUtil.query(database, acquire, false, null);
                try {
                    Integer valueOf = cursor.moveToFirst() && !cursor.isNull(0)
                            ? cursor.getInt(0)
                            : null;
                    if (valueOf != null) {
                        return valueOf;
                    }
                    throw new EmptyResultSetException("Query returned empty result set: " + acquire.getSql());
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected final void finalize() {
                acquire.release();
            }
        });
    }

    // Flags up to limit user_activity rows at or before maxTimestamp for upload; emits the updated row count.
    @Override
    public final Single<Integer> countSensorSamplesInRange(final int limit, final long maxTimestamp) {
        // Uses Single.fromCallable because this is a write returning a row count. Every
        // user_activity row whose timestamp equals one picked by the subquery is flagged, so the
        // count can exceed limit when timestamps repeat, and rows already flagged are counted
        // again.
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public final Integer call() {
                // The shared statement is released in finally, so the next caller can reuse it
                // even when the update throws.
                SupportSQLiteStatement acquire = markActivitiesUploadedStatement.acquire();
                acquire.bindLong(1, maxTimestamp);
                acquire.bindLong(2, limit);
                // Binding happens before the transaction opens; only running the update needs to
                // be inside it.
                database.beginTransaction();
                try {
                    // The number of changed rows becomes the emitted value. It is 0 when no row is
                    // at or before maxTimestamp.
                    int executeUpdateDelete = acquire.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return executeUpdateDelete;
                } finally {
                    // The transaction ends before the statement is released, so the statement
                    // stays held until the write is committed or rolled back.
                    database.endTransaction();
                    markActivitiesUploadedStatement.release(acquire);
                }
            }
        });
    }

    // Deletes the given activities from user_activity.
    @Override
    public final Completable markDataPointsUploaded(final Collection<Observation> list) {
        // Each Observation deletes only rows matching both its timestamp and activityType. All the
        // deletes share one transaction and succeed or roll back together.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call() {
                SensingRoomDao.this.database.beginTransaction();
                try {
                    SensingRoomDao.this.userActivityDeleteAdapter.handleMultiple(list);
                    SensingRoomDao.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    SensingRoomDao.this.database.endTransaction();
                }
            }
        });
    }

    @Override
    public final Single<Integer> countPendingRecords() {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery
                .acquire("SELECT COUNT(*) FROM significant_motion", 0);
        return RxRoom.createSingle(new Callable<Integer>() {
            @Override
            public final Integer call() {
                Cursor cursor = DBUtil.query(database, acquire, false, null);
                try {
                    Integer valueOf = cursor.moveToFirst() && !cursor.isNull(0)
                            ? cursor.getInt(0)
                            : null;
                    if (valueOf != null) {
                        return valueOf;
                    }
                    throw new EmptyResultSetException("Query returned empty result set: " + acquire.getSql());
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected final void finalize() {
                acquire.release();
            }
        });
    }

    @Override
    public final Single<Integer> countDataPointsInRange(final int limit, final long maxTimestamp) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public final Integer call() {
                SupportSQLiteStatement acquire = markSignificantMotionsUploadedStatement.acquire();
                acquire.bindLong(1, maxTimestamp);
                acquire.bindLong(2, limit);
                database.beginTransaction();
                try {
                    int executeUpdateDelete = acquire.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return executeUpdateDelete;
                } finally {
                    database.endTransaction();
                    markSignificantMotionsUploadedStatement.release(acquire);
                }
            }
        });
    }

    @Override
    public final Completable deleteActivityRecords(final Collection<TimestampHolder> list) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call() {
                SensingRoomDao.this.database.beginTransaction();
                try {
                    SensingRoomDao.this.significantMotionDeleteAdapter.handleMultiple(list);
                    SensingRoomDao.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    SensingRoomDao.this.database.endTransaction();
                }
            }
        });
    }

    @Override
    public final Single<List<TimestampHolder>> getAllActivityRecords() {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery
                .acquire("SELECT `significant_motion`.`timestamp` AS `timestamp`, `significant_motion`.`upload` AS `upload` FROM significant_motion WHERE upload = 1", 0);
        return RxRoom.createSingle(new Callable<List<TimestampHolder>>() {
            @Override
            public final List<TimestampHolder> call() {
                final Cursor query = DBUtil.query(database, acquire, false, null);
                try {
                    final ArrayList<TimestampHolder> list = new ArrayList<TimestampHolder>(query
                            .getCount());
                    while (query.moveToNext()) {
                        final TimestampHolder activityRecord = new TimestampHolder(query
                                .getLong(0));
                        activityRecord.setFlag(query.getInt(1) != 0);
                        list.add(activityRecord);
                    }
                    return list;
                } finally {
                    query.close();
                }
            }

            @Override
            protected final void finalize() {
                acquire.release();
            }
        });
    }

    @Override
    public final Single<Integer> countActivityRecordsInRange(final int limit, final long maxTimestamp) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public final Integer call() {
                SupportSQLiteStatement acquire = markMotionsUploadedStatement.acquire();
                acquire.bindLong(1, maxTimestamp);
                acquire.bindLong(2, limit);
                database.beginTransaction();
                try {
                    int executeUpdateDelete = acquire.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return executeUpdateDelete;
                } finally {
                    database.endTransaction();
                    markMotionsUploadedStatement.release(acquire);
                }
            }
        });
    }

    @Override
    public final Single<List<Observation>> getAllObservations() {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery
                .acquire("SELECT `user_activity`.`timestamp` AS `timestamp`, `user_activity`.`recordedTimestamp` AS `recordedTimestamp`, `user_activity`.`activityType` AS `activityType`, `user_activity`.`confidence` AS `confidence`, `user_activity`.`upload` AS `upload` FROM user_activity WHERE upload = 1", 0);
        return RxRoom.createSingle(new Callable<List<Observation>>() {
            @Override
            public final List<Observation> call() {
                final Cursor query = DBUtil.query(database, acquire, false, null);
                try {
                    final ArrayList<Observation> list = new ArrayList<Observation>(query
                            .getCount());
                    while (query.moveToNext()) {
                        final Observation dataPoint = new Observation
                                (query.getLong(0), SensingRoomDao.this.parseActivityType(query
                                        .getString(2)), query.getLong(1), query.getInt(3));
                        dataPoint.setVisible(query.getInt(4) != 0);
                        list.add(dataPoint);
                    }
                    return list;
                } finally {
                    query.close();
                }
            }

            @Override
            protected final void finalize() {
                acquire.release();
            }
        });
    }

    @Override
    public final Single<List<ActivityTransitionEvent2>> getSensorSamplesInRange(final int limit, final long maxTimestamp) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery
                .acquire("SELECT * FROM user_activity_transition WHERE timestamp <= ? LIMIT ?", 2);
        acquire.bindLong(1, maxTimestamp);
        acquire.bindLong(2, limit);
        return RxRoom.createSingle(new Callable<List<ActivityTransitionEvent2>>() {
            @Override
            public final List<ActivityTransitionEvent2> call() {
                final Cursor query = DBUtil.query(database, acquire, false, null);
                try {
                    final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
                    final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "activity");
                    final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "transition");
                    final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "upload");
                    final ArrayList<ActivityTransitionEvent2> list = new ArrayList<ActivityTransitionEvent2>(query
                            .getCount());
                    while (query.moveToNext()) {
                        final ActivityTransitionEvent2 sensorSample = new ActivityTransitionEvent2
                                (query.getLong(columnIndexOrThrow), SensingRoomDao.this.parseActivityType(query
                                        .getString(columnIndexOrThrow2)), SensingRoomDao.this
                                        .parseActivityTransitionType(query
                                                .getString(columnIndexOrThrow3)));
                        sensorSample.setHandled(query.getInt(columnIndexOrThrow4) != 0);
                        list.add(sensorSample);
                    }
                    return list;
                } finally {
                    query.close();
                }
            }

            @Override
            protected final void finalize() {
                acquire.release();
            }
        });
    }

    @Override
    public final Single<Integer> countAllRecords() {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery
                .acquire("SELECT COUNT(*) FROM user_activity", 0);
        return RxRoom.createSingle(new Callable<Integer>() {
            @Override
            public final Integer call() {
                Cursor cursor = DBUtil.query(database, acquire, false, null);
                try {
                    Integer valueOf = cursor.moveToFirst() && !cursor.isNull(0)
                            ? cursor.getInt(0)
                            : null;
                    if (valueOf != null) {
                        return valueOf;
                    }
                    throw new EmptyResultSetException("Query returned empty result set: " + acquire.getSql());
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected final void finalize() {
                acquire.release();
            }
        });
    }

    @Override
    public final Single<Integer> countRecordsInRange(final int limit, final long maxTimestamp) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public final Integer call() {
                SupportSQLiteStatement acquire = markTransitionsUploadedStatement.acquire();
                acquire.bindLong(1, maxTimestamp);
                acquire.bindLong(2, limit);
                database.beginTransaction();
                try {
                    int executeUpdateDelete = acquire.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return executeUpdateDelete;
                } finally {
                    database.endTransaction();
                    markTransitionsUploadedStatement.release(acquire);
                }
            }
        });
    }

    @Override
    public final Single<List<Motion>> getSensingRecords() {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery
                .acquire("SELECT `user_motion`.`timestamp` AS `timestamp`, `user_motion`.`activityType` AS `activityType`, `user_motion`.`recordedTimestamp` AS `recordedTimestamp`, `user_motion`.`confidence` AS `confidence`, `user_motion`.`upload` AS `upload` FROM user_motion WHERE upload = 1", 0);
        return RxRoom.createSingle(new Callable<List<Motion>>() {
            @Override
            public final List<Motion> call() {
                final Cursor query = DBUtil.query(database, acquire, false, null);
                try {
                    final ArrayList<Motion> list = new ArrayList<Motion>(query
                            .getCount());
                    while (query.moveToNext()) {
                        final Motion sensingRecord = new Motion(query
                                .getLong(0), SensingRoomDao.this.parseActivityType(query
                                .getString(1)), query.getLong(2), query.getInt(3));
                        sensingRecord.setUpload(query.getInt(4) != 0);
                        list.add(sensingRecord);
                    }
                    return list;
                } finally {
                    query.close();
                }
            }

            @Override
            protected final void finalize() {
                acquire.release();
            }
        });
    }

    @Override
    public final Single<List<Motion>> getSensingRecordsInRange(final int limit, final long maxTimestamp) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery
                .acquire("SELECT * FROM user_motion WHERE timestamp <= ? LIMIT ?", 2);
        acquire.bindLong(1, maxTimestamp);
        acquire.bindLong(2, limit);
        return RxRoom.createSingle(new Callable<List<Motion>>() {
            @Override
            public final List<Motion> call() {
                final Cursor query = DBUtil.query(database, acquire, false, null);
                try {
                    final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
                    final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "activityType");
                    final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "recordedTimestamp");
                    final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "confidence");
                    final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "upload");
                    final ArrayList<Motion> list = new ArrayList<Motion>(query
                            .getCount());
                    while (query.moveToNext()) {
                        final Motion sensingRecord = new Motion(query
                                .getLong(columnIndexOrThrow), SensingRoomDao.this.parseActivityType(query
                                .getString(columnIndexOrThrow2)), query.getLong(columnIndexOrThrow3),
                                query.getInt(columnIndexOrThrow4));
                        sensingRecord.setUpload(query.getInt(columnIndexOrThrow5) != 0);
                        list.add(sensingRecord);
                    }
                    return list;
                } finally {
                    query.close();
                }
            }

            @Override
            protected final void finalize() {
                acquire.release();
            }
        });
    }
}
