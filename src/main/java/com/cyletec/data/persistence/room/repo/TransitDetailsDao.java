/*
 * Stores transit leg details in the `transit_details` SQLite table through Room and reads one row
 * back. save and saveAll wrap an upsert adapter in a database transaction inside a Completable, so
 * nothing touches the database until something subscribes. The adapter first tries an INSERT and,
 * if that hits a unique-key conflict, runs an UPDATE keyed on `id`. findByKey binds its argument
 * to a SELECT on `legId` and, on subscription, maps the first row column by column into a
 * TransitDetails. Both directions share the lazily fetched JSON type converters for sections,
 * service messages and seat reservations, and the static helpers that turn occupancy enum values
 * into names and back.
 */
package com.cyletec.data.persistence.room.repo;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.EntryRepository;
import com.cyletec.internal.JourneyJsonCodec;
import com.cyletec.internal.SeatReservationJsonConverter;
import com.cyletec.internal.TransitDetails;
import com.cyletec.internal.UriUtils;
import com.cyletec.internal.VibeSectionListJson;
import com.cyletec.model.domain.journey.VibeTransitOccupancy;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements EntryRepository over one table, so callers get Rx types and never see cursors or
 * statements.
 */
public final class TransitDetailsDao implements EntryRepository {

    /**
     * The Room database that owns every statement, transaction and type converter used here; all
     * reads and writes go through it.
     */
    private final RoomDatabase database;
    /**
     * Holds the insert and update adapters as one unit, so a save never needs to check first
     * whether the row exists.
     */
    private final EntityUpsertionAdapter<TransitDetails> upsertAdapter;

    /**
     * Cached type converter for the `sections` column, filled on first use by getSectionConverter;
     * read it only through that getter, never the field directly.
     */
    private VibeSectionListJson sectionConverter;
    /**
     * Cached converter for the `serviceMessages` column, filled lazily like sectionConverter.
     */
    private JourneyJsonCodec serviceMessageConverter;
    /**
     * Cached converter for the `seatReservations` column, filled lazily like sectionConverter.
     */
    private SeatReservationJsonConverter seatReservationConverter;

    /**
     * Only builds the adapters and fetches no converters, so a new instance does no database work
     * until the first save or query.
     */
    public TransitDetailsDao(RoomDatabase roomDatabase) {
        database = roomDatabase;
        // Both inner adapters must bind the same 28 columns in the same order. If a column is
        // added to one SQL string but not the other, inserts and updates will write different
        // data.
        upsertAdapter = new EntityUpsertionAdapter<TransitDetails>(
                new EntityInsertionAdapter<TransitDetails>(roomDatabase) {
                    @Override
                    public String createQuery() {
                        // `nullif(?, 0)` turns a position of 0 into NULL for `id`, so a fresh
                        // entity does not claim id 0; with an integer primary key, SQLite then
                        // assigns the row id. A position of 42 is stored as 42.
                        return "INSERT INTO `transit_details` (`id`,`legId`,`legIntentId`,`transportId`,`headsign`,`tripHeadsign`,`serviceType`,`serviceName`,`serviceShortName`,`operatorCode`,`operatorName`,`departurePlatformPlanned`,`departurePlatformActual`,`arrivalPlatformPlanned`,`arrivalPlatformActual`,`color`,`textColor`,`icon`,`iconShape`,`frequency`,`firstClassOccupancy`,`secondClassOccupancy`,`connectionWarning`,`cancelled`,`gtfsRouteId`,`sections`,`serviceMessages`,`seatReservations`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, TransitDetails entity) {
                        // Placeholders are numbered from 1 in the column order of the INSERT:
                        // index 1 is `id`, taken from getPosition, and index 28 is
                        // `seatReservations`.
                        stmt.bindLong(1, (long) entity.getPosition());
                        // Each nullable field gets an explicit bindNull, because a statement
                        // reused from the adapter could otherwise keep a value bound for an
                        // earlier entity. The value of getSessionKey fills the `legId` column.
                        if (entity.getSessionKey() == null) {
                            stmt.bindNull(2);
                        } else {
                            stmt.bindString(2, entity.getSessionKey());
                        }
                        // getTimestamp is unboxed only after the null check, which avoids a
                        // NullPointerException on Long.longValue; its value fills the
                        // `legIntentId` column.
                        if (entity.getTimestamp() == null) {
                            stmt.bindNull(3);
                        } else {
                            stmt.bindLong(3, entity.getTimestamp().longValue());
                        }
                        if (entity.getTransportId() == null) {
                            stmt.bindNull(4);
                        } else {
                            stmt.bindString(4, entity.getTransportId());
                        }
                        if (entity.getHeadsign() == null) {
                            stmt.bindNull(5);
                        } else {
                            stmt.bindString(5, entity.getHeadsign());
                        }
                        if (entity.getTripHeadsign() == null) {
                            stmt.bindNull(6);
                        } else {
                            stmt.bindString(6, entity.getTripHeadsign());
                        }
                        if (entity.getServiceType() == null) {
                            stmt.bindNull(7);
                        } else {
                            stmt.bindString(7, entity.getServiceType());
                        }
                        if (entity.getServiceName() == null) {
                            stmt.bindNull(8);
                        } else {
                            stmt.bindString(8, entity.getServiceName());
                        }
                        if (entity.getServiceShortName() == null) {
                            stmt.bindNull(9);
                        } else {
                            stmt.bindString(9, entity.getServiceShortName());
                        }
                        if (entity.getOperatorCode() == null) {
                            stmt.bindNull(10);
                        } else {
                            stmt.bindString(10, entity.getOperatorCode());
                        }
                        if (entity.getOperatorName() == null) {
                            stmt.bindNull(11);
                        } else {
                            stmt.bindString(11, entity.getOperatorName());
                        }
                        if (entity.getDeparturePlatformPlanned() == null) {
                            stmt.bindNull(12);
                        } else {
                            stmt.bindString(12, entity.getDeparturePlatformPlanned());
                        }
                        if (entity.getDeparturePlatformActual() == null) {
                            stmt.bindNull(13);
                        } else {
                            stmt.bindString(13, entity.getDeparturePlatformActual());
                        }
                        if (entity.getArrivalPlatformPlanned() == null) {
                            stmt.bindNull(14);
                        } else {
                            stmt.bindString(14, entity.getArrivalPlatformPlanned());
                        }
                        if (entity.getArrivalPlatformActual() == null) {
                            stmt.bindNull(15);
                        } else {
                            stmt.bindString(15, entity.getArrivalPlatformActual());
                        }
                        // Colours are primitive ints, so they are never NULL and are widened to
                        // long for binding; findByKey reads them back with getInt, which restores
                        // the same int, including negative ARGB values.
                        stmt.bindLong(16, (long) entity.getColorInt());
                        stmt.bindLong(17, (long) entity.getTextColorInt());
                        // The icon URI is turned into text by UriUtils, and the null check then
                        // decides between NULL and the string, so the column holds whatever that
                        // helper returns.
                        String iconUriString = UriUtils.toUriString(entity.getIconUri());
                        if (iconUriString == null) {
                            stmt.bindNull(18);
                        } else {
                            stmt.bindString(18, iconUriString);
                        }
                        if (entity.getIconShape() == null) {
                            stmt.bindNull(19);
                        } else {
                            stmt.bindString(19, entity.getIconShape());
                        }
                        if (entity.getFrequency() == null) {
                            stmt.bindNull(20);
                        } else {
                            // Frequency is an Integer; a value of 15 is stored as the integer 15,
                            // while a null frequency stays NULL rather than becoming 0.
                            stmt.bindLong(20, (long) entity.getFrequency().intValue());
                        }
                        if (entity.getFirstClassOccupancy() == null) {
                            stmt.bindNull(21);
                        } else {
                            // The occupancy enum is stored by its name, such as "MEDIUM_HIGH",
                            // rather than by ordinal, so reordering the enum does not change the
                            // meaning of stored rows.
                            stmt.bindString(21, TransitDetailsDao.this.occupancyToString(entity.getFirstClassOccupancy()));
                        }
                        if (entity.getSecondClassOccupancy() == null) {
                            stmt.bindNull(22);
                        } else {
                            stmt.bindString(22, TransitDetailsDao.this.occupancyToString(entity.getSecondClassOccupancy()));
                        }
                        // SQLite has no boolean type, so flags are stored as 1 or 0; findByKey
                        // treats any nonzero value as true.
                        stmt.bindLong(23, entity.hasConnectionWarning() ? 1 : 0);
                        stmt.bindLong(24, entity.isCancelled() ? 1 : 0);
                        if (entity.getGtfsRouteId() == null) {
                            stmt.bindNull(25);
                        } else {
                            stmt.bindString(25, entity.getGtfsRouteId());
                        }
                        // The three list fields are serialized to JSON text through the converters
                        // registered on the database. A null result from a converter is stored as
                        // NULL, not as an empty string.
                        String serializedSections = TransitDetailsDao.this.getSectionConverter().toJson(entity.getSections());
                        if (serializedSections == null) {
                            stmt.bindNull(26);
                        } else {
                            stmt.bindString(26, serializedSections);
                        }
                        String serializedMessages = TransitDetailsDao.this.getServiceMessageConverter().toJson(entity.getServiceMessages());
                        if (serializedMessages == null) {
                            stmt.bindNull(27);
                        } else {
                            stmt.bindString(27, serializedMessages);
                        }
                        String serializedReservations = TransitDetailsDao.this.getSeatReservationConverter().toJson(entity.getSeatReservations());
                        if (serializedReservations == null) {
                            stmt.bindNull(28);
                        } else {
                            stmt.bindString(28, serializedReservations);
                        }
                    }
                },
                new EntityDeletionOrUpdateAdapter<TransitDetails>(roomDatabase) {
                    // The update half of the upsert runs only after the INSERT fails on a
                    // conflict. It rewrites every column of the existing row, so fields left null
                    // on the entity overwrite stored values with NULL.
                    @Override
                    public String createQuery() {
                        return "UPDATE `transit_details` SET `id` = ?,`legId` = ?,`legIntentId` = ?,`transportId` = ?,`headsign` = ?,`tripHeadsign` = ?,`serviceType` = ?,`serviceName` = ?,`serviceShortName` = ?,`operatorCode` = ?,`operatorName` = ?,`departurePlatformPlanned` = ?,`departurePlatformActual` = ?,`arrivalPlatformPlanned` = ?,`arrivalPlatformActual` = ?,`color` = ?,`textColor` = ?,`icon` = ?,`iconShape` = ?,`frequency` = ?,`firstClassOccupancy` = ?,`secondClassOccupancy` = ?,`connectionWarning` = ?,`cancelled` = ?,`gtfsRouteId` = ?,`sections` = ?,`serviceMessages` = ?,`seatReservations` = ? WHERE `id` = ?";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, TransitDetails entity) {
                        // Placeholders 1 to 28 repeat the insert binding exactly, column for
                        // column, and placeholder 29 is the WHERE key.
                        stmt.bindLong(1, (long) entity.getPosition());
                        if (entity.getSessionKey() == null) {
                            stmt.bindNull(2);
                        } else {
                            stmt.bindString(2, entity.getSessionKey());
                        }
                        if (entity.getTimestamp() == null) {
                            stmt.bindNull(3);
                        } else {
                            stmt.bindLong(3, entity.getTimestamp().longValue());
                        }
                        if (entity.getTransportId() == null) {
                            stmt.bindNull(4);
                        } else {
                            stmt.bindString(4, entity.getTransportId());
                        }
                        if (entity.getHeadsign() == null) {
                            stmt.bindNull(5);
                        } else {
                            stmt.bindString(5, entity.getHeadsign());
                        }
                        if (entity.getTripHeadsign() == null) {
                            stmt.bindNull(6);
                        } else {
                            stmt.bindString(6, entity.getTripHeadsign());
                        }
                        if (entity.getServiceType() == null) {
                            stmt.bindNull(7);
                        } else {
                            stmt.bindString(7, entity.getServiceType());
                        }
                        if (entity.getServiceName() == null) {
                            stmt.bindNull(8);
                        } else {
                            stmt.bindString(8, entity.getServiceName());
                        }
                        if (entity.getServiceShortName() == null) {
                            stmt.bindNull(9);
                        } else {
                            stmt.bindString(9, entity.getServiceShortName());
                        }
                        if (entity.getOperatorCode() == null) {
                            stmt.bindNull(10);
                        } else {
                            stmt.bindString(10, entity.getOperatorCode());
                        }
                        if (entity.getOperatorName() == null) {
                            stmt.bindNull(11);
                        } else {
                            stmt.bindString(11, entity.getOperatorName());
                        }
                        if (entity.getDeparturePlatformPlanned() == null) {
                            stmt.bindNull(12);
                        } else {
                            stmt.bindString(12, entity.getDeparturePlatformPlanned());
                        }
                        if (entity.getDeparturePlatformActual() == null) {
                            stmt.bindNull(13);
                        } else {
                            stmt.bindString(13, entity.getDeparturePlatformActual());
                        }
                        if (entity.getArrivalPlatformPlanned() == null) {
                            stmt.bindNull(14);
                        } else {
                            stmt.bindString(14, entity.getArrivalPlatformPlanned());
                        }
                        if (entity.getArrivalPlatformActual() == null) {
                            stmt.bindNull(15);
                        } else {
                            stmt.bindString(15, entity.getArrivalPlatformActual());
                        }
                        stmt.bindLong(16, (long) entity.getColorInt());
                        stmt.bindLong(17, (long) entity.getTextColorInt());
                        String iconUriString = UriUtils.toUriString(entity.getIconUri());
                        if (iconUriString == null) {
                            stmt.bindNull(18);
                        } else {
                            stmt.bindString(18, iconUriString);
                        }
                        if (entity.getIconShape() == null) {
                            stmt.bindNull(19);
                        } else {
                            stmt.bindString(19, entity.getIconShape());
                        }
                        if (entity.getFrequency() == null) {
                            stmt.bindNull(20);
                        } else {
                            stmt.bindLong(20, (long) entity.getFrequency().intValue());
                        }
                        if (entity.getFirstClassOccupancy() == null) {
                            stmt.bindNull(21);
                        } else {
                            stmt.bindString(21, TransitDetailsDao.this.occupancyToString(entity.getFirstClassOccupancy()));
                        }
                        if (entity.getSecondClassOccupancy() == null) {
                            stmt.bindNull(22);
                        } else {
                            stmt.bindString(22, TransitDetailsDao.this.occupancyToString(entity.getSecondClassOccupancy()));
                        }
                        stmt.bindLong(23, entity.hasConnectionWarning() ? 1 : 0);
                        stmt.bindLong(24, entity.isCancelled() ? 1 : 0);
                        if (entity.getGtfsRouteId() == null) {
                            stmt.bindNull(25);
                        } else {
                            stmt.bindString(25, entity.getGtfsRouteId());
                        }
                        String serializedSections = TransitDetailsDao.this.getSectionConverter().toJson(entity.getSections());
                        if (serializedSections == null) {
                            stmt.bindNull(26);
                        } else {
                            stmt.bindString(26, serializedSections);
                        }
                        String serializedMessages = TransitDetailsDao.this.getServiceMessageConverter().toJson(entity.getServiceMessages());
                        if (serializedMessages == null) {
                            stmt.bindNull(27);
                        } else {
                            stmt.bindString(27, serializedMessages);
                        }
                        String serializedReservations = TransitDetailsDao.this.getSeatReservationConverter().toJson(entity.getSeatReservations());
                        if (serializedReservations == null) {
                            stmt.bindNull(28);
                        } else {
                            stmt.bindString(28, serializedReservations);
                        }
                        // The WHERE key uses the same getPosition value as column 1. An entity
                        // with position 42 therefore updates the row whose `id` is 42 and leaves
                        // that id unchanged.
                        stmt.bindLong(29, (long) entity.getPosition());
                    }
                });
    }

    /**
     * Synchronized lazy lookup, so binds or reads on different threads share one converter
     * instance and never see a half-set field; the same pattern repeats in the next two getters.
     */
    private synchronized VibeSectionListJson getSectionConverter() {
        if (sectionConverter == null) {
            sectionConverter = (VibeSectionListJson) database.getTypeConverter(VibeSectionListJson.class);
        }
        return sectionConverter;
    }

    /**
     * Returns the converter for the `serviceMessages` column, fetched once from the database and
     * then reused.
     */
    private synchronized JourneyJsonCodec getServiceMessageConverter() {
        if (serviceMessageConverter == null) {
            serviceMessageConverter = (JourneyJsonCodec) database.getTypeConverter(JourneyJsonCodec.class);
        }
        return serviceMessageConverter;
    }

    /**
     * Returns the converter for the `seatReservations` column, fetched once from the database and
     * then reused.
     */
    private synchronized SeatReservationJsonConverter getSeatReservationConverter() {
        if (seatReservationConverter == null) {
            seatReservationConverter = (SeatReservationJsonConverter) database.getTypeConverter(SeatReservationJsonConverter.class);
        }
        return seatReservationConverter;
    }

    @Override
    public Completable save(final TransitDetails entity) {
        // fromCallable defers the write until subscription and runs it on the subscriber's thread.
        // Each subscription performs the upsert again, and any exception from the adapter becomes
        // onError.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The transaction keeps the insert and the fallback update atomic. If upsert
                // throws, setTransactionSuccessful is skipped and endTransaction rolls the whole
                // change back.
                database.beginTransaction();
                try {
                    upsertAdapter.upsert(entity);
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    // endTransaction must run even on failure, or the database would stay locked
                    // inside an open transaction.
                    database.endTransaction();
                }
            }
        });
    }

    @Override
    public Completable saveAll(final List<TransitDetails> entries) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                database.beginTransaction();
                try {
                    // The raw Iterable cast only selects the adapter overload that takes a
                    // collection; each element is still upserted one by one, with the same
                    // insert-then-update fallback.
                    upsertAdapter.upsert((Iterable) entries);
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    @Override
    public Maybe<TransitDetails> findByKey(String sessionKey) {
        // The query is acquired from Room's statement pool and bound right away, when findByKey is
        // called, but it is executed only when the returned Maybe is subscribed.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM transit_details WHERE legId = ? LIMIT 1", 1);
        if (sessionKey == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, sessionKey);
        }
        // Returning null from the callable makes the Maybe complete empty instead of emitting, so
        // "no row" is signalled by completion without a value.
        return Maybe.fromCallable(new Callable<TransitDetails>() {
            @Override
            public TransitDetails call() throws Exception {
                TransitDetails item;
                // The query runs without a cancellation signal and outside an explicit
                // transaction; a single SELECT reads a consistent snapshot on its own.
                Cursor query = DBUtil.query(database, acquire, false, null);
                try {
                    // Column indexes are resolved by name, so the SELECT * column order does not
                    // matter, but a missing column throws IllegalArgumentException before any row
                    // is read.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "legId");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "legIntentId");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "transportId");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "headsign");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "tripHeadsign");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "serviceType");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "serviceName");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "serviceShortName");
                    int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "operatorCode");
                    int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "operatorName");
                    int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "departurePlatformPlanned");
                    int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "departurePlatformActual");
                    int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "arrivalPlatformPlanned");
                    int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "arrivalPlatformActual");
                    int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "color");
                    int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "textColor");
                    int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "icon");
                    int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "iconShape");
                    int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "frequency");
                    int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "firstClassOccupancy");
                    int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "secondClassOccupancy");
                    int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query, "connectionWarning");
                    int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query, "cancelled");
                    int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query, "gtfsRouteId");
                    int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query, "sections");
                    int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query, "serviceMessages");
                    int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query, "seatReservations");
                    // LIMIT 1 together with moveToFirst means only the first matching row is
                    // mapped; any other rows with the same legId are ignored.
                    if (query.moveToFirst()) {
                        // Constructor arguments follow the table's column order from `legId` to
                        // `seatReservations`. `id` is not a constructor argument and is set
                        // afterwards through setPosition.
                        TransitDetails transitDetails = new TransitDetails(
                                query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2),
                                query.isNull(columnIndexOrThrow3) ? null : Long.valueOf(query.getLong(columnIndexOrThrow3)),
                                query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4),
                                query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5),
                                query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6),
                                query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7),
                                query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8),
                                query.isNull(columnIndexOrThrow9) ? null : query.getString(columnIndexOrThrow9),
                                query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10),
                                query.isNull(columnIndexOrThrow11) ? null : query.getString(columnIndexOrThrow11),
                                query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12),
                                query.isNull(columnIndexOrThrow13) ? null : query.getString(columnIndexOrThrow13),
                                query.isNull(columnIndexOrThrow14) ? null : query.getString(columnIndexOrThrow14),
                                query.isNull(columnIndexOrThrow15) ? null : query.getString(columnIndexOrThrow15),
                                query.getInt(columnIndexOrThrow16),
                                query.getInt(columnIndexOrThrow17),
                                UriUtils.parseUri(query.isNull(columnIndexOrThrow18) ? null : query.getString(columnIndexOrThrow18)),
                                query.isNull(columnIndexOrThrow19) ? null : query.getString(columnIndexOrThrow19),
                                query.isNull(columnIndexOrThrow20) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow20)),
                                occupancyFromString(query.getString(columnIndexOrThrow21)),
                                occupancyFromString(query.getString(columnIndexOrThrow22)),
                                query.getInt(columnIndexOrThrow23) != 0,
                                query.getInt(columnIndexOrThrow24) != 0,
                                query.isNull(columnIndexOrThrow25) ? null : query.getString(columnIndexOrThrow25),
                                getSectionConverter().fromJson(query.isNull(columnIndexOrThrow26) ? null : query.getString(columnIndexOrThrow26)),
                                getServiceMessageConverter().fromJson(query.isNull(columnIndexOrThrow27) ? null : query.getString(columnIndexOrThrow27)),
                                getSeatReservationConverter().fromJson(query.isNull(columnIndexOrThrow28) ? null : query.getString(columnIndexOrThrow28))
                        );
                        // Restores the row id as the entity's position, so saving this object
                        // again targets the same row through the update's WHERE `id` = ? clause.
                        transitDetails.setPosition(query.getInt(columnIndexOrThrow));
                        item = transitDetails;
                    } else {
                        // An empty cursor leads here; the null makes the Maybe complete without a
                        // value.
                        item = null;
                    }
                    return item;
                } finally {
                    // The cursor is closed in finally, so it is released even when a column lookup
                    // or converter throws.
                    query.close();
                }
            }

            // The pooled query is returned to Room's pool only when this callable is garbage
            // collected, which keeps the bound query usable if the Maybe is subscribed more than
            // once.
            @Override
            protected void finalize() {
                acquire.release();
            }
        });
    }

    /**
     * Maps each occupancy value to its exact constant name; occupancyFromString must accept the
     * same strings, or stored rows will stop decoding.
     */
    private static String occupancyToString(VibeTransitOccupancy value) {
        if (value == null) {
            return null;
        }
        switch (value) {
            case UNKNOWN:
                return "UNKNOWN";
            case LOW:
                return "LOW";
            case LOW_MEDIUM:
                return "LOW_MEDIUM";
            case MEDIUM:
                return "MEDIUM";
            case MEDIUM_HIGH:
                return "MEDIUM_HIGH";
            case HIGH:
                return "HIGH";
            case VERY_HIGH:
                return "VERY_HIGH";
            // Reached only by an enum value not listed above, so a new occupancy constant makes
            // saves fail with this exception until a case is added here and in
            // occupancyFromString.
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + value);
        }
    }

    /**
     * Inverse of occupancyToString: "LOW_MEDIUM" becomes LOW_MEDIUM, and null, meaning a NULL
     * column, stays null.
     */
    private static VibeTransitOccupancy occupancyFromString(String value) {
        if (value == null) {
            return null;
        }
        // Matching is exact and case-sensitive; "low" or a trailing space does not match any case
        // and falls to the default.
        switch (value) {
            case "UNKNOWN":
                return VibeTransitOccupancy.UNKNOWN;
            case "LOW":
                return VibeTransitOccupancy.LOW;
            case "LOW_MEDIUM":
                return VibeTransitOccupancy.LOW_MEDIUM;
            case "MEDIUM":
                return VibeTransitOccupancy.MEDIUM;
            case "MEDIUM_HIGH":
                return VibeTransitOccupancy.MEDIUM_HIGH;
            case "HIGH":
                return VibeTransitOccupancy.HIGH;
            case "VERY_HIGH":
                return VibeTransitOccupancy.VERY_HIGH;
            // A stored string that matches no constant makes the whole findByKey read fail with
            // onError instead of returning a partly mapped entity.
            default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
        }
    }
}
