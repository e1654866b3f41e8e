/*
 * Holds one DeferredProxy per public service interface and wires the concrete implementations into
 * them. Each getter returns its holder's proxy. register builds every implementation from the
 * services and components of a CyleTecModules and hands each one to setDelegate, and resetAll
 * calls reset on every holder. The holders are created together with this object, so the getters,
 * register and resetAll all share them, while the implementations are created only inside
 * register.
 */
package com.cyletec.vibe.internal;

import com.cyletec.di.CyleTecModules;
import com.cyletec.internal.AppComponent2;
import com.cyletec.internal.CampaignManager;
import com.cyletec.internal.DeferredProxy;
import com.cyletec.internal.ReverseGeocodeApi;
import com.cyletec.internal.ServiceContainer;
import com.cyletec.vibe.Account;
import com.cyletec.vibe.Auth;
import com.cyletec.vibe.Bookmarks;
import com.cyletec.vibe.Campaigns;
import com.cyletec.vibe.Context;
import com.cyletec.vibe.Disruptions;
import com.cyletec.vibe.Feed;
import com.cyletec.vibe.Geocoding;
import com.cyletec.vibe.Places;
import com.cyletec.vibe.Profile;
import com.cyletec.vibe.PushNotification;
import com.cyletec.vibe.Routing;
import com.cyletec.vibe.Sidekick;
import com.cyletec.vibe.Timeline;

public class VibeServices {

    /**
     * Each holder is built from its interface class, one holder per interface, and the same holder
     * serves getAccount, register and resetAll.
     */
    private final DeferredProxy<Account> accountProvider =
            new DeferredProxy<>(Account.class);
    private final DeferredProxy<Bookmarks> bookmarksProvider =
            new DeferredProxy<>(Bookmarks.class);
    private final DeferredProxy<Campaigns> campaignsProvider =
            new DeferredProxy<>(Campaigns.class);
    private final DeferredProxy<Context> contextProvider =
            new DeferredProxy<>(Context.class);
    private final DeferredProxy<Places> placesProvider =
            new DeferredProxy<>(Places.class);
    private final DeferredProxy<PushNotification> pushNotificationProvider =
            new DeferredProxy<>(PushNotification.class);
    private final DeferredProxy<Routing> routingProvider =
            new DeferredProxy<>(Routing.class);
    private final DeferredProxy<Timeline> timelineProvider =
            new DeferredProxy<>(Timeline.class);

    /**
     * The suppression silences the IDE inspection that flags a deprecated member still in use,
     * which applies here because register and resetAll use these fields.
     */
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    private final DeferredProxy<Auth> authProvider =
            new DeferredProxy<>(Auth.class);
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    private final DeferredProxy<Profile> profileProvider =
            new DeferredProxy<>(Profile.class);
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    private final DeferredProxy<Geocoding> geocodingProvider =
            new DeferredProxy<>(Geocoding.class);
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    private final DeferredProxy<Disruptions> disruptionsProvider =
            new DeferredProxy<>(Disruptions.class);
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    private final DeferredProxy<Feed> feedProvider =
            new DeferredProxy<>(Feed.class);
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    private final DeferredProxy<Sidekick> sidekickProvider =
            new DeferredProxy<>(Sidekick.class);

    public final Account getAccount() {
        return accountProvider.getProxy();
    }

    /**
     * Each call builds new implementation objects and passes them to setDelegate on all fourteen
     * holders.
     */
    public final void register(CyleTecModules module) {
        ServiceContainer servicesModule = module.getServices();
        AppComponent2 componentModule = module.getComponents();

        // AccountService here and AuthService below both receive what
        // componentModule.getJourneyProcessor() returns as their internal session API.
        accountProvider.setDelegate(new AccountService(componentModule.getJourneyProcessor(),
                servicesModule.getProfileRepo(),
                servicesModule.getDashboardService(),
                servicesModule.getActionRepo()));
        authProvider.setDelegate(new AuthService(componentModule.getJourneyProcessor()));
        bookmarksProvider.setDelegate(
                new BookmarksService(servicesModule.getBookmarkService(),
                        servicesModule.getBookmarkRepo()));
        campaignsProvider.setDelegate(
                new CampaignManager(module.getComponents().getUploader(),
                        module.getComponents().getPreferences()));
        // The arguments are positional and match ContextService's constructor. In order: context
        // store as snapshot source, location sensor as location source, context monitor as
        // check-in stream, sensor scheduler as intent provider, user-place repository, POI monitor
        // as journey-state tracker, and event logger as prediction API.
        contextProvider.setDelegate(new ContextService(
                componentModule.getSyncManager().getContextStore(),
                componentModule.getWorkerHub().getLocationSensor(),
                componentModule.getSyncManager().getContextMonitor(),
                componentModule.getSensorScheduler(),
                servicesModule.getUserPlaceRepo(),
                componentModule.getSyncManager().getPoiMonitor(),
                componentModule.getEventLogger()));
        disruptionsProvider.setDelegate(new DisruptionsImpl(servicesModule.getSettingsRepo()));
        feedProvider.setDelegate(
                new FeedImpl(module.getServices().getLegacyRepo(), module.getLegacy().createAgentSession()));
        // The geocoding client is created from ReverseGeocodeApi through
        // servicesModule.createService, with a base address string.
        geocodingProvider.setDelegate(
                new GeocodingImpl(
                        servicesModule.createService(
                                ReverseGeocodeApi.class, "http://geocoding_app_url_base")));
        placesProvider.setDelegate(
                new PlacesImpl(servicesModule.getUserPlaceRepo(), componentModule.getBeaconManager()));
        profileProvider.setDelegate(new ProfileImpl(servicesModule.getProfileRepo(),
                servicesModule.getDashboardService(), servicesModule.getActionRepo(),
                servicesModule.getUserPlaceRepo()));
        pushNotificationProvider.setDelegate(
                new PushNotificationImpl(module.getComponents().getProviderChain(),
                        module.getServices().getSettingsRepo()));
        routingProvider.setDelegate(new RoutingImpl(componentModule.getBeaconManager()));
        // SidekickImpl is built from the same getters that supply BookmarksService, PlacesImpl and
        // ProfileImpl, namely getBookmarkService and getUserPlaceRepo.
        sidekickProvider.setDelegate(new SidekickImpl(servicesModule.getFactRepo(),
                servicesModule.getBookmarkService(), servicesModule.getUserPlaceRepo(),
                componentModule.getStorage()));
        timelineProvider.setDelegate(new TimelineImpl(servicesModule.getTimelineRepo()));
    }

    @Deprecated
    public final Auth getAuth() {
        return authProvider.getProxy();
    }

    public final Bookmarks getBookmarks() {
        return bookmarksProvider.getProxy();
    }

    public final Campaigns getCampaigns() {
        return campaignsProvider.getProxy();
    }

    public final Context getContext() {
        return contextProvider.getProxy();
    }

    @Deprecated
    public final Disruptions getDisruptions() {
        return disruptionsProvider.getProxy();
    }

    @Deprecated
    public final Feed getFeed() {
        return feedProvider.getProxy();
    }

    @Deprecated
    public final Geocoding getGeocoding() {
        return geocodingProvider.getProxy();
    }

    public final Places getPlaces() {
        return placesProvider.getProxy();
    }

    @Deprecated
    public final Profile getProfile() {
        return profileProvider.getProxy();
    }

    public final PushNotification getPushNotification() {
        return pushNotificationProvider.getProxy();
    }

    public final Routing getRouting() {
        return routingProvider.getProxy();
    }

    @Deprecated
    public final Sidekick getSidekick() {
        return sidekickProvider.getProxy();
    }

    public final Timeline getTimeline() {
        return timelineProvider.getProxy();
    }

    /**
     * Resets all fourteen holders, one call each, which is the same set that register fills. A
     * holder added to the fields has to be added both here and in register.
     */
    public final void resetAll() {
        accountProvider.reset();
        authProvider.reset();
        bookmarksProvider.reset();
        campaignsProvider.reset();
        contextProvider.reset();
        disruptionsProvider.reset();
        feedProvider.reset();
        geocodingProvider.reset();
        placesProvider.reset();
        profileProvider.reset();
        pushNotificationProvider.reset();
        routingProvider.reset();
        sidekickProvider.reset();
        timelineProvider.reset();
    }
}
