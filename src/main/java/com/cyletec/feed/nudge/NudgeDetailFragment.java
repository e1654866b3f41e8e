package com.cyletec.feed.nudge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyletec.R;
import com.cyletec.di.CyleTecModules;
import com.cyletec.model.domain.feed.NudgeData;
import com.cyletec.model.domain.feed.NudgeItem;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.ui.feed.nudge.OnNudgeInteractionListener;
import com.cyletec.vibe.VibeSdk;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Displays the nudge details HTML page.
 */
@Deprecated(forRemoval = true)
public class NudgeDetailFragment extends Fragment {
	public static final int UNUSED_CODE = 0;
	/**
	 * Zero-byte body served for cyletec-scheme requests.
	 */
	private static final ByteArrayInputStream EMPTY_STREAM = new ByteArrayInputStream(new byte[0]);

	private final ObjectMapper objectMapper = CyleTecModules.getInstance().getServices().getObjectMapper();

	private String nudgeId;
	@Nullable
	private NudgeItem nudgeItem;
	/**
	 * Detail content parsed from the nudge as a string-to-string map; only its "terms-link" entry
	 * is read, to let that link load inside the WebView.
	 */
	@Nullable
	private Map<String, String> detailContent;
	@Nullable
	private OnNudgeInteractionListener listener;
	private WebView webView;
	@Nullable
	private String errorDescription;
	/**
	 * Detail page address; its authority decides which navigations stay in the WebView.
	 */
	@Nullable
	private Uri detailUri;
	private FrameLayout loadingIndicatorLayout;

	@Override
	public final void onAttach(final Context pContext) {
		super.onAttach(pContext);

		// The host context is the listener, so attaching to any other host fails at once.
		if (!(pContext instanceof OnNudgeInteractionListener)) {
			throw new IllegalStateException(pContext.toString() + " must implement OnNudgeInteractionListener");
		}

		listener = (OnNudgeInteractionListener) pContext;
	}

	@Override
	public final void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			nudgeId = getArguments().getString("nudge_id");
			// With no id there is nothing to fetch; loadDetailPage then sees a null nudge and
			// reports the failure.
			if (nudgeId == null) {
				loadDetailPage();
			} else {
				// Success and error both end in loadDetailPage, and on error nudgeItem stays null
				// so its failure branch runs; errors are swallowed here because loadDetailPage
				// reports them.
				CyleTecModules.getInstance().getLegacy().createAgentSession().getNudge(nudgeId)
						.doOnSuccess(this::applyNudgeItem)
						.doFinally(this::loadDetailPage)
						.subscribe(ignored -> { }, ignored -> { });
			}
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cyletec_fragment_nudge_detail, container, false);
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		webView = view.findViewById(R.id.content_view);
		loadingIndicatorLayout = view.findViewById(R.id.loading_indicator_layout);

		// JavaScript must be on for the injected loadNudgeItem call and for the page's scripts
		// that trigger cyletec links; cached content is used when present before going to the
		// network.
		final WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setGeolocationEnabled(false);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webView.setWebViewClient(new NudgeWebViewClient());
		webView.setWebChromeClient(new NudgeWebChromeClient());

		// If the fetch finished before the view existed, its loadDetailPage call returned early on
		// the null WebView, so the page is loaded here instead.
		if (nudgeItem != null) {
			loadDetailPage();
		}

		// Back first walks the WebView's own history; only when that history is empty does the key
		// fall through to the activity.
		webView.setOnKeyListener((unusedView, keyCode, unusedEvent) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return goBackIfPossible();
			}
			return false;
		});
	}

	/**
	 * Tries to navigate back if the WebView has a valid back stack.
	 *
	 * @return {@code true} if the WebView has navigated back to a previous page, {@code false} otherwise.
	 */
	public final boolean goBackIfPossible() {
		final boolean canGoBack = webView.canGoBack();
		if (canGoBack) {
			webView.goBack();
		}
		return canGoBack;
	}

	private void onSubscribeFailure(final String communityId, final Throwable throwable) {
		final String errorMessage = "Failure to subscribe to community: " + communityId;

		// Hides the page and the spinner, then reports the failure, which makes the hosting
		// activity finish.
		webView.setVisibility(View.INVISIBLE);
		setLoadingVisible(false);
		if (listener != null) {
			listener.onFailedToLoad(errorMessage);
		}
	}

	private void onUnsubscribeFailure(final String communityId, final Throwable throwable) {
		final String errorMessage = "Failed to unsubscribe from community: " + communityId;

		webView.setVisibility(View.INVISIBLE);
		setLoadingVisible(false);
		if (listener != null) {
			listener.onFailedToLoad(errorMessage);
		}
	}

	/**
	 * The detail content is a JSON object of string values; if it fails to parse, detailContent
	 * keeps its earlier value, null on a first load, and the terms link is then no longer treated
	 * specially.
	 */
	private void applyNudgeItem(final NudgeItem item) {
		nudgeItem = item;
		if (nudgeItem != null) {
			try {
				detailContent = objectMapper.readValue(
						nudgeItem.getNudgeContent().getDetailContent(),
						TypeFactory.defaultInstance().constructMapType(Map.class, String.class, String.class)
				);
			} catch (final JsonProcessingException ignored) {
				// Leave the detail content unchanged.
			}
		}
	}

	private void evaluateScript(final String script, final ValueCallback<String> resultHander) {
		// noinspection CodeBlock2Expr
		webView.post(() -> {
			webView.evaluateJavascript(script, resultHander);
		});
	}

	/**
	 * Visibility changes are posted through the WebView so they run on its UI thread.
	 */
	private void setLoadingVisible(final boolean visible) {
		if (visible) {
			webView.post(() -> loadingIndicatorLayout.setVisibility(View.VISIBLE));
		} else {
			webView.post(() -> loadingIndicatorLayout.setVisibility(View.GONE));
		}
	}

	private void subscribeToCommunity(final String pCommunityId) {
		if (pCommunityId == null) {
			return;
		}

		setLoadingVisible(true);
		// The spinner stays up until the SDK calls back; on success the host is told, which
		// finishes the activity, and on failure onSubscribeFailure reports an error instead.
		VibeSdk.getInstance().getProfile().subscribe(pCommunityId, () -> {
			if (listener != null) {
				listener.didSubscribeToCommunity(pCommunityId);
			}
			setLoadingVisible(false);
		}, throwable -> onSubscribeFailure(pCommunityId, throwable));
	}

	private void unsubscribeFromCommunity(final String pCommunityId) {
		if (pCommunityId == null) {
			return;
		}

		setLoadingVisible(true);
		VibeSdk.getInstance().getProfile().unsubscribe(pCommunityId, () -> {
			if (listener != null) {
				listener.didUnsubscribeFromCommunity(pCommunityId);
			}
			setLoadingVisible(false);
		}, throwable -> onUnsubscribeFailure(pCommunityId, throwable));
	}

	/**
	 * Returns quietly while the WebView is not yet created, and otherwise reports a failure when
	 * the nudge is missing or has no detail URI. For example, a fetch that yields no nudge for id
	 * "n1" reports "No nudge found with id: n1".
	 */
	private void loadDetailPage() {
		if (nudgeItem != null) {
			if (webView == null) {
				return;
			}
			detailUri = nudgeItem.getNudgeContent().getDetailUri();
			if (detailUri != null) {
				setLoadingVisible(true);
				webView.post(() -> webView.loadUrl(detailUri.toString()));
			} else if (listener != null) {
				listener.onFailedToLoad("No details url found on nudge with id: " + nudgeId);
			}
		} else if (listener != null) {
			listener.onFailedToLoad("No nudge found with id: " + nudgeId);
		}
	}

	private class NudgeWebViewClient extends WebViewClient {
		@Override
		public final WebResourceResponse shouldInterceptRequest(final WebView view,
																final WebResourceRequest request) {
			// Requests on the cyletec scheme get an empty response, so none reaches the network.
			if ("cyletec".equals(request.getUrl().getScheme())) {
				return new WebResourceResponse("text/plain", "utf-8", EMPTY_STREAM);
			}
			return null;
		}

		@Override
		public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
			final Uri uri = request.getUrl();

			final String scheme = uri.getScheme();
			final String authority = uri.getAuthority();
			// Read on each navigation so it reflects the latest parsed content.
			final String termsLink = detailContent == null ? null : detailContent.get("terms-link");

			// Every cyletec URL is consumed, including unknown authorities and actions, so none
			// is ever loaded as a page.
			if ("cyletec".equals(scheme)) {
				if ("nudgeDetail".equals(uri.getAuthority())) {
					final String action = uri.getQueryParameter("action");
					if (action != null) {
						switch (action) {
							case "selectJourney":
								// Without journeyIndex the page asks for a new journey; with one,
								// the index picks from the nudge's related journeys. For example,
								// journeyIndex=1 with three journeys selects the second, while -1
								// or 3 is ignored.
								final String index = uri.getQueryParameter("journeyIndex");
								if (index == null) {
									listener.didRequestNewJourney();
								} else {
									final int i = Integer.parseInt(index);
									final NudgeData data = nudgeItem.getData();
									final List<VibeJourney> providedJourneys = data != null
											? data.getRelatedJourneys() : null;
									if (providedJourneys != null && i > -1 && i < providedJourneys.size()) {
										listener.didSelectJourney(providedJourneys.get(i).getId());
									}
								}
								break;
							case "subscribe":
								subscribeToCommunity(uri.getQueryParameter("communityId"));
								break;
							case "unsubscribe":
								unsubscribeFromCommunity(uri.getQueryParameter("communityId"));
								break;
							case "dismiss":
								listener.onDismiss();
								break;
							default:
								break;
						}
					}
				}
				return true;
			}

			// Links on the detail page's own host, or exactly equal to the terms link, load inside
			// the WebView.
			if (detailUri.getAuthority().equals(authority) || uri.toString().equals(termsLink)) {
				return false;
			}

			// Any other link is handed to an external viewer with ACTION_VIEW and kept out of the
			// WebView; without an attached activity it is dropped.
			final Activity activity = getActivity();
			if (activity != null) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			return true;
		}

		@Override
		public final void onReceivedError(final WebView view, final WebResourceRequest request,
										  final WebResourceError error) {
			final String description = error.getDescription().toString();

			// Remembered so onPageFinished, which still runs for the blank page loaded below, does
			// not reveal the WebView.
			errorDescription = description;
			webView.setVisibility(View.INVISIBLE);
			setLoadingVisible(false);
			listener.onFailedToLoad(errorDescription);
			webView.loadUrl("about:blank");
		}

		@Override
		public final void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);

			String formattedJson;
			try {
				formattedJson = objectMapper.writeValueAsString(nudgeItem);
			} catch (final JsonProcessingException e) {
				formattedJson = null;
			}
			// If serialising fails, String.format writes the null as the text null, so the page
			// receives loadNudgeItem(null).
			final String script = String.format(Locale.ENGLISH, "window.VibeSDK.loadNudgeItem(%s)", formattedJson);
			evaluateScript(script, result -> {
				// evaluateJavascript passes the script's result JSON-encoded, so only a JavaScript
				// true yields the string "true".
				final boolean scriptLoaded = "true".equals(result);

				// The page is shown only when no load error has occurred and the page accepted the
				// nudge; a rejected script reports an error, and the spinner is hidden in every
				// case.
				if (errorDescription == null && scriptLoaded) {
					view.setVisibility(View.VISIBLE);
				} else if (!scriptLoaded && listener != null) {
					listener.onFailedToLoad("Unexpected page content");
				}
				setLoadingVisible(false);
			});
		}
	}

	private class NudgeWebChromeClient extends WebChromeClient {
		@Override
		public final boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
			return true;
		}

		@Override
		public final boolean onJsAlert(final WebView view, final String url, final String message,
									   final JsResult result) {
			// Alerts, confirms, prompts and unload dialogs are all cancelled and reported as
			// handled, so the page never shows a dialog.
			result.cancel();
			return true;
		}

		@Override
		public final boolean onJsBeforeUnload(final WebView view, final String url, final String message,
											  final JsResult result) {
			result.cancel();
			return true;
		}

		@Override
		public final boolean onJsConfirm(final WebView view, final String url, final String message,
										 final JsResult result) {
			result.cancel();
			return true;
		}

		@Override
		public final boolean onJsPrompt(final WebView view, final String url, final String message,
										final String defaultValue, final JsPromptResult result) {
			result.cancel();
			return true;
		}

		@Override
		public final void onProgressChanged(final WebView view, final int newProgress) {
			// Spinner shown until progress reaches 100.
			setLoadingVisible(newProgress < 100);
		}
	}
}
