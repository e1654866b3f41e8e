/*
 * Builds and holds the app's data layer: one ObjectMapper, local stores, repositories and Retrofit
 * APIs, each API bound to one of several OkHttp clients that differ in interceptors and timeouts.
 * The constructor eagerly builds the mapper, stores, config, auth and device repositories and the
 * sensing API. Most other repositories are built on the first call of their getter inside
 * synchronized(this) and reused after that. Clients are also built lazily and shared, so every
 * service created through createService, createAuthService or createMetricsService shares one
 * OkHttpClient per kind. Some getters build the repositories they depend on first, so a single
 * call can fill several fields.
 */
package com.cyletec.internal;

import android.content.res.Resources;

import com.cyletec.common.api.DelegatingProxy;
import com.cyletec.data.api.okhttp.interceptor.GzipRequestInterceptor;
import com.cyletec.data.config.impl.ConfigCache;
import com.cyletec.data.config.impl.DeviceConfigStore;
import com.cyletec.data.json.PolymorphicAdapterFactory;
import com.cyletec.data.util.DateTimeUtil;
import com.cyletec.model.domain.feed.NudgeItem;
import com.cyletec.model.domain.journey.Scheduling;
import com.cyletec.model.domain.journey.SchedulingType;
import com.cyletec.model.domain.journey.VibeLocalTimeScheduling;
import com.cyletec.model.domain.journey.VibeTimeWindowScheduling;
import com.cyletec.model.domain.journey.VibeTimestampScheduling;
import com.cyletec.model.domain.mobility.MobilityServicePoint;
import com.cyletec.model.domain.mobility.MobilityStation;
import com.cyletec.model.domain.mobility.SharedVehicleLocation;
import com.cyletec.model.domain.parking.CarPark;
import com.cyletec.model.domain.place.BusinessLocation;
import com.cyletec.model.domain.place.Place;
import com.cyletec.model.domain.place.PlaceType;
import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.place.UserPlace;
import com.cyletec.model.domain.routing.Stop;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.time.Instant;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class ServiceContainer {
    /**
     * Read and write timeout in seconds for the config, app, authenticated and metrics clients.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 10;
    /**
     * Used only by the sensing client, which sends gzip bodies and gets twice the default read and
     * write time.
     */
    private static final int LONG_TIMEOUT_SECONDS = 20;

    private final RepositoryComponent repositoryComponent;
    private final DataStoreManager dataComponent;
    private final MetricsEventListener.Factory eventListenerFactory;
    /**
     * The three shared clients start as null and are each set once by their getter under the
     * container lock.
     */
    private OkHttpClient appClient;
    private OkHttpClient authenticatedClient;
    private OkHttpClient metricsClient;
    private final ObjectMapper mapper;
    /**
     * Starts with a no-op toggle so getProvider works before setProvider is called. Routing
     * repositories and the debug header interceptor receive getProxy() rather than any single
     * delegate.
     */
    private final DelegatingProxy<FeatureToggle> providerHolder = new DelegatingProxy<>(new FeatureToggle.NoOpFeatureToggle());
    private CounterSnapshot resourceStore;
    private final SettingsStore configProvider;
    private final LabelledItem deviceInfo;
    private final ServiceLocator sessionManager;
    private final MetricsPublisher eventSink;
    private final SyncSource2 authRepo;
    private final AccountRepository2 tokenStore;
    private final AccountStore userAuthRepo;
    /**
     * Interceptors are created on first use and then reused by every client that adds them, so all
     * clients share one instance of each.
     */
    private AuthInterceptor authInterceptor;
    private AuthInterceptor2 headerInterceptor;
    private BaseUrlInterceptor retryInterceptor;
    private final AccountConfig configRepo;
    private ContextInterceptor contextInterceptor;
    private final AxonApi sensingApi;
    private JourneySyncer contextRepo;

    /**
     * Fields from here on stay null until their getter first runs and then keep that single
     * instance.
     */
    private PlaceStateUpdater factService;
    private SessionProvider sensingRepo;
    private TermsRepository actionRepo;
    private TimelineRepository timelineRepo;
    private SavedPlaceStore activityRepo;
    private UriProvider dashboardService;
    private VibeStateRepository contextService;
    private JourneyRepositoryImpl journeyRepo;
    private SensingSync recommendationRepo;
    private WaypointFactory waypointService;
    private JourneyBookmarkStore bookmarkRepo;
    private JourneyStore2 campaignRepo;
    private EntryStore accountRepo;
    private ProfileService profileRepo;
    private ToggleState consentStore;
    private TimeoutConfig resourceState;
    private DisruptionNotificationStore settingsRepo;
    private Ticker placeRepo;
    private JourneyPredictionSource lifeGraphService;
    private JourneyDetailsProvider storageService;
    private MetricsRepository cacheStore;
    private SessionController statsRepo;
    private RecordStore2 metricsRepo;
    private RecordStore2 appMetricsRepo;
    private MetricsReporter syncService;
    private VibeJourneyRepository bookmarkService;
    private UserPlaceRepository userPlaceRepo;
    private TransportApi routingRepo;
    private TransportApi routingAppRepo;
    private TripRepository transitRepo;
    private JourneyRecordRepository factRepo;
    private LocationService locationService;
    private final Resources resourceProvider;
    private ActivityStateStreams userRepo;
    private final IntentResolver packageInfo;
    private KeyValueStore sensingRouter;
    private final BitmapUtils idGenerator;
    @Deprecated(forRemoval = true)
    private TagStore legacyRepo;

    /**
     * Field order matters here. The mapper and eventSink must exist before the data and repository
     * components take them. configProvider must exist before repositoryComponent casts it.
     * authRepo, deviceInfo and userAuthRepo must be set before the first newClientBuilder call,
     * because the retry and header interceptors read them. configRepo must be set before
     * getContextInterceptor is called for the sensing client.
     */
    public ServiceContainer(ContextProvider contextProvider, String configUrl, String configKey, MonitoringRepository monitoringRepository) {
        DateTimeUtil.observeTimeFormat(contextProvider.getContext());
        packageInfo = new BroadcastReceiverResolver(contextProvider.getContext(), contextProvider.getContext().getPackageManager());
        resourceProvider = contextProvider.getContext().getResources();
        this.mapper = createObjectMapper();

        eventSink = new MetricsPublisher();
        idGenerator = new BitmapUtils();
        dataComponent = new DataStoreManager(contextProvider, mapper, eventSink, idGenerator);
        // The lambda gives the cache a clock that reads the current instant on each call.
        configProvider = new ConfigCache(dataComponent.getSettingsStore(), () -> Instant.now());
        // The cast holds because configProvider was assigned a ConfigCache on the line above.
        repositoryComponent = new RepositoryComponent(contextProvider, mapper, eventSink, (ConfigCache) configProvider);
        sessionManager = new ServiceLocator(contextProvider, monitoringRepository, repositoryComponent.getServiceLocator(), configUrl);
        eventListenerFactory = new MetricsEventListener.Factory(eventSink);

        // Initialize repository for config fetching, used to fetch the config values
        ConfigApi configApi = buildRetrofit(configUrl, new OkHttpClient.Builder().cache(null).readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS).writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS).build()).create(ConfigApi.class);
        deviceInfo = new AppInfo(contextProvider.getContext());
        authRepo = new CachedConfigRepository(configApi, configKey, dataComponent.getConfigStore());

        // Goes through the metrics client, which adds only the retry interceptor. That interceptor
        // reads authRepo and deviceInfo, which were assigned just above.
        AuthApi authApi = createMetricsService(AuthApi.class, "http://auth_url_base");
        userAuthRepo = new AuthSession(authApi, dataComponent.getCredentialsStore());
        // newClientBuilder adds a header interceptor built from userAuthRepo, so this line has to
        // come after userAuthRepo is assigned. The casts rely on the concrete types created two
        // and one lines earlier.
        configRepo = new DeviceConfigStore(contextProvider.getContext(), buildRetrofit("http://device_url_base", newClientBuilder().build()).create(DeviceApi.class), dataComponent.getDeviceStore(), (CachedConfigRepository) authRepo, (AuthSession) userAuthRepo);
        // Shares the same AuthApi instance as the session above.
        tokenStore = new LoginRepository(authApi);

        // Starts from the retry and header interceptors of newClientBuilder. OkHttp runs
        // application interceptors in the order they are added, so the order here is retry,
        // header, gzip, then context.
        OkHttpClient.Builder sensingBuilder = newClientBuilder().readTimeout(LONG_TIMEOUT_SECONDS, TimeUnit.SECONDS).writeTimeout(LONG_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        sensingBuilder.addInterceptor(new GzipRequestInterceptor());
        sensingBuilder.addInterceptor(getContextInterceptor());

        // Built once here and shared by the nudge, activity, sensing-router and sensing
        // repositories.
        sensingApi = buildRetrofit("http://sensing_url_base", sensingBuilder.build()).create(AxonApi.class);
    }

    /**
     * Lazily builds a client that has only the retry interceptor and the metrics event listener,
     * with no auth headers and no response cache.
     */
    private OkHttpClient getMetricsClient() {
        synchronized (this) {
            if (metricsClient == null) {
                BaseUrlInterceptor retryInterceptor = getRetryInterceptor();
                metricsClient = new OkHttpClient.Builder().cache(null).readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS).writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS).addInterceptor(retryInterceptor).eventListenerFactory(eventListenerFactory).build();
            }
            return metricsClient;
        }
    }

    /**
     * Calls on the resulting APIs are subscribed on Schedulers.io(). The scalars converter is
     * registered before Jackson, and Retrofit uses the first converter that accepts a type. So
     * String and primitive bodies are sent as plain text, and everything else goes through the
     * shared mapper.
     */
    private Retrofit buildRetrofit(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder().baseUrl(baseUrl).client(client).addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io())).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(JacksonConverterFactory.create(mapper)).build();
    }

    /**
     * Returns a builder rather than a client so callers can add interceptors before building. Each
     * call makes a new builder, so a client built from it is separate from appClient, though it
     * shares the same interceptor instances. The auth interceptor runs before the retry
     * interceptor.
     */
    private OkHttpClient.Builder newAppClientBuilder() {
        AuthInterceptor authInterceptor = getAuthInterceptor();
        BaseUrlInterceptor retryInterceptor = getRetryInterceptor();

        return new OkHttpClient.Builder().cache(null).readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS).writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS).addInterceptor(authInterceptor).addInterceptor(retryInterceptor).eventListenerFactory(eventListenerFactory);
    }

    /**
     * Here the order is reversed compared with newAppClientBuilder: the retry interceptor runs
     * before the header interceptor. The constructor, getAuthenticatedClient and getMetricsRepo
     * each build their own client from this builder.
     */
    private OkHttpClient.Builder newClientBuilder() {
        AuthInterceptor2 headerInterceptor = getHeaderInterceptor();
        BaseUrlInterceptor retryInterceptor = getRetryInterceptor();

        return new OkHttpClient.Builder().cache(null).readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS).writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS).addInterceptor(retryInterceptor).addInterceptor(headerInterceptor).eventListenerFactory(eventListenerFactory);
    }

    /**
     * Creates a Gson instance that deserializes the polymorphic place and scheduling types.
     *
     * @return the Gson instance.
     */
    @Deprecated(forRemoval = true)
    public static Gson createGson() {
        // Replaces EnumJson's mapper with a new one before the labels below are computed, so each
        // call also overrides the mapper that the constructor set.
        EnumJson.setMapper(ServiceContainer.createObjectMapper());

        // Registers three type hierarchies, keyed by labels produced by EnumJson.enumToString from
        // PlaceType and SchedulingType. The Place hierarchy lists Poi and UserPlace as subtypes,
        // while the Poi hierarchy does not include UserPlace. Each call returns a new Gson
        // instance.
        return new GsonBuilder().registerTypeAdapterFactory(
                PolymorphicAdapterFactory.forBaseType(Poi.class).withSubtype(Stop.class, EnumJson.enumToString(PlaceType.STOP)).withSubtype(MobilityServicePoint.class, EnumJson.enumToString(PlaceType.MOBILITY_SERVICE_POINT)).withSubtype(MobilityStation.class, EnumJson.enumToString(PlaceType.MOBILITY_STATION)).withSubtype(SharedVehicleLocation.class, EnumJson.enumToString(PlaceType.SHARED_VEHICLE_LOCATION)).withSubtype(CarPark.class, EnumJson.enumToString(PlaceType.CAR_PARK)).withSubtype(BusinessLocation.class, EnumJson.enumToString(PlaceType.BUSINESS_LOCATION)).withBaseLabel(Poi.class, EnumJson.enumToString(PlaceType.POI))
        ).registerTypeAdapterFactory(
                PolymorphicAdapterFactory.forBaseType(Place.class).withSubtype(Poi.class, EnumJson.enumToString(PlaceType.POI)).withSubtype(Stop.class, EnumJson.enumToString(PlaceType.STOP)).withSubtype(MobilityServicePoint.class, EnumJson.enumToString(PlaceType.MOBILITY_SERVICE_POINT)).withSubtype(MobilityStation.class, EnumJson.enumToString(PlaceType.MOBILITY_STATION)).withSubtype(SharedVehicleLocation.class, EnumJson.enumToString(PlaceType.SHARED_VEHICLE_LOCATION)).withSubtype(CarPark.class, EnumJson.enumToString(PlaceType.CAR_PARK)).withSubtype(BusinessLocation.class, EnumJson.enumToString(PlaceType.BUSINESS_LOCATION)).withSubtype(UserPlace.class, EnumJson.enumToString(PlaceType.USER_PLACE)).withBaseLabel(Place.class, EnumJson.enumToString(PlaceType.PLACE))
        ).registerTypeAdapterFactory(PolymorphicAdapterFactory.forBaseType(Scheduling.class).withSubtype(VibeLocalTimeScheduling.class, EnumJson.enumToString(SchedulingType.LOCAL_TIME)).withSubtype(VibeTimestampScheduling.class, EnumJson.enumToString(SchedulingType.TIMESTAMP)).withSubtype(VibeTimeWindowScheduling.class, EnumJson.enumToString(SchedulingType.TIME_WINDOW))).registerTypeAdapter(LocalDate.class, new LocalDateAdapter()).registerTypeAdapter(NudgeItem.class, new NudgeItemSerializer()).create();
    }

    public static ObjectMapper createObjectMapper() {
        // findAndAddModules registers the Jackson modules found on the classpath. An unknown enum
        // value becomes the enum's declared default if it has one, and null otherwise. Dates are
        // written as ISO strings, not timestamps. Visibility NONE means only explicitly annotated
        // members are read or written.
        var mapper = JsonMapper.builder().findAndAddModules().enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE).enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL).configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false).configure(SerializationFeature.FAIL_ON_UNWRAPPED_TYPE_IDENTIFIERS, false).visibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE).build();

        // Static side effect: each call replaces the shared EnumJson mapper, so the most recent
        // call decides which mapper EnumJson uses.
        EnumJson.setMapper(mapper);

        return mapper;
    }

    /**
     * The single client behind createService, carrying the auth and retry interceptors.
     */
    private OkHttpClient getAppClient() {
        synchronized (this) {
            if (appClient == null) {
                appClient = newAppClientBuilder().build();
            }
            return appClient;
        }
    }

    /**
     * Has no lock of its own. Its only caller is newAppClientBuilder, and the callers of that
     * method hold the container lock.
     */
    private AuthInterceptor getAuthInterceptor() {
        if (authInterceptor == null) {
            authInterceptor = new AuthInterceptor(deviceInfo, configProvider, authRepo);
        }
        return authInterceptor;
    }

    /**
     * Reached through newClientBuilder, either from the constructor or from getters that hold the
     * container lock.
     */
    private AuthInterceptor2 getHeaderInterceptor() {
        if (headerInterceptor == null) {
            headerInterceptor = new AuthInterceptor2(userAuthRepo);
        }
        return headerInterceptor;
    }

    /**
     * Adds the context interceptor and a debug header interceptor on top of the retry and header
     * interceptors. The context interceptor is the same instance the sensing client uses, and the
     * debug interceptor gets the feature toggle proxy. Every createAuthService call shares this
     * client.
     */
    private OkHttpClient getAuthenticatedClient() {
        synchronized (this) {
            if (authenticatedClient == null) {
                ContextInterceptor contextInterceptor = getContextInterceptor();
                DebugHeaderInterceptor debugHeaderInterceptor = new DebugHeaderInterceptor(getProvider());
                authenticatedClient = newClientBuilder().addInterceptor(contextInterceptor).addInterceptor(debugHeaderInterceptor).build();
            }
            return authenticatedClient;
        }
    }

    private BaseUrlInterceptor getRetryInterceptor() {
        if (retryInterceptor == null) {
            // Needs authRepo and deviceInfo to be set already, which is why the constructor
            // assigns them before it builds any client that uses this interceptor.
            retryInterceptor = new BaseUrlInterceptor(authRepo, deviceInfo);
        }
        return retryInterceptor;
    }

    private ContextInterceptor getContextInterceptor() {
        if (contextInterceptor == null) {
            contextInterceptor = new ContextInterceptor(configRepo);
        }
        return contextInterceptor;
    }

    public DataStoreManager getDataComponent() {
        return dataComponent;
    }

    /**
     * Builds a new Gson on every call and, through createGson, resets EnumJson's mapper each time.
     */
    @Deprecated(forRemoval = true)
    public Gson getGson() {
        return createGson();
    }

    /**
     * Read from Android Resources captured when the container was constructed.
     */
    public CounterSnapshot getResourceStore() {
        synchronized (this) {
            if (resourceStore == null) {
                resourceStore = new IntentMonitorConfig(resourceProvider);
            }
            return resourceStore;
        }
    }

    /**
     * May build the authenticated client on first use, and stamps data with the session manager's
     * clock.
     */
    public JourneyPredictionSource getLifeGraphService() {
        synchronized (this) {
            if (lifeGraphService == null) {
                lifeGraphService = new JourneyPredictionRepository(createAuthService(JourneyPredictionApi.class, "http://lifegraph_url_base"), getSessionManager().getClock());
            }
            return lifeGraphService;
        }
    }

    /**
     * Shared by getBookmarkRepo and getFactRepo, which call this getter while already holding the
     * container lock. Java monitors are reentrant, so these nested synchronized getters cannot
     * deadlock on the same thread.
     */
    public VibeJourneyRepository getBookmarkService() {
        synchronized (this) {
            if (bookmarkService == null) {
                var appComponent = getAppComponent();
                bookmarkService = new JourneyRepositoryImpl2(createAuthService(JourneyBookmarkApi.class, "http://bookmark_url_base"), appComponent.getJourneyDao(), appComponent.getTransitDetailsDao(), appComponent.getExecutor());
            }
            return bookmarkService;
        }
    }

    public JourneyDetailsProvider getStorageService() {
        synchronized (this) {
            if (storageService == null) {
                storageService = new JourneyGraphRepository(dataComponent.getJourneyStateGraphStore());
            }
            return storageService;
        }
    }

    /**
     * Also passed to the sync service, so both read the same metrics store wrapper.
     */
    public MetricsRepository getCacheStore() {
        synchronized (this) {
            if (cacheStore == null) {
                cacheStore = new MetricsRepository2(dataComponent.getMetricsStore());
            }
            return cacheStore;
        }
    }

    public MetricsSink2 getEventSink() {
        return eventSink;
    }

    /**
     * Builds its own client with the retry, header and gzip interceptors, but without the context
     * and debug interceptors of the authenticated client.
     */
    public RecordStore2 getMetricsRepo() {
        synchronized (this) {
            if (metricsRepo == null) {
                var builder = newClientBuilder();
                builder.addInterceptor(new GzipRequestInterceptor());
                var client = builder.build();
                var eventApi = buildRetrofit("http://metrics_url_base", client).create(EventApi.class);
                var appComponent = repositoryComponent.getComponent();
                metricsRepo = new com.cyletec.data.repo.metrics.impl.MetricsRepository(appComponent.getMetricsStore(), eventApi, configRepo, appComponent.getExecutor());
            }
            return metricsRepo;
        }
    }

    /**
     * Builds on the app client's auth and retry interceptors plus gzip, and uses a different base
     * URL from getMetricsRepo. Both repositories write to the same app component metrics store.
     */
    public RecordStore2 getAppMetricsRepo() {
        synchronized (this) {
            if (appMetricsRepo == null) {
                var builder = newAppClientBuilder();
                builder.addInterceptor(new GzipRequestInterceptor());
                var client = builder.build();
                var eventApi = buildRetrofit("http://metrics_app_url_base", client).create(EventApi.class);
                var appComponent = repositoryComponent.getComponent();
                appMetricsRepo = new com.cyletec.data.repo.metrics.impl.MetricsRepository(appComponent.getMetricsStore(), eventApi, configRepo, appComponent.getExecutor());
            }
            return appMetricsRepo;
        }
    }

    /**
     * Calls getCacheStore inside this lock, which reenters the same monitor.
     */
    public MetricsReporter getSyncService() {
        synchronized (this) {
            if (syncService == null) {
                syncService = new MetricsReporter(eventSink, getAppComponent().getMetricsStore(), getCacheStore());
            }
            return syncService;
        }
    }

    public ObjectMapper getObjectMapper() {
        return mapper;
    }

    /**
     * Takes both stores from the sensing component, the same source getRecommendationRepo uses.
     */
    public SessionController getStatsRepo() {
        synchronized (this) {
            if (statsRepo == null) {
                ServiceLocator2 serviceLocator = getSensingComponent();
                statsRepo = new SampleUploader(serviceLocator.getSampleStore(), serviceLocator.getSensingStore());
            }
            return statsRepo;
        }
    }

    /**
     * Mixes clients: the place GraphQL API goes through the authenticated client, while reverse
     * geocoding goes through the app client.
     */
    public UserPlaceRepository getUserPlaceRepo() {
        synchronized (this) {
            if (userPlaceRepo == null) {
                userPlaceRepo = new UserPlaceRepository2(createAuthService(PlaceGraphqlApi.class, "http://user_place_url_base"), createService(ReverseGeocodeApi.class, "http://geocoding_app_url_base"), getAppComponent().getPlaceDao(), mapper, getSessionManager().getClock());
            }
            return userPlaceRepo;
        }
    }

    public ProfileService getProfileRepo() {
        synchronized (this) {
            if (profileRepo == null) {
                VisitRepository visitRepository = repositoryComponent.getComponent().getVisitRepository();
                CampaignApi campaignApi = createAuthService(CampaignApi.class, "http://profile_url_base");
                profileRepo = new ProfileRepositoryImpl(campaignApi, visitRepository, dataComponent.getProfileAvatarStore(), idGenerator);
            }
            return profileRepo;
        }
    }

    /**
     * The field is a ToggleState with no dependencies, returned here through the EnableState type.
     */
    public EnableState getConsentStore() {
        synchronized (this) {
            if (consentStore == null) {
                consentStore = new ToggleState();
            }
            return consentStore;
        }
    }

    /**
     * Delegates on every call with no caching, just like the direct
     * repositoryComponent.getComponent() calls elsewhere in the class.
     */
    public AppComponent getAppComponent() {
        return repositoryComponent.getComponent();
    }

    /**
     * The same repository class as getRoutingAppRepo. This one sends requests through the
     * authenticated client.
     */
    public TransportApi getRoutingRepo() {
        synchronized (this) {
            if (routingRepo == null) {
                routingRepo = new com.cyletec.data.repo.routing.impl.RoutingRepository(createAuthService(RoutingApi.class, "http://routing_url_base"), providerHolder.getProxy(), mapper, eventSink);
            }
            return routingRepo;
        }
    }

    /**
     * Differs from getRoutingRepo only in its base URL and in using the app client with the auth
     * interceptor.
     */
    public TransportApi getRoutingAppRepo() {
        synchronized (this) {
            if (routingAppRepo == null) {
                routingAppRepo = new com.cyletec.data.repo.routing.impl.RoutingRepository(createService(RoutingApi.class, "http://routing_app_url_base"), providerHolder.getProxy(), mapper, eventSink);
            }
            return routingAppRepo;
        }
    }

    public TripRepository getTransitRepo() {
        synchronized (this) {
            if (transitRepo == null) {
                transitRepo = new RecentSearchRepository(repositoryComponent.getComponent().getRecentSearchStore(), new SearchConfig(resourceProvider));
            }
            return transitRepo;
        }
    }

    public ServiceLocator2 getSensingComponent() {
        return repositoryComponent.getServiceLocator();
    }

    /**
     * Wraps the sensing component's tick source and keeps a single wrapper for all callers.
     */
    public Ticker getPlaceRepo() {
        synchronized (this) {
            if (placeRepo == null) {
                placeRepo = new DebouncedTicker(getSensingComponent().getTickSource());
            }
            return placeRepo;
        }
    }

    /**
     * Fills the locationService field. getSensingRouter and getUserRepo both reuse this instance.
     */
    public LocationService getNudgeRepo() {
        synchronized (this) {
            if (locationService == null) {
                var appComponent = repositoryComponent.getComponent();
                locationService = new GeoHashCache(sensingApi, appComponent.getGeoSource(), appComponent.getScheduler());
            }
            return locationService;
        }
    }

    /**
     * May build the nudge and activity repositories first, all under the same reentrant lock.
     */
    public KeyValueStore getSensingRouter() {
        synchronized (this) {
            if (sensingRouter == null) {
                sensingRouter = new SensingConfigRepository(sensingApi, dataComponent.getSensingConfigStore(), getNudgeRepo(), getActivityRepo());
            }
            return sensingRouter;
        }
    }

    public SettingsStore getConfigProvider() {
        return configProvider;
    }

    /**
     * Each step starts only after the previous one completes. An error from clearing the config
     * cache ends the whole chain. Errors from component initialisation and from clearing the data
     * stores are swallowed, so the remaining steps still run. Both Completables are obtained when
     * this method is called, but nothing runs until subscription.
     */
    public Completable initialize() {
        return this.configProvider.clear().andThen(this.repositoryComponent.getInitCompletable().onErrorComplete()).andThen(this.dataComponent.clearAll().onErrorComplete());
    }

    /**
     * Creates the passed service class, (e.g. {@code create(AnalyticsApi.class)}) with a {@code retrofit} instance using the app client.
     */
    public <T> T createService(Class<T> service, String baseUrl) {
        // Each call creates a new Retrofit instance, but all of them share the one app client.
        return buildRetrofit(baseUrl, getAppClient()).create(service);
    }

    /**
     * Swaps the delegate behind the proxy that repositories already hold.
     */
    public void setProvider(FeatureToggle provider) {
        providerHolder.setDelegate(provider);
    }

    public ServiceLocator getSessionManager() {
        return this.sessionManager;
    }

    /**
     * Uses the fact base URL. getContextRepo and getFactRepo use the same base URL with other API
     * interfaces.
     */
    public PlaceStateUpdater getFactService() {
        synchronized (this) {
            if (factService == null) {
                factService = new PlaceStateRecorder(createAuthService(StaysApi.class, "http://fact_url_base"));
            }
            return factService;
        }
    }

    /**
     * Creates the passed service class, (e.g. {@code create(AnalyticsApi.class)}) with a {@code retrofit} instance using the authenticated client.
     */
    public <T> T createAuthService(Class<T> service, String baseUrl) {
        // Each call creates a new Retrofit instance on the shared authenticated client.
        return buildRetrofit(baseUrl, getAuthenticatedClient()).create(service);
    }

    public TermsRepository getActionRepo() {
        synchronized (this) {
            if (actionRepo == null) {
                actionRepo = new TermsRepository2(authRepo, configRepo);
            }
            return actionRepo;
        }
    }

    /**
     * Creates the passed service class, (e.g. {@code create(AnalyticsApi.class)}) with a {@code retrofit} instance using the metrics client.
     */
    public <T> T createMetricsService(Class<T> service, String baseUrl) {
        // Each call creates a new Retrofit instance on the shared metrics client, which sends no
        // auth headers.
        return buildRetrofit(baseUrl, getMetricsClient()).create(service);
    }

    public TimelineRepository getTimelineRepo() {
        synchronized (this) {
            if (timelineRepo == null) {
                TimelineApi timelineApi = createAuthService(TimelineApi.class, "http://timeline_url_base");
                timelineRepo = new TimelineRepository2(timelineApi, mapper);
            }
            return timelineRepo;
        }
    }

    public SavedPlaceStore getActivityRepo() {
        synchronized (this) {
            if (activityRepo == null) {
                var appComponent = this.repositoryComponent.getComponent();
                activityRepo = new GeoTileLoader(this.sensingApi, appComponent.getLocalPlaceStore(), appComponent.getPlaceIndex(), appComponent.getScheduler());
            }
            return activityRepo;
        }
    }

    /**
     * Takes its store from the repository component's service locator and uses the session
     * manager's clock for time.
     */
    public JourneySyncer getContextRepo() {
        synchronized (this) {
            if (contextRepo == null) {
                contextRepo = new com.cyletec.data.repo.context.impl.UserStateContextRepository(createAuthService(ActiveJourneyApi.class, "http://fact_url_base"), repositoryComponent.getServiceLocator().getContextStore(), sessionManager.getClock());
            }
            return contextRepo;
        }
    }

    /**
     * Building this can create the sensing router, nudge repository and activity repository in one
     * call.
     */
    public SessionProvider getSensingRepo() {
        synchronized (this) {
            if (sensingRepo == null) {
                sensingRepo = new com.cyletec.data.repo.sensing.impl.SensingSyncRepository(sensingApi, this.dataComponent.getSensingSettingsStore(), getSensingRouter(), getSensingComponent(), sessionManager.getClock());
            }
            return sensingRepo;
        }
    }

    public TimeoutConfig getResourceState() {
        synchronized (this) {
            if (resourceState == null) {
                resourceState = new AssistanceTimings(resourceProvider);
            }
            return resourceState;
        }
    }

    public UriProvider getDashboardService() {
        synchronized (this) {
            if (dashboardService == null) {
                dashboardService = new UriRepository(createAuthService(QrCodeApi.class, "http://dashboard_url_base"));
            }
            return dashboardService;
        }
    }

    public ItemStore getContextService() {
        synchronized (this) {
            if (contextService == null) {
                contextService = new VibeStateRepository(dataComponent.getIntentMetadataStore(), sessionManager.getClock());
            }
            return contextService;
        }
    }

    /**
     * Builds the waypoint service first if needed, and reads configProvider, which the constructor
     * set.
     */
    public UserStateRepository getJourneyRepo() {
        synchronized (this) {
            if (journeyRepo == null) {
                journeyRepo = new JourneyRepositoryImpl(dataComponent.getUserStateStore(), getAppComponent().getJourneyStore(), getWaypointService(), sessionManager.getClock(), configProvider);
            }
        }
        return journeyRepo;
    }

    public AccountRepository2 getTokenStore() {
        return tokenStore;
    }

    /**
     * Reuses the sensing store that getStatsRepo also takes from the sensing component.
     */
    public SensingSync getRecommendationRepo() {
        synchronized (this) {
            if (recommendationRepo == null) {
                ServiceLocator2 serviceLocator = this.getSensingComponent();
                recommendationRepo = new SensingSyncer(serviceLocator.getSyncStore(), sessionManager.getClock(), serviceLocator.getSensingStore());

            }
            return recommendationRepo;
        }
    }

    public WaypointFactory getWaypointService() {
        synchronized (this) {
            if (waypointService == null) {
                WaypointApi api = createAuthService(WaypointApi.class, "http://waypoints_url_base");
                waypointService = new WaypointFactory2(api, sessionManager.getClock());
            }
            return waypointService;
        }
    }

    /**
     * Creates a second JourneyBookmarkApi on the bookmark base URL and wraps the bookmark service
     * returned by getBookmarkService.
     */
    @Deprecated(forRemoval = true)
    public JourneyBookmarkStore getBookmarkRepo() {
        synchronized (this) {
            if (bookmarkRepo == null) {
                AppComponent component = repositoryComponent.getComponent();
                bookmarkRepo = new JourneyIntentBookmarkRepository(createAuthService(JourneyBookmarkApi.class, "http://bookmark_url_base"), component.getBookmarkStore(), getBookmarkService(), component.getScheduler(), component.getExecutor());
            }
            return bookmarkRepo;
        }
    }

    /**
     * Two separate APIs, both on the authenticated client, share the app component's scheduler and
     * executor.
     */
    public JourneyStore2 getCampaignRepo() {
        synchronized (this) {
            if (campaignRepo == null) {
                var appComponent = getAppComponent();
                var agentApi = this.createAuthService(FeedApi.class, "http://agent_url_base");
                var voucherApi = this.createAuthService(VoucherApi.class, "http://voucher_url_base");
                campaignRepo = new com.cyletec.data.repo.campaign.impl.CampaignRepositoryImpl(agentApi, voucherApi, appComponent.getCampaignStore(), appComponent.getScheduler(), appComponent.getExecutor());
            }
            return campaignRepo;
        }
    }

    /**
     * Uses the same CampaignApi interface and base URL as getProfileRepo, but through its own
     * Retrofit instance.
     */
    public EntryStore getAccountRepo() {
        synchronized (this) {
            if (accountRepo == null) {
                var appComponent = getAppComponent();
                accountRepo = new SubscriptionRepository(this.createAuthService(CampaignApi.class, "http://profile_url_base"), appComponent.getProfileCache(), appComponent.getScheduler());
            }
            return accountRepo;
        }
    }

    public SyncSource2 getAuthRepo() {
        return authRepo;
    }

    public AccountStore getUserAuthRepo() {
        return userAuthRepo;
    }

    public FeatureToggle getProvider() {
        return providerHolder.getProxy();
    }

    /**
     * Pulls the clock, activity tracker, location and resolver from the session manager, plus the
     * nudge repository and several app component stores. getNudgeRepo may be built here under the
     * same lock.
     */
    public ActivityStateStreams getUserRepo() {
        synchronized (this) {
            if (userRepo == null) {
                userRepo = new LocationVisitRepository(sessionManager.getClock(), sessionManager.getActivityTracker(), sessionManager.getLocation(), sessionManager.getResolver(), getNudgeRepo(), getAppComponent().getTransitionStore(), getAppComponent().getStateStore(), getAppComponent().getTransactionRunner(), getAppComponent().getScheduler());
            }
            return userRepo;
        }
    }

    public AccountConfig getConfigRepo() {
        return configRepo;
    }

    /**
     * The disruptions API shares the profile base URL.
     */
    public DisruptionNotificationStore getSettingsRepo() {
        synchronized (this) {
            if (settingsRepo == null) {
                var api = createAuthService(DisruptionsApi.class, "http://profile_url_base");
                settingsRepo = new DisruptionNotificationRepository(api);
            }
            return settingsRepo;
        }
    }

    public IntentResolver getPackageInfo() {
        return packageInfo;
    }

    /**
     * Builds the bookmark service and user place repository first if needed. FactLabelUpdater
     * saves to this repository type.
     */
    public JourneyRecordRepository getFactRepo() {
        synchronized (this) {
            if (factRepo == null) {
                var api = createAuthService(FactQueryApi.class, "http://fact_url_base");
                var appComponent = getAppComponent();
                factRepo = new com.cyletec.data.repo.fact.impl.FactRepository(api, appComponent.getFactStore(), appComponent.getScheduler(), getBookmarkService(), getUserPlaceRepo());
            }
            return factRepo;
        }
    }

    /**
     * Built from the data component's feed store and kept as a single instance.
     */
    @Deprecated(forRemoval = true)
    public TagStore getLegacyRepo() {
        synchronized (this) {
            if (legacyRepo == null) {
                this.legacyRepo = new TagStore(dataComponent.getFeedStore());
            }
            return legacyRepo;
        }
    }
}
