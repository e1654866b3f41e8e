/*
 * Persists activity transition events to the SQLite table device_activity_transition through Room,
 * one row per event holding a timestamp, an activity name and a transition name. Each public
 * method only builds an RxJava source, and the database work runs in a Callable when that source
 * is subscribed, so nothing is written or read before then. Writes go through the insertion
 * adapter or the shared delete statement inside a transaction, and reads map cursor rows back into
 * TransitionEvent objects. Enum values are stored as their constant names, so the two to-string
 * converters, the two parsers and the literal 'TRANSITION_ENTER' in getLastEnteredActivity must
 * stay in step.
 */
package com.cyletec.data.persistence.room.repo;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.ActivityTransitionType;
import com.cyletec.internal.ActivityType;
import com.cyletec.internal.TransitionEvent;
import com.cyletec.internal.ItemRepository;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ActivityTransitionDaoImpl implements ItemRepository {
    /**
     * Every query, statement and transaction below runs on this one database.
     */
    private final RoomDatabase database;
    /**
     * Built once per DAO, so Room can reuse its compiled INSERT across calls to save.
     */
    private final EntityInsertionAdapter<TransitionEvent> insertionAdapter;
    private final SharedSQLiteStatement deleteBeforeStatement;

    public ActivityTransitionDaoImpl(RoomDatabase database) {
        this.database = database;
        // An anonymous subclass, so that bind can reach the instance converters through
        // ActivityTransitionDaoImpl.this.
        this.insertionAdapter = new EntityInsertionAdapter<TransitionEvent>(database) {
            @Override
            public final String createQuery() {
                // With OR REPLACE, an insert that collides with an existing key or unique
                // constraint overwrites the old row instead of failing.
                return "INSERT OR REPLACE INTO `device_activity_transition` (`timestamp`,`activity`,`transition`) VALUES (?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement statement, TransitionEvent transitionEvent) {
                // Parameter indexes follow the column list in createQuery: 1 is timestamp, 2 is
                // activity and 3 is transition.
                statement.bindLong(1, transitionEvent.getTimestamp());
                // The ActivityType returned by getZone goes into the activity column, and a null
                // value is stored as SQL NULL, which parseActivityType later maps back to null.
                if (transitionEvent.getZone() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, ActivityTransitionDaoImpl.this.__ActivityType_enumToString(transitionEvent.getZone()));
                }
                if (transitionEvent.getTransitionType() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, ActivityTransitionDaoImpl.this.__ActivityTransitionType_enumToString(transitionEvent.getTransitionType()));
                }
            }
        };
        // One shared DELETE statement, which Room compiles lazily and hands out through acquire
        // and release.
        this.deleteBeforeStatement = new ActivityTransitionDeleteBeforeStatement(database);
    }

    @Override
    public final Completable save(final TransitionEvent transitionEvent) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call() {
                // The order is begin, mark successful, then end in finally. If insert throws,
                // endTransaction runs without the success flag, so the insert is rolled back and
                // the exception reaches the subscriber as an error.
                ActivityTransitionDaoImpl.this.database.beginTransaction();
                try {
                    ActivityTransitionDaoImpl.this.insertionAdapter.insert(transitionEvent);
                    ActivityTransitionDaoImpl.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    ActivityTransitionDaoImpl.this.database.endTransaction();
                }
            }
        });
    }

    @Override
    public final Maybe<ActivityType> getLastEnteredActivity() {
        // The filter matches the stored text 'TRANSITION_ENTER', the same string the transition
        // converter writes. Example: rows (100, WALKING, ENTER), (150, STILL, ENTER) and (200,
        // WALKING, EXIT) give STILL, because the exit row is filtered out and 150 is the newest
        // enter.
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT activity FROM device_activity_transition WHERE transition = 'TRANSITION_ENTER' ORDER BY timestamp DESC LIMIT 1", 0);
        return Maybe.fromCallable(new Callable<ActivityType>() {
            @Override
            public final ActivityType call() {
                // This stays null when no row matches, and Maybe.fromCallable turns a null result
                // into an empty completion rather than an error.
                ActivityType activityType = null;
                Cursor query = DBUtil.query(ActivityTransitionDaoImpl.this.database, sql, false, null);
                try {
                    if (query.moveToFirst()) {
                        String activityName = query.getString(0);
                        // A stored activity name outside the known set throws
                        // IllegalArgumentException, which the Maybe emits as an error.
                        activityType = ActivityTransitionDaoImpl.parseActivityType(activityName);
                    }
                    return activityType;
                } finally {
                    // Closed in finally, so the cursor is released even when parsing throws.
                    query.close();
                }
            }

            @Override
            protected final void finalize() {
                sql.release();
            }
        });
    }

    @Override
    public final Maybe<TransitionEvent> getLatest() {
        // Returns the newest row by timestamp whatever its transition type; when two rows share
        // that timestamp, SQLite picks which one is returned.
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT `device_activity_transition`.`timestamp` AS `timestamp`, `device_activity_transition`.`activity` AS `activity`, `device_activity_transition`.`transition` AS `transition` FROM device_activity_transition ORDER BY timestamp DESC LIMIT 1", 0);
        return Maybe.fromCallable(new Callable<TransitionEvent>() {
            @Override
            public final TransitionEvent call() {
                TransitionEvent transitionEvent = null;
                Cursor query = DBUtil.query(ActivityTransitionDaoImpl.this.database, sql, false, null);
                try {
                    if (query.moveToFirst()) {
                        // Column indexes match the SELECT order: 0 is timestamp, 1 is activity and
                        // 2 is transition.
                        long timestamp = query.getLong(0);
                        String activityName = query.getString(1);
                        ActivityType activityType = ActivityTransitionDaoImpl.parseActivityType(activityName);
                        String transitionName = query.getString(2);
                        // Either enum comes back null when its column holds NULL, while an unknown
                        // name throws instead.
                        transitionEvent = new TransitionEvent(timestamp, activityType, ActivityTransitionDaoImpl.parseActivityTransitionType(transitionName));
                    }
                    return transitionEvent;
                } finally {
                    query.close();
                }
            }

            @Override
            protected final void finalize() {
                sql.release();
            }
        });
    }

    @Override
    public final Flowable<List<TransitionEvent>> getAll() {
        // There is no ORDER BY, so list order is whatever SQLite returns and cannot be assumed to
        // be chronological.
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT `device_activity_transition`.`timestamp` AS `timestamp`, `device_activity_transition`.`activity` AS `activity`, `device_activity_transition`.`transition` AS `transition` FROM device_activity_transition", 0);
        // RxRoom re-runs the Callable and emits a fresh list each time Room reports a write to
        // device_activity_transition, so both save and deleteOlderThan trigger a new emission.
        return RxRoom.createFlowable(this.database, false, new String[]{"device_activity_transition"}, new Callable<List<TransitionEvent>>() {
            @Override
            public final List<TransitionEvent> call() {
                Cursor query = DBUtil.query(ActivityTransitionDaoImpl.this.database, sql, false, null);
                try {
                    // The list is presized to the row count, and an empty table yields an empty
                    // list rather than null.
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        long timestamp = query.getLong(0);
                        String activityName = query.getString(1);
                        ActivityType activityType = ActivityTransitionDaoImpl.parseActivityType(activityName);
                        String transitionName = query.getString(2);
                        arrayList.add(new TransitionEvent(timestamp, activityType, ActivityTransitionDaoImpl.parseActivityTransitionType(transitionName)));
                    }
                    return arrayList;
                } finally {
                    query.close();
                }
            }

            @Override
            protected final void finalize() {
                sql.release();
            }
        });
    }

    @Override
    public final Completable deleteOlderThan(final long timestamp) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public final Void call() {
                SupportSQLiteStatement statement = ActivityTransitionDaoImpl.this.deleteBeforeStatement.acquire();
                // The value is bound before the transaction starts and is compared with <=.
                // Example: rows at 100, 200 and 300 with deleteOlderThan(200) lose 100 and 200 and
                // keep 300.
                statement.bindLong(1, timestamp);
                ActivityTransitionDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    ActivityTransitionDaoImpl.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    ActivityTransitionDaoImpl.this.database.endTransaction();
                    // Released after endTransaction, so the shared statement is free for the next
                    // call even when the delete throws.
                    ActivityTransitionDaoImpl.this.deleteBeforeStatement.release(statement);
                }
            }
        });
    }

    /**
     * Package-private so the anonymous insertion adapter can call it. Null maps to null, and any
     * constant without a case throws IllegalArgumentException, so a new ActivityTransitionType
     * value needs a case here and in parseActivityTransitionType.
     */
    String __ActivityTransitionType_enumToString(ActivityTransitionType activityTransitionType) {
        if (activityTransitionType == null) {
            return null;
        }
        switch (activityTransitionType) {
            case TRANSITION_ENTER:
                return "TRANSITION_ENTER";
            case TRANSITION_EXIT:
                return "TRANSITION_EXIT";
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + activityTransitionType);
        }
    }

    /**
     * Inverse of __ActivityTransitionType_enumToString: it needs an exact, case-sensitive match on
     * the stored text, returns null for null and throws for any other string.
     */
    static ActivityTransitionType parseActivityTransitionType(String str) {
        if (str == null) {
            return null;
        }
        if (str.equals("TRANSITION_EXIT")) {
            return ActivityTransitionType.TRANSITION_EXIT;
        }
        if (str.equals("TRANSITION_ENTER")) {
            return ActivityTransitionType.TRANSITION_ENTER;
        }
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + str);
    }

    /**
     * Writes the constant name of each ActivityType. A constant added to the enum without a case
     * here makes save fail with IllegalArgumentException.
     */
    String __ActivityType_enumToString(ActivityType activityType) {
        if (activityType == null) {
            return null;
        }
        switch (activityType) {
            case IN_VEHICLE:
                return "IN_VEHICLE";
            case ON_BICYCLE:
                return "ON_BICYCLE";
            case ON_FOOT:
                return "ON_FOOT";
            case RUNNING:
                return "RUNNING";
            case STILL:
                return "STILL";
            case TILTING:
                return "TILTING";
            case WALKING:
                return "WALKING";
            case UNKNOWN:
                return "UNKNOWN";
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + activityType);
        }
    }

    /**
     * Inverse of __ActivityType_enumToString: every string written there has a case here, and
     * matching is exact and case-sensitive.
     */
    private static ActivityType parseActivityType(String str) {
        if (str == null) {
            return null;
        }
        switch (str) {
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
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + str);
        }
    }
}
