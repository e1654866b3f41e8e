/*
 * Stores and loads journey data in a Room database and hands it out as RxJava Maybe, Single and
 * Completable values. Snapshots live in `journey` with legs in `journey_leg`; planned intents live
 * in `journey_intent` with legs in `journey_intent_leg`; `transit_details` hangs off both kinds of
 * leg; bookmarks live in `journey_bookmark`. Read methods bind their arguments when called. On
 * subscription they read parent rows, collect the keys, and call the private loaders, which chain
 * journey to legs to transit details. Writes run insertion adapters or shared statements inside a
 * transaction, and column values cross through lazily cached type converters and local enum
 * switches.
 */
package com.cyletec.data.persistence.room.repo;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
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

import com.cyletec.internal.BookmarkRow;
import com.cyletec.internal.ConfigHolder;
import com.cyletec.internal.DaysOfWeek;
import com.cyletec.internal.IsoDateUtil;
import com.cyletec.internal.ItemSelection;
import com.cyletec.internal.InstantMillisMapper;
import com.cyletec.internal.Journey;
import com.cyletec.internal.JourneyDao;
import com.cyletec.internal.JourneyJsonCodec;
import com.cyletec.internal.JourneySnapshot;
import com.cyletec.internal.ModeOfTransportJsonMapper;
import com.cyletec.internal.PoiJsonConverter;
import com.cyletec.internal.PoiJsonConverter2;
import com.cyletec.internal.RouteLeg;
import com.cyletec.internal.SchedulingJsonConverter;
import com.cyletec.internal.SelectionHolder;
import com.cyletec.internal.SeatReservationJsonConverter;
import com.cyletec.internal.ServiceHolder;
import com.cyletec.internal.SessionHolder;
import com.cyletec.internal.SharedMobilityJsonConverter;
import com.cyletec.internal.StringMapJson;
import com.cyletec.internal.TrafficCongestionJsonConverter;
import com.cyletec.internal.TransitDetails;
import com.cyletec.internal.UriUtils;
import com.cyletec.internal.VibeFareJsonMapper;
import com.cyletec.internal.VibeLegData;
import com.cyletec.internal.VibeSectionListJson;
import com.cyletec.internal.ZoneIdConverter;
import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.journey.EnvironmentImpact;
import com.cyletec.model.domain.journey.Scheduling;
import com.cyletec.model.domain.journey.VibeFare;
import com.cyletec.model.domain.journey.VibeFrequency;
import com.cyletec.model.domain.journey.VibeFrequencyInfo;
import com.cyletec.model.domain.journey.VibeRepeating;
import com.cyletec.model.domain.journey.VibeSeatReservation;
import com.cyletec.model.domain.journey.VibeSection;
import com.cyletec.model.domain.journey.VibeServiceMessage;
import com.cyletec.model.domain.journey.VibeTransitOccupancy;
import com.cyletec.model.domain.mobility.SharedMobilityDetails;
import com.cyletec.model.domain.mobility.TrafficCongestion;
import com.cyletec.model.domain.mobility.TrafficSeverity;
import com.cyletec.model.domain.place.Poi;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Each public method returns a deferred Rx value. Query text and arguments are prepared at call
 * time, but no SQL runs until the value is subscribed. A caller that never subscribes does no
 * database work, and a caller that subscribes twice runs the same bound query twice. The instance
 * keeps no per-call state apart from the converter caches, so concurrent subscriptions share only
 * those caches and the pooled statements.
 */
public final class JourneyRoomRepository implements JourneyDao {

    /**
     * The single database behind every adapter, shared statement, transaction, cursor query and
     * converter lookup here. Nested loaders called from inside a read's transaction use this same
     * database, so their queries run inside that transaction and see the same committed state as
     * the parent rows.
     */
    private final @NonNull RoomDatabase __db;
    /**
     * Writes `journey` rows with INSERT OR REPLACE. Its bind routine fills 15 placeholders whose
     * positions must match the column list in its query text. The loaders and readers below rely
     * on the same column order through their fixed indexes.
     */
    private final @NonNull EntityInsertionAdapter<JourneySnapshot> __insertionAdapterOfJourneySnapshot;

    /**
     * Writes `journey_leg` rows. Its bind routine fills 25 placeholders, including the flattened
     * frequency pair and the co2e column of the environment impact. updatePlaces is the only
     * caller.
     */
    private final @NonNull EntityInsertionAdapter<VibeLegData> __insertionAdapterOfVibeLegData;

    /**
     * Writes `journey_intent` rows from Journey objects. There are 15 placeholders, the last three
     * being the flattened repeating rule. insertPlaces is the only caller.
     */
    private final @NonNull EntityInsertionAdapter<Journey> __insertionAdapterOfJourney;

    /**
     * Writes `journey_intent_leg` rows. Its query wraps the id placeholder in nullif, so a bound 0
     * is stored as NULL. countEvents and deleteEvents use it.
     */
    private final @NonNull EntityInsertionAdapter<RouteLeg> __insertionAdapterOfRouteLeg;

    /**
     * Bookmark writes go through a separate adapter class created in the constructor, and
     * insertJourneys is its only caller here. The read side builds BookmarkRow values from the id,
     * journey_id, created_timestamp and deleted columns.
     */
    private final @NonNull EntityInsertionAdapter<BookmarkRow> __insertionAdapterOfBookmarkRow;

    /**
     * Each shared statement is acquired, bound and released once per write subscription. This one
     * takes three arguments in saveJourneyDate: a 1 or 0 flag, an ISO date text or NULL, and an
     * event id.
     */
    private final @NonNull SharedSQLiteStatement __preparedStmtOfInvalidateJourneyIntent;

    /**
     * Used by deleteBefore with one timestamp argument and executed with executeInsert, so its
     * result is not read.
     */
    private final @NonNull SharedSQLiteStatement __preparedStmtOfBookmarksCacheExpiry;

    /**
     * Used by countLegs with one id argument. Its changed-row count becomes the emitted Integer.
     */
    private final @NonNull SharedSQLiteStatement __preparedStmtOfMarkBookmarkDeleted;

    /**
     * Used by deleteJourney with one uid argument. The changed-row count is ignored.
     */
    private final @NonNull SharedSQLiteStatement __preparedStmtOfDeleteBookmarkJourney;

    /**
     * The converter caches start null and are filled on first use by the synchronized getters
     * further down. Bind routines and readers always go through those getters. Reading a field
     * directly could see null before the first lookup, or a value cached by another thread without
     * the getter's lock.
     */
    private VibeFareJsonMapper __VibeFareJsonMapper;

    /**
     * Backs poiConverter(). That one converter handles every single-POI column in the journey,
     * leg, intent and intent-leg tables.
     */
    private PoiJsonConverter2 __PoiJsonConverter2;

    /**
     * Backs serviceMessageConverter(), which decodes the serviceMessages column of transit
     * details.
     */
    private JourneyJsonCodec __JourneyJsonCodec6;

    /**
     * Backs seatReservationConverter() for the seatReservations column of transit details.
     */
    private SeatReservationJsonConverter __SeatReservationJsonConverter3;

    /**
     * Backs schedulingConverter() for the departure and arrival scheduling of intents and intent
     * legs, on both the write and the read side.
     */
    private SchedulingJsonConverter __SchedulingJsonConverter;

    /**
     * Backs sharedMobilityConverter() for the sharedMobilityDetails column of journey legs.
     */
    private SharedMobilityJsonConverter __SharedMobilityJsonConverter4;

    /**
     * Backs attributesConverter(). Every table written here has an attributes column, and all of
     * them store their string map through this one converter.
     */
    private StringMapJson __StringMapJson;

    /**
     * Backs poiListConverter(), used only for the viaPois list of intents.
     */
    private PoiJsonConverter __PoiJsonConverter;

    /**
     * Backs congestionConverter() for the trafficCongestions list of journey legs.
     */
    private TrafficCongestionJsonConverter __TrafficCongestionJsonConverter5;

    /**
     * Backs modeOfTransportConverter(), used for transitMode on both leg tables.
     */
    private ModeOfTransportJsonMapper __ModeOfTransportJsonMapper;

    /**
     * Backs sectionConverter() for the sections column of transit details.
     */
    private VibeSectionListJson __VibeSectionListJson;

    /**
     * Builds each insertion adapter and shared statement once, so every later call reuses them
     * rather than creating new ones. The inline adapters capture this instance, because their bind
     * routines call the lazy converter getters. That is why binding works only once the database
     * can hand out its registered type converters.
     */
    public JourneyRoomRepository(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfJourneySnapshot = new EntityInsertionAdapter<JourneySnapshot>(__db) {
            @Override
            public @NonNull String createQuery() {
                // INSERT OR REPLACE means a second save under the same primary key replaces the
                // whole row. Any field left null on the new snapshot is stored as NULL; it does
                // not keep the earlier value.
                return "INSERT OR REPLACE INTO `journey` (`id`,`departurePoi`,`departureTimestampPlanned`,`departureTimestampActual`,`departureTimezone`,`arrivalPoi`,`arrivalTimestampPlanned`,`arrivalTimestampActual`,`arrivalTimezone`,`confidence`,`intermodal`,`fares`,`attributes`,`freq_info_frequencyType`,`freq_info_frequency`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholder numbers follow the column list above: 1 is id, 2 to 9 are departure and
            // arrival data, 10 is confidence, 11 is intermodal, 12 is fares, 13 is attributes, and
            // 14 and 15 are the frequency pair. If either side is reordered without the other,
            // values land silently in the wrong columns.
            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final JourneySnapshot entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }
                // A POI is stored as JSON text produced by poiConverter. When the converter hands
                // back null the column gets NULL, and on read the same converter receives that
                // NULL.
                final String _tmp = poiConverter().toJson(entity.getDeparturePoi());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
                // Instants are stored as epoch milliseconds, the unit that the range and overlap
                // queries compare against. For example, an instant one second after the epoch is
                // bound as 1000.
                final Long _tmp_1 = InstantMillisMapper.toEpochMillis(entity.getPlannedDepartureTime());
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp_1);
                }
                // The actual departure is kept next to the planned one. findLegById, findIdsFor
                // and findIdsBetween prefer this column whenever it is non-NULL.
                final Long _tmp_2 = InstantMillisMapper.toEpochMillis(entity.getActualDepartureTime());
                if (_tmp_2 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, _tmp_2);
                }
                // Zones are stored as their id text, so they can be rebuilt through
                // ZoneIdConverter.fromId when read back.
                final String _tmp_3 = ZoneIdConverter.toId(entity.getDepartureZone());
                if (_tmp_3 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp_3);
                }
                final String _tmp_4 = poiConverter().toJson(entity.getArrivalPoi());
                if (_tmp_4 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp_4);
                }
                // Planned and actual arrival use the same millisecond form. The overlap queries
                // compare effective arrival, meaning actual when present and planned otherwise,
                // against other journeys' departures.
                final Long _tmp_5 = InstantMillisMapper.toEpochMillis(entity.getPlannedArrivalTime());
                if (_tmp_5 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, _tmp_5);
                }
                final Long _tmp_6 = InstantMillisMapper.toEpochMillis(entity.getActualArrivalTime());
                if (_tmp_6 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, _tmp_6);
                }
                final String _tmp_7 = ZoneIdConverter.toId(entity.getArrivalZone());
                if (_tmp_7 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, _tmp_7);
                }
                // Confidence is written by constant name through the local switch. A constant not
                // listed there throws IllegalArgumentException inside bind, which aborts the
                // surrounding insert transaction.
                if (entity.getConfidence() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, __Confidence_enumToString(entity.getConfidence()));
                }
                // The boolean is stored as 1 or 0. Readers turn any nonzero integer back into
                // true.
                final int _tmp_8 = entity.isIntermodal() ? 1 : 0;
                statement.bindLong(11, _tmp_8);
                // Fares go through the fare converter as JSON text. A null result binds NULL, and
                // reading passes that NULL back to the same converter.
                final String _tmp_9 = fareConverter().toJson(entity.getFares());
                if (_tmp_9 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, _tmp_9);
                }
                final String _tmp_10 = attributesConverter().toJson(entity.getAttributes());
                if (_tmp_10 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, _tmp_10);
                }
                // The frequency info is flattened into two columns. With no info object both
                // columns are NULL. With type HIGH and frequency null the row gets 'HIGH' and
                // NULL, and reading it back yields an info object that holds only the type.
                final VibeFrequencyInfo _tmpFrequency_info = entity.getFrequencyInfo();
                if (_tmpFrequency_info != null) {
                    if (_tmpFrequency_info.getFrequencyType() == null) {
                        statement.bindNull(14);
                    } else {
                        statement.bindString(14, __VibeFrequency_enumToString(_tmpFrequency_info.getFrequencyType()));
                    }
                    if (_tmpFrequency_info.getFrequency() != null) {
                        statement.bindLong(15, _tmpFrequency_info.getFrequency());
                    } else {
                        statement.bindNull(15);
                    }
                } else {
                    statement.bindNull(14);
                    statement.bindNull(15);
                }
            }
        };
        this.__insertionAdapterOfVibeLegData = new EntityInsertionAdapter<VibeLegData>(__db) {
            @Override
            public @NonNull String createQuery() {
                // A leg uses 25 columns. The index column carries the leg's order value, and the
                // last three are the flattened frequency pair and co2e. Position 2 is journeyId.
                return "INSERT OR REPLACE INTO `journey_leg` (`id`,`journeyId`,`sourceName`,`sourceId`,`transitMode`,`departurePoi`,`departureTimestampPlanned`,`departureTimestampActual`,`departureTimezone`,`arrivalPoi`,`arrivalTimestampPlanned`,`arrivalTimestampActual`,`arrivalTimezone`,`distance`,`polyline`,`sharedMobilityDetails`,`confidence`,`trafficSeverity`,`trafficCongestions`,`trafficDelay`,`attributes`,`index`,`freq_info_frequencyType`,`freq_info_frequency`,`environment_impact_co2e`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final VibeLegData entity) {
                // The leg id is its primary text key. transit_details rows are matched to journey
                // legs through this value in their legId column.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }
                // Placeholder 2 is the journeyId column and is filled from the label.
                // loadLegsByJourneyId groups legs under a journey by matching this stored value
                // against the journey's id.
                if (entity.getLabel() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getLabel());
                }
                if (entity.getSourceName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getSourceName());
                }
                if (entity.getSourceId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getSourceId());
                }
                // Transit mode goes out through the mode-of-transport converter, and readers send
                // the stored text back through the same converter.
                final String _tmp = modeOfTransportConverter().toJsonValue(entity.getTransitMode());
                if (_tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp);
                }
                final String _tmp_1 = poiConverter().toJson(entity.getDeparturePoi());
                if (_tmp_1 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp_1);
                }
                final Long _tmp_2;
                _tmp_2 = InstantMillisMapper.toEpochMillis(entity.getPlannedDepartureTime());
                if (_tmp_2 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, _tmp_2);
                }
                final Long _tmp_3;
                _tmp_3 = InstantMillisMapper.toEpochMillis(entity.getActualDepartureTime());
                if (_tmp_3 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, _tmp_3);
                }
                // Zone ids for leg departure and arrival are stored as text, the same way as in
                // the snapshot table.
                final String _tmp_4 = ZoneIdConverter.toId(entity.getDepartureTimeZone());
                if (_tmp_4 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, _tmp_4);
                }
                final String _tmp_5 = poiConverter().toJson(entity.getArrivalPoi());
                if (_tmp_5 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, _tmp_5);
                }
                final Long _tmp_6;
                _tmp_6 = InstantMillisMapper.toEpochMillis(entity.getPlannedArrivalTime());
                if (_tmp_6 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, _tmp_6);
                }
                final Long _tmp_7;
                _tmp_7 = InstantMillisMapper.toEpochMillis(entity.getActualArrivalTime());
                if (_tmp_7 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, _tmp_7);
                }
                final String _tmp_8 = ZoneIdConverter.toId(entity.getArrivalTimeZone());
                if (_tmp_8 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, _tmp_8);
                }
                // Distance, polyline and traffic delay are plain nullable columns bound directly
                // from the entity with no converter.
                if (entity.getDistance() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, entity.getDistance());
                }
                if (entity.getPolyline() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getPolyline());
                }
                // Shared-mobility details and traffic congestions are each stored as JSON text
                // through their own converter. NULL stands in whenever a converter returns null.
                final String _tmp_9 = sharedMobilityConverter().toJson(entity.getSharedMobilityDetails());
                if (_tmp_9 == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, _tmp_9);
                }
                if (entity.getConfidence() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, __Confidence_enumToString(entity.getConfidence()));
                }
                // Traffic severity uses its own local switch. A constant that is not listed
                // throws, and the whole updatePlaces batch rolls back.
                if (entity.getTrafficSeverity() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, __TrafficSeverity_enumToString(entity.getTrafficSeverity()));
                }
                final String _tmp_10 = congestionConverter().toJson(entity.getTrafficCongestions());
                if (_tmp_10 == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, _tmp_10);
                }
                if (entity.getTrafficDelay() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindLong(20, entity.getTrafficDelay());
                }
                final String _tmp_11 = attributesConverter().toJson(entity.getAttributes());
                if (_tmp_11 == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, _tmp_11);
                }
                // The order value is a primitive int, so it is always bound. Readers read it back
                // as an int and keep it on the leg; it does not sort anything.
                statement.bindLong(22, entity.getOrder());
                final VibeFrequencyInfo _tmpFrequency_info = entity.getFrequencyInfo();
                if (_tmpFrequency_info != null) {
                    if (_tmpFrequency_info.getFrequencyType() == null) {
                        statement.bindNull(23);
                    } else {
                        statement.bindString(23, __VibeFrequency_enumToString(_tmpFrequency_info.getFrequencyType()));
                    }
                    if (_tmpFrequency_info.getFrequency() != null) {
                        statement.bindLong(24, _tmpFrequency_info.getFrequency());
                    } else {
                        statement.bindNull(24);
                    }
                } else {
                    statement.bindNull(23);
                    statement.bindNull(24);
                }
                // Only co2e from the environment impact is persisted. With no impact object the
                // column is NULL, and readers rebuild an impact only when the column is non-NULL.
                final EnvironmentImpact _tmpEnvironment_impact = entity.getEnvironmentImpact();
                if (_tmpEnvironment_impact != null) {
                    statement.bindLong(25, _tmpEnvironment_impact.getCo2e());
                } else {
                    statement.bindNull(25);
                }
            }
        };
        this.__insertionAdapterOfJourney = new EntityInsertionAdapter<Journey>(__db) {
            @Override
            public @NonNull String createQuery() {
                // Intents keep their scheduling as JSON text, their via POIs as a JSON list, and
                // their repeating rule as three flattened columns.
                return "INSERT OR REPLACE INTO `journey_intent` (`id`,`sourceId`,`sourceName`,`departurePoi`,`departureScheduling`,`viaPois`,`arrivalPoi`,`arrivalScheduling`,`confidence`,`invalidated`,`last_invalidated`,`attributes`,`repeating_startDate`,`repeating_endDate`,`repeating_activeDays`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final Journey entity) {
                // Placeholders 1 to 3 (id, sourceId and sourceName) are filled from title, summary
                // and reason, in that order. The readers pass the same three columns by position
                // as the first three Journey constructor arguments, so the values come back in the
                // slots they were written from.
                if (entity.getTitle() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getTitle());
                }
                if (entity.getSummary() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getSummary());
                }
                if (entity.getReason() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getReason());
                }
                // The origin and destination POIs use the single-POI converter. Scheduling and the
                // stops list use their own converters below.
                final String _tmp = poiConverter().toJson(entity.getOrigin());
                if (_tmp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = schedulingConverter().toJson(entity.getOriginScheduling());
                if (_tmp_1 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = poiListConverter().toJson(entity.getStops());
                if (_tmp_2 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp_2);
                }
                final String _tmp_3 = poiConverter().toJson(entity.getDestination());
                if (_tmp_3 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp_3);
                }
                final String _tmp_4;
                _tmp_4 = schedulingConverter().toJson(entity.getDestinationScheduling());
                if (_tmp_4 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _tmp_4);
                }
                if (entity.getConfidence() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, __Confidence_enumToString(entity.getConfidence()));
                }
                // The active flag is stored in the invalidated column as 1 or 0, and the entity
                // date goes into last_invalidated as ISO text. findJourneysOn filters on exactly
                // these two columns.
                final int _tmp_5 = entity.isActive() ? 1 : 0;
                statement.bindLong(10, _tmp_5);
                final String _tmp_6 = IsoDateUtil.formatDate(entity.getDate());
                if (_tmp_6 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, _tmp_6);
                }
                final String _tmp_7 = attributesConverter().toJson(entity.getExtras());
                if (_tmp_7 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, _tmp_7);
                }
                // The repeating rule is flattened into a start date, an end date and a day-of-week
                // bitmask. With no rule all three columns are NULL, and that is the only state
                // readers map back to a null rule.
                final VibeRepeating _tmpRepeating = entity.getRepeating();
                if (_tmpRepeating != null) {
                    final String _tmp_8 = IsoDateUtil.formatDate(_tmpRepeating.getLocalStartDate());
                    if (_tmp_8 == null) {
                        statement.bindNull(13);
                    } else {
                        statement.bindString(13, _tmp_8);
                    }
                    final String _tmp_9 = IsoDateUtil.formatDate(_tmpRepeating.getLocalEndDate());
                    if (_tmp_9 == null) {
                        statement.bindNull(14);
                    } else {
                        statement.bindString(14, _tmp_9);
                    }
                    // The set of active days is packed into one integer by DaysOfWeek.toBitmask
                    // and unpacked on read by DaysOfWeek.fromBitmask.
                    final int _tmp_10 = DaysOfWeek.toBitmask(_tmpRepeating.getActiveDaysOfWeek());
                    statement.bindLong(15, _tmp_10);
                } else {
                    statement.bindNull(13);
                    statement.bindNull(14);
                    statement.bindNull(15);
                }
            }
        };
        this.__insertionAdapterOfRouteLeg = new EntityInsertionAdapter<RouteLeg>(__db) {
            @Override
            public @NonNull String createQuery() {
                // nullif(?, 0) turns a bound 0 into NULL for the id column. Binding progress 7
                // stores id 7, while progress 0 stores NULL, which lets SQLite pick the key when
                // id is an integer primary key.
                return "INSERT OR REPLACE INTO `journey_intent_leg` (`id`,`journeyIntentId`,`transitMode`,`departurePoi`,`departureScheduling`,`arrivalPoi`,`arrivalScheduling`,`attributes`,`confidence`,`index`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final RouteLeg entity) {
                // The first placeholder is the id column and takes the leg's progress value.
                // loadIntentLegsByJourneyIntentId writes the stored id back into progress, so
                // progress and row id stay the same number across a round trip.
                statement.bindLong(1, entity.getProgress());
                // Placeholder 2 is journeyIntentId and is filled from getId. This is the value
                // that links an intent leg to its intent when loading.
                if (entity.getId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getId());
                }
                // Mode, POIs, scheduling and attributes use the same converters as the intent and
                // leg tables, so one converter change affects all of them.
                final String _tmp = modeOfTransportConverter().toJsonValue(entity.getMode());
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = poiConverter().toJson(entity.getOriginPoi());
                if (_tmp_1 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = schedulingConverter().toJson(entity.getOriginScheduling());
                if (_tmp_2 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp_2);
                }
                final String _tmp_3 = poiConverter().toJson(entity.getDestinationPoi());
                if (_tmp_3 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp_3);
                }
                final String _tmp_4;
                _tmp_4 = schedulingConverter().toJson(entity.getDestinationScheduling());
                if (_tmp_4 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp_4);
                }
                final String _tmp_5;
                _tmp_5 = attributesConverter().toJson(entity.getAttributes());
                if (_tmp_5 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _tmp_5);
                }
                if (entity.getConfidence() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, __Confidence_enumToString(entity.getConfidence()));
                }
                // The leg's index is a primitive and is never NULL. The reader likewise reads it
                // without a null check.
                statement.bindLong(10, entity.getIndex());
            }
        };
        // The bookmark adapter and the four shared statements are built from their own classes,
        // all tied to the same database as the inline adapters.
        this.__insertionAdapterOfBookmarkRow = new JourneyBookmarkInsertAdapter(__db);
        this.__preparedStmtOfInvalidateJourneyIntent = new InvalidateJourneyIntentStatement(__db);
        this.__preparedStmtOfBookmarksCacheExpiry = new BookmarksCacheExpiryStatement(__db);
        this.__preparedStmtOfMarkBookmarkDeleted = new MarkBookmarkDeletedStatement(__db);
        this.__preparedStmtOfDeleteBookmarkJourney = new DeleteBookmarkJourneyStatement(__db);
    }

    /**
     * Fetches the fare converter registered with the database on first call and caches it. The
     * method is synchronized because bind routines and readers run on whichever thread subscribes,
     * and two first calls could otherwise race on the field.
     */
    private synchronized @NonNull VibeFareJsonMapper fareConverter() {
        if (__VibeFareJsonMapper != null) {
            return __VibeFareJsonMapper;
        } else {
            __VibeFareJsonMapper = __db.getTypeConverter(VibeFareJsonMapper.class);
            return __VibeFareJsonMapper;
        }
    }

    /**
     * Maps each Confidence constant to its stored name; null passes through so callers can bind
     * NULL. A constant added to the enum but not listed here reaches the default branch and throws
     * IllegalArgumentException.
     */
    private static @Nullable String __Confidence_enumToString(@Nullable final Confidence _value) {
        if (_value == null) {
            return null;
        } else {
            switch (_value) {
                case LIKELY: return "LIKELY";
                case CERTAIN: return "CERTAIN";
                case UNKNOWN: return "UNKNOWN";
                case UNLIKELY: return "UNLIKELY";
                default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
            }
        }
    }

    /**
     * Fills a map keyed by journey id with SelectionHolder values, each holding a snapshot and its
     * legs. Callers put the keys with null values, and keys without a matching row stay null. Legs
     * for all found journeys load in one batch through loadLegsByJourneyId before any holder is
     * built, so every holder receives a complete list.
     */
    private void loadJourneysById(@NonNull final ArrayMap<String, SelectionHolder> _map) {
        final Set<String> _keySet = _map.keySet();
        // An empty key set would produce an IN list with nothing in it, so the method returns
        // before building SQL and leaves the map untouched.
        if (_keySet.isEmpty()) {
            return;
        }
        // Load in chunks so the bound arguments stay within SQLite's parameter limit.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Keys are copied with null values into fresh maps of at most the bind limit. Each
            // chunk is loaded by recursion and merged back with putAll. With Room's limit of 999
            // and 2,100 keys, this runs three queries of 999, 999 and 102 keys.
            ArrayMap<String, SelectionHolder> _tmpInnerMap = new ArrayMap<String, SelectionHolder>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    loadJourneysById(_tmpInnerMap);
                    // putAll is required here because the recursive call stores new holder objects
                    // in the chunk map, not in the caller's map.
                    _map.putAll((Map<String, SelectionHolder>) _tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<String, SelectionHolder>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            if (_tmpIndex > 0) {
                loadJourneysById(_tmpInnerMap);
                _map.putAll((Map<String, SelectionHolder>) _tmpInnerMap);
            }
            // Returning right after the chunk loop keeps one oversized IN clause from being built
            // for the whole map.
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The IN list gets one placeholder per key. The order of the selected columns fixes the
        // constant indexes read further down.
        _stringBuilder.append("SELECT `id`,`departurePoi`,`departureTimestampPlanned`,`departureTimestampActual`,`departureTimezone`,`arrivalPoi`,`arrivalTimestampPlanned`,`arrivalTimestampActual`,`arrivalTimezone`,`confidence`,`intermodal`,`fares`,`attributes`,`freq_info_frequencyType`,`freq_info_frequency` FROM `journey` WHERE `id` IN (");
        final int _inputSize = _keySet.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : _keySet) {
            // A null key is bound as NULL. SQL IN never matches NULL, so that key finds no row and
            // its value stays null.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The cursor is read in two passes around the leg load, so the copy flag is true.
        // Single-pass loaders and readers pass false.
        final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
        try {
            // The key column is looked up by name. If it were missing the method would return
            // early, leaving every value null.
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
            if (_itemKeyIndex == -1) {
                return;
            }
            // These indexes are constants because the SELECT above names its columns in this
            // order. Editing the column list means editing these numbers with it.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfDeparturePoi = 1;
            final int _cursorIndexOfDepartureTimestampPlanned = 2;
            final int _cursorIndexOfDepartureTimestampActual = 3;
            final int _cursorIndexOfDepartureTimezone = 4;
            final int _cursorIndexOfArrivalPoi = 5;
            final int _cursorIndexOfArrivalTimestampPlanned = 6;
            final int _cursorIndexOfArrivalTimestampActual = 7;
            final int _cursorIndexOfArrivalTimezone = 8;
            final int _cursorIndexOfConfidence = 9;
            final int _cursorIndexOfIntermodal = 10;
            final int _cursorIndexOfFares = 11;
            final int _cursorIndexOfAttributes = 12;
            final int _cursorIndexOfFrequencyType = 13;
            final int _cursorIndexOfFrequency = 14;
            // First pass: creates one empty list per distinct journey id. The leg loader later
            // appends to these lists in place.
            final ArrayMap<String, ArrayList<SessionHolder>> _collectionLegs = new ArrayMap<String, ArrayList<SessionHolder>>();
            while (_cursor.moveToNext()) {
                if (!_cursor.isNull(_cursorIndexOfId)) {
                    final String _tmpKey = _cursor.getString(_cursorIndexOfId);
                    ArrayList<SessionHolder> _tmpContextList = _collectionLegs.get(_tmpKey);
                    if (_tmpContextList == null) {
                        _tmpContextList = new ArrayList<SessionHolder>();
                        _collectionLegs.put(_tmpKey, _tmpContextList);
                    }
                }
            }
            // Rewinding to just before the first row lets the second pass start again with
            // moveToNext.
            _cursor.moveToPosition(-1);
            // Legs must load before the second pass, because each holder takes its list from this
            // map while it is being built.
            loadLegsByJourneyId(_collectionLegs);
            while (_cursor.moveToNext()) {
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final String _tmpKey_1 = _cursor.getString(_itemKeyIndex);
                    // Only keys the caller asked for are stored. In chunked mode that keeps each
                    // query's results inside its own chunk map.
                    if (_map.containsKey(_tmpKey_1)) {
                        final JourneySnapshot _item_1;
                        // A snapshot counts as absent only when every selected column is NULL. A
                        // row with any value at all, even just an id, becomes an object.
                        final boolean _tmp_2 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfDeparturePoi) && _cursor.isNull(_cursorIndexOfDepartureTimestampPlanned) && _cursor.isNull(_cursorIndexOfDepartureTimestampActual) && _cursor.isNull(_cursorIndexOfDepartureTimezone) && _cursor.isNull(_cursorIndexOfArrivalPoi) && _cursor.isNull(_cursorIndexOfArrivalTimestampPlanned) && _cursor.isNull(_cursorIndexOfArrivalTimestampActual) && _cursor.isNull(_cursorIndexOfArrivalTimezone) && _cursor.isNull(_cursorIndexOfConfidence) && _cursor.isNull(_cursorIndexOfIntermodal) && _cursor.isNull(_cursorIndexOfFares) && _cursor.isNull(_cursorIndexOfAttributes) && _cursor.isNull(_cursorIndexOfFrequencyType) && _cursor.isNull(_cursorIndexOfFrequency);
                        if (_tmp_2) {
                            _item_1 = null;
                        } else {
                            final String _tmpId;
                            if (_cursor.isNull(_cursorIndexOfId)) {
                                _tmpId = null;
                            } else {
                                _tmpId = _cursor.getString(_cursorIndexOfId);
                            }
                            final String _tmp_3;
                            if (_cursor.isNull(_cursorIndexOfDeparturePoi)) {
                                _tmp_3 = null;
                            } else {
                                _tmp_3 = _cursor.getString(_cursorIndexOfDeparturePoi);
                            }
                            final @Nullable Poi _tmpDepartare_poi;
                            // Departure and arrival POIs are decoded from JSON by the same
                            // converter that wrote them.
                            _tmpDepartare_poi = poiConverter().fromJson(_tmp_3);
                            final @NonNull Instant _tmpPlanned_departure_time;
                            final Long _tmp_4;
                            if (_cursor.isNull(_cursorIndexOfDepartureTimestampPlanned)) {
                                _tmp_4 = null;
                            } else {
                                _tmp_4 = _cursor.getLong(_cursorIndexOfDepartureTimestampPlanned);
                            }
                            // Planned and actual instants are rebuilt from epoch milliseconds by
                            // InstantMillisMapper, the inverse of the bind routine's conversion.
                            _tmpPlanned_departure_time = InstantMillisMapper.fromEpochMillis(_tmp_4);
                            final @Nullable Instant _tmpActual_departure_time;
                            final Long _tmp_5;
                            if (_cursor.isNull(_cursorIndexOfDepartureTimestampActual)) {
                                _tmp_5 = null;
                            } else {
                                _tmp_5 = _cursor.getLong(_cursorIndexOfDepartureTimestampActual);
                            }
                            _tmpActual_departure_time = InstantMillisMapper.fromEpochMillis(_tmp_5);
                            final @NonNull ZoneId _tmpDeparture_zone;
                            final String _tmp_6;
                            if (_cursor.isNull(_cursorIndexOfDepartureTimezone)) {
                                _tmp_6 = null;
                            } else {
                                _tmp_6 = _cursor.getString(_cursorIndexOfDepartureTimezone);
                            }
                            _tmpDeparture_zone = ZoneIdConverter.fromId(_tmp_6);
                            final String _tmp_7;
                            if (_cursor.isNull(_cursorIndexOfArrivalPoi)) {
                                _tmp_7 = null;
                            } else {
                                _tmp_7 = _cursor.getString(_cursorIndexOfArrivalPoi);
                            }
                            final @Nullable Poi _tmpArrival_poi;
                            _tmpArrival_poi = poiConverter().fromJson(_tmp_7);
                            final @Nullable Instant _tmpPlanned_arrival_time;
                            final Long _tmp_8;
                            if (_cursor.isNull(_cursorIndexOfArrivalTimestampPlanned)) {
                                _tmp_8 = null;
                            } else {
                                _tmp_8 = _cursor.getLong(_cursorIndexOfArrivalTimestampPlanned);
                            }
                            _tmpPlanned_arrival_time = InstantMillisMapper.fromEpochMillis(_tmp_8);
                            final @Nullable Instant _tmpActual_arrival_time;
                            final Long _tmp_9;
                            if (_cursor.isNull(_cursorIndexOfArrivalTimestampActual)) {
                                _tmp_9 = null;
                            } else {
                                _tmp_9 = _cursor.getLong(_cursorIndexOfArrivalTimestampActual);
                            }
                            _tmpActual_arrival_time = InstantMillisMapper.fromEpochMillis(_tmp_9);
                            final @Nullable ZoneId _tmpArrival_zone;
                            final String _tmp_10;
                            if (_cursor.isNull(_cursorIndexOfArrivalTimezone)) {
                                _tmp_10 = null;
                            } else {
                                _tmp_10 = _cursor.getString(_cursorIndexOfArrivalTimezone);
                            }
                            _tmpArrival_zone = ZoneIdConverter.fromId(_tmp_10);
                            final @Nullable Confidence _tmpConfidence;
                            final String _tmp_11;
                            // Confidence is read without a null check and mapped by the local
                            // switch. An unknown stored name throws, which fails the whole load
                            // and the outer read that called it.
                            _tmp_11 = _cursor.getString(_cursorIndexOfConfidence);
                            _tmpConfidence = __Confidence_stringToEnum(_tmp_11);
                            final @Nullable Boolean _tmpIntermodal;
                            final int _tmp_12;
                            // Any nonzero integer in intermodal reads as true, so both 1 and 2
                            // give true.
                            _tmp_12 = _cursor.getInt(_cursorIndexOfIntermodal);
                            _tmpIntermodal = _tmp_12 != 0;
                            final String _tmp_13;
                            if (_cursor.isNull(_cursorIndexOfFares)) {
                                _tmp_13 = null;
                            } else {
                                _tmp_13 = _cursor.getString(_cursorIndexOfFares);
                            }
                            final @Nullable List<VibeFare> _tmpFares;
                            _tmpFares = fareConverter().fromJson(_tmp_13);
                            final String _tmp_14;
                            if (_cursor.isNull(_cursorIndexOfAttributes)) {
                                _tmp_14 = null;
                            } else {
                                _tmp_14 = _cursor.getString(_cursorIndexOfAttributes);
                            }
                            final @Nullable Map<String, String> _tmpAttributes;
                            _tmpAttributes = attributesConverter().fromJson(_tmp_14);
                            final VibeFrequencyInfo _tmpFrequency_info;
                            // The frequency info comes back null only when both flattened columns
                            // are NULL. Otherwise it is built even if one of its two parts is
                            // missing.
                            if (_cursor.isNull(_cursorIndexOfFrequencyType) && _cursor.isNull(_cursorIndexOfFrequency)) {
                                _tmpFrequency_info = null;
                            } else {
                                final String _tmp_15;
                                if (_cursor.isNull(_cursorIndexOfFrequencyType)) {
                                    _tmp_15 = null;
                                } else {
                                    _tmp_15 = _cursor.getString(_cursorIndexOfFrequencyType);
                                }
                                final @Nullable VibeFrequency _tmpFrequencyType;
                                _tmpFrequencyType = __VibeFrequency_stringToEnum(_tmp_15);
                                final @Nullable Integer _tmpFrequency;
                                if (_cursor.isNull(_cursorIndexOfFrequency)) {
                                    _tmpFrequency = null;
                                } else {
                                    _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
                                }
                                _tmpFrequency_info = new VibeFrequencyInfo(_tmpFrequencyType,_tmpFrequency);
                            }
                            // The constructor order differs from the column order: frequency info
                            // comes before confidence, intermodal, fares and attributes.
                            _item_1 = new JourneySnapshot(_tmpId,_tmpDepartare_poi,_tmpPlanned_departure_time,_tmpActual_departure_time,_tmpDeparture_zone,_tmpArrival_poi,_tmpPlanned_arrival_time,_tmpActual_arrival_time,_tmpArrival_zone,_tmpFrequency_info,_tmpConfidence,_tmpIntermodal,_tmpFares,_tmpAttributes);
                        }
                        final ArrayList<SessionHolder> _tmpContextCollection;
                        // Legs are looked up by the same id the first pass used. A null id, or an
                        // id the leg loader never filled, gives an empty list instead of null.
                        if (!_cursor.isNull(_cursorIndexOfId)) {
                            final String _tmpKey_2 = _cursor.getString(_cursorIndexOfId);
                            _tmpContextCollection = _collectionLegs.get(_tmpKey_2);
                        } else {
                            _tmpContextCollection = null;
                        }
                        final SelectionHolder _item_2 = new SelectionHolder();
                        _item_2.setCurrent(_item_1);
                        _item_2.setItems(_tmpContextCollection == null ? new ArrayList<SessionHolder>() : _tmpContextCollection);
                        // Putting under the key replaces the caller's null placeholder. If two
                        // rows shared an id, the later row would win.
                        _map.put(_tmpKey_1, _item_2);
                    }
                }
            }
        } finally {
            // Closing in finally releases the cursor even when a converter or enum switch throws
            // partway through a row.
            _cursor.close();
        }
    }

    /**
     * Uses the same lazy, synchronized lookup as fareConverter, here for the single-POI converter
     * behind every POI column in this class.
     */
    private synchronized @NonNull PoiJsonConverter2 poiConverter() {
        if (__PoiJsonConverter2 != null) {
            return __PoiJsonConverter2;
        } else {
            __PoiJsonConverter2 = __db.getTypeConverter(PoiJsonConverter2.class);
            return __PoiJsonConverter2;
        }
    }

    /**
     * Lazy lookup of the JSON codec that decodes transit-detail service messages.
     */
    private synchronized @NonNull JourneyJsonCodec serviceMessageConverter() {
        if (__JourneyJsonCodec6 != null) {
            return __JourneyJsonCodec6;
        } else {
            __JourneyJsonCodec6 = __db.getTypeConverter(JourneyJsonCodec.class);
            return __JourneyJsonCodec6;
        }
    }

    /**
     * Lazy lookup of the seat-reservation converter used when reading transit details.
     */
    private synchronized @NonNull SeatReservationJsonConverter seatReservationConverter() {
        if (__SeatReservationJsonConverter3 != null) {
            return __SeatReservationJsonConverter3;
        } else {
            __SeatReservationJsonConverter3 = __db.getTypeConverter(SeatReservationJsonConverter.class);
            return __SeatReservationJsonConverter3;
        }
    }

    /**
     * Reverses the Confidence switch. Exact stored names map back to constants, null stays null,
     * and any other text, including a different letter case, throws IllegalArgumentException. For
     * example 'likely' fails while 'LIKELY' yields LIKELY.
     */
    private static @Nullable Confidence __Confidence_stringToEnum(@Nullable final String _value) {
        if (_value == null) {
            return null;
        } else {
            switch (_value) {
                case "LIKELY": return Confidence.LIKELY;
                case "CERTAIN": return Confidence.CERTAIN;
                case "UNKNOWN": return Confidence.UNKNOWN;
                case "UNLIKELY": return Confidence.UNLIKELY;
                default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
            }
        }
    }

    /**
     * Lazy lookup of the scheduling converter, used both when binding intents and intent legs and
     * when reading them back.
     */
    private synchronized @NonNull SchedulingJsonConverter schedulingConverter() {
        if (__SchedulingJsonConverter != null) {
            return __SchedulingJsonConverter;
        } else {
            __SchedulingJsonConverter = __db.getTypeConverter(SchedulingJsonConverter.class);
            return __SchedulingJsonConverter;
        }
    }

    /**
     * Lazy lookup for the shared-mobility details stored on journey legs.
     */
    private synchronized @NonNull SharedMobilityJsonConverter sharedMobilityConverter() {
        if (__SharedMobilityJsonConverter4 != null) {
            return __SharedMobilityJsonConverter4;
        } else {
            __SharedMobilityJsonConverter4 = __db.getTypeConverter(SharedMobilityJsonConverter.class);
            return __SharedMobilityJsonConverter4;
        }
    }

    /**
     * Lazy lookup for the string-map attributes shared by all four tables this class writes.
     */
    private synchronized @NonNull StringMapJson attributesConverter() {
        if (__StringMapJson != null) {
            return __StringMapJson;
        } else {
            __StringMapJson = __db.getTypeConverter(StringMapJson.class);
            return __StringMapJson;
        }
    }

    /**
     * Lazy lookup for the POI list stored in an intent's viaPois column.
     */
    private synchronized @NonNull PoiJsonConverter poiListConverter() {
        if (__PoiJsonConverter != null) {
            return __PoiJsonConverter;
        } else {
            __PoiJsonConverter = __db.getTypeConverter(PoiJsonConverter.class);
            return __PoiJsonConverter;
        }
    }

    /**
     * Lazy lookup for the traffic congestion list stored on journey legs.
     */
    private synchronized @NonNull TrafficCongestionJsonConverter congestionConverter() {
        if (__TrafficCongestionJsonConverter5 != null) {
            return __TrafficCongestionJsonConverter5;
        } else {
            __TrafficCongestionJsonConverter5 = __db.getTypeConverter(TrafficCongestionJsonConverter.class);
            return __TrafficCongestionJsonConverter5;
        }
    }

    /**
     * Writes traffic severity by constant name. Five constants are listed, and any other throws,
     * failing the surrounding insert.
     */
    private static @Nullable String __TrafficSeverity_enumToString(@Nullable final TrafficSeverity _value) {
        if (_value == null) {
            return null;
        } else {
            switch (_value) {
                case UNKNOWN: return "UNKNOWN";
                case LOW: return "LOW";
                case MEDIUM: return "MEDIUM";
                case HIGH: return "HIGH";
                case VERY_HIGH: return "VERY_HIGH";
                default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
            }
        }
    }

    /**
     * Reads traffic severity back. Only the five exact names are accepted, so any other stored
     * value makes the leg load throw.
     */
    private static @Nullable TrafficSeverity __TrafficSeverity_stringToEnum(@Nullable final String _value) {
        if (_value == null) {
            return null;
        } else {
            switch (_value) {
                case "MEDIUM": return TrafficSeverity.MEDIUM;
                case "LOW": return TrafficSeverity.LOW;
                case "HIGH": return TrafficSeverity.HIGH;
                case "UNKNOWN": return TrafficSeverity.UNKNOWN;
                case "VERY_HIGH": return TrafficSeverity.VERY_HIGH;
                default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
            }
        }
    }

    /**
     * Frequency type has only LOW and HIGH here. Any other constant throws when a snapshot or leg
     * is bound.
     */
    private static @Nullable String __VibeFrequency_enumToString(
            @Nullable final VibeFrequency _value) {
        if (_value == null) {
            return null;
        } else {
            switch (_value) {
                case LOW: return "LOW";
                case HIGH: return "HIGH";
                default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
            }
        }
    }

    /**
     * Lazy lookup for the transit-mode converter used on both leg tables.
     */
    private synchronized @NonNull ModeOfTransportJsonMapper modeOfTransportConverter() {
        if (__ModeOfTransportJsonMapper != null) {
            return __ModeOfTransportJsonMapper;
        } else {
            __ModeOfTransportJsonMapper = __db.getTypeConverter(ModeOfTransportJsonMapper.class);
            return __ModeOfTransportJsonMapper;
        }
    }

    /**
     * Reads the frequency type. It runs only when at least one of the two frequency columns is
     * non-NULL, and a NULL type then gives null inside a non-null info object.
     */
    private static @Nullable VibeFrequency __VibeFrequency_stringToEnum(@Nullable final String _value) {
        if (_value == null) {
            return null;
        } else {
            switch (_value) {
                case "LOW": return VibeFrequency.LOW;
                case "HIGH": return VibeFrequency.HIGH;
                default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
            }
        }
    }

    /**
     * Appends legs to lists the caller created for each journey id. The lists are shared with the
     * caller's map, so the chunked path copies each key together with its existing list object and
     * needs no merge step afterwards. This differs from the loaders whose values get replaced.
     */
    private void loadLegsByJourneyId(@NonNull final ArrayMap<String, ArrayList<SessionHolder>> _map) {
        final Set<String> _keySet = _map.keySet();
        if (_keySet.isEmpty()) {
            return;
        }
        // Load in chunks so the bound arguments stay within SQLite's parameter limit.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            ArrayMap<String, ArrayList<SessionHolder>> _tmpInnerMap = new ArrayMap<String, ArrayList<SessionHolder>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                // The value copied with each key is the caller's own list, so rows appended during
                // the recursion land directly in it.
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    loadLegsByJourneyId(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<String, ArrayList<SessionHolder>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            if (_tmpIndex > 0) {
                loadLegsByJourneyId(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Legs are matched through journeyId, the column the leg bind routine fills from the
        // label.
        _stringBuilder.append("SELECT `id`,`journeyId`,`sourceName`,`sourceId`,`transitMode`,`departurePoi`,`departureTimestampPlanned`,`departureTimestampActual`,`departureTimezone`,`arrivalPoi`,`arrivalTimestampPlanned`,`arrivalTimestampActual`,`arrivalTimezone`,`distance`,`polyline`,`sharedMobilityDetails`,`confidence`,`trafficSeverity`,`trafficCongestions`,`trafficDelay`,`attributes`,`index`,`freq_info_frequencyType`,`freq_info_frequency`,`environment_impact_co2e` FROM `journey_leg` WHERE `journeyId` IN (");
        final int _inputSize = _keySet.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : _keySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The copy flag is true because this cursor is also read in two passes, around the
        // transit-details load.
        final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "journeyId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfJourneyId = 1;
            final int _cursorIndexOfSourceName = 2;
            final int _cursorIndexOfSourceId = 3;
            final int _cursorIndexOfTransitMode = 4;
            final int _cursorIndexOfDeparturePoi = 5;
            final int _cursorIndexOfDepartureTimestampPlanned = 6;
            final int _cursorIndexOfDepartureTimestampActual = 7;
            final int _cursorIndexOfDepartureTimezone = 8;
            final int _cursorIndexOfArrivalPoi = 9;
            final int _cursorIndexOfArrivalTimestampPlanned = 10;
            final int _cursorIndexOfArrivalTimestampActual = 11;
            final int _cursorIndexOfArrivalTimezone = 12;
            final int _cursorIndexOfDistance = 13;
            final int _cursorIndexOfPolyline = 14;
            final int _cursorIndexOfSharedMobilityDetails = 15;
            final int _cursorIndexOfConfidence = 16;
            final int _cursorIndexOfTrafficSeverity = 17;
            final int _cursorIndexOfTrafficCongestions = 18;
            final int _cursorIndexOfTrafficDelay = 19;
            final int _cursorIndexOfAttributes = 20;
            final int _cursorIndexOfOrder = 21;
            final int _cursorIndexOfFrequencyType = 22;
            final int _cursorIndexOfFrequency = 23;
            final int _cursorIndexOfCo2e = 24;
            // Transit details for journey legs are keyed by the leg's text id and matched through
            // the legId column of transit_details.
            final ArrayMap<String, TransitDetails> _collectionTransit_details = new ArrayMap<String, TransitDetails>();
            while (_cursor.moveToNext()) {
                if (!_cursor.isNull(_cursorIndexOfId)) {
                    final String _tmpKey = _cursor.getString(_cursorIndexOfId);
                    // Each leg id is registered with a null placeholder, which the transit loader
                    // replaces when it finds a row.
                    _collectionTransit_details.put(_tmpKey, null);
                }
            }
            _cursor.moveToPosition(-1);
            // Transit details load once for every leg in this batch before any leg object is
            // built, so the second pass only does map lookups.
            loadTransitDetailsByLegId(_collectionTransit_details);
            while (_cursor.moveToNext()) {
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final String _tmpKey_1 = _cursor.getString(_itemKeyIndex);
                    // Rows whose journey id was not requested are skipped, because no list exists
                    // for them.
                    final ArrayList<SessionHolder> _tmpSessionCollection = _map.get(_tmpKey_1);
                    if (_tmpSessionCollection != null) {
                        final VibeLegData _item_1;
                        // The leg counts as absent only when all 25 columns are NULL. Even then a
                        // holder is still appended, carrying a null leg.
                        final boolean _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfJourneyId) && _cursor.isNull(_cursorIndexOfSourceName) && _cursor.isNull(_cursorIndexOfSourceId) && _cursor.isNull(_cursorIndexOfTransitMode) && _cursor.isNull(_cursorIndexOfDeparturePoi) && _cursor.isNull(_cursorIndexOfDepartureTimestampPlanned) && _cursor.isNull(_cursorIndexOfDepartureTimestampActual) && _cursor.isNull(_cursorIndexOfDepartureTimezone) && _cursor.isNull(_cursorIndexOfArrivalPoi) && _cursor.isNull(_cursorIndexOfArrivalTimestampPlanned) && _cursor.isNull(_cursorIndexOfArrivalTimestampActual) && _cursor.isNull(_cursorIndexOfArrivalTimezone) && _cursor.isNull(_cursorIndexOfDistance) && _cursor.isNull(_cursorIndexOfPolyline) && _cursor.isNull(_cursorIndexOfSharedMobilityDetails) && _cursor.isNull(_cursorIndexOfConfidence) && _cursor.isNull(_cursorIndexOfTrafficSeverity) && _cursor.isNull(_cursorIndexOfTrafficCongestions) && _cursor.isNull(_cursorIndexOfTrafficDelay) && _cursor.isNull(_cursorIndexOfAttributes) && _cursor.isNull(_cursorIndexOfOrder) && _cursor.isNull(_cursorIndexOfFrequencyType) && _cursor.isNull(_cursorIndexOfFrequency) && _cursor.isNull(_cursorIndexOfCo2e);
                        if (_tmp_1) {
                            _item_1 = null;
                        } else {
                            final String _tmpId;
                            if (_cursor.isNull(_cursorIndexOfId)) {
                                _tmpId = null;
                            } else {
                                _tmpId = _cursor.getString(_cursorIndexOfId);
                            }
                            final String _tmpJourneyId;
                            if (_cursor.isNull(_cursorIndexOfJourneyId)) {
                                _tmpJourneyId = null;
                            } else {
                                _tmpJourneyId = _cursor.getString(_cursorIndexOfJourneyId);
                            }
                            final String _tmpSourceName;
                            if (_cursor.isNull(_cursorIndexOfSourceName)) {
                                _tmpSourceName = null;
                            } else {
                                _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
                            }
                            final String _tmpSourceId;
                            if (_cursor.isNull(_cursorIndexOfSourceId)) {
                                _tmpSourceId = null;
                            } else {
                                _tmpSourceId = _cursor.getString(_cursorIndexOfSourceId);
                            }
                            final @Nullable ModeOfTransport _tmpTransitMode;
                            final String _tmp_2;
                            if (_cursor.isNull(_cursorIndexOfTransitMode)) {
                                _tmp_2 = null;
                            } else {
                                _tmp_2 = _cursor.getString(_cursorIndexOfTransitMode);
                            }
                            // Mode-of-transport text goes back through the same converter instance
                            // that wrote it.
                            _tmpTransitMode = modeOfTransportConverter().fromJsonValue(_tmp_2);
                            final @Nullable Poi _tmpDepartarePoi;
                            final String _tmp_3;
                            if (_cursor.isNull(_cursorIndexOfDeparturePoi)) {
                                _tmp_3 = null;
                            } else {
                                _tmp_3 = _cursor.getString(_cursorIndexOfDeparturePoi);
                            }
                            _tmpDepartarePoi = poiConverter().fromJson(_tmp_3);
                            final @NonNull Instant _tmpDeparturePlannedTime;
                            final Long _tmp_4;
                            if (_cursor.isNull(_cursorIndexOfDepartureTimestampPlanned)) {
                                _tmp_4 = null;
                            } else {
                                _tmp_4 = _cursor.getLong(_cursorIndexOfDepartureTimestampPlanned);
                            }
                            _tmpDeparturePlannedTime = InstantMillisMapper.fromEpochMillis(_tmp_4);
                            final @Nullable Instant _tmpDepartureActualTime;
                            final Long _tmp_5;
                            if (_cursor.isNull(_cursorIndexOfDepartureTimestampActual)) {
                                _tmp_5 = null;
                            } else {
                                _tmp_5 = _cursor.getLong(_cursorIndexOfDepartureTimestampActual);
                            }
                            _tmpDepartureActualTime = InstantMillisMapper.fromEpochMillis(_tmp_5);
                            final @NonNull ZoneId _tmpDepartureTimeZone;
                            final String _tmp_6;
                            if (_cursor.isNull(_cursorIndexOfDepartureTimezone)) {
                                _tmp_6 = null;
                            } else {
                                _tmp_6 = _cursor.getString(_cursorIndexOfDepartureTimezone);
                            }
                            _tmpDepartureTimeZone = ZoneIdConverter.fromId(_tmp_6);
                            final @Nullable Poi _tmpArrivalPoi;
                            final String _tmp_7;
                            if (_cursor.isNull(_cursorIndexOfArrivalPoi)) {
                                _tmp_7 = null;
                            } else {
                                _tmp_7 = _cursor.getString(_cursorIndexOfArrivalPoi);
                            }
                            _tmpArrivalPoi = poiConverter().fromJson(_tmp_7);
                            final @Nullable Instant _tmpArrivalPlannedTime;
                            final Long _tmp_8;
                            if (_cursor.isNull(_cursorIndexOfArrivalTimestampPlanned)) {
                                _tmp_8 = null;
                            } else {
                                _tmp_8 = _cursor.getLong(_cursorIndexOfArrivalTimestampPlanned);
                            }
                            _tmpArrivalPlannedTime = InstantMillisMapper.fromEpochMillis(_tmp_8);
                            final @Nullable Instant _tmpArrivalActualTime;
                            final Long _tmp_9;
                            if (_cursor.isNull(_cursorIndexOfArrivalTimestampActual)) {
                                _tmp_9 = null;
                            } else {
                                _tmp_9 = _cursor.getLong(_cursorIndexOfArrivalTimestampActual);
                            }
                            _tmpArrivalActualTime = InstantMillisMapper.fromEpochMillis(_tmp_9);
                            final @Nullable ZoneId _tmpArrivalTimeZone;
                            final String _tmp_10;
                            if (_cursor.isNull(_cursorIndexOfArrivalTimezone)) {
                                _tmp_10 = null;
                            } else {
                                _tmp_10 = _cursor.getString(_cursorIndexOfArrivalTimezone);
                            }
                            _tmpArrivalTimeZone = ZoneIdConverter.fromId(_tmp_10);
                            final @Nullable Integer _tmpDistance;
                            if (_cursor.isNull(_cursorIndexOfDistance)) {
                                _tmpDistance = null;
                            } else {
                                _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
                            }
                            final @Nullable String _tmpPolyline;
                            if (_cursor.isNull(_cursorIndexOfPolyline)) {
                                _tmpPolyline = null;
                            } else {
                                _tmpPolyline = _cursor.getString(_cursorIndexOfPolyline);
                            }
                            final String _tmp_11;
                            if (_cursor.isNull(_cursorIndexOfSharedMobilityDetails)) {
                                _tmp_11 = null;
                            } else {
                                _tmp_11 = _cursor.getString(_cursorIndexOfSharedMobilityDetails);
                            }
                            final @Nullable SharedMobilityDetails _tmpShared_mobility_details;
                            _tmpShared_mobility_details = sharedMobilityConverter().fromJson(_tmp_11);
                            final @NonNull Confidence _tmpConfidence;
                            final String _tmp_12;
                            _tmp_12 = _cursor.getString(_cursorIndexOfConfidence);
                            _tmpConfidence = __Confidence_stringToEnum(_tmp_12);
                            final @Nullable TrafficSeverity _tmpTraffic_severity;
                            final String _tmp_13;
                            if (_cursor.isNull(_cursorIndexOfTrafficSeverity)) {
                                _tmp_13 = null;
                            } else {
                                _tmp_13 = _cursor.getString(_cursorIndexOfTrafficSeverity);
                            }
                            _tmpTraffic_severity = __TrafficSeverity_stringToEnum(_tmp_13);
                            final String _tmp_14;
                            if (_cursor.isNull(_cursorIndexOfTrafficCongestions)) {
                                _tmp_14 = null;
                            } else {
                                _tmp_14 = _cursor.getString(_cursorIndexOfTrafficCongestions);
                            }
                            final @NonNull List<TrafficCongestion> _tmpTraffic_congestions;
                            // Congestions are decoded from JSON and handed to the leg exactly as
                            // the converter returns them.
                            _tmpTraffic_congestions = congestionConverter().fromJson(_tmp_14);
                            final @Nullable Long _tmpTrafficDelay;
                            if (_cursor.isNull(_cursorIndexOfTrafficDelay)) {
                                _tmpTrafficDelay = null;
                            } else {
                                _tmpTrafficDelay = _cursor.getLong(_cursorIndexOfTrafficDelay);
                            }
                            final String _tmp_16;
                            if (_cursor.isNull(_cursorIndexOfAttributes)) {
                                _tmp_16 = null;
                            } else {
                                _tmp_16 = _cursor.getString(_cursorIndexOfAttributes);
                            }
                            final @Nullable Map<String, String> _tmpAttributes;
                            _tmpAttributes = attributesConverter().fromJson(_tmp_16);
                            final int _tmpOrder;
                            // The order is read as an int and stored on the leg. The list keeps
                            // cursor order, because this query has no ORDER BY.
                            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                            final VibeFrequencyInfo _tmpFrequency_info;
                            if (_cursor.isNull(_cursorIndexOfFrequencyType) && _cursor.isNull(_cursorIndexOfFrequency)) {
                                _tmpFrequency_info = null;
                            } else {
                                final String _tmp_17;
                                if (_cursor.isNull(_cursorIndexOfFrequencyType)) {
                                    _tmp_17 = null;
                                } else {
                                    _tmp_17 = _cursor.getString(_cursorIndexOfFrequencyType);
                                }
                                final @Nullable VibeFrequency _tmpFrequencyType;
                                _tmpFrequencyType = __VibeFrequency_stringToEnum(_tmp_17);
                                final @Nullable Integer _tmpFrequency;
                                if (_cursor.isNull(_cursorIndexOfFrequency)) {
                                    _tmpFrequency = null;
                                } else {
                                    _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
                                }
                                _tmpFrequency_info = new VibeFrequencyInfo(_tmpFrequencyType,_tmpFrequency);
                            }
                            // An impact object exists only when co2e is non-NULL, mirroring the
                            // bind side.
                            final @Nullable EnvironmentImpact _tmpEnvironment_impact;
                            if (!(_cursor.isNull(_cursorIndexOfCo2e))) {
                                final long _tmp_18;
                                _tmp_18 = _cursor.getLong(_cursorIndexOfCo2e);
                                _tmpEnvironment_impact = new EnvironmentImpact(_tmp_18);
                            } else {
                                _tmpEnvironment_impact = null;
                            }
                            // The constructor order differs from the column order: frequency info
                            // and impact come before attributes and order.
                            _item_1 = new VibeLegData(_tmpId,_tmpJourneyId,_tmpSourceName,_tmpSourceId,_tmpTransitMode,_tmpDepartarePoi,_tmpDeparturePlannedTime,_tmpDepartureActualTime,_tmpDepartureTimeZone,_tmpArrivalPoi,_tmpArrivalPlannedTime,_tmpArrivalActualTime,_tmpArrivalTimeZone,_tmpDistance,_tmpPolyline,_tmpShared_mobility_details,_tmpConfidence,_tmpTraffic_severity,_tmpTraffic_congestions,_tmpTrafficDelay,_tmpFrequency_info,_tmpEnvironment_impact,_tmpAttributes,_tmpOrder);
                        }
                        final @Nullable TransitDetails _tmpTransitDetails;
                        // Details are looked up by the leg's own id, the same value the first pass
                        // registered. A leg without a transit row gets null.
                        if (!_cursor.isNull(_cursorIndexOfId)) {
                            final String _tmpKey_2 = _cursor.getString(_cursorIndexOfId);
                            _tmpTransitDetails = _collectionTransit_details.get(_tmpKey_2);
                        } else {
                            _tmpTransitDetails = null;
                        }
                        // Each leg is wrapped in a SessionHolder that pairs it with its transit
                        // details, or with null when none matched.
                        final SessionHolder _item_2 = new SessionHolder();
                        _item_2.setSession(_item_1);
                        _item_2.setContext(_tmpTransitDetails);
                        // Appending changes the caller's map value directly, and that is how the
                        // results reach the journey holders built later.
                        _tmpSessionCollection.add(_item_2);
                    }
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Works like loadLegsByJourneyId but for intent legs. It appends ConfigHolder entries to lists
     * the caller created per intent id, and attaches transit details by the leg's numeric id.
     */
    private void loadIntentLegsByJourneyIntentId(@NonNull final ArrayMap<String, ArrayList<ConfigHolder>> _map) {
        final Set<String> _keySet = _map.keySet();
        if (_keySet.isEmpty()) {
            return;
        }
        // Load in chunks so the bound arguments stay within SQLite's parameter limit.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            ArrayMap<String, ArrayList<ConfigHolder>> _tmpInnerMap = new ArrayMap<String, ArrayList<ConfigHolder>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                // Lists are carried into each chunk by reference, so appended legs reach the
                // caller without a merge.
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    loadIntentLegsByJourneyIntentId(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<String, ArrayList<ConfigHolder>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            if (_tmpIndex > 0) {
                loadIntentLegsByJourneyIntentId(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Intent legs are matched by journeyIntentId, the column the route-leg bind routine fills
        // from getId.
        _stringBuilder.append("SELECT `id`,`journeyIntentId`,`transitMode`,`departurePoi`,`departureScheduling`,`arrivalPoi`,`arrivalScheduling`,`attributes`,`confidence`,`index` FROM `journey_intent_leg` WHERE `journeyIntentId` IN (");
        final int _inputSize = _keySet.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : _keySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The copy flag is true because the cursor is read twice, once to collect leg ids and once
        // to build legs.
        final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "journeyIntentId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfJourneyIntentId = 1;
            final int _cursorIndexOfTransitMode = 2;
            final int _cursorIndexOfDeparturePoi = 3;
            final int _cursorIndexOfDepartureScheduling = 4;
            final int _cursorIndexOfArrivalPoi = 5;
            final int _cursorIndexOfArrivalScheduling = 6;
            final int _cursorIndexOfAttributes = 7;
            final int _cursorIndexOfConfidence = 8;
            final int _cursorIndexOfIndex = 9;
            // Intent-leg ids are numeric, so their transit details are kept in a long-keyed
            // LongSparseArray and matched through legIntentId.
            final LongSparseArray<TransitDetails> _collectionTransit_details = new LongSparseArray<TransitDetails>();
            while (_cursor.moveToNext()) {
                if (!_cursor.isNull(_cursorIndexOfId)) {
                    final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                    _collectionTransit_details.put(_tmpKey, null);
                }
            }
            _cursor.moveToPosition(-1);
            loadTransitDetailsByLegIntentId(_collectionTransit_details);
            while (_cursor.moveToNext()) {
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final String _tmpKey_1 = _cursor.getString(_itemKeyIndex);
                    final ArrayList<ConfigHolder> _tmpLegCollection = _map.get(_tmpKey_1);
                    if (_tmpLegCollection != null) {
                        final RouteLeg _item_1;
                        // Ten NULL columns mean an absent leg. Any non-NULL column produces a
                        // RouteLeg, even with partial data.
                        final boolean _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfJourneyIntentId) && _cursor.isNull(_cursorIndexOfTransitMode) && _cursor.isNull(_cursorIndexOfDeparturePoi) && _cursor.isNull(_cursorIndexOfDepartureScheduling) && _cursor.isNull(_cursorIndexOfArrivalPoi) && _cursor.isNull(_cursorIndexOfArrivalScheduling) && _cursor.isNull(_cursorIndexOfAttributes) && _cursor.isNull(_cursorIndexOfConfidence) && _cursor.isNull(_cursorIndexOfIndex);
                        if (_tmp_1) {
                            _item_1 = null;
                        } else {
                            final String _tmpJourneyIntentId;
                            if (_cursor.isNull(_cursorIndexOfJourneyIntentId)) {
                                _tmpJourneyIntentId = null;
                            } else {
                                _tmpJourneyIntentId = _cursor.getString(_cursorIndexOfJourneyIntentId);
                            }
                            final String _tmp_2;
                            if (_cursor.isNull(_cursorIndexOfTransitMode)) {
                                _tmp_2 = null;
                            } else {
                                _tmp_2 = _cursor.getString(_cursorIndexOfTransitMode);
                            }
                            final @Nullable ModeOfTransport _tmpTransitMode;
                            _tmpTransitMode = modeOfTransportConverter().fromJsonValue(_tmp_2);
                            final String _tmp_3;
                            if (_cursor.isNull(_cursorIndexOfDeparturePoi)) {
                                _tmp_3 = null;
                            } else {
                                _tmp_3 = _cursor.getString(_cursorIndexOfDeparturePoi);
                            }
                            final @Nullable Poi _tmpDeparturePoi;
                            _tmpDeparturePoi = poiConverter().fromJson(_tmp_3);
                            final String _tmp_4;
                            if (_cursor.isNull(_cursorIndexOfDepartureScheduling)) {
                                _tmp_4 = null;
                            } else {
                                _tmp_4 = _cursor.getString(_cursorIndexOfDepartureScheduling);
                            }
                            final @Nullable Scheduling _tmpDepartureScheduling;
                            _tmpDepartureScheduling = schedulingConverter().fromJson(_tmp_4);
                            final String _tmp_5;
                            if (_cursor.isNull(_cursorIndexOfArrivalPoi)) {
                                _tmp_5 = null;
                            } else {
                                _tmp_5 = _cursor.getString(_cursorIndexOfArrivalPoi);
                            }
                            final @Nullable Poi _tmpArrivalPoi;
                            _tmpArrivalPoi = poiConverter().fromJson(_tmp_5);
                            final String _tmp_6;
                            if (_cursor.isNull(_cursorIndexOfArrivalScheduling)) {
                                _tmp_6 = null;
                            } else {
                                _tmp_6 = _cursor.getString(_cursorIndexOfArrivalScheduling);
                            }
                            final @Nullable Scheduling _tmpArrivalScheduling;
                            _tmpArrivalScheduling = schedulingConverter().fromJson(_tmp_6);
                            final String _tmp_7;
                            if (_cursor.isNull(_cursorIndexOfAttributes)) {
                                _tmp_7 = null;
                            } else {
                                _tmp_7 = _cursor.getString(_cursorIndexOfAttributes);
                            }
                            final @Nullable Map<String, String> _tmpAttributes;
                            _tmpAttributes = attributesConverter().fromJson(_tmp_7);
                            final @Nullable Confidence _tmpConfidence;
                            final String _tmp_8;
                            _tmp_8 = _cursor.getString(_cursorIndexOfConfidence);
                            _tmpConfidence = __Confidence_stringToEnum(_tmp_8);
                            final int _tmpIndex;
                            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
                            // The constructor does not take the row id. The id is set afterwards
                            // as progress, matching the bind side that stores progress as the id.
                            _item_1 = new RouteLeg(_tmpJourneyIntentId,_tmpTransitMode,_tmpDeparturePoi,_tmpDepartureScheduling,_tmpArrivalPoi,_tmpArrivalScheduling,_tmpAttributes,_tmpConfidence,_tmpIndex);
                            _item_1.setProgress(_cursor.getInt(_cursorIndexOfId));
                        }
                        final @Nullable TransitDetails _tmpTransitDetails;
                        // Details are looked up with getLong on the same id column. The first pass
                        // registered only non-NULL ids, so a NULL id gets no details.
                        if (!_cursor.isNull(_cursorIndexOfId)) {
                            final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
                            _tmpTransitDetails = _collectionTransit_details.get(_tmpKey_2);
                        } else {
                            _tmpTransitDetails = null;
                        }
                        final ConfigHolder _item_2 = new ConfigHolder();
                        _item_2.setConfig(_item_1);
                        _item_2.setListener(_tmpTransitDetails);
                        // The holder goes straight into the caller's list for this intent id. Legs
                        // keep cursor order, because the query has no ORDER BY.
                        _tmpLegCollection.add(_item_2);
                    }
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Replaces each null placeholder in a long-keyed map with the transit-details row whose
     * legIntentId equals the key. Keys without a row keep null. The chunked path copies keys only
     * and merges the results back with putAll, because values are replaced rather than appended.
     */
    private void loadTransitDetailsByLegIntentId(
            @NonNull final LongSparseArray<TransitDetails> _map) {
        // LongSparseArray has no key set, so emptiness is checked on the array itself and keys are
        // bound by index below.
        if (_map.isEmpty()) {
            return;
        }
        // Load in chunks so the bound arguments stay within SQLite's parameter limit.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            LongSparseArray<TransitDetails> _tmpInnerMap = new LongSparseArray<TransitDetails>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    loadTransitDetailsByLegIntentId(_tmpInnerMap);
                    // putAll copies the loaded details, and any keys still null, from the chunk
                    // back into the caller's array.
                    _map.putAll(_tmpInnerMap);
                    _tmpInnerMap = new LongSparseArray<TransitDetails>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            if (_tmpIndex > 0) {
                loadTransitDetailsByLegIntentId(_tmpInnerMap);
                _map.putAll(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `id`,`legId`,`legIntentId`,`transportId`,`headsign`,`tripHeadsign`,`serviceType`,`serviceName`,`serviceShortName`,`operatorCode`,`operatorName`,`departurePlatformPlanned`,`departurePlatformActual`,`arrivalPlatformPlanned`,`arrivalPlatformActual`,`color`,`textColor`,`icon`,`iconShape`,`frequency`,`firstClassOccupancy`,`secondClassOccupancy`,`connectionWarning`,`cancelled`,`gtfsRouteId`,`sections`,`serviceMessages`,`seatReservations` FROM `transit_details` WHERE `legIntentId` IN (");
        final int _inputSize = _map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Keys are bound as integers by position. A long-keyed array cannot hold a null key, so no
        // NULL binding is needed.
        for (int i = 0; i < _map.size(); i++) {
            final long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
        }
        // This cursor is read in a single pass, so no copy is requested.
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "legIntentId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfLegId = 1;
            final int _cursorIndexOfLegIntentId = 2;
            final int _cursorIndexOfTransportId = 3;
            final int _cursorIndexOfHeadsign = 4;
            final int _cursorIndexOfTripHeadsign = 5;
            final int _cursorIndexOfServiceType = 6;
            final int _cursorIndexOfServiceName = 7;
            final int _cursorIndexOfServiceShortName = 8;
            final int _cursorIndexOfOperatorCode = 9;
            final int _cursorIndexOfOperatorName = 10;
            final int _cursorIndexOfDeparturePlatformPlanned = 11;
            final int _cursorIndexOfDeparturePlatformActual = 12;
            final int _cursorIndexOfArrivalPlatformPlanned = 13;
            final int _cursorIndexOfArrivalPlatformActual = 14;
            final int _cursorIndexOfColor = 15;
            final int _cursorIndexOfTextColor = 16;
            final int _cursorIndexOfIcon = 17;
            final int _cursorIndexOfIconShape = 18;
            final int _cursorIndexOfFrequency = 19;
            final int _cursorIndexOfFirstClassOccupancy = 20;
            final int _cursorIndexOfSecondClassOccupancy = 21;
            final int _cursorIndexOfConnectionWarning = 22;
            final int _cursorIndexOfCancelled = 23;
            final int _cursorIndexOfGtfsRouteId = 24;
            final int _cursorIndexOfSections = 25;
            final int _cursorIndexOfServiceMessages = 26;
            final int _cursorIndexOfSeatReservations = 27;
            while (_cursor.moveToNext()) {
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                    // Rows for keys outside this call or chunk are ignored.
                    if (_map.containsKey(_tmpKey)) {
                        final @Nullable String _tmpLegId;
                        if (_cursor.isNull(_cursorIndexOfLegId)) {
                            _tmpLegId = null;
                        } else {
                            _tmpLegId = _cursor.getString(_cursorIndexOfLegId);
                        }
                        final @Nullable Long _tmpLegIntentId;
                        if (_cursor.isNull(_cursorIndexOfLegIntentId)) {
                            _tmpLegIntentId = null;
                        } else {
                            _tmpLegIntentId = _cursor.getLong(_cursorIndexOfLegIntentId);
                        }
                        final @Nullable String _tmpTransportId;
                        if (_cursor.isNull(_cursorIndexOfTransportId)) {
                            _tmpTransportId = null;
                        } else {
                            _tmpTransportId = _cursor.getString(_cursorIndexOfTransportId);
                        }
                        final @Nullable String _tmpHeadsign;
                        if (_cursor.isNull(_cursorIndexOfHeadsign)) {
                            _tmpHeadsign = null;
                        } else {
                            _tmpHeadsign = _cursor.getString(_cursorIndexOfHeadsign);
                        }
                        final @Nullable String _tmpTripHeadsign;
                        if (_cursor.isNull(_cursorIndexOfTripHeadsign)) {
                            _tmpTripHeadsign = null;
                        } else {
                            _tmpTripHeadsign = _cursor.getString(_cursorIndexOfTripHeadsign);
                        }
                        final @Nullable String _tmpServiceType;
                        if (_cursor.isNull(_cursorIndexOfServiceType)) {
                            _tmpServiceType = null;
                        } else {
                            _tmpServiceType = _cursor.getString(_cursorIndexOfServiceType);
                        }
                        final @Nullable String _tmpServiceName;
                        if (_cursor.isNull(_cursorIndexOfServiceName)) {
                            _tmpServiceName = null;
                        } else {
                            _tmpServiceName = _cursor.getString(_cursorIndexOfServiceName);
                        }
                        final @Nullable String _tmpServiceShortName;
                        if (_cursor.isNull(_cursorIndexOfServiceShortName)) {
                            _tmpServiceShortName = null;
                        } else {
                            _tmpServiceShortName = _cursor.getString(_cursorIndexOfServiceShortName);
                        }
                        final @Nullable String _tmpOperatorCode;
                        if (_cursor.isNull(_cursorIndexOfOperatorCode)) {
                            _tmpOperatorCode = null;
                        } else {
                            _tmpOperatorCode = _cursor.getString(_cursorIndexOfOperatorCode);
                        }
                        final @Nullable String _tmpOperatorName;
                        if (_cursor.isNull(_cursorIndexOfOperatorName)) {
                            _tmpOperatorName = null;
                        } else {
                            _tmpOperatorName = _cursor.getString(_cursorIndexOfOperatorName);
                        }
                        final @Nullable String _tmpDeparturePlatformPlanned;
                        if (_cursor.isNull(_cursorIndexOfDeparturePlatformPlanned)) {
                            _tmpDeparturePlatformPlanned = null;
                        } else {
                            _tmpDeparturePlatformPlanned = _cursor.getString(_cursorIndexOfDeparturePlatformPlanned);
                        }
                        final @Nullable String _tmpDeparturePlatformActual;
                        if (_cursor.isNull(_cursorIndexOfDeparturePlatformActual)) {
                            _tmpDeparturePlatformActual = null;
                        } else {
                            _tmpDeparturePlatformActual = _cursor.getString(_cursorIndexOfDeparturePlatformActual);
                        }
                        final @Nullable String _tmpArrivalPlatformPlanned;
                        if (_cursor.isNull(_cursorIndexOfArrivalPlatformPlanned)) {
                            _tmpArrivalPlatformPlanned = null;
                        } else {
                            _tmpArrivalPlatformPlanned = _cursor.getString(_cursorIndexOfArrivalPlatformPlanned);
                        }
                        final @Nullable String _tmpArrivalPlatformActual;
                        if (_cursor.isNull(_cursorIndexOfArrivalPlatformActual)) {
                            _tmpArrivalPlatformActual = null;
                        } else {
                            _tmpArrivalPlatformActual = _cursor.getString(_cursorIndexOfArrivalPlatformActual);
                        }
                        final int _tmpColor;
                        // Color and text color are read as plain ints with no null check.
                        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
                        final int _tmpTextColor;
                        _tmpTextColor = _cursor.getInt(_cursorIndexOfTextColor);
                        final @Nullable Uri _tmpIcon;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfIcon)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfIcon);
                        }
                        // The icon text is turned into a Uri by UriUtils.parseUri. A NULL column
                        // passes null into that call.
                        _tmpIcon = UriUtils.parseUri(_tmp);
                        final @Nullable String _tmpIconShape;
                        if (_cursor.isNull(_cursorIndexOfIconShape)) {
                            _tmpIconShape = null;
                        } else {
                            _tmpIconShape = _cursor.getString(_cursorIndexOfIconShape);
                        }
                        final @Nullable Integer _tmpFrequency;
                        if (_cursor.isNull(_cursorIndexOfFrequency)) {
                            _tmpFrequency = null;
                        } else {
                            _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
                        }
                        final @Nullable VibeTransitOccupancy _tmpFirst_class_occupancy;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfFirstClassOccupancy)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfFirstClassOccupancy);
                        }
                        _tmpFirst_class_occupancy = __VibeTransitOccupancy_stringToEnum(_tmp_1);
                        final @Nullable VibeTransitOccupancy _tmpSecond_class_occupancy;
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfSecondClassOccupancy)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfSecondClassOccupancy);
                        }
                        _tmpSecond_class_occupancy = __VibeTransitOccupancy_stringToEnum(_tmp_2);
                        final @NonNull Boolean _tmpConnection_warning;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfConnectionWarning);
                        // Connection warning and cancelled become true for any nonzero stored
                        // integer.
                        _tmpConnection_warning = _tmp_3 != 0;
                        final @NonNull Boolean _tmpCancelled;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfCancelled);
                        _tmpCancelled = _tmp_4 != 0;
                        final @Nullable String _tmpGtfsRouteId;
                        if (_cursor.isNull(_cursorIndexOfGtfsRouteId)) {
                            _tmpGtfsRouteId = null;
                        } else {
                            _tmpGtfsRouteId = _cursor.getString(_cursorIndexOfGtfsRouteId);
                        }
                        final @Nullable List<VibeSection> _tmpSections;
                        final String _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfSections)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getString(_cursorIndexOfSections);
                        }
                        // Sections, service messages and seat reservations are JSON lists, each
                        // decoded by its own converter.
                        _tmpSections = sectionConverter().fromJson(_tmp_5);
                        final String _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfServiceMessages)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getString(_cursorIndexOfServiceMessages);
                        }
                        final @Nullable List<VibeServiceMessage> _tmpService_messages;
                        _tmpService_messages = serviceMessageConverter().fromJson(_tmp_6);
                        final String _tmp_7;
                        if (_cursor.isNull(_cursorIndexOfSeatReservations)) {
                            _tmp_7 = null;
                        } else {
                            _tmp_7 = _cursor.getString(_cursorIndexOfSeatReservations);
                        }
                        final @Nullable List<VibeSeatReservation> _tmpSeat_reservations;
                        _tmpSeat_reservations = seatReservationConverter().fromJson(_tmp_7);
                        final TransitDetails _item_1;
                        // The id column is not a constructor argument. It is stored through
                        // setPosition right after construction.
                        _item_1 = new TransitDetails(_tmpLegId,_tmpLegIntentId,_tmpTransportId,_tmpHeadsign,_tmpTripHeadsign,_tmpServiceType,_tmpServiceName,_tmpServiceShortName,_tmpOperatorCode,_tmpOperatorName,_tmpDeparturePlatformPlanned,_tmpDeparturePlatformActual,_tmpArrivalPlatformPlanned,_tmpArrivalPlatformActual,_tmpColor,_tmpTextColor,_tmpIcon,_tmpIconShape,_tmpFrequency,_tmpFirst_class_occupancy,_tmpSecond_class_occupancy,_tmpConnection_warning,_tmpCancelled,_tmpGtfsRouteId,_tmpSections,_tmpService_messages,_tmpSeat_reservations);
                        _item_1.setPosition(_cursor.getInt(_cursorIndexOfId));
                        // If several transit rows share one legIntentId, each put replaces the
                        // previous one, so the row read last wins.
                        _map.put(_tmpKey, _item_1);
                    }
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Has the same shape as the long-keyed loader but is keyed by the leg's text id and matched
     * through the legId column. It serves journey legs rather than intent legs.
     */
    private void loadTransitDetailsByLegId(@NonNull final ArrayMap<String, TransitDetails> _map) {
        final Set<String> _keySet = _map.keySet();
        if (_keySet.isEmpty()) {
            return;
        }
        // Load in chunks so the bound arguments stay within SQLite's parameter limit.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            ArrayMap<String, TransitDetails> _tmpInnerMap = new ArrayMap<String, TransitDetails>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    loadTransitDetailsByLegId(_tmpInnerMap);
                    // Results come back through putAll because this loader replaces values instead
                    // of appending to shared lists.
                    _map.putAll((Map<String, TransitDetails>) _tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<String, TransitDetails>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            if (_tmpIndex > 0) {
                loadTransitDetailsByLegId(_tmpInnerMap);
                _map.putAll((Map<String, TransitDetails>) _tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `id`,`legId`,`legIntentId`,`transportId`,`headsign`,`tripHeadsign`,`serviceType`,`serviceName`,`serviceShortName`,`operatorCode`,`operatorName`,`departurePlatformPlanned`,`departurePlatformActual`,`arrivalPlatformPlanned`,`arrivalPlatformActual`,`color`,`textColor`,`icon`,`iconShape`,`frequency`,`firstClassOccupancy`,`secondClassOccupancy`,`connectionWarning`,`cancelled`,`gtfsRouteId`,`sections`,`serviceMessages`,`seatReservations` FROM `transit_details` WHERE `legId` IN (");
        final int _inputSize = _keySet.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : _keySet) {
            // A null leg id binds NULL. That never satisfies IN, so its placeholder stays null.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Single-pass cursor, so the copy flag is false.
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "legId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfLegId = 1;
            final int _cursorIndexOfLegIntentId = 2;
            final int _cursorIndexOfTransportId = 3;
            final int _cursorIndexOfHeadsign = 4;
            final int _cursorIndexOfTripHeadsign = 5;
            final int _cursorIndexOfServiceType = 6;
            final int _cursorIndexOfServiceName = 7;
            final int _cursorIndexOfServiceShortName = 8;
            final int _cursorIndexOfOperatorCode = 9;
            final int _cursorIndexOfOperatorName = 10;
            final int _cursorIndexOfDeparturePlatformPlanned = 11;
            final int _cursorIndexOfDeparturePlatformActual = 12;
            final int _cursorIndexOfArrivalPlatformPlanned = 13;
            final int _cursorIndexOfArrivalPlatformActual = 14;
            final int _cursorIndexOfColor = 15;
            final int _cursorIndexOfTextColor = 16;
            final int _cursorIndexOfIcon = 17;
            final int _cursorIndexOfIconShape = 18;
            final int _cursorIndexOfFrequency = 19;
            final int _cursorIndexOfFirstClassOccupancy = 20;
            final int _cursorIndexOfSecondClassOccupancy = 21;
            final int _cursorIndexOfConnectionWarning = 22;
            final int _cursorIndexOfCancelled = 23;
            final int _cursorIndexOfGtfsRouteId = 24;
            final int _cursorIndexOfSections = 25;
            final int _cursorIndexOfServiceMessages = 26;
            final int _cursorIndexOfSeatReservations = 27;
            while (_cursor.moveToNext()) {
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final String _tmpKey = _cursor.getString(_itemKeyIndex);
                    // Only requested keys are filled. A key without a row keeps its null
                    // placeholder, and the leg holder then carries null details.
                    if (_map.containsKey(_tmpKey)) {
                        final @Nullable String _tmpLegId;
                        if (_cursor.isNull(_cursorIndexOfLegId)) {
                            _tmpLegId = null;
                        } else {
                            _tmpLegId = _cursor.getString(_cursorIndexOfLegId);
                        }
                        final @Nullable Long _tmpLegIntentId;
                        if (_cursor.isNull(_cursorIndexOfLegIntentId)) {
                            _tmpLegIntentId = null;
                        } else {
                            _tmpLegIntentId = _cursor.getLong(_cursorIndexOfLegIntentId);
                        }
                        final @Nullable String _tmpTransportId;
                        if (_cursor.isNull(_cursorIndexOfTransportId)) {
                            _tmpTransportId = null;
                        } else {
                            _tmpTransportId = _cursor.getString(_cursorIndexOfTransportId);
                        }
                        final @Nullable String _tmpHeadsign;
                        if (_cursor.isNull(_cursorIndexOfHeadsign)) {
                            _tmpHeadsign = null;
                        } else {
                            _tmpHeadsign = _cursor.getString(_cursorIndexOfHeadsign);
                        }
                        final @Nullable String _tmpTripHeadsign;
                        if (_cursor.isNull(_cursorIndexOfTripHeadsign)) {
                            _tmpTripHeadsign = null;
                        } else {
                            _tmpTripHeadsign = _cursor.getString(_cursorIndexOfTripHeadsign);
                        }
                        final @Nullable String _tmpServiceType;
                        if (_cursor.isNull(_cursorIndexOfServiceType)) {
                            _tmpServiceType = null;
                        } else {
                            _tmpServiceType = _cursor.getString(_cursorIndexOfServiceType);
                        }
                        final @Nullable String _tmpServiceName;
                        if (_cursor.isNull(_cursorIndexOfServiceName)) {
                            _tmpServiceName = null;
                        } else {
                            _tmpServiceName = _cursor.getString(_cursorIndexOfServiceName);
                        }
                        final @Nullable String _tmpServiceShortName;
                        if (_cursor.isNull(_cursorIndexOfServiceShortName)) {
                            _tmpServiceShortName = null;
                        } else {
                            _tmpServiceShortName = _cursor.getString(_cursorIndexOfServiceShortName);
                        }
                        final @Nullable String _tmpOperatorCode;
                        if (_cursor.isNull(_cursorIndexOfOperatorCode)) {
                            _tmpOperatorCode = null;
                        } else {
                            _tmpOperatorCode = _cursor.getString(_cursorIndexOfOperatorCode);
                        }
                        final @Nullable String _tmpOperatorName;
                        if (_cursor.isNull(_cursorIndexOfOperatorName)) {
                            _tmpOperatorName = null;
                        } else {
                            _tmpOperatorName = _cursor.getString(_cursorIndexOfOperatorName);
                        }
                        final @Nullable String _tmpDeparturePlatformPlanned;
                        if (_cursor.isNull(_cursorIndexOfDeparturePlatformPlanned)) {
                            _tmpDeparturePlatformPlanned = null;
                        } else {
                            _tmpDeparturePlatformPlanned = _cursor.getString(_cursorIndexOfDeparturePlatformPlanned);
                        }
                        final @Nullable String _tmpDeparturePlatformActual;
                        if (_cursor.isNull(_cursorIndexOfDeparturePlatformActual)) {
                            _tmpDeparturePlatformActual = null;
                        } else {
                            _tmpDeparturePlatformActual = _cursor.getString(_cursorIndexOfDeparturePlatformActual);
                        }
                        final @Nullable String _tmpArrivalPlatformPlanned;
                        if (_cursor.isNull(_cursorIndexOfArrivalPlatformPlanned)) {
                            _tmpArrivalPlatformPlanned = null;
                        } else {
                            _tmpArrivalPlatformPlanned = _cursor.getString(_cursorIndexOfArrivalPlatformPlanned);
                        }
                        final @Nullable String _tmpArrivalPlatformActual;
                        if (_cursor.isNull(_cursorIndexOfArrivalPlatformActual)) {
                            _tmpArrivalPlatformActual = null;
                        } else {
                            _tmpArrivalPlatformActual = _cursor.getString(_cursorIndexOfArrivalPlatformActual);
                        }
                        final int _tmpColor;
                        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
                        final int _tmpTextColor;
                        _tmpTextColor = _cursor.getInt(_cursorIndexOfTextColor);
                        final @Nullable Uri _tmpIcon;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfIcon)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfIcon);
                        }
                        _tmpIcon = UriUtils.parseUri(_tmp);
                        final @Nullable String _tmpIconShape;
                        if (_cursor.isNull(_cursorIndexOfIconShape)) {
                            _tmpIconShape = null;
                        } else {
                            _tmpIconShape = _cursor.getString(_cursorIndexOfIconShape);
                        }
                        final @Nullable Integer _tmpFrequency;
                        if (_cursor.isNull(_cursorIndexOfFrequency)) {
                            _tmpFrequency = null;
                        } else {
                            _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
                        }
                        final @Nullable VibeTransitOccupancy _tmpFirst_class_occupancy;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfFirstClassOccupancy)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfFirstClassOccupancy);
                        }
                        _tmpFirst_class_occupancy = __VibeTransitOccupancy_stringToEnum(_tmp_1);
                        final @Nullable VibeTransitOccupancy _tmpSecond_class_occupancy;
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfSecondClassOccupancy)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfSecondClassOccupancy);
                        }
                        _tmpSecond_class_occupancy = __VibeTransitOccupancy_stringToEnum(_tmp_2);
                        final @NonNull Boolean _tmpConnection_warning;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfConnectionWarning);
                        _tmpConnection_warning = _tmp_3 != 0;
                        final @NonNull Boolean _tmpCancelled;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfCancelled);
                        _tmpCancelled = _tmp_4 != 0;
                        final @Nullable String _tmpGtfsRouteId;
                        if (_cursor.isNull(_cursorIndexOfGtfsRouteId)) {
                            _tmpGtfsRouteId = null;
                        } else {
                            _tmpGtfsRouteId = _cursor.getString(_cursorIndexOfGtfsRouteId);
                        }
                        final @Nullable List<VibeSection> _tmpSections;
                        final String _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfSections)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getString(_cursorIndexOfSections);
                        }
                        _tmpSections = sectionConverter().fromJson(_tmp_5);
                        final String _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfServiceMessages)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getString(_cursorIndexOfServiceMessages);
                        }
                        final @Nullable List<VibeServiceMessage> _tmpService_messages;
                        _tmpService_messages = serviceMessageConverter().fromJson(_tmp_6);
                        final String _tmp_7;
                        if (_cursor.isNull(_cursorIndexOfSeatReservations)) {
                            _tmp_7 = null;
                        } else {
                            _tmp_7 = _cursor.getString(_cursorIndexOfSeatReservations);
                        }
                        final @Nullable List<VibeSeatReservation> _tmpSeat_reservations;
                        _tmpSeat_reservations = seatReservationConverter().fromJson(_tmp_7);
                        final TransitDetails _item_1;
                        _item_1 = new TransitDetails(_tmpLegId,_tmpLegIntentId,_tmpTransportId,_tmpHeadsign,_tmpTripHeadsign,_tmpServiceType,_tmpServiceName,_tmpServiceShortName,_tmpOperatorCode,_tmpOperatorName,_tmpDeparturePlatformPlanned,_tmpDeparturePlatformActual,_tmpArrivalPlatformPlanned,_tmpArrivalPlatformActual,_tmpColor,_tmpTextColor,_tmpIcon,_tmpIconShape,_tmpFrequency,_tmpFirst_class_occupancy,_tmpSecond_class_occupancy,_tmpConnection_warning,_tmpCancelled,_tmpGtfsRouteId,_tmpSections,_tmpService_messages,_tmpSeat_reservations);
                        // setPosition receives the row id here too, as in the long-keyed loader.
                        _item_1.setPosition(_cursor.getInt(_cursorIndexOfId));
                        // A later row with the same legId overwrites an earlier one in the map.
                        _map.put(_tmpKey, _item_1);
                    }
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Reads the occupancy level for either seat class. The seven exact names map to constants, and
     * any other stored text throws, failing the transit load and the read that started it.
     */
    private static @Nullable VibeTransitOccupancy __VibeTransitOccupancy_stringToEnum(
            @Nullable final String _value) {
        if (_value == null) {
            return null;
        } else {
            switch (_value) {
                case "LOW": return VibeTransitOccupancy.LOW;
                case "LOW_MEDIUM": return VibeTransitOccupancy.LOW_MEDIUM;
                case "MEDIUM": return VibeTransitOccupancy.MEDIUM;
                case "MEDIUM_HIGH": return VibeTransitOccupancy.MEDIUM_HIGH;
                case "HIGH": return VibeTransitOccupancy.HIGH;
                case "VERY_HIGH": return VibeTransitOccupancy.VERY_HIGH;
                case "UNKNOWN": return VibeTransitOccupancy.UNKNOWN;
                default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
            }
        }
    }

    /**
     * Lazy lookup for the transit sections list converter.
     */
    private synchronized @NonNull VibeSectionListJson sectionConverter() {
        if (__VibeSectionListJson != null) {
            return __VibeSectionListJson;
        } else {
            __VibeSectionListJson = __db.getTypeConverter(VibeSectionListJson.class);
            return __VibeSectionListJson;
        }
    }

    /**
     * Emits the non-deleted bookmark with this id together with its journey holder, meaning the
     * snapshot with legs and transit details. Completes empty when no such bookmark exists.
     */
    @Override
    public @NonNull Maybe<ServiceHolder> findLeg(@NonNull final String legId) {
        // deleted = 0 hides soft-deleted bookmarks, so a bookmark flagged deleted is treated as
        // not found.
        final String _sql = "SELECT * FROM journey_bookmark WHERE journey_bookmark.id = ? AND deleted = 0";
        // The statement comes from Room's pool and is bound now. It goes back to the pool in the
        // callable's finalize, so every subscription reruns the same bound query.
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (legId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, legId);
        }
        // Maybe.fromCallable completes empty when the callable returns null, and that is how a
        // missing bookmark is reported.
        return Maybe.fromCallable(new Callable<ServiceHolder>() {
            @Override
            public ServiceHolder call() throws Exception {
                // The transaction makes the bookmark read and the nested journey, leg and transit
                // loads all see one consistent state.
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfJourneyId = CursorUtil.getColumnIndexOrThrow(_cursor, "journey_id");
                        final int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "created_timestamp");
                        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
                        // Journey ids from every bookmark row are collected first, so the
                        // snapshots load in one batch before the result is built.
                        final ArrayMap<String, SelectionHolder> _collectionJourneyItem = new ArrayMap<String, SelectionHolder>();
                        while (_cursor.moveToNext()) {
                            if (!_cursor.isNull(_cursorIndexOfJourneyId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfJourneyId);
                                _collectionJourneyItem.put(_tmpKey, null);
                            }
                        }
                        _cursor.moveToPosition(-1);
                        loadJourneysById(_collectionJourneyItem);
                        final ServiceHolder _result;
                        // Only the first row becomes the result. Any further rows are read for
                        // their journey ids but not returned.
                        if (_cursor.moveToFirst()) {
                            final @Nullable BookmarkRow _tmpPrimary;
                            final boolean _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfJourneyId) && _cursor.isNull(_cursorIndexOfCreatedTimestamp) && _cursor.isNull(_cursorIndexOfDeleted);
                            if (_tmp_1) {
                                _tmpPrimary = null;
                            } else {
                                final String _tmpId;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = _cursor.getString(_cursorIndexOfId);
                                }
                                final String _tmpJourneyId;
                                if (_cursor.isNull(_cursorIndexOfJourneyId)) {
                                    _tmpJourneyId = null;
                                } else {
                                    _tmpJourneyId = _cursor.getString(_cursorIndexOfJourneyId);
                                }
                                final @Nullable Instant _tmpCreatedTimestamp;
                                final Long _tmp_2;
                                if (_cursor.isNull(_cursorIndexOfCreatedTimestamp)) {
                                    _tmp_2 = null;
                                } else {
                                    _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
                                }
                                _tmpCreatedTimestamp = InstantMillisMapper.fromEpochMillis(_tmp_2);
                                final @NonNull Boolean _tmpDeleted;
                                final int _tmp_3;
                                _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
                                _tmpDeleted = _tmp_3 != 0;
                                // BookmarkRow takes the created time and the deleted flag before
                                // the journey id, which differs from the column order.
                                _tmpPrimary = new BookmarkRow(_tmpId,_tmpCreatedTimestamp,_tmpDeleted,_tmpJourneyId);
                            }
                            final @Nullable SelectionHolder _tmpSecondary;
                            if (!_cursor.isNull(_cursorIndexOfJourneyId)) {
                                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfJourneyId);
                                // The secondary is the holder loaded for this journey id. It is
                                // null when no snapshot row exists for that id.
                                _tmpSecondary = _collectionJourneyItem.get(_tmpKey_1);
                            } else {
                                _tmpSecondary = null;
                            }
                            _result = new ServiceHolder();
                            _result.setPrimary(_tmpPrimary);
                            _result.setSecondary(_tmpSecondary);
                        } else {
                            _result = null;
                        }
                        // Marking success before returning lets endTransaction commit. An
                        // exception skips this line, and the transaction ends without success.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            // finalize returns the pooled statement once the callable is collected. This ties the
            // statement's lifetime to the Rx value rather than to a single run.
            @Override
            protected void finalize() {
                _stmt.release();
            }
        });
    }

    /**
     * Finds a non-deleted bookmark for the journey that departs first at or after the given
     * epoch-millisecond time. The effective departure is the actual time when present, otherwise
     * the planned one.
     */
    @Override
    public @NonNull Maybe<ServiceHolder> findLegById(long legId) {
        // The subquery picks one journey. With threshold 110, a journey planned at 100 with actual
        // 120 and another planned at 150 both qualify, and the one at 120 is chosen. A journey
        // planned at 100 with no actual time does not qualify.
        final String _sql = "SELECT * FROM journey_bookmark WHERE deleted = 0 AND journey_id IN (SELECT id FROM journey WHERE (CASE WHEN departureTimestampActual IS NOT NULL THEN departureTimestampActual ELSE departureTimestampPlanned END) >= ? ORDER BY (CASE WHEN departureTimestampActual IS NOT NULL THEN departureTimestampActual ELSE departureTimestampPlanned END) ASC LIMIT 1)";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The long argument is bound directly as the departure threshold, in the same
        // epoch-millisecond unit as the stored timestamps.
        _stmt.bindLong(_argIndex, legId);
        return Maybe.fromCallable(new Callable<ServiceHolder>() {
            @Override
            public ServiceHolder call() throws Exception {
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfJourneyId = CursorUtil.getColumnIndexOrThrow(_cursor, "journey_id");
                        final int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "created_timestamp");
                        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
                        final ArrayMap<String, SelectionHolder> _collectionJourneyItem = new ArrayMap<String, SelectionHolder>();
                        while (_cursor.moveToNext()) {
                            if (!_cursor.isNull(_cursorIndexOfJourneyId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfJourneyId);
                                _collectionJourneyItem.put(_tmpKey, null);
                            }
                        }
                        _cursor.moveToPosition(-1);
                        // Loading the journey here attaches the chosen journey's snapshot, legs
                        // and transit details to the bookmark in the same transaction.
                        loadJourneysById(_collectionJourneyItem);
                        final ServiceHolder _result;
                        // If several bookmarks point at that journey, only the first row becomes
                        // the result.
                        if (_cursor.moveToFirst()) {
                            final @Nullable BookmarkRow _tmpPrimary;
                            final boolean _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfJourneyId) && _cursor.isNull(_cursorIndexOfCreatedTimestamp) && _cursor.isNull(_cursorIndexOfDeleted);
                            if (_tmp_1) {
                                _tmpPrimary = null;
                            } else {
                                final String _tmpId;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = _cursor.getString(_cursorIndexOfId);
                                }
                                final String _tmpJourneyId;
                                if (_cursor.isNull(_cursorIndexOfJourneyId)) {
                                    _tmpJourneyId = null;
                                } else {
                                    _tmpJourneyId = _cursor.getString(_cursorIndexOfJourneyId);
                                }
                                final @Nullable Instant _tmpCreatedTimestamp;
                                final Long _tmp_2;
                                if (_cursor.isNull(_cursorIndexOfCreatedTimestamp)) {
                                    _tmp_2 = null;
                                } else {
                                    _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
                                }
                                _tmpCreatedTimestamp = InstantMillisMapper.fromEpochMillis(_tmp_2);
                                final @NonNull Boolean _tmpDeleted;
                                final int _tmp_3;
                                _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
                                _tmpDeleted = _tmp_3 != 0;
                                _tmpPrimary = new BookmarkRow(_tmpId,_tmpCreatedTimestamp,_tmpDeleted,_tmpJourneyId);
                            }
                            final @Nullable SelectionHolder _tmpSecondary;
                            if (!_cursor.isNull(_cursorIndexOfJourneyId)) {
                                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfJourneyId);
                                _tmpSecondary = _collectionJourneyItem.get(_tmpKey_1);
                            } else {
                                _tmpSecondary = null;
                            }
                            _result = new ServiceHolder();
                            _result.setPrimary(_tmpPrimary);
                            _result.setSecondary(_tmpSecondary);
                        } else {
                            _result = null;
                        }
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _stmt.release();
            }
        });
    }

    /**
     * Reads the timestamp stored under the bookmarks cache-expiry key in the synced table.
     * Completes empty when the row is missing or its value is NULL.
     */
    @Override
    public @NonNull Maybe<Long> findLatestTimestamp() {
        final String _sql = "SELECT timestamp FROM synced WHERE data = 'journey_bookmarks_cache_expiry'";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 0);
        return Maybe.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // This is a single-column read with no nested loads, so there is no transaction
                // and no cursor copy.
                final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
                try {
                    final Long _result;
                    // Only the first matching row counts if several rows share the key.
                    if (_cursor.moveToFirst()) {
                        final Long _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(0);
                        }
                        _result = _tmp;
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
                _stmt.release();
            }
        });
    }

    /**
     * Lists intents with their legs, leaving out only those invalidated on the given day. An
     * intent that was never invalidated is always listed, and one invalidated on a different day
     * is listed too.
     */
    @Override
    public @NonNull Single<List<ItemSelection>> findJourneysOn(@Nullable final LocalDate date) {
        // SQL's NULL rules matter here. An invalidated row whose last_invalidated is NULL fails
        // the != test and is left out. When the date argument binds NULL, every invalidated row is
        // left out, since any comparison with NULL is not true.
        final String _sql = "SELECT * FROM journey_intent WHERE (invalidated = 0 OR (invalidated = 1 AND last_invalidated != ?))";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The date is bound as ISO text through IsoDateUtil, the same form the intent bind routine
        // writes into last_invalidated, so the text comparison lines up.
        final String _tmp = IsoDateUtil.formatDate(date);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, _tmp);
        }
        // RxRoom.createSingle wraps the callable, so the list is built on subscription. When no
        // row passes the filter, the emitted list is empty.
        return RxRoom.createSingle(new Callable<List<ItemSelection>>() {
            @Override
            public List<ItemSelection> call() throws Exception {
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
                        final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceName");
                        final int _cursorIndexOfDeparturePoi = CursorUtil.getColumnIndexOrThrow(_cursor, "departurePoi");
                        final int _cursorIndexOfDepartureScheduling = CursorUtil.getColumnIndexOrThrow(_cursor, "departureScheduling");
                        final int _cursorIndexOfViaPois = CursorUtil.getColumnIndexOrThrow(_cursor, "viaPois");
                        final int _cursorIndexOfArrivalPoi = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalPoi");
                        final int _cursorIndexOfArrivalScheduling = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalScheduling");
                        final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
                        final int _cursorIndexOfInvalidated = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidated");
                        final int _cursorIndexOfLastInvalidated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_invalidated");
                        final int _cursorIndexOfAttributes = CursorUtil.getColumnIndexOrThrow(_cursor, "attributes");
                        final int _cursorIndexOfRepeatingStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "repeating_startDate");
                        final int _cursorIndexOfRepeatingEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "repeating_endDate");
                        final int _cursorIndexOfRepeatingActiveDaysBit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeating_activeDays");
                        // Intent ids are gathered into lists first, then
                        // loadIntentLegsByJourneyIntentId fills every list in one batch.
                        final ArrayMap<String, ArrayList<ConfigHolder>> _collectionLegs = new ArrayMap<String, ArrayList<ConfigHolder>>();
                        while (_cursor.moveToNext()) {
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfId);
                                ArrayList<ConfigHolder> _tmpContextList = _collectionLegs.get(_tmpKey);
                                if (_tmpContextList == null) {
                                    _tmpContextList = new ArrayList<ConfigHolder>();
                                    _collectionLegs.put(_tmpKey, _tmpContextList);
                                }
                            }
                        }
                        _cursor.moveToPosition(-1);
                        loadIntentLegsByJourneyIntentId(_collectionLegs);
                        // The result list is sized from the row count. One entry is added per row,
                        // including rows whose intent came back null.
                        final ArrayList<ItemSelection> _result = new ArrayList<ItemSelection>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final Journey _item;
                            // An intent counts as absent only if all 15 columns are NULL.
                            final boolean _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfSourceId) && _cursor.isNull(_cursorIndexOfSourceName) && _cursor.isNull(_cursorIndexOfDeparturePoi) && _cursor.isNull(_cursorIndexOfDepartureScheduling) && _cursor.isNull(_cursorIndexOfViaPois) && _cursor.isNull(_cursorIndexOfArrivalPoi) && _cursor.isNull(_cursorIndexOfArrivalScheduling) && _cursor.isNull(_cursorIndexOfConfidence) && _cursor.isNull(_cursorIndexOfInvalidated) && _cursor.isNull(_cursorIndexOfLastInvalidated) && _cursor.isNull(_cursorIndexOfAttributes) && _cursor.isNull(_cursorIndexOfRepeatingStartDate) && _cursor.isNull(_cursorIndexOfRepeatingEndDate) && _cursor.isNull(_cursorIndexOfRepeatingActiveDaysBit);
                            if (_tmp_1) {
                                _item = null;
                            } else {
                                // The id, sourceId and sourceName columns feed the first three
                                // Journey constructor arguments in that order, mirroring
                                // placeholders 1 to 3 of the intent bind routine.
                                final String _tmpSource_id;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpSource_id = null;
                                } else {
                                    _tmpSource_id = _cursor.getString(_cursorIndexOfId);
                                }
                                final String _tmpSource_name;
                                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                                    _tmpSource_name = null;
                                } else {
                                    _tmpSource_name = _cursor.getString(_cursorIndexOfSourceId);
                                }
                                final String _tmpTitle;
                                if (_cursor.isNull(_cursorIndexOfSourceName)) {
                                    _tmpTitle = null;
                                } else {
                                    _tmpTitle = _cursor.getString(_cursorIndexOfSourceName);
                                }
                                final String _tmp_2;
                                if (_cursor.isNull(_cursorIndexOfDeparturePoi)) {
                                    _tmp_2 = null;
                                } else {
                                    _tmp_2 = _cursor.getString(_cursorIndexOfDeparturePoi);
                                }
                                final @Nullable Poi _tmpDepartare_poi;
                                _tmpDepartare_poi = poiConverter().fromJson(_tmp_2);
                                final String _tmp_3;
                                if (_cursor.isNull(_cursorIndexOfDepartureScheduling)) {
                                    _tmp_3 = null;
                                } else {
                                    _tmp_3 = _cursor.getString(_cursorIndexOfDepartureScheduling);
                                }
                                final @Nullable Scheduling _tmpDepartare_scheduling;
                                _tmpDepartare_scheduling = schedulingConverter().fromJson(_tmp_3);
                                final String _tmp_4;
                                if (_cursor.isNull(_cursorIndexOfViaPois)) {
                                    _tmp_4 = null;
                                } else {
                                    _tmp_4 = _cursor.getString(_cursorIndexOfViaPois);
                                }
                                final @Nullable List<Poi> _tmpVia_pois;
                                _tmpVia_pois = poiListConverter().fromJson(_tmp_4);
                                final String _tmp_5;
                                if (_cursor.isNull(_cursorIndexOfArrivalPoi)) {
                                    _tmp_5 = null;
                                } else {
                                    _tmp_5 = _cursor.getString(_cursorIndexOfArrivalPoi);
                                }
                                final @Nullable Poi _tmpArrivale_poi;
                                _tmpArrivale_poi = poiConverter().fromJson(_tmp_5);
                                final String _tmp_6;
                                if (_cursor.isNull(_cursorIndexOfArrivalScheduling)) {
                                    _tmp_6 = null;
                                } else {
                                    _tmp_6 = _cursor.getString(_cursorIndexOfArrivalScheduling);
                                }
                                final @Nullable Scheduling _tmpArrivale_scheduling;
                                _tmpArrivale_scheduling = schedulingConverter().fromJson(_tmp_6);
                                final @Nullable Confidence _tmpConfidence;
                                final String _tmp_7;
                                _tmp_7 = _cursor.getString(_cursorIndexOfConfidence);
                                _tmpConfidence = __Confidence_stringToEnum(_tmp_7);
                                final @Nullable Boolean _tmpInvalidated;
                                final int _tmp_8;
                                _tmp_8 = _cursor.getInt(_cursorIndexOfInvalidated);
                                // invalidated becomes true for any nonzero value, and
                                // last_invalidated is parsed back from ISO text by IsoDateUtil.
                                _tmpInvalidated = _tmp_8 != 0;
                                final @Nullable LocalDate _tmpLast_invalidated;
                                final String _tmp_9;
                                if (_cursor.isNull(_cursorIndexOfLastInvalidated)) {
                                    _tmp_9 = null;
                                } else {
                                    _tmp_9 = _cursor.getString(_cursorIndexOfLastInvalidated);
                                }
                                _tmpLast_invalidated = IsoDateUtil.parseDate(_tmp_9);
                                final String _tmp_10;
                                if (_cursor.isNull(_cursorIndexOfAttributes)) {
                                    _tmp_10 = null;
                                } else {
                                    _tmp_10 = _cursor.getString(_cursorIndexOfAttributes);
                                }
                                final @Nullable Map<String, String> _tmpAttributes;
                                _tmpAttributes = attributesConverter().fromJson(_tmp_10);
                                final @Nullable VibeRepeating _tmpRepeating;
                                // A repeating rule is rebuilt unless all three of its columns are
                                // NULL. A row with only an end date still yields a rule object
                                // whose start date is null.
                                if (_cursor.isNull(_cursorIndexOfRepeatingStartDate) && _cursor.isNull(_cursorIndexOfRepeatingEndDate) && _cursor.isNull(_cursorIndexOfRepeatingActiveDaysBit)) {
                                    _tmpRepeating = null;
                                } else {
                                    final @Nullable LocalDate _tmpStart_date;
                                    final String _tmp_11;
                                    if (_cursor.isNull(_cursorIndexOfRepeatingStartDate)) {
                                        _tmp_11 = null;
                                    } else {
                                        _tmp_11 = _cursor.getString(_cursorIndexOfRepeatingStartDate);
                                    }
                                    _tmpStart_date = IsoDateUtil.parseDate(_tmp_11);
                                    final @Nullable LocalDate _tmpEnd_date;
                                    final String _tmp_12;
                                    if (_cursor.isNull(_cursorIndexOfRepeatingEndDate)) {
                                        _tmp_12 = null;
                                    } else {
                                        _tmp_12 = _cursor.getString(_cursorIndexOfRepeatingEndDate);
                                    }
                                    _tmpEnd_date = IsoDateUtil.parseDate(_tmp_12);
                                    final @Nullable Set<DayOfWeek> _tmpActive_days;
                                    final int _tmp_13;
                                    _tmp_13 = _cursor.getInt(_cursorIndexOfRepeatingActiveDaysBit);
                                    // The stored integer is decoded by DaysOfWeek.fromBitmask, the
                                    // inverse of the toBitmask call used on write.
                                    _tmpActive_days = DaysOfWeek.fromBitmask(_tmp_13);
                                    _tmpRepeating = new VibeRepeating(_tmpStart_date,_tmpEnd_date,_tmpActive_days);
                                }
                                // The constructor order puts the repeating rule before confidence,
                                // the invalidated flag, the last-invalidated date and the
                                // attributes.
                                _item = new Journey(_tmpSource_id,_tmpSource_name,_tmpTitle,_tmpDepartare_poi,_tmpDepartare_scheduling,_tmpVia_pois,_tmpArrivale_poi,_tmpArrivale_scheduling,_tmpRepeating,_tmpConfidence,_tmpInvalidated,_tmpLast_invalidated,_tmpAttributes);
                            }
                            final ArrayList<ConfigHolder> _tmpContextCollection;
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
                                _tmpContextCollection = _collectionLegs.get(_tmpKey_1);
                            } else {
                                _tmpContextCollection = null;
                            }
                            final ItemSelection _item_1 = new ItemSelection();
                            _item_1.setSelected(_item);
                            // An intent with no legs still gets an empty list, never null.
                            _item_1.setItems(_tmpContextCollection == null ? new ArrayList<ConfigHolder>() : _tmpContextCollection);
                            _result.add(_item_1);
                        }
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _stmt.release();
            }
        });
    }

    /**
     * Emits the given journey's id plus every journey linked to it through a chain of overlapping
     * time spans. Actual times are used where present and planned times otherwise.
     */
    @Override
    public @NonNull Single<List<String>> findIdsFor(@NonNull final String journeyId) {
        // The recursive query starts from the one journey and keeps adding journeys whose span
        // overlaps any already found. With A 10–20, B 15–30, C 25–40 and D 40–50, starting from A
        // gives A, B and C: B overlaps A and C overlaps B, but D only touches C at 40, which the
        // strict comparisons exclude. UNION drops repeated rows, which ends the recursion.
        final String _sql = "WITH RECURSIVE intersecting_journey AS (    SELECT        id,        (CASE WHEN arrivalTimestampActual IS NOT NULL THEN arrivalTimestampActual ELSE arrivalTimestampPlanned END) AS arrival_timestamp,        (CASE WHEN departureTimestampActual IS NOT NULL THEN departureTimestampActual ELSE departureTimestampPlanned END) AS departure_timestamp    FROM journey    WHERE id = ?    UNION    SELECT        js.id,        (CASE WHEN js.arrivalTimestampActual IS NOT NULL THEN js.arrivalTimestampActual ELSE js.arrivalTimestampPlanned END) AS arrival_timestamp,        (CASE WHEN js.departureTimestampActual IS NOT NULL THEN js.departureTimestampActual ELSE js.departureTimestampPlanned END) AS departure_timestamp    FROM journey js            INNER JOIN intersecting_journey ji ON ((CASE WHEN js.arrivalTimestampActual IS NOT NULL THEN js.arrivalTimestampActual ELSE js.arrivalTimestampPlanned END) > ji.departure_timestamp AND (CASE WHEN js.departureTimestampActual IS NOT NULL THEN js.departureTimestampActual ELSE js.departureTimestampPlanned END) < ji.arrival_timestamp)) SELECT id FROM intersecting_journey";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // An unknown id, or a null bound as NULL, seeds nothing, so the emitted list is empty.
        if (journeyId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, journeyId);
        }
        return RxRoom.createSingle(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                // A single-pass read with no nested loads, so no transaction is opened.
                final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
                try {
                    final ArrayList<String> _result = new ArrayList<String>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item;
                        if (_cursor.isNull(0)) {
                            _item = null;
                        } else {
                            _item = _cursor.getString(0);
                        }
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _stmt.release();
            }
        });
    }

    /**
     * Emits the ids of bookmarks flagged deleted = 1.
     */
    @Override
    public @NonNull Single<List<String>> getAllIds() {
        final String _sql = "SELECT id FROM journey_bookmark WHERE deleted = 1";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
                try {
                    // The list is sized to the row count. A NULL id is kept as a null entry rather
                    // than skipped.
                    final ArrayList<String> _result = new ArrayList<String>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item;
                        if (_cursor.isNull(0)) {
                            _item = null;
                        } else {
                            _item = _cursor.getString(0);
                        }
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _stmt.release();
            }
        });
    }

    /**
     * Emits non-deleted bookmarks whose journey_id is in the given collection, each paired with
     * its loaded journey holder. The IN list is built here with one placeholder per element and is
     * not split into chunks the way the private loaders split theirs.
     */
    @Override
    public @NonNull Single<List<ServiceHolder>> findLegsByIds(
            @NonNull final Collection<String> legIds) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM journey_bookmark WHERE deleted = 0 AND journey_id IN (");
        final int _inputSize = legIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Elements are bound in iteration order. A null element binds NULL and matches nothing.
        for (String _item : legIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        return RxRoom.createSingle(new Callable<List<ServiceHolder>>() {
            @Override
            public List<ServiceHolder> call() throws Exception {
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfJourneyId = CursorUtil.getColumnIndexOrThrow(_cursor, "journey_id");
                        final int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "created_timestamp");
                        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
                        final ArrayMap<String, SelectionHolder> _collectionJourneyItem = new ArrayMap<String, SelectionHolder>();
                        while (_cursor.moveToNext()) {
                            if (!_cursor.isNull(_cursorIndexOfJourneyId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfJourneyId);
                                _collectionJourneyItem.put(_tmpKey, null);
                            }
                        }
                        _cursor.moveToPosition(-1);
                        loadJourneysById(_collectionJourneyItem);
                        // One ServiceHolder per bookmark row. Two bookmarks on the same journey
                        // share the same holder object from the loaded map.
                        final ArrayList<ServiceHolder> _result = new ArrayList<ServiceHolder>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final ServiceHolder _item_1;
                            final @Nullable BookmarkRow _tmpPrimary;
                            final boolean _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfJourneyId) && _cursor.isNull(_cursorIndexOfCreatedTimestamp) && _cursor.isNull(_cursorIndexOfDeleted);
                            if (_tmp_1) {
                                _tmpPrimary = null;
                            } else {
                                final String _tmpId;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = _cursor.getString(_cursorIndexOfId);
                                }
                                final String _tmpJourneyId;
                                if (_cursor.isNull(_cursorIndexOfJourneyId)) {
                                    _tmpJourneyId = null;
                                } else {
                                    _tmpJourneyId = _cursor.getString(_cursorIndexOfJourneyId);
                                }
                                final @Nullable Instant _tmpCreatedTimestamp;
                                final Long _tmp_2;
                                if (_cursor.isNull(_cursorIndexOfCreatedTimestamp)) {
                                    _tmp_2 = null;
                                } else {
                                    _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
                                }
                                _tmpCreatedTimestamp = InstantMillisMapper.fromEpochMillis(_tmp_2);
                                final @NonNull Boolean _tmpDeleted;
                                final int _tmp_3;
                                _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
                                _tmpDeleted = _tmp_3 != 0;
                                _tmpPrimary = new BookmarkRow(_tmpId,_tmpCreatedTimestamp,_tmpDeleted,_tmpJourneyId);
                            }
                            final @Nullable SelectionHolder _tmpSecondary;
                            if (!_cursor.isNull(_cursorIndexOfJourneyId)) {
                                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfJourneyId);
                                _tmpSecondary = _collectionJourneyItem.get(_tmpKey_1);
                            } else {
                                _tmpSecondary = null;
                            }
                            _item_1 = new ServiceHolder();
                            _item_1.setPrimary(_tmpPrimary);
                            _item_1.setSecondary(_tmpSecondary);
                            _result.add(_item_1);
                        }
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _stmt.release();
            }
        });
    }

    /**
     * Lists the snapshots whose planned times touch the window, ordered by planned departure, each
     * with its legs and transit details.
     */
    @Override
    public @NonNull Single<List<SelectionHolder>> findPoisBetween(final long startDate,
            final long endDate) {
        // Only planned columns are compared. With start 100 and end 200, a journey planned 80 to
        // 120 is kept because its arrival is at least 100, and one departing exactly at 200 is
        // kept too. One departing at 210 is dropped. Both bounds are inclusive.
        final String _sql = "SELECT * FROM journey WHERE (departureTimestampPlanned >= ? OR arrivalTimestampPlanned >= ?) AND departureTimestampPlanned <= ? ORDER BY departureTimestampPlanned ASC";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // The start bound is bound twice, once for each side of the OR, and the end bound goes
        // third.
        _stmt.bindLong(_argIndex, startDate);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, startDate);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, endDate);
        return RxRoom.createSingle(new Callable<List<SelectionHolder>>() {
            @Override
            public List<SelectionHolder> call() throws Exception {
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfDeparturePoi = CursorUtil.getColumnIndexOrThrow(_cursor, "departurePoi");
                        final int _cursorIndexOfDepartureTimestampPlanned = CursorUtil.getColumnIndexOrThrow(_cursor, "departureTimestampPlanned");
                        final int _cursorIndexOfDepartureTimestampActual = CursorUtil.getColumnIndexOrThrow(_cursor, "departureTimestampActual");
                        final int _cursorIndexOfDepartureTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "departureTimezone");
                        final int _cursorIndexOfArrivalPoi = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalPoi");
                        final int _cursorIndexOfArrivalTimestampPlanned = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalTimestampPlanned");
                        final int _cursorIndexOfArrivalTimestampActual = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalTimestampActual");
                        final int _cursorIndexOfArrivalTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalTimezone");
                        final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
                        final int _cursorIndexOfIntermodal = CursorUtil.getColumnIndexOrThrow(_cursor, "intermodal");
                        final int _cursorIndexOfFares = CursorUtil.getColumnIndexOrThrow(_cursor, "fares");
                        final int _cursorIndexOfAttributes = CursorUtil.getColumnIndexOrThrow(_cursor, "attributes");
                        final int _cursorIndexOfFrequencyType = CursorUtil.getColumnIndexOrThrow(_cursor, "freq_info_frequencyType");
                        final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "freq_info_frequency");
                        final ArrayMap<String, ArrayList<SessionHolder>> _collectionLegs = new ArrayMap<String, ArrayList<SessionHolder>>();
                        while (_cursor.moveToNext()) {
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfId);
                                ArrayList<SessionHolder> _tmpContextList = _collectionLegs.get(_tmpKey);
                                if (_tmpContextList == null) {
                                    _tmpContextList = new ArrayList<SessionHolder>();
                                    _collectionLegs.put(_tmpKey, _tmpContextList);
                                }
                            }
                        }
                        _cursor.moveToPosition(-1);
                        // Legs for every listed journey load while the cursor sits rewound, before
                        // the result pass begins.
                        loadLegsByJourneyId(_collectionLegs);
                        // Results follow cursor order, which the ORDER BY makes ascending by
                        // planned departure.
                        final ArrayList<SelectionHolder> _result = new ArrayList<SelectionHolder>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final SelectionHolder _item;
                            final JourneySnapshot _item_1;
                            final boolean _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfDeparturePoi) && _cursor.isNull(_cursorIndexOfDepartureTimestampPlanned) && _cursor.isNull(_cursorIndexOfDepartureTimestampActual) && _cursor.isNull(_cursorIndexOfDepartureTimezone) && _cursor.isNull(_cursorIndexOfArrivalPoi) && _cursor.isNull(_cursorIndexOfArrivalTimestampPlanned) && _cursor.isNull(_cursorIndexOfArrivalTimestampActual) && _cursor.isNull(_cursorIndexOfArrivalTimezone) && _cursor.isNull(_cursorIndexOfConfidence) && _cursor.isNull(_cursorIndexOfIntermodal) && _cursor.isNull(_cursorIndexOfFares) && _cursor.isNull(_cursorIndexOfAttributes) && _cursor.isNull(_cursorIndexOfFrequencyType) && _cursor.isNull(_cursorIndexOfFrequency);
                            if (_tmp_1) {
                                _item_1 = null;
                            } else {
                                final String _tmpId;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = _cursor.getString(_cursorIndexOfId);
                                }
                                final String _tmp_2;
                                if (_cursor.isNull(_cursorIndexOfDeparturePoi)) {
                                    _tmp_2 = null;
                                } else {
                                    _tmp_2 = _cursor.getString(_cursorIndexOfDeparturePoi);
                                }
                                final @Nullable Poi _tmpDepartare_poi;
                                _tmpDepartare_poi = poiConverter().fromJson(_tmp_2);
                                final @NonNull Instant _tmpPlanned_departure_time;
                                final Long _tmp_3;
                                if (_cursor.isNull(_cursorIndexOfDepartureTimestampPlanned)) {
                                    _tmp_3 = null;
                                } else {
                                    _tmp_3 = _cursor.getLong(_cursorIndexOfDepartureTimestampPlanned);
                                }
                                // The planned departure is rebuilt from its epoch milliseconds the
                                // same way the nested snapshot loader does it.
                                _tmpPlanned_departure_time = InstantMillisMapper.fromEpochMillis(_tmp_3);
                                final @Nullable Instant _tmpActual_departure_time;
                                final Long _tmp_4;
                                if (_cursor.isNull(_cursorIndexOfDepartureTimestampActual)) {
                                    _tmp_4 = null;
                                } else {
                                    _tmp_4 = _cursor.getLong(_cursorIndexOfDepartureTimestampActual);
                                }
                                _tmpActual_departure_time = InstantMillisMapper.fromEpochMillis(_tmp_4);
                                final @NonNull ZoneId _tmpDeparture_zone;
                                final String _tmp_5;
                                if (_cursor.isNull(_cursorIndexOfDepartureTimezone)) {
                                    _tmp_5 = null;
                                } else {
                                    _tmp_5 = _cursor.getString(_cursorIndexOfDepartureTimezone);
                                }
                                _tmpDeparture_zone = ZoneIdConverter.fromId(_tmp_5);
                                final String _tmp_6;
                                if (_cursor.isNull(_cursorIndexOfArrivalPoi)) {
                                    _tmp_6 = null;
                                } else {
                                    _tmp_6 = _cursor.getString(_cursorIndexOfArrivalPoi);
                                }
                                final @Nullable Poi _tmpArrival_poi;
                                _tmpArrival_poi = poiConverter().fromJson(_tmp_6);
                                final @Nullable Instant _tmpPlanned_arrival_time;
                                final Long _tmp_7;
                                if (_cursor.isNull(_cursorIndexOfArrivalTimestampPlanned)) {
                                    _tmp_7 = null;
                                } else {
                                    _tmp_7 = _cursor.getLong(_cursorIndexOfArrivalTimestampPlanned);
                                }
                                _tmpPlanned_arrival_time = InstantMillisMapper.fromEpochMillis(_tmp_7);
                                final @Nullable Instant _tmpActual_arrival_time;
                                final Long _tmp_8;
                                if (_cursor.isNull(_cursorIndexOfArrivalTimestampActual)) {
                                    _tmp_8 = null;
                                } else {
                                    _tmp_8 = _cursor.getLong(_cursorIndexOfArrivalTimestampActual);
                                }
                                _tmpActual_arrival_time = InstantMillisMapper.fromEpochMillis(_tmp_8);
                                final @Nullable ZoneId _tmpArrival_zone;
                                final String _tmp_9;
                                if (_cursor.isNull(_cursorIndexOfArrivalTimezone)) {
                                    _tmp_9 = null;
                                } else {
                                    _tmp_9 = _cursor.getString(_cursorIndexOfArrivalTimezone);
                                }
                                _tmpArrival_zone = ZoneIdConverter.fromId(_tmp_9);
                                final @Nullable Confidence _tmpConfidence;
                                final String _tmp_10;
                                _tmp_10 = _cursor.getString(_cursorIndexOfConfidence);
                                _tmpConfidence = __Confidence_stringToEnum(_tmp_10);
                                final @Nullable Boolean _tmpIntermodal;
                                final int _tmp_11;
                                _tmp_11 = _cursor.getInt(_cursorIndexOfIntermodal);
                                _tmpIntermodal = _tmp_11 != 0;
                                final String _tmp_12;
                                if (_cursor.isNull(_cursorIndexOfFares)) {
                                    _tmp_12 = null;
                                } else {
                                    _tmp_12 = _cursor.getString(_cursorIndexOfFares);
                                }
                                final @Nullable List<VibeFare> _tmpFares;
                                _tmpFares = fareConverter().fromJson(_tmp_12);
                                final String _tmp_13;
                                if (_cursor.isNull(_cursorIndexOfAttributes)) {
                                    _tmp_13 = null;
                                } else {
                                    _tmp_13 = _cursor.getString(_cursorIndexOfAttributes);
                                }
                                final @Nullable Map<String, String> _tmpAttributes;
                                _tmpAttributes = attributesConverter().fromJson(_tmp_13);
                                final VibeFrequencyInfo _tmpFrequency_info;
                                if (_cursor.isNull(_cursorIndexOfFrequencyType) && _cursor.isNull(_cursorIndexOfFrequency)) {
                                    _tmpFrequency_info = null;
                                } else {
                                    final String _tmp_14;
                                    if (_cursor.isNull(_cursorIndexOfFrequencyType)) {
                                        _tmp_14 = null;
                                    } else {
                                        _tmp_14 = _cursor.getString(_cursorIndexOfFrequencyType);
                                    }
                                    final @Nullable VibeFrequency _tmpFrequencyType;
                                    _tmpFrequencyType = __VibeFrequency_stringToEnum(_tmp_14);
                                    final @Nullable Integer _tmpFrequency;
                                    if (_cursor.isNull(_cursorIndexOfFrequency)) {
                                        _tmpFrequency = null;
                                    } else {
                                        _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
                                    }
                                    _tmpFrequency_info = new VibeFrequencyInfo(_tmpFrequencyType,_tmpFrequency);
                                }
                                _item_1 = new JourneySnapshot(_tmpId,_tmpDepartare_poi,_tmpPlanned_departure_time,_tmpActual_departure_time,_tmpDeparture_zone,_tmpArrival_poi,_tmpPlanned_arrival_time,_tmpActual_arrival_time,_tmpArrival_zone,_tmpFrequency_info,_tmpConfidence,_tmpIntermodal,_tmpFares,_tmpAttributes);
                            }
                            final ArrayList<SessionHolder> _tmpContextCollection;
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
                                _tmpContextCollection = _collectionLegs.get(_tmpKey_1);
                            } else {
                                _tmpContextCollection = null;
                            }
                            _item = new SelectionHolder();
                            _item.setCurrent(_item_1);
                            // Each holder takes the list filled by the leg loader, or an empty
                            // list when the row's id is NULL.
                            _item.setItems(_tmpContextCollection == null ? new ArrayList<SessionHolder>() : _tmpContextCollection);
                            _result.add(_item);
                        }
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _stmt.release();
            }
        });
    }

    /**
     * Loads the snapshots with the given ids, each with its legs and transit details. The result
     * order is whatever SQLite returns for the IN query and is not tied to the order of the input
     * list.
     */
    @Override
    public @NonNull Single<List<SelectionHolder>> findPoisByIds(@NonNull final List<String> journeyIds) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM journey WHERE id IN (");
        final int _inputSize = journeyIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Duplicate ids are bound separately, but IN still returns each row once. Ids without a
        // row produce no entry, so the result can be shorter than the input.
        for (String _item : journeyIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        return RxRoom.createSingle(new Callable<List<SelectionHolder>>() {
            @Override
            public List<SelectionHolder> call() throws Exception {
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfDeparturePoi = CursorUtil.getColumnIndexOrThrow(_cursor, "departurePoi");
                        final int _cursorIndexOfDepartureTimestampPlanned = CursorUtil.getColumnIndexOrThrow(_cursor, "departureTimestampPlanned");
                        final int _cursorIndexOfDepartureTimestampActual = CursorUtil.getColumnIndexOrThrow(_cursor, "departureTimestampActual");
                        final int _cursorIndexOfDepartureTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "departureTimezone");
                        final int _cursorIndexOfArrivalPoi = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalPoi");
                        final int _cursorIndexOfArrivalTimestampPlanned = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalTimestampPlanned");
                        final int _cursorIndexOfArrivalTimestampActual = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalTimestampActual");
                        final int _cursorIndexOfArrivalTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalTimezone");
                        final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
                        final int _cursorIndexOfIntermodal = CursorUtil.getColumnIndexOrThrow(_cursor, "intermodal");
                        final int _cursorIndexOfFares = CursorUtil.getColumnIndexOrThrow(_cursor, "fares");
                        final int _cursorIndexOfAttributes = CursorUtil.getColumnIndexOrThrow(_cursor, "attributes");
                        final int _cursorIndexOfFrequencyType = CursorUtil.getColumnIndexOrThrow(_cursor, "freq_info_frequencyType");
                        final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "freq_info_frequency");
                        final ArrayMap<String, ArrayList<SessionHolder>> _collectionLegs = new ArrayMap<String, ArrayList<SessionHolder>>();
                        while (_cursor.moveToNext()) {
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfId);
                                ArrayList<SessionHolder> _tmpContextList = _collectionLegs.get(_tmpKey);
                                if (_tmpContextList == null) {
                                    _tmpContextList = new ArrayList<SessionHolder>();
                                    _collectionLegs.put(_tmpKey, _tmpContextList);
                                }
                            }
                        }
                        _cursor.moveToPosition(-1);
                        // The leg batch covers every snapshot found, so each holder's list is
                        // complete before it is built.
                        loadLegsByJourneyId(_collectionLegs);
                        final ArrayList<SelectionHolder> _result = new ArrayList<SelectionHolder>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final SelectionHolder _item;
                            final JourneySnapshot _item_1;
                            final boolean _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfDeparturePoi) && _cursor.isNull(_cursorIndexOfDepartureTimestampPlanned) && _cursor.isNull(_cursorIndexOfDepartureTimestampActual) && _cursor.isNull(_cursorIndexOfDepartureTimezone) && _cursor.isNull(_cursorIndexOfArrivalPoi) && _cursor.isNull(_cursorIndexOfArrivalTimestampPlanned) && _cursor.isNull(_cursorIndexOfArrivalTimestampActual) && _cursor.isNull(_cursorIndexOfArrivalTimezone) && _cursor.isNull(_cursorIndexOfConfidence) && _cursor.isNull(_cursorIndexOfIntermodal) && _cursor.isNull(_cursorIndexOfFares) && _cursor.isNull(_cursorIndexOfAttributes) && _cursor.isNull(_cursorIndexOfFrequencyType) && _cursor.isNull(_cursorIndexOfFrequency);
                            if (_tmp_1) {
                                _item_1 = null;
                            } else {
                                final String _tmpId;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = _cursor.getString(_cursorIndexOfId);
                                }
                                final String _tmp_2;
                                if (_cursor.isNull(_cursorIndexOfDeparturePoi)) {
                                    _tmp_2 = null;
                                } else {
                                    _tmp_2 = _cursor.getString(_cursorIndexOfDeparturePoi);
                                }
                                final @Nullable Poi _tmpDepartare_poi;
                                _tmpDepartare_poi = poiConverter().fromJson(_tmp_2);
                                final @NonNull Instant _tmpPlanned_departure_time;
                                final Long _tmp_3;
                                if (_cursor.isNull(_cursorIndexOfDepartureTimestampPlanned)) {
                                    _tmp_3 = null;
                                } else {
                                    _tmp_3 = _cursor.getLong(_cursorIndexOfDepartureTimestampPlanned);
                                }
                                _tmpPlanned_departure_time = InstantMillisMapper.fromEpochMillis(_tmp_3);
                                final @Nullable Instant _tmpActual_departure_time;
                                final Long _tmp_4;
                                if (_cursor.isNull(_cursorIndexOfDepartureTimestampActual)) {
                                    _tmp_4 = null;
                                } else {
                                    _tmp_4 = _cursor.getLong(_cursorIndexOfDepartureTimestampActual);
                                }
                                _tmpActual_departure_time = InstantMillisMapper.fromEpochMillis(_tmp_4);
                                final @NonNull ZoneId _tmpDeparture_zone;
                                final String _tmp_5;
                                if (_cursor.isNull(_cursorIndexOfDepartureTimezone)) {
                                    _tmp_5 = null;
                                } else {
                                    _tmp_5 = _cursor.getString(_cursorIndexOfDepartureTimezone);
                                }
                                _tmpDeparture_zone = ZoneIdConverter.fromId(_tmp_5);
                                final String _tmp_6;
                                if (_cursor.isNull(_cursorIndexOfArrivalPoi)) {
                                    _tmp_6 = null;
                                } else {
                                    _tmp_6 = _cursor.getString(_cursorIndexOfArrivalPoi);
                                }
                                final @Nullable Poi _tmpArrival_poi;
                                _tmpArrival_poi = poiConverter().fromJson(_tmp_6);
                                final @Nullable Instant _tmpPlanned_arrival_time;
                                final Long _tmp_7;
                                if (_cursor.isNull(_cursorIndexOfArrivalTimestampPlanned)) {
                                    _tmp_7 = null;
                                } else {
                                    _tmp_7 = _cursor.getLong(_cursorIndexOfArrivalTimestampPlanned);
                                }
                                _tmpPlanned_arrival_time = InstantMillisMapper.fromEpochMillis(_tmp_7);
                                final @Nullable Instant _tmpActual_arrival_time;
                                final Long _tmp_8;
                                if (_cursor.isNull(_cursorIndexOfArrivalTimestampActual)) {
                                    _tmp_8 = null;
                                } else {
                                    _tmp_8 = _cursor.getLong(_cursorIndexOfArrivalTimestampActual);
                                }
                                _tmpActual_arrival_time = InstantMillisMapper.fromEpochMillis(_tmp_8);
                                final @Nullable ZoneId _tmpArrival_zone;
                                final String _tmp_9;
                                if (_cursor.isNull(_cursorIndexOfArrivalTimezone)) {
                                    _tmp_9 = null;
                                } else {
                                    _tmp_9 = _cursor.getString(_cursorIndexOfArrivalTimezone);
                                }
                                _tmpArrival_zone = ZoneIdConverter.fromId(_tmp_9);
                                final @Nullable Confidence _tmpConfidence;
                                final String _tmp_10;
                                _tmp_10 = _cursor.getString(_cursorIndexOfConfidence);
                                _tmpConfidence = __Confidence_stringToEnum(_tmp_10);
                                final @Nullable Boolean _tmpIntermodal;
                                final int _tmp_11;
                                _tmp_11 = _cursor.getInt(_cursorIndexOfIntermodal);
                                _tmpIntermodal = _tmp_11 != 0;
                                final String _tmp_12;
                                if (_cursor.isNull(_cursorIndexOfFares)) {
                                    _tmp_12 = null;
                                } else {
                                    _tmp_12 = _cursor.getString(_cursorIndexOfFares);
                                }
                                final @Nullable List<VibeFare> _tmpFares;
                                _tmpFares = fareConverter().fromJson(_tmp_12);
                                final String _tmp_13;
                                if (_cursor.isNull(_cursorIndexOfAttributes)) {
                                    _tmp_13 = null;
                                } else {
                                    _tmp_13 = _cursor.getString(_cursorIndexOfAttributes);
                                }
                                final @Nullable Map<String, String> _tmpAttributes;
                                _tmpAttributes = attributesConverter().fromJson(_tmp_13);
                                final VibeFrequencyInfo _tmpFrequency_info;
                                if (_cursor.isNull(_cursorIndexOfFrequencyType) && _cursor.isNull(_cursorIndexOfFrequency)) {
                                    _tmpFrequency_info = null;
                                } else {
                                    final String _tmp_14;
                                    if (_cursor.isNull(_cursorIndexOfFrequencyType)) {
                                        _tmp_14 = null;
                                    } else {
                                        _tmp_14 = _cursor.getString(_cursorIndexOfFrequencyType);
                                    }
                                    final @Nullable VibeFrequency _tmpFrequencyType;
                                    _tmpFrequencyType = __VibeFrequency_stringToEnum(_tmp_14);
                                    final @Nullable Integer _tmpFrequency;
                                    if (_cursor.isNull(_cursorIndexOfFrequency)) {
                                        _tmpFrequency = null;
                                    } else {
                                        _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
                                    }
                                    _tmpFrequency_info = new VibeFrequencyInfo(_tmpFrequencyType,_tmpFrequency);
                                }
                                _item_1 = new JourneySnapshot(_tmpId,_tmpDepartare_poi,_tmpPlanned_departure_time,_tmpActual_departure_time,_tmpDeparture_zone,_tmpArrival_poi,_tmpPlanned_arrival_time,_tmpActual_arrival_time,_tmpArrival_zone,_tmpFrequency_info,_tmpConfidence,_tmpIntermodal,_tmpFares,_tmpAttributes);
                            }
                            final ArrayList<SessionHolder> _tmpContextCollection;
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
                                _tmpContextCollection = _collectionLegs.get(_tmpKey_1);
                            } else {
                                _tmpContextCollection = null;
                            }
                            _item = new SelectionHolder();
                            _item.setCurrent(_item_1);
                            _item.setItems(_tmpContextCollection == null ? new ArrayList<SessionHolder>() : _tmpContextCollection);
                            _result.add(_item);
                        }
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _stmt.release();
            }
        });
    }

    /**
     * Loads every snapshot in the journey table with its legs and transit details, inside one
     * transaction.
     */
    @Override
    public @NonNull Single<List<SelectionHolder>> getAllPois() {
        // Columns are named explicitly, so the fixed indexes below hold no matter how the table's
        // columns are ordered.
        final String _sql = "SELECT `journey`.`id` AS `id`, `journey`.`departurePoi` AS `departurePoi`, `journey`.`departureTimestampPlanned` AS `departureTimestampPlanned`, `journey`.`departureTimestampActual` AS `departureTimestampActual`, `journey`.`departureTimezone` AS `departureTimezone`, `journey`.`arrivalPoi` AS `arrivalPoi`, `journey`.`arrivalTimestampPlanned` AS `arrivalTimestampPlanned`, `journey`.`arrivalTimestampActual` AS `arrivalTimestampActual`, `journey`.`arrivalTimezone` AS `arrivalTimezone`, `journey`.`confidence` AS `confidence`, `journey`.`intermodal` AS `intermodal`, `journey`.`fares` AS `fares`, `journey`.`attributes` AS `attributes`, `journey`.`freq_info_frequencyType` AS `freq_info_frequencyType`, `journey`.`freq_info_frequency` AS `freq_info_frequency` FROM journey";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<SelectionHolder>>() {
            @Override
            public List<SelectionHolder> call() throws Exception {
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
                    try {
                        // These fixed positions match the SELECT list, so no name lookup is
                        // needed.
                        final int _cursorIndexOfId = 0;
                        final int _cursorIndexOfDeparturePoi = 1;
                        final int _cursorIndexOfDepartureTimestampPlanned = 2;
                        final int _cursorIndexOfDepartureTimestampActual = 3;
                        final int _cursorIndexOfDepartureTimezone = 4;
                        final int _cursorIndexOfArrivalPoi = 5;
                        final int _cursorIndexOfArrivalTimestampPlanned = 6;
                        final int _cursorIndexOfArrivalTimestampActual = 7;
                        final int _cursorIndexOfArrivalTimezone = 8;
                        final int _cursorIndexOfConfidence = 9;
                        final int _cursorIndexOfIntermodal = 10;
                        final int _cursorIndexOfFares = 11;
                        final int _cursorIndexOfAttributes = 12;
                        final int _cursorIndexOfFrequencyType = 13;
                        final int _cursorIndexOfFrequency = 14;
                        final ArrayMap<String, ArrayList<SessionHolder>> _collectionLegs = new ArrayMap<String, ArrayList<SessionHolder>>();
                        while (_cursor.moveToNext()) {
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfId);
                                ArrayList<SessionHolder> _tmpContextList = _collectionLegs.get(_tmpKey);
                                if (_tmpContextList == null) {
                                    _tmpContextList = new ArrayList<SessionHolder>();
                                    _collectionLegs.put(_tmpKey, _tmpContextList);
                                }
                            }
                        }
                        _cursor.moveToPosition(-1);
                        // With many snapshots, the leg loader splits its IN list into chunks of
                        // the bind limit on its own.
                        loadLegsByJourneyId(_collectionLegs);
                        final ArrayList<SelectionHolder> _result = new ArrayList<SelectionHolder>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final SelectionHolder _item;
                            final JourneySnapshot _item_1;
                            final boolean _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfDeparturePoi) && _cursor.isNull(_cursorIndexOfDepartureTimestampPlanned) && _cursor.isNull(_cursorIndexOfDepartureTimestampActual) && _cursor.isNull(_cursorIndexOfDepartureTimezone) && _cursor.isNull(_cursorIndexOfArrivalPoi) && _cursor.isNull(_cursorIndexOfArrivalTimestampPlanned) && _cursor.isNull(_cursorIndexOfArrivalTimestampActual) && _cursor.isNull(_cursorIndexOfArrivalTimezone) && _cursor.isNull(_cursorIndexOfConfidence) && _cursor.isNull(_cursorIndexOfIntermodal) && _cursor.isNull(_cursorIndexOfFares) && _cursor.isNull(_cursorIndexOfAttributes) && _cursor.isNull(_cursorIndexOfFrequencyType) && _cursor.isNull(_cursorIndexOfFrequency);
                            if (_tmp_1) {
                                _item_1 = null;
                            } else {
                                final String _tmpId;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = _cursor.getString(_cursorIndexOfId);
                                }
                                final String _tmp_2;
                                if (_cursor.isNull(_cursorIndexOfDeparturePoi)) {
                                    _tmp_2 = null;
                                } else {
                                    _tmp_2 = _cursor.getString(_cursorIndexOfDeparturePoi);
                                }
                                final @Nullable Poi _tmpDepartare_poi;
                                _tmpDepartare_poi = poiConverter().fromJson(_tmp_2);
                                final @NonNull Instant _tmpPlanned_departure_time;
                                final Long _tmp_3;
                                if (_cursor.isNull(_cursorIndexOfDepartureTimestampPlanned)) {
                                    _tmp_3 = null;
                                } else {
                                    _tmp_3 = _cursor.getLong(_cursorIndexOfDepartureTimestampPlanned);
                                }
                                _tmpPlanned_departure_time = InstantMillisMapper.fromEpochMillis(_tmp_3);
                                final @Nullable Instant _tmpActual_departure_time;
                                final Long _tmp_4;
                                if (_cursor.isNull(_cursorIndexOfDepartureTimestampActual)) {
                                    _tmp_4 = null;
                                } else {
                                    _tmp_4 = _cursor.getLong(_cursorIndexOfDepartureTimestampActual);
                                }
                                _tmpActual_departure_time = InstantMillisMapper.fromEpochMillis(_tmp_4);
                                final @NonNull ZoneId _tmpDeparture_zone;
                                final String _tmp_5;
                                if (_cursor.isNull(_cursorIndexOfDepartureTimezone)) {
                                    _tmp_5 = null;
                                } else {
                                    _tmp_5 = _cursor.getString(_cursorIndexOfDepartureTimezone);
                                }
                                _tmpDeparture_zone = ZoneIdConverter.fromId(_tmp_5);
                                final String _tmp_6;
                                if (_cursor.isNull(_cursorIndexOfArrivalPoi)) {
                                    _tmp_6 = null;
                                } else {
                                    _tmp_6 = _cursor.getString(_cursorIndexOfArrivalPoi);
                                }
                                final @Nullable Poi _tmpArrival_poi;
                                _tmpArrival_poi = poiConverter().fromJson(_tmp_6);
                                final @Nullable Instant _tmpPlanned_arrival_time;
                                final Long _tmp_7;
                                if (_cursor.isNull(_cursorIndexOfArrivalTimestampPlanned)) {
                                    _tmp_7 = null;
                                } else {
                                    _tmp_7 = _cursor.getLong(_cursorIndexOfArrivalTimestampPlanned);
                                }
                                _tmpPlanned_arrival_time = InstantMillisMapper.fromEpochMillis(_tmp_7);
                                final @Nullable Instant _tmpActual_arrival_time;
                                final Long _tmp_8;
                                if (_cursor.isNull(_cursorIndexOfArrivalTimestampActual)) {
                                    _tmp_8 = null;
                                } else {
                                    _tmp_8 = _cursor.getLong(_cursorIndexOfArrivalTimestampActual);
                                }
                                _tmpActual_arrival_time = InstantMillisMapper.fromEpochMillis(_tmp_8);
                                final @Nullable ZoneId _tmpArrival_zone;
                                final String _tmp_9;
                                if (_cursor.isNull(_cursorIndexOfArrivalTimezone)) {
                                    _tmp_9 = null;
                                } else {
                                    _tmp_9 = _cursor.getString(_cursorIndexOfArrivalTimezone);
                                }
                                _tmpArrival_zone = ZoneIdConverter.fromId(_tmp_9);
                                final @Nullable Confidence _tmpConfidence;
                                final String _tmp_10;
                                _tmp_10 = _cursor.getString(_cursorIndexOfConfidence);
                                _tmpConfidence = __Confidence_stringToEnum(_tmp_10);
                                final @Nullable Boolean _tmpIntermodal;
                                final int _tmp_11;
                                _tmp_11 = _cursor.getInt(_cursorIndexOfIntermodal);
                                _tmpIntermodal = _tmp_11 != 0;
                                final String _tmp_12;
                                if (_cursor.isNull(_cursorIndexOfFares)) {
                                    _tmp_12 = null;
                                } else {
                                    _tmp_12 = _cursor.getString(_cursorIndexOfFares);
                                }
                                final @Nullable List<VibeFare> _tmpFares;
                                _tmpFares = fareConverter().fromJson(_tmp_12);
                                final String _tmp_13;
                                if (_cursor.isNull(_cursorIndexOfAttributes)) {
                                    _tmp_13 = null;
                                } else {
                                    _tmp_13 = _cursor.getString(_cursorIndexOfAttributes);
                                }
                                final @Nullable Map<String, String> _tmpAttributes;
                                _tmpAttributes = attributesConverter().fromJson(_tmp_13);
                                final VibeFrequencyInfo _tmpFrequency_info;
                                if (_cursor.isNull(_cursorIndexOfFrequencyType) && _cursor.isNull(_cursorIndexOfFrequency)) {
                                    _tmpFrequency_info = null;
                                } else {
                                    final String _tmp_14;
                                    if (_cursor.isNull(_cursorIndexOfFrequencyType)) {
                                        _tmp_14 = null;
                                    } else {
                                        _tmp_14 = _cursor.getString(_cursorIndexOfFrequencyType);
                                    }
                                    final @Nullable VibeFrequency _tmpFrequencyType;
                                    _tmpFrequencyType = __VibeFrequency_stringToEnum(_tmp_14);
                                    final @Nullable Integer _tmpFrequency;
                                    if (_cursor.isNull(_cursorIndexOfFrequency)) {
                                        _tmpFrequency = null;
                                    } else {
                                        _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
                                    }
                                    _tmpFrequency_info = new VibeFrequencyInfo(_tmpFrequencyType,_tmpFrequency);
                                }
                                _item_1 = new JourneySnapshot(_tmpId,_tmpDepartare_poi,_tmpPlanned_departure_time,_tmpActual_departure_time,_tmpDeparture_zone,_tmpArrival_poi,_tmpPlanned_arrival_time,_tmpActual_arrival_time,_tmpArrival_zone,_tmpFrequency_info,_tmpConfidence,_tmpIntermodal,_tmpFares,_tmpAttributes);
                            }
                            final ArrayList<SessionHolder> _tmpContextCollection;
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
                                _tmpContextCollection = _collectionLegs.get(_tmpKey_1);
                            } else {
                                _tmpContextCollection = null;
                            }
                            _item = new SelectionHolder();
                            _item.setCurrent(_item_1);
                            _item.setItems(_tmpContextCollection == null ? new ArrayList<SessionHolder>() : _tmpContextCollection);
                            _result.add(_item);
                        }
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _stmt.release();
            }
        });
    }

    /**
     * Emits every bookmark with deleted = 0, without loading the journeys they point at.
     */
    @Override
    public @NonNull Single<List<BookmarkRow>> getAllJourneys() {
        final String _sql = "SELECT `journey_bookmark`.`id` AS `id`, `journey_bookmark`.`journey_id` AS `journey_id`, `journey_bookmark`.`created_timestamp` AS `created_timestamp`, `journey_bookmark`.`deleted` AS `deleted` FROM journey_bookmark WHERE deleted = 0";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<BookmarkRow>>() {
            @Override
            public List<BookmarkRow> call() throws Exception {
                // One pass and no nested loads, so there is no transaction and no cursor copy.
                final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
                try {
                    final int _cursorIndexOfId = 0;
                    final int _cursorIndexOfJourneyId = 1;
                    final int _cursorIndexOfCreatedTimestamp = 2;
                    final int _cursorIndexOfDeleted = 3;
                    final ArrayList<BookmarkRow> _result = new ArrayList<BookmarkRow>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final BookmarkRow _item;
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpJourneyId;
                        if (_cursor.isNull(_cursorIndexOfJourneyId)) {
                            _tmpJourneyId = null;
                        } else {
                            _tmpJourneyId = _cursor.getString(_cursorIndexOfJourneyId);
                        }
                        final @Nullable Instant _tmpCreatedTimestamp;
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreatedTimestamp)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
                        }
                        _tmpCreatedTimestamp = InstantMillisMapper.fromEpochMillis(_tmp);
                        final @NonNull Boolean _tmpDeleted;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
                        _tmpDeleted = _tmp_1 != 0;
                        // Arguments follow the constructor's order: id, created time, deleted
                        // flag, then journey id.
                        _item = new BookmarkRow(_tmpId,_tmpCreatedTimestamp,_tmpDeleted,_tmpJourneyId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _stmt.release();
            }
        });
    }

    /**
     * Emits every bookmark with deleted = 1, built row by row the same way as the non-deleted
     * list.
     */
    @Override
    public @NonNull Single<List<BookmarkRow>> getActiveJourneys() {
        final String _sql = "SELECT `journey_bookmark`.`id` AS `id`, `journey_bookmark`.`journey_id` AS `journey_id`, `journey_bookmark`.`created_timestamp` AS `created_timestamp`, `journey_bookmark`.`deleted` AS `deleted` FROM journey_bookmark WHERE deleted = 1";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<BookmarkRow>>() {
            @Override
            public List<BookmarkRow> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
                try {
                    final int _cursorIndexOfId = 0;
                    final int _cursorIndexOfJourneyId = 1;
                    final int _cursorIndexOfCreatedTimestamp = 2;
                    final int _cursorIndexOfDeleted = 3;
                    final ArrayList<BookmarkRow> _result = new ArrayList<BookmarkRow>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final BookmarkRow _item;
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpJourneyId;
                        if (_cursor.isNull(_cursorIndexOfJourneyId)) {
                            _tmpJourneyId = null;
                        } else {
                            _tmpJourneyId = _cursor.getString(_cursorIndexOfJourneyId);
                        }
                        final @Nullable Instant _tmpCreatedTimestamp;
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreatedTimestamp)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
                        }
                        _tmpCreatedTimestamp = InstantMillisMapper.fromEpochMillis(_tmp);
                        final @NonNull Boolean _tmpDeleted;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
                        _tmpDeleted = _tmp_1 != 0;
                        _item = new BookmarkRow(_tmpId,_tmpCreatedTimestamp,_tmpDeleted,_tmpJourneyId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _stmt.release();
            }
        });
    }

    /**
     * Emits the ids of journeys whose effective span overlaps the open interval between the two
     * instants. Effective times use actual over planned when actual is present.
     */
    @Override
    public @NonNull Single<List<String>> findIdsBetween(@NonNull final Instant startDate,
            @NonNull final Instant endDate) {
        // With start 100 and end 200, a journey spanning 50 to 100 is excluded because its arrival
        // is not after 100. One spanning 190 to 250 is included because it departs before 200.
        // Spans that only touch an endpoint do not count.
        final String _sql = "SELECT id FROM journey WHERE (CASE WHEN arrivalTimestampActual IS NOT NULL THEN arrivalTimestampActual ELSE arrivalTimestampPlanned END) > ? AND (CASE WHEN departureTimestampActual IS NOT NULL THEN departureTimestampActual ELSE departureTimestampPlanned END) < ?";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Instants become epoch milliseconds, the unit stored in the timestamp columns.
        final Long _tmp = InstantMillisMapper.toEpochMillis(startDate);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        final Long _tmp_1 = InstantMillisMapper.toEpochMillis(endDate);
        if (_tmp_1 == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp_1);
        }
        return RxRoom.createSingle(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
                try {
                    final ArrayList<String> _result = new ArrayList<String>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item;
                        if (_cursor.isNull(0)) {
                            _item = null;
                        } else {
                            _item = _cursor.getString(0);
                        }
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _stmt.release();
            }
        });
    }

    /**
     * Loads one intent by id with its legs and their transit details. Completes empty when the id
     * is unknown.
     */
    @Override
    public @NonNull Maybe<ItemSelection> findJourney(@NonNull final String legId) {
        // LIMIT 1 caps the read at one row, so the leg load covers at most one intent.
        final String _sql = "SELECT * FROM journey_intent WHERE id = ? LIMIT 1";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (legId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, legId);
        }
        return Maybe.fromCallable(new Callable<ItemSelection>() {
            @Override
            public ItemSelection call() throws Exception {
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
                        final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceName");
                        final int _cursorIndexOfDeparturePoi = CursorUtil.getColumnIndexOrThrow(_cursor, "departurePoi");
                        final int _cursorIndexOfDepartureScheduling = CursorUtil.getColumnIndexOrThrow(_cursor, "departureScheduling");
                        final int _cursorIndexOfViaPois = CursorUtil.getColumnIndexOrThrow(_cursor, "viaPois");
                        final int _cursorIndexOfArrivalPoi = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalPoi");
                        final int _cursorIndexOfArrivalScheduling = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalScheduling");
                        final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
                        final int _cursorIndexOfInvalidated = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidated");
                        final int _cursorIndexOfLastInvalidated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_invalidated");
                        final int _cursorIndexOfAttributes = CursorUtil.getColumnIndexOrThrow(_cursor, "attributes");
                        final int _cursorIndexOfRepeatingStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "repeating_startDate");
                        final int _cursorIndexOfRepeatingEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "repeating_endDate");
                        final int _cursorIndexOfRepeatingActiveDaysBit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeating_activeDays");
                        final ArrayMap<String, ArrayList<ConfigHolder>> _collectionLegs = new ArrayMap<String, ArrayList<ConfigHolder>>();
                        while (_cursor.moveToNext()) {
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfId);
                                ArrayList<ConfigHolder> _tmpContextList = _collectionLegs.get(_tmpKey);
                                if (_tmpContextList == null) {
                                    _tmpContextList = new ArrayList<ConfigHolder>();
                                    _collectionLegs.put(_tmpKey, _tmpContextList);
                                }
                            }
                        }
                        _cursor.moveToPosition(-1);
                        // Legs for the found intent load before the row is turned into a Journey,
                        // in the same transaction.
                        loadIntentLegsByJourneyIntentId(_collectionLegs);
                        final ItemSelection _result;
                        if (_cursor.moveToFirst()) {
                            final Journey _item_1;
                            final boolean _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfSourceId) && _cursor.isNull(_cursorIndexOfSourceName) && _cursor.isNull(_cursorIndexOfDeparturePoi) && _cursor.isNull(_cursorIndexOfDepartureScheduling) && _cursor.isNull(_cursorIndexOfViaPois) && _cursor.isNull(_cursorIndexOfArrivalPoi) && _cursor.isNull(_cursorIndexOfArrivalScheduling) && _cursor.isNull(_cursorIndexOfConfidence) && _cursor.isNull(_cursorIndexOfInvalidated) && _cursor.isNull(_cursorIndexOfLastInvalidated) && _cursor.isNull(_cursorIndexOfAttributes) && _cursor.isNull(_cursorIndexOfRepeatingStartDate) && _cursor.isNull(_cursorIndexOfRepeatingEndDate) && _cursor.isNull(_cursorIndexOfRepeatingActiveDaysBit);
                            if (_tmp_1) {
                                _item_1 = null;
                            } else {
                                final String _tmpSource_id;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpSource_id = null;
                                } else {
                                    _tmpSource_id = _cursor.getString(_cursorIndexOfId);
                                }
                                final String _tmpSource_name;
                                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                                    _tmpSource_name = null;
                                } else {
                                    _tmpSource_name = _cursor.getString(_cursorIndexOfSourceId);
                                }
                                final String _tmpTitle;
                                if (_cursor.isNull(_cursorIndexOfSourceName)) {
                                    _tmpTitle = null;
                                } else {
                                    _tmpTitle = _cursor.getString(_cursorIndexOfSourceName);
                                }
                                final String _tmp_2;
                                if (_cursor.isNull(_cursorIndexOfDeparturePoi)) {
                                    _tmp_2 = null;
                                } else {
                                    _tmp_2 = _cursor.getString(_cursorIndexOfDeparturePoi);
                                }
                                final @Nullable Poi _tmpDepartare_poi;
                                _tmpDepartare_poi = poiConverter().fromJson(_tmp_2);
                                final String _tmp_3;
                                if (_cursor.isNull(_cursorIndexOfDepartureScheduling)) {
                                    _tmp_3 = null;
                                } else {
                                    _tmp_3 = _cursor.getString(_cursorIndexOfDepartureScheduling);
                                }
                                final @Nullable Scheduling _tmpDepartare_scheduling;
                                _tmpDepartare_scheduling = schedulingConverter().fromJson(_tmp_3);
                                final String _tmp_4;
                                if (_cursor.isNull(_cursorIndexOfViaPois)) {
                                    _tmp_4 = null;
                                } else {
                                    _tmp_4 = _cursor.getString(_cursorIndexOfViaPois);
                                }
                                final @Nullable List<Poi> _tmpVia_pois;
                                _tmpVia_pois = poiListConverter().fromJson(_tmp_4);
                                final String _tmp_5;
                                if (_cursor.isNull(_cursorIndexOfArrivalPoi)) {
                                    _tmp_5 = null;
                                } else {
                                    _tmp_5 = _cursor.getString(_cursorIndexOfArrivalPoi);
                                }
                                final @Nullable Poi _tmpArrivale_poi;
                                _tmpArrivale_poi = poiConverter().fromJson(_tmp_5);
                                final String _tmp_6;
                                if (_cursor.isNull(_cursorIndexOfArrivalScheduling)) {
                                    _tmp_6 = null;
                                } else {
                                    _tmp_6 = _cursor.getString(_cursorIndexOfArrivalScheduling);
                                }
                                final @Nullable Scheduling _tmpArrivale_scheduling;
                                _tmpArrivale_scheduling = schedulingConverter().fromJson(_tmp_6);
                                final @Nullable Confidence _tmpConfidence;
                                final String _tmp_7;
                                _tmp_7 = _cursor.getString(_cursorIndexOfConfidence);
                                _tmpConfidence = __Confidence_stringToEnum(_tmp_7);
                                final @Nullable Boolean _tmpInvalidated;
                                final int _tmp_8;
                                _tmp_8 = _cursor.getInt(_cursorIndexOfInvalidated);
                                _tmpInvalidated = _tmp_8 != 0;
                                final @Nullable LocalDate _tmpLast_invalidated;
                                final String _tmp_9;
                                if (_cursor.isNull(_cursorIndexOfLastInvalidated)) {
                                    _tmp_9 = null;
                                } else {
                                    _tmp_9 = _cursor.getString(_cursorIndexOfLastInvalidated);
                                }
                                _tmpLast_invalidated = IsoDateUtil.parseDate(_tmp_9);
                                final String _tmp_10;
                                if (_cursor.isNull(_cursorIndexOfAttributes)) {
                                    _tmp_10 = null;
                                } else {
                                    _tmp_10 = _cursor.getString(_cursorIndexOfAttributes);
                                }
                                final @Nullable Map<String, String> _tmpAttributes;
                                _tmpAttributes = attributesConverter().fromJson(_tmp_10);
                                final @Nullable VibeRepeating _tmpRepeating;
                                if (_cursor.isNull(_cursorIndexOfRepeatingStartDate) && _cursor.isNull(_cursorIndexOfRepeatingEndDate) && _cursor.isNull(_cursorIndexOfRepeatingActiveDaysBit)) {
                                    _tmpRepeating = null;
                                } else {
                                    final @Nullable LocalDate _tmpStart_date;
                                    final String _tmp_11;
                                    if (_cursor.isNull(_cursorIndexOfRepeatingStartDate)) {
                                        _tmp_11 = null;
                                    } else {
                                        _tmp_11 = _cursor.getString(_cursorIndexOfRepeatingStartDate);
                                    }
                                    _tmpStart_date = IsoDateUtil.parseDate(_tmp_11);
                                    final @Nullable LocalDate _tmpEnd_date;
                                    final String _tmp_12;
                                    if (_cursor.isNull(_cursorIndexOfRepeatingEndDate)) {
                                        _tmp_12 = null;
                                    } else {
                                        _tmp_12 = _cursor.getString(_cursorIndexOfRepeatingEndDate);
                                    }
                                    _tmpEnd_date = IsoDateUtil.parseDate(_tmp_12);
                                    final @Nullable Set<DayOfWeek> _tmpActive_days;
                                    final int _tmp_13;
                                    _tmp_13 = _cursor.getInt(_cursorIndexOfRepeatingActiveDaysBit);
                                    _tmpActive_days = DaysOfWeek.fromBitmask(_tmp_13);
                                    _tmpRepeating = new VibeRepeating(_tmpStart_date,_tmpEnd_date,_tmpActive_days);
                                }
                                _item_1 = new Journey(_tmpSource_id,_tmpSource_name,_tmpTitle,_tmpDepartare_poi,_tmpDepartare_scheduling,_tmpVia_pois,_tmpArrivale_poi,_tmpArrivale_scheduling,_tmpRepeating,_tmpConfidence,_tmpInvalidated,_tmpLast_invalidated,_tmpAttributes);
                            }
                            final ArrayList<ConfigHolder> _tmpContextCollection;
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
                                _tmpContextCollection = _collectionLegs.get(_tmpKey_1);
                            } else {
                                _tmpContextCollection = null;
                            }
                            final ArrayList<ConfigHolder> _tmpContexts;
                            // An intent with no legs gets an empty list, so callers never see a
                            // null list on a found intent.
                            _tmpContexts = _tmpContextCollection == null ? new ArrayList<ConfigHolder>() : _tmpContextCollection;
                            _result = new ItemSelection();
                            _result.setSelected(_item_1);
                            _result.setItems(_tmpContexts);
                        } else {
                            _result = null;
                        }
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _stmt.release();
            }
        });
    }

    /**
     * Loads one snapshot by id with its legs and their transit details, or completes empty when
     * there is no such row.
     */
    @Override
    public @NonNull Maybe<SelectionHolder> findPoi(@NonNull final String journeyId) {
        final String _sql = "SELECT * FROM journey WHERE id = ? LIMIT 1";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (journeyId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, journeyId);
        }
        return Maybe.fromCallable(new Callable<SelectionHolder>() {
            @Override
            public SelectionHolder call() throws Exception {
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfDeparturePoi = CursorUtil.getColumnIndexOrThrow(_cursor, "departurePoi");
                        final int _cursorIndexOfDepartureTimestampPlanned = CursorUtil.getColumnIndexOrThrow(_cursor, "departureTimestampPlanned");
                        final int _cursorIndexOfDepartureTimestampActual = CursorUtil.getColumnIndexOrThrow(_cursor, "departureTimestampActual");
                        final int _cursorIndexOfDepartureTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "departureTimezone");
                        final int _cursorIndexOfArrivalPoi = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalPoi");
                        final int _cursorIndexOfArrivalTimestampPlanned = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalTimestampPlanned");
                        final int _cursorIndexOfArrivalTimestampActual = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalTimestampActual");
                        final int _cursorIndexOfArrivalTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalTimezone");
                        final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
                        final int _cursorIndexOfIntermodal = CursorUtil.getColumnIndexOrThrow(_cursor, "intermodal");
                        final int _cursorIndexOfFares = CursorUtil.getColumnIndexOrThrow(_cursor, "fares");
                        final int _cursorIndexOfAttributes = CursorUtil.getColumnIndexOrThrow(_cursor, "attributes");
                        final int _cursorIndexOfFrequencyType = CursorUtil.getColumnIndexOrThrow(_cursor, "freq_info_frequencyType");
                        final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "freq_info_frequency");
                        final ArrayMap<String, ArrayList<SessionHolder>> _collectionLegs = new ArrayMap<String, ArrayList<SessionHolder>>();
                        while (_cursor.moveToNext()) {
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfId);
                                ArrayList<SessionHolder> _tmpContextList = _collectionLegs.get(_tmpKey);
                                if (_tmpContextList == null) {
                                    _tmpContextList = new ArrayList<SessionHolder>();
                                    _collectionLegs.put(_tmpKey, _tmpContextList);
                                }
                            }
                        }
                        _cursor.moveToPosition(-1);
                        // Leg loading runs inside this transaction, so the snapshot and its legs
                        // come from the same database state.
                        loadLegsByJourneyId(_collectionLegs);
                        final SelectionHolder _result;
                        if (_cursor.moveToFirst()) {
                            final JourneySnapshot _item_1;
                            final boolean _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfDeparturePoi) && _cursor.isNull(_cursorIndexOfDepartureTimestampPlanned) && _cursor.isNull(_cursorIndexOfDepartureTimestampActual) && _cursor.isNull(_cursorIndexOfDepartureTimezone) && _cursor.isNull(_cursorIndexOfArrivalPoi) && _cursor.isNull(_cursorIndexOfArrivalTimestampPlanned) && _cursor.isNull(_cursorIndexOfArrivalTimestampActual) && _cursor.isNull(_cursorIndexOfArrivalTimezone) && _cursor.isNull(_cursorIndexOfConfidence) && _cursor.isNull(_cursorIndexOfIntermodal) && _cursor.isNull(_cursorIndexOfFares) && _cursor.isNull(_cursorIndexOfAttributes) && _cursor.isNull(_cursorIndexOfFrequencyType) && _cursor.isNull(_cursorIndexOfFrequency);
                            if (_tmp_1) {
                                _item_1 = null;
                            } else {
                                final String _tmpId;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = _cursor.getString(_cursorIndexOfId);
                                }
                                final String _tmp_2;
                                if (_cursor.isNull(_cursorIndexOfDeparturePoi)) {
                                    _tmp_2 = null;
                                } else {
                                    _tmp_2 = _cursor.getString(_cursorIndexOfDeparturePoi);
                                }
                                final @Nullable Poi _tmpDepartare_poi;
                                _tmpDepartare_poi = poiConverter().fromJson(_tmp_2);
                                final @NonNull Instant _tmpPlanned_departure_time;
                                final Long _tmp_3;
                                if (_cursor.isNull(_cursorIndexOfDepartureTimestampPlanned)) {
                                    _tmp_3 = null;
                                } else {
                                    _tmp_3 = _cursor.getLong(_cursorIndexOfDepartureTimestampPlanned);
                                }
                                _tmpPlanned_departure_time = InstantMillisMapper.fromEpochMillis(_tmp_3);
                                final @Nullable Instant _tmpActual_departure_time;
                                final Long _tmp_4;
                                if (_cursor.isNull(_cursorIndexOfDepartureTimestampActual)) {
                                    _tmp_4 = null;
                                } else {
                                    _tmp_4 = _cursor.getLong(_cursorIndexOfDepartureTimestampActual);
                                }
                                _tmpActual_departure_time = InstantMillisMapper.fromEpochMillis(_tmp_4);
                                final @NonNull ZoneId _tmpDeparture_zone;
                                final String _tmp_5;
                                if (_cursor.isNull(_cursorIndexOfDepartureTimezone)) {
                                    _tmp_5 = null;
                                } else {
                                    _tmp_5 = _cursor.getString(_cursorIndexOfDepartureTimezone);
                                }
                                _tmpDeparture_zone = ZoneIdConverter.fromId(_tmp_5);
                                final String _tmp_6;
                                if (_cursor.isNull(_cursorIndexOfArrivalPoi)) {
                                    _tmp_6 = null;
                                } else {
                                    _tmp_6 = _cursor.getString(_cursorIndexOfArrivalPoi);
                                }
                                final @Nullable Poi _tmpArrival_poi;
                                _tmpArrival_poi = poiConverter().fromJson(_tmp_6);
                                final @Nullable Instant _tmpPlanned_arrival_time;
                                final Long _tmp_7;
                                if (_cursor.isNull(_cursorIndexOfArrivalTimestampPlanned)) {
                                    _tmp_7 = null;
                                } else {
                                    _tmp_7 = _cursor.getLong(_cursorIndexOfArrivalTimestampPlanned);
                                }
                                _tmpPlanned_arrival_time = InstantMillisMapper.fromEpochMillis(_tmp_7);
                                final @Nullable Instant _tmpActual_arrival_time;
                                final Long _tmp_8;
                                if (_cursor.isNull(_cursorIndexOfArrivalTimestampActual)) {
                                    _tmp_8 = null;
                                } else {
                                    _tmp_8 = _cursor.getLong(_cursorIndexOfArrivalTimestampActual);
                                }
                                _tmpActual_arrival_time = InstantMillisMapper.fromEpochMillis(_tmp_8);
                                final @Nullable ZoneId _tmpArrival_zone;
                                final String _tmp_9;
                                if (_cursor.isNull(_cursorIndexOfArrivalTimezone)) {
                                    _tmp_9 = null;
                                } else {
                                    _tmp_9 = _cursor.getString(_cursorIndexOfArrivalTimezone);
                                }
                                _tmpArrival_zone = ZoneIdConverter.fromId(_tmp_9);
                                final @Nullable Confidence _tmpConfidence;
                                final String _tmp_10;
                                _tmp_10 = _cursor.getString(_cursorIndexOfConfidence);
                                _tmpConfidence = __Confidence_stringToEnum(_tmp_10);
                                final @Nullable Boolean _tmpIntermodal;
                                final int _tmp_11;
                                _tmp_11 = _cursor.getInt(_cursorIndexOfIntermodal);
                                _tmpIntermodal = _tmp_11 != 0;
                                final String _tmp_12;
                                if (_cursor.isNull(_cursorIndexOfFares)) {
                                    _tmp_12 = null;
                                } else {
                                    _tmp_12 = _cursor.getString(_cursorIndexOfFares);
                                }
                                final @Nullable List<VibeFare> _tmpFares;
                                _tmpFares = fareConverter().fromJson(_tmp_12);
                                final String _tmp_13;
                                if (_cursor.isNull(_cursorIndexOfAttributes)) {
                                    _tmp_13 = null;
                                } else {
                                    _tmp_13 = _cursor.getString(_cursorIndexOfAttributes);
                                }
                                final @Nullable Map<String, String> _tmpAttributes;
                                _tmpAttributes = attributesConverter().fromJson(_tmp_13);
                                final VibeFrequencyInfo _tmpFrequency_info;
                                if (_cursor.isNull(_cursorIndexOfFrequencyType) && _cursor.isNull(_cursorIndexOfFrequency)) {
                                    _tmpFrequency_info = null;
                                } else {
                                    final String _tmp_14;
                                    if (_cursor.isNull(_cursorIndexOfFrequencyType)) {
                                        _tmp_14 = null;
                                    } else {
                                        _tmp_14 = _cursor.getString(_cursorIndexOfFrequencyType);
                                    }
                                    final @Nullable VibeFrequency _tmpFrequencyType;
                                    _tmpFrequencyType = __VibeFrequency_stringToEnum(_tmp_14);
                                    final @Nullable Integer _tmpFrequency;
                                    if (_cursor.isNull(_cursorIndexOfFrequency)) {
                                        _tmpFrequency = null;
                                    } else {
                                        _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
                                    }
                                    _tmpFrequency_info = new VibeFrequencyInfo(_tmpFrequencyType,_tmpFrequency);
                                }
                                _item_1 = new JourneySnapshot(_tmpId,_tmpDepartare_poi,_tmpPlanned_departure_time,_tmpActual_departure_time,_tmpDeparture_zone,_tmpArrival_poi,_tmpPlanned_arrival_time,_tmpActual_arrival_time,_tmpArrival_zone,_tmpFrequency_info,_tmpConfidence,_tmpIntermodal,_tmpFares,_tmpAttributes);
                            }
                            final ArrayList<SessionHolder> _tmpContextCollection;
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
                                _tmpContextCollection = _collectionLegs.get(_tmpKey_1);
                            } else {
                                _tmpContextCollection = null;
                            }
                            _result = new SelectionHolder();
                            _result.setCurrent(_item_1);
                            _result.setItems(_tmpContextCollection == null ? new ArrayList<SessionHolder>() : _tmpContextCollection);
                        } else {
                            _result = null;
                        }
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _stmt.release();
            }
        });
    }

    /**
     * Reports whether a snapshot with this id exists in the journey table.
     */
    @Override
    public @NonNull Single<Boolean> hasJourney(@NonNull final String itemId) {
        // EXISTS yields one row holding 0 or 1, which is mapped to false or true.
        final String _sql = "SELECT EXISTS(SELECT 1 FROM journey WHERE id = ? LIMIT 1)";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (itemId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, itemId);
        }
        return RxRoom.createSingle(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
                try {
                    final @Nullable Boolean _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        if (_tmp == null) {
                            _result = null;
                        } else {
                            _result = _tmp != 0;
                        }
                    } else {
                        _result = null;
                    }
                    // A missing or NULL result is reported as EmptyResultSetException carrying the
                    // query text.
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _stmt.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _stmt.release();
            }
        });
    }

    /**
     * Inserts or replaces snapshots as one transaction. If any row fails to bind or insert,
     * endTransaction runs without success and none of the rows are kept.
     */
    @Override
    public @NonNull Completable insertPois(@NonNull final JourneySnapshot... pois) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    // The adapter binds and executes each array element in turn with its REPLACE
                    // statement.
                    __insertionAdapterOfJourneySnapshot.insert(pois);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    /**
     * Inserts or replaces intents in one transaction. A failing enum switch or converter in any
     * element abandons the whole batch.
     */
    @Override
    public @NonNull Completable insertPlaces(@NonNull final Journey... places) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfJourney.insert(places);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    /**
     * Writes journey legs with INSERT OR REPLACE in one transaction. A leg whose id already exists
     * replaces the stored row.
     */
    @Override
    public @NonNull Completable updatePlaces(final @NonNull List<VibeLegData> places) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfVibeLegData.insert(places);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    /**
     * Writes bookmark rows through the bookmark adapter in one transaction.
     */
    @Override
    public @NonNull Completable insertJourneys(@NonNull final BookmarkRow... events) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfBookmarkRow.insert(events);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    /**
     * Runs the delete-bookmark statement for one uid, inside a transaction.
     */
    @Override
    public @NonNull Completable deleteJourney(@NonNull final String uid) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Acquiring inside call binds fresh arguments on each subscription, unlike the
                // read methods, which bind once when called.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBookmarkJourney.acquire();
                int _argIndex = 1;
                if (uid == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, uid);
                }
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                    // Releasing after endTransaction, inside finally, returns the shared statement
                    // for the next caller even when execution throws.
                    __preparedStmtOfDeleteBookmarkJourney.release(_stmt);
                }
            }
        });
    }

    /**
     * Runs the mark-deleted statement for one id and emits the number of rows it changed, so 0
     * means nothing matched.
     */
    @Override
    public @NonNull Single<Integer> countLegs(@NonNull final String id) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfMarkBookmarkDeleted.acquire();
                int _argIndex = 1;
                if (id == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, id);
                }
                __db.beginTransaction();
                try {
                    final Integer _result = _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfMarkBookmarkDeleted.release(_stmt);
                }
            }
        });
    }

    /**
     * Inserts or replaces one intent leg in a transaction and emits the row id that SQLite reports
     * for the insert.
     */
    @Override
    public @NonNull Single<Long> countEvents(@NonNull final RouteLeg leg) {
        return Single.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                __db.beginTransaction();
                try {
                    // insertAndReturnId yields the inserted row's id. When progress is 0, nullif
                    // binds NULL, so the emitted id is the key SQLite assigned.
                    final Long _result = __insertionAdapterOfRouteLeg.insertAndReturnId(leg);
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    /**
     * Runs the invalidate statement with the flag as 1 or 0 in position 1, the date as ISO text or
     * NULL in position 2, and the event id in position 3.
     */
    @Override
    public @NonNull Completable saveJourneyDate(@NonNull final String eventId,
            final boolean deleted, @Nullable final LocalDate date) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfInvalidateJourneyIntent.acquire();
                int _argIndex = 1;
                final int _tmp = deleted ? 1 : 0;
                _stmt.bindLong(_argIndex, _tmp);
                _argIndex = 2;
                final String _tmp_1 = IsoDateUtil.formatDate(date);
                if (_tmp_1 == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, _tmp_1);
                }
                _argIndex = 3;
                if (eventId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, eventId);
                }
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfInvalidateJourneyIntent.release(_stmt);
                }
            }
        });
    }

    /**
     * Executes the cache-expiry statement with the timestamp as its one argument, using
     * executeInsert inside a transaction.
     */
    @Override
    public @NonNull Completable deleteBefore(final long timestamp) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfBookmarksCacheExpiry.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, timestamp);
                __db.beginTransaction();
                try {
                    _stmt.executeInsert();
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfBookmarksCacheExpiry.release(_stmt);
                }
            }
        });
    }

    /**
     * Writes the given intent legs with INSERT OR REPLACE in one transaction. Legs with progress 0
     * get new ids, and others replace the row with that id.
     */
    @Override
    public @NonNull Completable deleteEvents(@NonNull final List<RouteLeg> legs) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfRouteLeg.insert(legs);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    /**
     * Loads every intent with its legs and their transit details, with no invalidation filter.
     */
    @Override
    public @NonNull Single<List<ItemSelection>> getAllJourneyDays() {
        // Columns are named explicitly in the order the fixed indexes below expect.
        final String _sql = "SELECT `journey_intent`.`id` AS `id`, `journey_intent`.`sourceId` AS `sourceId`, `journey_intent`.`sourceName` AS `sourceName`, `journey_intent`.`departurePoi` AS `departurePoi`, `journey_intent`.`departureScheduling` AS `departureScheduling`, `journey_intent`.`viaPois` AS `viaPois`, `journey_intent`.`arrivalPoi` AS `arrivalPoi`, `journey_intent`.`arrivalScheduling` AS `arrivalScheduling`, `journey_intent`.`confidence` AS `confidence`, `journey_intent`.`invalidated` AS `invalidated`, `journey_intent`.`last_invalidated` AS `last_invalidated`, `journey_intent`.`attributes` AS `attributes`, `journey_intent`.`repeating_startDate` AS `repeating_startDate`, `journey_intent`.`repeating_endDate` AS `repeating_endDate`, `journey_intent`.`repeating_activeDays` AS `repeating_activeDays` FROM journey_intent";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<ItemSelection>>() {
            @Override
            public List<ItemSelection> call() throws Exception {
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
                    try {
                        final int _cursorIndexOfId = 0;
                        final int _cursorIndexOfSourceId = 1;
                        final int _cursorIndexOfSourceName = 2;
                        final int _cursorIndexOfDeparturePoi = 3;
                        final int _cursorIndexOfDepartureScheduling = 4;
                        final int _cursorIndexOfViaPois = 5;
                        final int _cursorIndexOfArrivalPoi = 6;
                        final int _cursorIndexOfArrivalScheduling = 7;
                        final int _cursorIndexOfConfidence = 8;
                        final int _cursorIndexOfInvalidated = 9;
                        final int _cursorIndexOfLastInvalidated = 10;
                        final int _cursorIndexOfAttributes = 11;
                        final int _cursorIndexOfRepeatingStartDate = 12;
                        final int _cursorIndexOfRepeatingEndDate = 13;
                        final int _cursorIndexOfRepeatingActiveDaysBit = 14;
                        final ArrayMap<String, ArrayList<ConfigHolder>> _collectionLegs = new ArrayMap<String, ArrayList<ConfigHolder>>();
                        while (_cursor.moveToNext()) {
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfId);
                                ArrayList<ConfigHolder> _tmpContextList = _collectionLegs.get(_tmpKey);
                                if (_tmpContextList == null) {
                                    _tmpContextList = new ArrayList<ConfigHolder>();
                                    _collectionLegs.put(_tmpKey, _tmpContextList);
                                }
                            }
                        }
                        _cursor.moveToPosition(-1);
                        // The intent-leg loader chunks its key list by itself, so a large intent
                        // table needs no splitting here.
                        loadIntentLegsByJourneyIntentId(_collectionLegs);
                        final ArrayList<ItemSelection> _result = new ArrayList<ItemSelection>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final ItemSelection _item;
                            final Journey _item_1;
                            final boolean _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfSourceId) && _cursor.isNull(_cursorIndexOfSourceName) && _cursor.isNull(_cursorIndexOfDeparturePoi) && _cursor.isNull(_cursorIndexOfDepartureScheduling) && _cursor.isNull(_cursorIndexOfViaPois) && _cursor.isNull(_cursorIndexOfArrivalPoi) && _cursor.isNull(_cursorIndexOfArrivalScheduling) && _cursor.isNull(_cursorIndexOfConfidence) && _cursor.isNull(_cursorIndexOfInvalidated) && _cursor.isNull(_cursorIndexOfLastInvalidated) && _cursor.isNull(_cursorIndexOfAttributes) && _cursor.isNull(_cursorIndexOfRepeatingStartDate) && _cursor.isNull(_cursorIndexOfRepeatingEndDate) && _cursor.isNull(_cursorIndexOfRepeatingActiveDaysBit);
                            if (_tmp_1) {
                                _item_1 = null;
                            } else {
                                final String _tmpSource_id;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpSource_id = null;
                                } else {
                                    _tmpSource_id = _cursor.getString(_cursorIndexOfId);
                                }
                                final String _tmpSource_name;
                                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                                    _tmpSource_name = null;
                                } else {
                                    _tmpSource_name = _cursor.getString(_cursorIndexOfSourceId);
                                }
                                final String _tmpTitle;
                                if (_cursor.isNull(_cursorIndexOfSourceName)) {
                                    _tmpTitle = null;
                                } else {
                                    _tmpTitle = _cursor.getString(_cursorIndexOfSourceName);
                                }
                                final String _tmp_2;
                                if (_cursor.isNull(_cursorIndexOfDeparturePoi)) {
                                    _tmp_2 = null;
                                } else {
                                    _tmp_2 = _cursor.getString(_cursorIndexOfDeparturePoi);
                                }
                                final @Nullable Poi _tmpDepartare_poi;
                                _tmpDepartare_poi = poiConverter().fromJson(_tmp_2);
                                final String _tmp_3;
                                if (_cursor.isNull(_cursorIndexOfDepartureScheduling)) {
                                    _tmp_3 = null;
                                } else {
                                    _tmp_3 = _cursor.getString(_cursorIndexOfDepartureScheduling);
                                }
                                final @Nullable Scheduling _tmpDepartare_scheduling;
                                _tmpDepartare_scheduling = schedulingConverter().fromJson(_tmp_3);
                                final String _tmp_4;
                                if (_cursor.isNull(_cursorIndexOfViaPois)) {
                                    _tmp_4 = null;
                                } else {
                                    _tmp_4 = _cursor.getString(_cursorIndexOfViaPois);
                                }
                                final @Nullable List<Poi> _tmpVia_pois;
                                _tmpVia_pois = poiListConverter().fromJson(_tmp_4);
                                final String _tmp_5;
                                if (_cursor.isNull(_cursorIndexOfArrivalPoi)) {
                                    _tmp_5 = null;
                                } else {
                                    _tmp_5 = _cursor.getString(_cursorIndexOfArrivalPoi);
                                }
                                final @Nullable Poi _tmpArrivale_poi;
                                _tmpArrivale_poi = poiConverter().fromJson(_tmp_5);
                                final String _tmp_6;
                                if (_cursor.isNull(_cursorIndexOfArrivalScheduling)) {
                                    _tmp_6 = null;
                                } else {
                                    _tmp_6 = _cursor.getString(_cursorIndexOfArrivalScheduling);
                                }
                                final @Nullable Scheduling _tmpArrivale_scheduling;
                                _tmpArrivale_scheduling = schedulingConverter().fromJson(_tmp_6);
                                final @Nullable Confidence _tmpConfidence;
                                final String _tmp_7;
                                _tmp_7 = _cursor.getString(_cursorIndexOfConfidence);
                                _tmpConfidence = __Confidence_stringToEnum(_tmp_7);
                                final @Nullable Boolean _tmpInvalidated;
                                final int _tmp_8;
                                _tmp_8 = _cursor.getInt(_cursorIndexOfInvalidated);
                                _tmpInvalidated = _tmp_8 != 0;
                                final @Nullable LocalDate _tmpLast_invalidated;
                                final String _tmp_9;
                                if (_cursor.isNull(_cursorIndexOfLastInvalidated)) {
                                    _tmp_9 = null;
                                } else {
                                    _tmp_9 = _cursor.getString(_cursorIndexOfLastInvalidated);
                                }
                                _tmpLast_invalidated = IsoDateUtil.parseDate(_tmp_9);
                                final String _tmp_10;
                                if (_cursor.isNull(_cursorIndexOfAttributes)) {
                                    _tmp_10 = null;
                                } else {
                                    _tmp_10 = _cursor.getString(_cursorIndexOfAttributes);
                                }
                                final @Nullable Map<String, String> _tmpAttributes;
                                _tmpAttributes = attributesConverter().fromJson(_tmp_10);
                                final @Nullable VibeRepeating _tmpRepeating;
                                if (_cursor.isNull(_cursorIndexOfRepeatingStartDate) && _cursor.isNull(_cursorIndexOfRepeatingEndDate) && _cursor.isNull(_cursorIndexOfRepeatingActiveDaysBit)) {
                                    _tmpRepeating = null;
                                } else {
                                    final @Nullable LocalDate _tmpStart_date;
                                    final String _tmp_11;
                                    if (_cursor.isNull(_cursorIndexOfRepeatingStartDate)) {
                                        _tmp_11 = null;
                                    } else {
                                        _tmp_11 = _cursor.getString(_cursorIndexOfRepeatingStartDate);
                                    }
                                    _tmpStart_date = IsoDateUtil.parseDate(_tmp_11);
                                    final @Nullable LocalDate _tmpEnd_date;
                                    final String _tmp_12;
                                    if (_cursor.isNull(_cursorIndexOfRepeatingEndDate)) {
                                        _tmp_12 = null;
                                    } else {
                                        _tmp_12 = _cursor.getString(_cursorIndexOfRepeatingEndDate);
                                    }
                                    _tmpEnd_date = IsoDateUtil.parseDate(_tmp_12);
                                    final @Nullable Set<DayOfWeek> _tmpActive_days;
                                    final int _tmp_13;
                                    _tmp_13 = _cursor.getInt(_cursorIndexOfRepeatingActiveDaysBit);
                                    _tmpActive_days = DaysOfWeek.fromBitmask(_tmp_13);
                                    _tmpRepeating = new VibeRepeating(_tmpStart_date,_tmpEnd_date,_tmpActive_days);
                                }
                                _item_1 = new Journey(_tmpSource_id,_tmpSource_name,_tmpTitle,_tmpDepartare_poi,_tmpDepartare_scheduling,_tmpVia_pois,_tmpArrivale_poi,_tmpArrivale_scheduling,_tmpRepeating,_tmpConfidence,_tmpInvalidated,_tmpLast_invalidated,_tmpAttributes);
                            }
                            final ArrayList<ConfigHolder> _tmpContextCollection;
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
                                _tmpContextCollection = _collectionLegs.get(_tmpKey_1);
                            } else {
                                _tmpContextCollection = null;
                            }
                            final ArrayList<ConfigHolder> _tmpContexts;
                            // A missing leg list falls back to an empty one, matching the other
                            // intent readers.
                            _tmpContexts = _tmpContextCollection == null ? new ArrayList<ConfigHolder>() : _tmpContextCollection;
                            _item = new ItemSelection();
                            _item.setSelected(_item_1);
                            _item.setItems(_tmpContexts);
                            _result.add(_item);
                        }
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _stmt.release();
            }
        });
    }
}
