/*
 * Creates, hands out and resets the repo and sensing databases, both opened through SQLCipher's
 * SupportFactory with a key taken from the user id. The constructor only fixes the two file paths
 * and wraps createRepoDatabase and createSensingDatabase in ReloadableProxy instances, which
 * getComponent and getServiceLocator expose. A reset through getInitCompletable pauses one proxy,
 * closes and removes its database, resumes it, then does the same for the other. Every read or
 * write of roomRepo, roomMotion and closeCompletable happens while holding the lock on this
 * instance.
 */
package com.cyletec.internal;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.cyletec.data.config.impl.ConfigCache;
import com.cyletec.data.persistence.room.repo.RepoDatabase;
import com.cyletec.data.persistence.room.repo.migration.RepoMigrations;
import com.cyletec.data.persistence.room.sensing.SensingDatabase;
import com.cyletec.data.persistence.room.sensing.migration.SensingMigrations;
import com.cyletec.data.persistence.room.util.ReloadableProxy;
import com.cyletec.data.persistence.room.util.VacuumHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.rxjava3.core.Completable;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SupportFactory;

/**
 * Owns the two encrypted Room databases. It hands out proxies built on the create methods, which
 * rebuild a database whenever its field is null. getInitCompletable() deletes both files.
 */
public final class RepositoryComponent {
    private final ContextProvider contextProvider;
    private final ObjectMapper objectMapper;
    private final MetricsSink2 metricsSource;
    private final SettingsStore configRepository;
    private final File sensingFile;
    private final File repoFile;

    /**
     * Built once in the constructor and never replaced; a reset pauses them and clears the
     * database field behind them instead of swapping proxies.
     */
    private final ReloadableProxy<ServiceLocator2> sensingProxy;
    private final ReloadableProxy<AppComponent> repoProxy;

    /**
     * Open database instances, null until first created and again after each reset; the sensing
     * database is held in roomMotion.
     */
    private RepoDatabase roomRepo;
    private SensingDatabase roomMotion;

    /**
     * Non-null only while a reset has been requested and not yet finished; concurrent callers of
     * getInitCompletable receive this same instance.
     */
    private Completable closeCompletable;

    public RepositoryComponent(final ContextProvider contextProvider,
                               final ObjectMapper objectMapper,
                               final MetricsPublisher metricsSource,
                               final ConfigCache configRepository) {
        this.contextProvider = contextProvider;
        this.objectMapper = objectMapper;
        this.metricsSource = metricsSource;
        this.configRepository = configRepository;

        // Both files live in the app's no-backup directory, which Android Auto Backup leaves out.
        final File noBackupFilesDir = contextProvider.getContext().getNoBackupFilesDir();

        final File repoFile = new File(noBackupFilesDir, "cyletec_repo.db");
        final File sensingFile = new File(noBackupFilesDir, "cyletec_sensing.db");

        this.repoFile = repoFile;
        this.sensingFile = sensingFile;

        // Only method references are stored here; no database is opened during construction.
        this.sensingProxy = ReloadableProxy.create(this::createSensingDatabase);
        this.repoProxy = ReloadableProxy.create(this::createRepoDatabase);
    }

    /**
     * Adds one converter instance per class, each sharing objectMapper and metricsSource, to a
     * builder the caller has already configured, then builds it.
     */
    private static RepoDatabase buildRepoDatabase(final RoomDatabase.Builder<RepoDatabase> roomRepo,
                                                  final ObjectMapper objectMapper,
                                                  final MetricsSink2 metricsSource) {
        return roomRepo
                .addTypeConverter(new DeparturesRequestJsonMapper(objectMapper, metricsSource))
                .addTypeConverter(new VibeFareJsonMapper(objectMapper, metricsSource))
                .addTypeConverter(new ItemActionListJson(objectMapper, metricsSource))
                .addTypeConverter(new IntArrayJsonConverter(objectMapper, metricsSource))
                .addTypeConverter(new ItemActionJsonConverter(objectMapper, metricsSource))
                .addTypeConverter(new ModeOfTransportJsonMapper(objectMapper, metricsSource))
                .addTypeConverter(new PoiCategoryJsonConverter(objectMapper, metricsSource))
                .addTypeConverter(new PoiJsonConverter(objectMapper, metricsSource))
                .addTypeConverter(new PoiJsonConverter2(objectMapper, metricsSource))
                .addTypeConverter(new RoutingRequestJsonMapper(objectMapper, metricsSource))
                .addTypeConverter(new SchedulingJsonConverter(objectMapper, metricsSource))
                .addTypeConverter(new MetricsJsonMapper(objectMapper, metricsSource))
                .addTypeConverter(new VibeSectionListJson(objectMapper, metricsSource))
                .addTypeConverter(new SharedMobilityJsonConverter(objectMapper, metricsSource))
                .addTypeConverter(new StringListJsonConverter(objectMapper, metricsSource))
                .addTypeConverter(new StringMapJson(objectMapper, metricsSource))
                .addTypeConverter(new TrafficCongestionJsonConverter(objectMapper, metricsSource))
                .addTypeConverter(new SeatReservationJsonConverter(objectMapper, metricsSource))
                .addTypeConverter(new JourneyJsonCodec(objectMapper, metricsSource))
                .build();
    }

    private void closeRepoDatabase() {
        synchronized (this) {
            if (roomRepo != null && roomRepo.isOpen()) {
                try {
                    roomRepo.close();
                } catch (final Exception _ignored) {
                }
            }
            // Cleared even when close() threw, because that exception is swallowed, so the next
            // createRepoDatabase builds a new instance instead of returning the old one.
            roomRepo = null;

            boolean deleted = false;

            // When the file is already missing, deleted stays false but the exists() check below
            // also fails, so nothing more is done.
            if (repoFile.exists()) {
                deleted = repoFile.delete();
            }

            // Acts only when a file is still present, whether the delete failed or was never
            // tried. Renaming to a name like cyletec_repo.db.<currentTimeMillis> frees the
            // original path for a fresh database. Whichever file is left is marked for deletion at
            // exit.
            if (!deleted && repoFile.exists()) {
                // Move file if it cannot be deleted
                final File moved = new File(repoFile.getParent(), repoFile.getName() + "." + System.currentTimeMillis());

                if (!repoFile.renameTo(moved)) {
                    repoFile.deleteOnExit();
                } else {
                    moved.deleteOnExit();
                }
            }
        }
    }

    /**
     * Same steps as closeRepoDatabase applied to roomMotion and sensingFile: close with errors
     * ignored, clear the field, delete, and if the file is still there rename it to a name such as
     * cyletec_sensing.db.<millis> and mark it for deletion at exit.
     */
    private void closeSensingDatabase() {
        synchronized (this) {
            if (roomMotion != null && roomMotion.isOpen()) {
                try {
                    roomMotion.close();
                } catch (final Exception _ignored) {
                }
            }
            roomMotion = null;

            boolean deleted = false;

            if (sensingFile.exists()) {
                deleted = sensingFile.delete();
            }

            if (!deleted && sensingFile.exists()) {
                // Move file if it cannot be deleted
                final File moved = new File(sensingFile.getParent(), sensingFile.getName() + "." + System.currentTimeMillis());

                if (!sensingFile.renameTo(moved)) {
                    sensingFile.deleteOnExit();
                } else {
                    moved.deleteOnExit();
                }
            }
        }
    }

    /**
     * Returns roomRepo when it is set and builds it otherwise; holding the lock across the build
     * means two calls racing after a reset create only one instance.
     */
    private AppComponent createRepoDatabase() {
        synchronized (this) {
            if (roomRepo == null) {

                // blockingGet blocks the calling thread until the user id arrives; its characters
                // become the SQLCipher passphrase bytes, so the key changes whenever the user id
                // changes.
                byte[] key = SQLiteDatabase.getBytes(configRepository.getUserId().blockingGet().toCharArray());

                // Listed migrations run first; from the fallback versions and on any downgrade
                // Room drops and recreates the tables instead, losing stored data. The vacuum
                // callback is added before buildRepoDatabase registers the converters and builds.
                roomRepo = buildRepoDatabase(
                        Room.databaseBuilder(
                                contextProvider.getContext(),
                                RepoDatabase.class,
                                repoFile.getAbsolutePath())
                            .openHelperFactory(new SupportFactory(
                                    key,
                                    new DatabaseKeyHook(repoFile)))
                            .addMigrations(RepoMigrations.getMigrations())
                            .fallbackToDestructiveMigrationFrom(
                                    RepoMigrations.getFallbackVersions())
                            .fallbackToDestructiveMigrationOnDowngrade()
                            .addCallback(VacuumHelper.createVacuumCallback()),
                        objectMapper,
                        metricsSource);
            }

            return roomRepo;
        }
    }

    private ServiceLocator2 createSensingDatabase() {
        synchronized (this) {
            if (roomMotion == null) {

                // Same key derivation as the repo database, so both files share one passphrase.
                byte[] key = SQLiteDatabase.getBytes(configRepository.getUserId().blockingGet().toCharArray());

                // Built like the repo database, but with the sensing migrations and fallback
                // versions and without added type converters.
                roomMotion = Room
                        .databaseBuilder(
                                contextProvider.getContext(),
                                SensingDatabase.class,
                                sensingFile.getAbsolutePath())
                        .openHelperFactory(
                                new SupportFactory(
                                        key,
                                        new DatabaseKeyHook(sensingFile)))
                        .addMigrations(
                                SensingMigrations.getMigrations())
                        .fallbackToDestructiveMigrationFrom(
                                SensingMigrations.getFallbackVersions())
                        .fallbackToDestructiveMigrationOnDowngrade()
                        .addCallback(VacuumHelper.createVacuumCallback())
                        .build();
            }

            return roomMotion;
        }
    }

    /**
     * Nothing runs until the returned Completable is subscribed. cache() lets every subscriber
     * share one run and replays its result; doOnTerminate sits before cache, so the field is
     * cleared as soon as the work ends and the next call builds a new Completable that resets
     * again.
     */
    public Completable getInitCompletable() {
        synchronized (this) {
            if (closeCompletable == null) {
                closeCompletable = Completable.fromAction(() -> {
                    // Taken again inside the action because it runs on the subscribing thread
                    // after getInitCompletable has released the lock; it keeps the create methods
                    // from running between a close and its resume.
                    synchronized (this) {
                        if (repoProxy != null) {
                            // Each proxy is paused only around its own database; the repo side is
                            // closed and resumed before the sensing proxy is paused.
                            repoProxy.pause();
                        }

                        closeRepoDatabase();

                        if (repoProxy != null) {
                            repoProxy.resume();
                        }

                        if (sensingProxy != null) {
                            sensingProxy.pause();
                        }

                        closeSensingDatabase();

                        if (sensingProxy != null) {
                            sensingProxy.resume();
                        }
                    }
                }).doOnTerminate(() -> {
                    synchronized (this) {
                        // Cleared on completion and on error alike, so a failed reset can be run
                        // again by calling getInitCompletable.
                        closeCompletable = null;
                    }
                }).cache();
            }
            return closeCompletable;
        }
    }


    /**
     * Returns repoProxy's proxy rather than roomRepo; the database behind it comes from
     * createRepoDatabase.
     */
    public AppComponent getComponent() {
        return repoProxy.getProxy();
    }

    /**
     * Likewise backed by createSensingDatabase through sensingProxy.
     */
    public ServiceLocator2 getServiceLocator() {
        return sensingProxy.getProxy();
    }
}
