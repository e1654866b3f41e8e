/*
 * Displays a nudge's detail page in a WebView and connects that page to the SDK. onCreate fetches
 * the nudge by id, and loadDetails loads its detail URL once both the nudge and the WebView exist,
 * whichever arrives last. When a page finishes loading, NudgeWebViewClient passes the nudge to the
 * page through CyleTec.loadNudge, runs voucher and expiry handling for offers, and records
 * detail-opened metrics. Links on the cyletec scheme act as commands to open actions, redeem
 * offers or dismiss. Outcomes go to the parent fragment manager under the request name as SUCCESS
 * or ERROR bundles, and subscriptions are held in one CompositeDisposable cleared in onDestroy.
 */
package com.cyletec.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.cyletec.R;
import com.cyletec.data.api.model.metrics.CampaignActionOpened;
import com.cyletec.data.api.model.metrics.CampaignDetailsOpened;
import com.cyletec.data.api.model.metrics.CampaignOfferDisplayed;
import com.cyletec.data.api.model.metrics.NetworkError;
import com.cyletec.data.api.model.metrics.UnclassifiedError;
import com.cyletec.data.json.mixin.ItemActionMixin;
import com.cyletec.di.CyleTecModules;
import com.cyletec.internal.ActionLink;
import com.cyletec.internal.ActionType;
import com.cyletec.internal.CommunityMessage;
import com.cyletec.internal.ComponentHolder;
import com.cyletec.internal.EnumJson;
import com.cyletec.internal.JourneyStore2;
import com.cyletec.internal.LaunchMode;
import com.cyletec.internal.LinkType;
import com.cyletec.internal.MetricsSink2;
import com.cyletec.internal.NudgeRepository;
import com.cyletec.internal.OfferNudge2;
import com.cyletec.internal.TimestampedBytes;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/** Fragment displaying nudge HTML details. */
public class NudgeDetailFragment extends Fragment {

  public static final int PLACEHOLDER_CODE = 0;
  /**
   * Empty body returned for intercepted cyletec-scheme requests.
   */
  private static final ByteArrayInputStream EMPTY_STREAM = new ByteArrayInputStream(new byte[0]);

  private final CompositeDisposable disposables = new CompositeDisposable();
  /**
   * A copy of the shared mapper, so the ActionLink mix-in added here affects only this fragment's
   * serialization of nudge data.
   */
  private final ObjectMapper objectMapper =
      CyleTecModules.getInstance()
          .getServices()
          .getObjectMapper()
          .copy()
          .addMixIn(ActionLink.class, ItemActionMixin.class);
  private final MetricsSink2 metricsTracker =
      CyleTecModules.getInstance().getServices().getEventSink();
  /**
   * Carries activity results from the launcher callback into Rx chains; as a BehaviorSubject it
   * replays its last result to new subscribers, which openAction must skip.
   */
  private final BehaviorSubject<ActivityResult> activityResults = BehaviorSubject.create();

  private WebView webView;
  private FrameLayout loadingIndicator;
  private ActivityResultLauncher<Intent> activityLauncher;
  private CommunityMessage nudge;
  private Uri detailsUri;
  private String requestName;
  private String nudgeId;

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle arguments = getArguments();
    // Without a request argument nothing is loaded, and results would have no key to be posted
    // under.
    if (null != arguments && arguments.containsKey("request")) {
      requestName = Objects.requireNonNull(arguments.getString("request"));
      nudgeId = arguments.getString("nudge_id");
      // getNudgeState is subscribed on the io scheduler, so setNudge may run off the main thread;
      // that is why later UI work goes through webView.post.
      if (null != nudgeId) {
        NudgeRepository repository =
            CyleTecModules.getInstance().getComponents().getUploader();
        disposables.add(
            repository
                .getNudgeState(nudgeId)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    this::setNudge,
                    throwable -> showError(throwable.getMessage())));
      } else {
        // With no id the nudge stays null, so loadDetails posts an error result right away.
        loadDetails();
      }
    }

    // Registered in onCreate because the Activity Result API requires registration before the
    // fragment reaches STARTED.
    activityLauncher =
        registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onActivityResult);
  }

  @Override
  public final View onCreateView(
      final LayoutInflater inflater,
      final ViewGroup container,
      final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.cyletec_fragment_nudge_detail, container, false);
  }

  @Override
  public final void onDestroy() {
    // Cancels pending repository loads, expiry timers and script chains so none of them call back
    // into a destroyed fragment.
    disposables.clear();
    super.onDestroy();
  }

  @Override
  public final void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    webView = view.findViewById(R.id.content_view);
    loadingIndicator = view.findViewById(R.id.loading_indicator_layout);

    WebSettings webSettings = webView.getSettings();
    webSettings.setBuiltInZoomControls(false);
    webSettings.setGeolocationEnabled(false);
    // JavaScript must be on, because the page exposes the CyleTec functions that are called
    // through evaluateJavascript.
    webSettings.setJavaScriptEnabled(true);
    // A cached copy is used whenever one exists, even a stale one, before falling back to the
    // network.
    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

    webView.setWebViewClient(new NudgeWebViewClient());
    webView.setWebChromeClient(new NudgeWebChromeClient());

    // Covers the case where the nudge arrived before the view existed; loadDetails skipped the
    // load at that point.
    if (null != nudge) {
      loadDetails();
    }

    // Unhandled back presses return false so the host can handle them.
    webView.setOnKeyListener(
        (view1, keyCode, keyEvent) -> {
          if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBackPress();
          } else {
            return false;
          }
        });
  }

  private void onActivityResult(ActivityResult result) {
    // Both cancel and OK count as success and post a SUCCESS bundle; other codes only reach
    // activityResults, where handleLaunchResult treats them as failures.
    if (Activity.RESULT_CANCELED == result.getResultCode()
        || Activity.RESULT_OK == result.getResultCode()) {
      setLoading(false);
      final Bundle bundle = new Bundle();
      bundle.putString("SUCCESS", Boolean.TRUE.toString());
      getParentFragmentManager().setFragmentResult(requestName, bundle);
    }

    // Every result is published whatever its code, so a waiting openAction chain always receives a
    // value.
    activityResults.onNext(result);
  }

  /**
   * Stores the fetched nudge, then tries to load it; loadDetails defers the load if the view does
   * not exist yet.
   */
  private void setNudge(CommunityMessage nudge) {
    this.nudge = nudge;
    loadDetails();
  }

  /**
   * Hides the WebView and reports an ERROR bundle; before the view exists, only the bundle is
   * posted. The dialog wrapper dismisses itself on any posted bundle.
   */
  private void showError(String errorMessage) {
    if (null != webView) {
      webView.post(
          () -> {
            webView.setVisibility(View.INVISIBLE);
            webView.stopLoading();
          });
      setLoading(false);
    }

    final Bundle bundle = new Bundle();
    bundle.putString("ERROR", errorMessage);
    getParentFragmentManager().setFragmentResult(requestName, bundle);
  }

  /**
   * evaluateJavascript must run on the WebView's thread, so scripts are posted there; callback may
   * be null when the result is not needed.
   */
  private void evaluateScript(String script, ValueCallback<String> callback) {
    webView.post(() -> webView.evaluateJavascript(script, callback));
  }

  /**
   * Posted through the WebView so it can be called from io-scheduler threads; it requires
   * onViewCreated to have set webView.
   */
  private void setLoading(boolean loading) {
    if (loading) {
      webView.post(() -> loadingIndicator.setVisibility(View.VISIBLE));
    } else {
      webView.post(() -> loadingIndicator.setVisibility(View.GONE));
    }
  }

  /**
   * There are three outcomes. Without a nudge, an error is posted. Without a view yet, the load
   * waits for onViewCreated. Otherwise the detail URL is loaded, or an error is posted if the URL
   * is Uri.EMPTY.
   */
  private void loadDetails() {
    if (null == nudge) {
      showError("No nudge found with id: " + nudgeId);
    } else if (null == webView) {
      // Loaded once the view is created
    } else {
      // Kept for shouldOverrideUrlLoading, which lets links on this authority load inside the
      // WebView.
      detailsUri = nudge.getContent().getDetailUrl();
      if (!Uri.EMPTY.equals(detailsUri)) {
        setLoading(true);
        webView.post(() -> webView.loadUrl(detailsUri.toString()));
      } else {
        showError("No details url found on nudge with id: " + nudgeId);
      }
    }
  }

  /**
   * Steps back in WebView history when possible; returning false tells the caller the press was
   * not consumed.
   */
  public final boolean handleBackPress() {
    boolean canGoBack = webView.canGoBack();
    if (canGoBack) {
      webView.goBack();
    }
    return canGoBack;
  }

  /**
   * Returning true marks each callback as handled: console output is dropped, and alert, confirm,
   * prompt and beforeunload dialogs are cancelled without being shown.
   */
  private static class NudgeWebChromeClient extends WebChromeClient {

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      return true;
    }

    @Override
    public final boolean onJsBeforeUnload(
        WebView view, String url, String message, JsResult result) {
      result.cancel();
      return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
      result.cancel();
      return true;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      result.cancel();
      return true;
    }

    @Override
    public final boolean onJsPrompt(
        WebView view, String url, String message, String defaultValue, JsPromptResult result) {
      result.cancel();
      return true;
    }
  }

  /**
   * An inner class because its handlers read the fragment's nudge, ids, disposables, views and
   * launcher.
   */
  private class NudgeWebViewClient extends WebViewClient {

    @SuppressWarnings("FutureReturnValueIgnored")
    @Override
    public final void onPageFinished(final WebView view, final String url) {
      super.onPageFinished(view, url);

      // A null nudge gives an empty Maybe, and a serialization failure swallowed by
      // onSerializeError also ends empty; both become the IllegalStateException from switchIfEmpty
      // below.
      final Completable updateNudgeData =
          Maybe.fromCallable(() -> nudge)
              .flatMap(
                  me ->
                      Single.<String>create(
                              callback -> {
                                final String json;
                                try {
                                  // Example: with nudgeId "n1" and no community id the map
                                  // serializes as {"id":"n1","content":{...}}; communityId is
                                  // added only when non-null.
                                  final Map<String, Object> map = new HashMap<>();
                                  map.put("id", nudgeId);
                                  map.put("content", nudge.getContent());
                                  if (null != nudge.getCommunityId()) {
                                    map.put("communityId", nudge.getCommunityId());
                                  }

                                  // Written with an explicit Map<String, Object> type, with the
                                  // action base URL template supplied as a writer attribute.
                                  json =
                                      objectMapper
                                          .writerFor(
                                              objectMapper
                                                  .getTypeFactory()
                                                  .constructParametricType(
                                                      Map.class, String.class, Object.class))
                                          .withAttribute(
                                              "ITEM_ACTION_BASE_URL",
                                              "cyletec://nudgeDetail?action=open&id=%s")
                                          .writeValueAsString(map);
                                } catch (JsonProcessingException e) {
                                  // A Jackson failure moves the Single to error, which
                                  // onSerializeError then turns into an empty result.
                                  callback.onError(e);
                                  return;
                                }

                                callback.onSuccess(json);
                              })
                          .onErrorComplete(this::onSerializeError))
              .switchIfEmpty(
                  Single.error(
                      new IllegalStateException(
                          "Nudge data not available to load into page when finished")))
              .flatMapCompletable(
                  loadNudgeJson ->
                      Completable.create(
                          callback ->
                              evaluateScript(
                                  String.format(
                                      Locale.ENGLISH, "CyleTec.loadNudge(%s)", loadNudgeJson),
                                  result -> {
                                    // evaluateJavascript returns the script's value as JSON, so a
                                    // JavaScript true arrives as the string "true"; any other
                                    // value fails the chain.
                                    if (Boolean.TRUE.toString().equals(result)) {
                                      view.setVisibility(View.VISIBLE);
                                      callback.onComplete();
                                    } else {
                                      callback.onError(
                                          new IllegalStateException("Loading nudge data failed"));
                                    }
                                  })));

      // Only offer nudges are cast to OfferNudge2 and get voucher and expiry handling.
      final Completable processOffers =
          Completable.fromAction(
              () -> {
                if (ActionType.OFFER == nudge.getContent().getType()) {
                  handleOffer((OfferNudge2) nudge.getContent());
                }
              });

      // The order is fixed: the page must accept the nudge data before offers are processed and
      // the open is recorded. Any failure becomes an ERROR result, and the loading indicator is
      // hidden either way.
      disposables.add(
          updateNudgeData
              .andThen(processOffers)
              .andThen(Completable.defer(() -> recordDismiss(nudgeId)))
              .onErrorComplete(
                  t -> {
                    showError(t.getMessage());
                    return true;
                  })
              .doFinally(() -> setLoading(false))
              .subscribeOn(Schedulers.io())
              .subscribe());
    }

    @Override
    public final void onReceivedError(
        WebView view, final WebResourceRequest request, final WebResourceError webResourceError) {
      final int errorCode = webResourceError.getErrorCode();
      final String errorDescription = webResourceError.getDescription().toString();
      final Uri failedUrl = request.getUrl();

      // The NetworkError metric is sent for every failure, before the main-frame check below.
      disposables.add(
          metricsTracker
              .submitMetrics(() -> Single.just(new NetworkError.Builder(errorCode, failedUrl).build()))
              .subscribeOn(Schedulers.io())
              .subscribe());
      // This callback also fires for failed subresources; only a main-frame failure hides the
      // content and replaces the page with about:blank.
      if (!request.isForMainFrame()) {
        return;
      }
      showError(errorDescription);
      // Replaces the partly loaded page once the error has been reported.
      webView.post(() -> webView.loadUrl("about:blank"));
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(
        final WebView view, final WebResourceRequest request) {

      final Uri url = request.getUrl();

      // Requests on the SDK's own scheme get an empty response
      if ("cyletec".equals(url.getScheme())) {
        return new WebResourceResponse("text/plain", "utf-8", EMPTY_STREAM);
      }

      // Returning null lets the WebView fetch every other request normally.
      return null;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(
        final WebView view, final WebResourceRequest request) {

      final Uri url = request.getUrl();
      // A missing scheme or authority becomes an empty string, so the comparisons below do not
      // deal with null.
      final String scheme = Objects.requireNonNullElse(url.getScheme(), "");
      final String host = Objects.requireNonNullElse(url.getAuthority(), "");

      // cyletec links return true after handleDeepLink, so the WebView does not load them. Links
      // on detailsUri's authority return false and load in place. Any other link loads only if it
      // equals a WEB_VIEW action URL; otherwise it is blocked and nothing opens.
      if ("cyletec".equals(scheme)) {
        handleDeepLink(url);
        return true;
      } else if (host.equals(detailsUri.getAuthority())) {
        return false;
      } else {
        // Only allow opening webViews if the URI is already one used in an action
        return !isWebViewUrl(url);
      }
    }

    private boolean isWebViewUrl(Uri uri) {
      if (null == nudge) {
        return false;
      }
      // Requires an exact Uri match, so a differing query string or trailing slash does not count.
      return nudge.getContent().getActions().stream()
          .anyMatch(action -> LaunchMode.WEB_VIEW == action.getTarget() && uri.equals(action.getUrl()));
    }

    /**
     * Posts an ERROR result and returns true, so onErrorComplete turns the failed Single into an
     * empty Maybe.
     */
    private boolean onSerializeError(Throwable t) {
      final Bundle bundle = new Bundle();
      bundle.putString("ERROR", "Failure to serialize nudge data");
      getParentFragmentManager().setFragmentResult(requestName, bundle);
      return true;
    }

    @SuppressWarnings("FutureReturnValueIgnored")
    private void handleOffer(final OfferNudge2 offer) {
      final Instant expires = offer.getExpires();

      // An offer with no expiry is always live; one whose expiry equals the current instant counts
      // as expired.
      if ((null == expires) || Instant.now().isBefore(expires)) {
        // When no stored voucher exists, updateVoucher(null) runs in the empty branch and the
        // Maybe completes empty, so flatMapCompletable is skipped; otherwise the stored bytes go
        // to the page.
        final NudgeRepository repository =
            CyleTecModules.getInstance().getComponents().getUploader();

        // handle redeemed offers
        disposables.add(
            repository
                .findNudge(nudgeId)
                .switchIfEmpty(Completable.defer(() -> updateVoucher(null)).toMaybe())
                .flatMapCompletable(this::updateVoucher)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    () -> {},
                    throwable -> showError("Loading Redeemed offer failed")));

        if (null != expires) {
          // Calls CyleTec.onExpired once the remaining time passes; for example, an expiry 90
          // seconds from now gives a 90000 ms timer. The timer is held in disposables, so
          // onDestroy cancels it.
          final Observable<Long> expiresTimer =
              Observable.timer(
                  Duration.between(Instant.now(), expires).toMillis(),
                  TimeUnit.MILLISECONDS,
                  Schedulers.io());
          disposables.add(
              expiresTimer
                  .flatMapCompletable(
                      ignored ->
                          Completable.create(
                              emitter -> {
                                // No callback is needed; the timer chain completes right after
                                // posting the script.
                                evaluateScript("CyleTec.onExpired()", null);
                                emitter.onComplete();
                              }))
                  .subscribe());
        }
      } else {
        // Already expired: the page is told at once and no voucher is loaded.
        evaluateScript("CyleTec.onExpired()", null);
      }
    }

    private Completable updateVoucher(TimestampedBytes bytes) {
      // With no stored voucher, the page's updateVoucher is called without arguments and any
      // result completes.
      if (null == bytes) {
        return Completable.create(
            emitter -> evaluateScript("CyleTec.updateVoucher()", result -> emitter.onComplete()));
      }

      final Completable updateVoucher =
          Completable.create(
              emitter -> {
                final byte[] data = bytes.getBytes();
                // Base64.DEFAULT output can contain line breaks and '+', '/' and '=', so
                // Uri.encode percent-encodes it before it goes into the single-quoted script
                // argument.
                final String encoded = Base64.encodeToString(data, Base64.DEFAULT);
                // The timestamp is passed as epoch milliseconds after the encoded voucher.
                final String script =
                    String.format(
                        Locale.ENGLISH,
                        "CyleTec.updateVoucher('%s', %d)",
                        Uri.encode(encoded),
                        bytes.getTimestamp().toEpochMilli());
                evaluateScript(
                    script,
                    result -> {
                      // The page must return true; any other value is reported as an
                      // UnclassifiedError carrying the returned value, then fails the chain.
                      if ("true".equals(result)) {
                        emitter.onComplete();
                      } else {
                        final IllegalStateException exception =
                            new IllegalStateException("Unexpected failure to update voucher image");
                        metricsTracker.submitMetric(
                            new UnclassifiedError.Builder(exception)
                                .setMessage("updateVoucher response: " + result)
                                .build());
                        emitter.onError(exception);
                      }
                    });
              });

      // Only after the page accepts the voucher is a CampaignOfferDisplayed metric built, from the
      // campaign found for nudgeId; a missing campaign becomes an IllegalStateException inside the
      // supplied Single.
      return updateVoucher.andThen(
          Completable.defer(
              () -> {
                final JourneyStore2 store =
                    CyleTecModules.getInstance().getServices().getCampaignRepo();
                return metricsTracker.submitMetrics(
                    () ->
                        store
                            .findAllByIds(List.of(nudgeId))
                            .flatMapMaybe(c -> Maybe.fromOptional(c.stream().findAny()))
                            .map(ComponentHolder::getOwner)
                            .switchIfEmpty(
                                Single.error(
                                    new IllegalStateException(
                                        "Unable to find nudge by id: " + nudgeId)))
                            .map(
                                c ->
                                    new CampaignOfferDisplayed.Builder(
                                            c.getOrigin(), c.getName(), c.getTransport())
                                        .setCommunityId(c.getDestination())
                                        .build()));
              }));
    }

    /**
     * Looks up one campaign for nudgeId and submits a CampaignDetailsOpened metric. When the
     * campaign isVisible, a first-time variant is submitted first and deleteAllFor clears its
     * stored entries, so two metrics go out. Errors, including a missing campaign, are swallowed
     * so they do not fail onPageFinished.
     */
    private Completable recordDismiss(String nudgeId) {
      return Single.just(CyleTecModules.getInstance().getServices().getCampaignRepo())
          .observeOn(Schedulers.io())
          .flatMapCompletable(
              store ->
                  store
                      .findAllByIds(List.of(nudgeId))
                      .flatMapMaybe(c -> Maybe.fromOptional(c.stream().findAny()))
                      .map(ComponentHolder::getOwner)
                      .switchIfEmpty(
                          Single.error(
                              new IllegalStateException(
                                  "Unable to find nudge by id: " + nudgeId)))
                      .flatMapCompletable(
                          c ->
                              Completable.defer(
                                      () -> {
                                        // Starts as an already completed step, so the regular
                                        // metric below is sent whether or not the first-time
                                        // branch applies.
                                        Completable firstTime = Completable.complete();
                                        if (c.isVisible()) {
                                          firstTime =
                                              metricsTracker
                                                  .submitMetrics(
                                                      () ->
                                                          Single.just(
                                                              new CampaignDetailsOpened.Builder(
                                                                      c.getOrigin(),
                                                                      c.getName(),
                                                                      c.getTransport())
                                                                  .setCommunityId(c.getDestination())
                                                                  .markFirstTime()
                                                                  .build()))
                                                  .andThen(store.deleteAllFor(c.getName()));
                                        }

                                        return firstTime.andThen(
                                            metricsTracker.submitMetrics(
                                                () ->
                                                    Single.just(
                                                        new CampaignDetailsOpened.Builder(
                                                                c.getOrigin(),
                                                                c.getName(),
                                                                c.getTransport())
                                                            .setCommunityId(c.getDestination())
                                                            .build())));
                                      }))
                      .onErrorComplete(e -> true));
    }

    /**
     * Same shape as recordDismiss, for CampaignActionOpened. When the campaign accepts linkType, a
     * first-time metric is sent and the link type is saved to the store. The regular metric is
     * then always sent, and all errors complete silently.
     */
    private Completable recordAction(LinkType linkType) {
      return Single.just(CyleTecModules.getInstance().getServices().getCampaignRepo())
          .observeOn(Schedulers.io())
          .flatMapCompletable(
              store ->
                  store
                      .findAllByIds(List.of(nudgeId))
                      .flatMapMaybe(c -> Maybe.fromOptional(c.stream().findAny()))
                      .map(ComponentHolder::getOwner)
                      .switchIfEmpty(
                          Single.error(
                              new IllegalStateException(
                                  "Unable to find nudge by id: " + nudgeId)))
                      .flatMapCompletable(
                          c ->
                              Completable.defer(
                                      () -> {
                                        Completable firstTime = Completable.complete();
                                        if (c.accepts(linkType)) {
                                          firstTime =
                                              metricsTracker
                                                  .submitMetrics(
                                                      () ->
                                                          Single.just(
                                                              new CampaignActionOpened.Builder(
                                                                      c.getOrigin(),
                                                                      c.getName(),
                                                                      c.getTransport(),
                                                                      linkType)
                                                                  .setCommunityId(c.getDestination())
                                                                  .markFirstTime()
                                                                  .build()))
                                                  .andThen(store.save(c.getName(), linkType));
                                        }

                                        return firstTime.andThen(
                                            metricsTracker.submitMetrics(
                                                () ->
                                                    Single.just(
                                                        new CampaignActionOpened.Builder(
                                                                c.getOrigin(),
                                                                c.getName(),
                                                                c.getTransport(),
                                                                linkType)
                                                            .setCommunityId(c.getDestination())
                                                            .build())));
                                      }))
                      .onErrorComplete(e -> true));
    }

    /**
     * Handles only the nudgeDetail authority; other hosts, and unknown or missing actions, are
     * ignored.
     */
    private void handleDeepLink(Uri aVibeUri) {
      String host = aVibeUri.getAuthority();
      if ("nudgeDetail".equals(host)) {
        String action =
            aVibeUri
                .getPathSegments()
                .stream()
                .findFirst()
                .orElseGet(() -> aVibeUri.getQueryParameter("action"));
        if (null != action) {
          switch (action) {
            case "open":
              setLoading(true);
              String linkType =
                  aVibeUri.getPathSegments().stream()
                      .skip(1)
                      .findFirst()
                      .orElseGet(() -> aVibeUri.getQueryParameter("id"));
              // The indicator stays shown until openAction ends; errors are dropped so the
              // subscription always completes.
              disposables.add(
                  openAction(linkType)
                      .onErrorComplete()
                      .subscribeOn(Schedulers.io())
                      .doFinally(() -> setLoading(false))
                      .subscribe(() -> {}));
              break;

            case "redeem":
              setLoading(true);
              disposables.add(
                  redeemOffer()
                      .onErrorComplete()
                      .subscribeOn(Schedulers.io())
                      .doFinally(() -> setLoading(false))
                      .subscribe(() -> {}));
              break;

            // Posts SUCCESS so the wrapper closes; nothing is evaluated in the page.
            case "dismiss":
              final Bundle bundle = new Bundle();
              bundle.putString("SUCCESS", Boolean.TRUE.toString());
              getParentFragmentManager().setFragmentResult(requestName, bundle);
              break;

            default:
              break;
          }
        }
      }
    }

    /**
     * Loads the voucher for nudgeId, pushes it through updateVoucher, then resolves
     * CyleTec.redeemPromise; any failure in that chain rejects the promise instead.
     */
    private Completable redeemOffer() {
      final NudgeRepository repository =
          CyleTecModules.getInstance().getComponents().getUploader();

      // If getNudge or updateVoucher fails, the resolve step is skipped and the reject branch
      // runs.
      return repository
          .getNudge(nudgeId)
          .flatMapCompletable(this::updateVoucher)
          .andThen(
              Completable.create(
                  emitter -> evaluateScript("CyleTec.redeemPromise.resolve()", result -> emitter.onComplete())))
          .observeOn(Schedulers.io())
          .onErrorResumeNext(
              (throwable) ->
                  Completable.fromAction(
                      () -> {
                        // JSONObject.quote yields an escaped, quoted JavaScript string literal,
                        // and String.valueOf turns a null message into "null", so the script stays
                        // valid.
                        final String script =
                            String.format(
                                Locale.ENGLISH,
                                "CyleTec.redeemPromise.reject(%s)",
                                JSONObject.quote(String.valueOf(throwable.getMessage())));
                        evaluateScript(script, null);
                      }));
    }

    /**
     * Finds the action matching the given LinkType, records it and resolves CyleTec.openPromise.
     * It then opens the URL inside the WebView for WEB_VIEW targets, or otherwise through an
     * ACTION_VIEW intent whose result it awaits.
     */
    private Completable openAction(final String type) {
      // A null type gives an empty Maybe, which ends in the IllegalArgumentException below, as
      // does a type with no matching action.
      return Maybe.fromCallable(() -> type)
          .map(t -> EnumJson.enumFromString(LinkType.class, t))
          .flatMap(
              (actionType) ->
                  Maybe.fromOptional(
                      nudge.getContent()
                          .getActions()
                          .stream()
                          .filter(link -> link.getType() == actionType)
                          .findFirst()))
          .switchIfEmpty(
              Single.error(
                  new IllegalArgumentException("No nudge action available of type: " + type)))
          .flatMapCompletable(
              action ->
                  recordAction(action.getType())
                      .onErrorComplete()
                      .andThen(
                          Completable.create(
                                  emitter ->
                                      evaluateScript(
                                              "CyleTec.openPromise.resolve()",
                                              result -> emitter.onComplete()))
                              .observeOn(Schedulers.io()))
                      .andThen(
                          Completable
                              .defer(
                                  () -> {
                                    // WEB_VIEW targets load in this WebView and complete without
                                    // waiting for the page.
                                    if (LaunchMode.WEB_VIEW == action.getTarget()) {
                                      return Completable.fromAction(
                                          () -> webView.post(() -> webView.loadUrl(action.getUrl().toString())));
                                    }
                                    // The skip count is read when this defer runs, before the
                                    // launch. With no earlier result it skips 0; if an earlier
                                    // launch left a result in the BehaviorSubject, that replayed
                                    // value is skipped so only the new result is taken.
                                    return Completable.fromAction(
                                            () ->
                                                activityLauncher.launch(
                                                    new Intent(Intent.ACTION_VIEW, action.getUrl())))
                                        .andThen(
                                            activityResults
                                                .skip(activityResults.hasValue() ? 1 : 0)
                                                .firstElement())
                                        .flatMapCompletable(result -> Completable.create(emitter -> handleLaunchResult(result, emitter)));
                                  })
                              .onErrorComplete((throwable) -> false)
                              .onErrorResumeNext(
                                  (throwable) ->
                                      metricsTracker
                                          .submitMetrics(
                                              () ->
                                                  Single.just(
                                                      new UnclassifiedError.Builder(throwable)
                                                          .build()))
                                          .andThen(
                                              Completable.fromAction(
                                                  () -> {
                                                    // The onErrorComplete predicate above always returns
                                                    // false, so every launch failure reaches here: it is
                                                    // reported as an UnclassifiedError, then passed to
                                                    // openPromise.reject with the escaped message.
                                                    final String script =
                                                        String.format(
                                                            Locale.ENGLISH,
                                                            "CyleTec.openPromise.reject(%s)",
                                                            JSONObject.quote(
                                                                String.valueOf(throwable.getMessage())));
                                                    evaluateScript(script, null);
                                                  })))));
    }

    /**
     * Uses the same success rule as onActivityResult: OK or CANCELED posts SUCCESS and completes.
     * Any other code, such as RESULT_FIRST_USER, fails the chain and leads to the reject branch.
     */
    private void handleLaunchResult(final ActivityResult result, CompletableEmitter emitter) {
      if (Activity.RESULT_CANCELED == result.getResultCode()
          || Activity.RESULT_OK == result.getResultCode()) {
        final Bundle bundle = new Bundle();
        bundle.putString("SUCCESS", Boolean.TRUE.toString());
        getParentFragmentManager().setFragmentResult(requestName, bundle);
        emitter.onComplete();
      } else {
        emitter.onError(new IllegalStateException("Unexpected failure to launch action"));
      }
    }
  }
}
