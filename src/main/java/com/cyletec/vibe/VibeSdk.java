package com.cyletec.vibe;

import com.cyletec.internal.Callback;
import com.cyletec.internal.DeferredProxy;
import com.cyletec.internal.ObserverRelay;
import com.cyletec.internal.StateConsumer;
import com.cyletec.model.api.NotAllowedException;
import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiObserver;
import com.cyletec.model.api.VibeState;
import com.cyletec.model.api.VibeStateError;
import com.cyletec.model.api.VibeStateUpdatedCallback;
import com.cyletec.model.api.VibeStateWarning;
import com.cyletec.model.api.data.MonitoringStrategy;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

/**
 * Holds only static state. Every read and write of instance, stateRefresher and
 * stateUpdatedCallback happens under the VibeSdk.class lock, except isInitialised.
 */
@SuppressWarnings("JavadocReference")
public final class VibeSdk {
  private static Instance instance;
  private static Callback stateRefresher;
  /**
   * A BehaviorSubject keeps the latest state. Before setInstance wires the consumer, its value is
   * INITIALIZING.
   */
  private static final BehaviorSubject<VibeState> STATE_SUBJECT = BehaviorSubject.createDefault(VibeState.INITIALIZING);
  /**
   * distinctUntilChanged means observers see a state only when it differs from the previous one,
   * so repeated identical pushes are dropped.
   */
  private static final ObserverRelay<VibeState> CALLBACK_ADAPTER = new ObserverRelay<>(STATE_SUBJECT.distinctUntilChanged().hide());
  @Deprecated
  @SuppressWarnings({"java:S3077", "java:S2024"})//This callback needs to be mutable static and is deprecated
  private static VibeApiObserver<VibeState> stateUpdatedCallback;

  private VibeSdk() {}

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Sets the callback that allows the library user to process state updates from the vibe sdk.
   *
   * @param callback the callback
   */
  @Deprecated(forRemoval = true)
  public static void setCallback(VibeStateUpdatedCallback callback) {
    // Replaces any earlier callback. Passing null only removes the current one, so at most one
    // legacy callback is subscribed at a time.
    synchronized (VibeSdk.class) {
      final VibeApiObserver<VibeState> observer = stateUpdatedCallback;
      if (observer != null) {
        CALLBACK_ADAPTER.unsubscribe(observer);
        stateUpdatedCallback = null;
      }

      if (callback != null) {
        stateUpdatedCallback = state -> callback.onVibeStateUpdated(
            state.getErrors(), state.getWarnings());
        CALLBACK_ADAPTER.subscribe(stateUpdatedCallback);
      }
    }
  }

  /**
   * Add a VibeStateObserver to listen to VibeState updates.
   *
   * @param observer the observer
   */
  public static void addVibeStateObserver(final VibeApiObserver<VibeState> observer) {
    synchronized (VibeSdk.class) {
      // Asks for a fresh state before subscribing. stateRefresher is set only by setInstance, so
      // before initialization no refresh is requested.
      if (stateRefresher != null) {
        stateRefresher.invoke();
      }
      CALLBACK_ADAPTER.subscribe(observer);
    }
  }

  /**
   * Remove a VibeStateObserver to stop listening to VibeState updates.
   *
   * @param observer the observer
   */
  public static void removeVibeStateObserver(final VibeApiObserver<VibeState> observer) {
    synchronized (VibeSdk.class) {
      CALLBACK_ADAPTER.unsubscribe(observer);
    }
  }

  /**
   * Returns the version of the SDK.
   *
   * @return the version of the SDK.
   */
  public static String getVersion() {
    return "17.18.0".concat("");
  }

  /**
   * @return true if the SDK is initialised, false otherwise
   */
  public static boolean isInitialised() {
    final VibeState state = STATE_SUBJECT.getValue();
    // Both conditions are required. The instance can be set while the state still reports
    // INITIALIZING.
    return instance != null && state != null && !state.getErrors().contains(VibeStateError.INITIALIZING);
  }

  /**
   * @return The vibe sdk instance. The instance is set on initialisation.
   * Will throw an exception if not set.
   */
  public static VibeSdk.Instance getInstance() {
    synchronized (VibeSdk.class) {
      if (instance == null) {
        // getInstance never returns null. Callers must wait for setInstance or check isInitialised
        // first.
        throw new IllegalStateException("Unexpected error, instance not set before calling getter");
      }
      return instance;
    }
  }

  /**
   * Returns the current SDK state. If the SDK is initializing, the future will be completed
   * once initialization is finished, which may be an explicit error
   *
   * @return the state
   */
  public static CompletionStage<VibeState> getState() {
    synchronized (VibeSdk.class) {
      final VibeState state = STATE_SUBJECT.getValue();
      // While initializing, the caller gets a future completed by the first state that no longer
      // contains INITIALIZING, not the current state.
      if (state == null || state.getErrors().contains(VibeStateError.INITIALIZING)) {
        final CompletableFuture<VibeState> future = new CompletableFuture<>();
        final VibeApiObserver<VibeState> observer = new VibeApiObserver<VibeState>() {

          @Override
          public void onUpdate(final VibeState state) {
            synchronized (VibeSdk.class) {
              // Cancelling the future does not unsubscribe the observer immediately. The observer
              // removes itself on the next update.
              if (future.isCancelled()) {
                CALLBACK_ADAPTER.unsubscribe(this);
              } else if (!state.getErrors().contains(VibeStateError.INITIALIZING)) {
                CALLBACK_ADAPTER.unsubscribe(this);
                future.complete(state);
              }
            }
          }
        };
        // The lock is reentrant, so an update delivered on this thread during subscribe can still
        // enter onUpdate.
        CALLBACK_ADAPTER.subscribe(observer);
        return future;
      }
      return instance.getState();
    }
  }

  static void setInstance(final Instance vibeSdkInstance,
      final Callback onStateUpdateRequested,
      final DeferredProxy<StateConsumer> stateConsumer) {
    synchronized (VibeSdk.class) {
      // Only the first call takes effect. Later instances, refreshers and consumers are ignored,
      // and their consumer never reaches STATE_SUBJECT.
      if (instance == null) {
        instance = vibeSdkInstance;
        stateRefresher = onStateUpdateRequested;
        // From here on, states pushed through the consumer proxy become the value seen by
        // isInitialised, getState and all observers.
        stateConsumer.setDelegate(STATE_SUBJECT::onNext);
      }
    }
  }

  /* --------- API --------- */

  public interface Instance {
    @Deprecated(forRemoval = true)
    Set<VibeStateWarning> getWarnings();

    @Deprecated(forRemoval = true)
    Set<VibeStateError> getErrors();

    /**
     * Pauses the ability of Vibe SDK to process further recorded data.
     */
    @Deprecated(forRemoval = true)
    void pause() throws NotAllowedException;

    /**
     * Pauses the ability of Vibe SDK to process further recorded data.
     *
     * @param onSuccess to receive the result on success
     * @param onFailure to receive the result on failure
     */
    void pause(final VibeApiCompletableCallback onSuccess,
        final VibeApiErrorCallback onFailure);

    /**
     * Resumes the ability of vibe sdk to process further recorded data.
     */
    @Deprecated(forRemoval = true)
    void resume() throws NotAllowedException;

    /**
     * Resumes the ability of vibe sdk to process further recorded data.
     *
     * @param onSuccess to receive the result on success
     * @param onFailure to receive the result on failure
     */
    void resume(final VibeApiCompletableCallback onSuccess,
        final VibeApiErrorCallback onFailure);

    /**
     * Checks if the Vibe SDK is currently active.
     *
     * @return true if the SDK is not paused.
     */
    @Deprecated(forRemoval = true)
    boolean isActive();

    /**
     * Checks if the Vibe SDK is registered to CyleTec Backend.
     *
     * @return true if registered, false otherwise
     */
    @Deprecated(forRemoval = true)
    boolean isRegistered();

    /**
     * Provides an identifier for Vibe, but not necessarily your app's user, or Vibe SDK, on test
     * and live environments.
     *
     * @return the vibe identifier, this may be null if the SDK is not initialised
     */
    @Deprecated(forRemoval = true)
    String getVid();

    /**
     * Checks if context processing is enabled.
     *
     * @return true if enabled, false otherwise
     */
    @Deprecated(forRemoval = true)
    boolean isContextProcessingEnabled();

    /**
     * Enables/disables the context processing.
     *
     * @param enabled if context processing should be enabled
     */
    @Deprecated(forRemoval = true)
    void setContextProcessingEnabled(boolean enabled);

    /**
     * This module is responsible for the user's account.
     * Call through VibeSdk.getInstance().getAccount()
     */
    Account getAccount();

    /**
     * This module is responsible for handling auth-configs, accepting terms etc.
     * Call through VibeSdk.getInstance().getAuth()
     */
    @Deprecated(forRemoval = true)
    Auth getAuth();

    /**
     * This module is responsible for managing bookmarks.
     * Call through VibeSdk.getInstance().getBookmarks()
     */
    Bookmarks getBookmarks();

    /**
     * This module is responsible for campaigns, i.e. announcements, vibes or tests.
     * Call through VibeSdk.getInstance().getCampaigns()
     */
    Campaigns getCampaigns();

    /**
     * This module is responsible for all context information and related recommended actions.
     * Call through VibeSdk.getInstance().getContext()
     */
    Context getContext();

    /**
     * This module is responsible for disruptions near a specific location as well as specific transport
     *   lines or stops.
     * Call through VibeSdk.getInstance().getDisruptions()
     */
    @Deprecated(forRemoval = true)
    Disruptions getDisruptions();

    /**
     * This module is responsible for the community feed.
     * Call through VibeSdk.getInstance().getFeed()
     */
    @Deprecated(forRemoval = true)
    Feed getFeed();

    /**
     * This module is responsible for geocoding methods like reverse geocodes, autocomplete and place
     *   details requests.
     * Call through VibeSdk.getInstance().getGeocoding()
     */
    @Deprecated(forRemoval = true)
    Geocoding getGeocoding();

    /**
     * Returns information about the user's places monitoring strategy.
     * Call through VibeSdk.getInstance().getMonitoringStrategy()
     */
    @Deprecated(forRemoval = true)
    MonitoringStrategy getMonitoringStrategy();

    /**
     * This module is responsible for places.
     * Call through VibeSdk.getInstance().getPlaces()
     */
    Places getPlaces();

    /**
     * This module is responsible for profile information and the user's places, privacy policy &
     *   terms, users account, and the user dashboard.
     * Call through VibeSdk.getInstance().getProfile()
     */
    @Deprecated(forRemoval = true)
    Profile getProfile();

    /**
     * This module is responsible for messages or commands arriving from external sources.
     * Call through VibeSdk.getInstance().getPushNotification()
     */
    PushNotification getPushNotification();

    /**
     * This module is responsible for routes, calculating periodic- and onetime journeys and anything
     *   around routes, transport trips, departures and more.
     * Call through VibeSdk.getInstance().getRouting()
     */
    Routing getRouting();

    /**
     * This module is responsible for retrieving Sidekick information from the Vibe backend.
     * Call through VibeSdk.getInstance().getSidekick()
     */
    @Deprecated(forRemoval = true)
    Sidekick getSidekick();

    /**
     * Returns the current SDK state. If the SDK is initializing, the future will be completed
     * once initialization is finished, which may be an explicit error
     *
     * @return the state
     */
    CompletionStage<VibeState> getState();

    /**
     * This module is responsible for retrieving timelines, i.e. a collection of user activities.
     * Call through VibeSdk.getInstance().getTimeline()
     */
    Timeline getTimeline();
  }
}
