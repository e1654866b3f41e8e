/*
 * Hosts the nudge detail fragment for the nudge id in the launch intent and turns each interaction
 * the fragment reports into an activity result before finishing. Every outcome, including a
 * missing id or a load failure, ends the activity, so the caller learns what happened only from
 * the result intent.
 */
package com.cyletec.feed.nudge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.cyletec.R;
import com.cyletec.ui.feed.nudge.NudgeDetailActivityResult;
import com.cyletec.ui.feed.nudge.OnNudgeInteractionListener;

/**
 * Activity that displays the nudge details page.
 */
@Deprecated(forRemoval = true)
public class NudgeDetailActivity extends FragmentActivity implements OnNudgeInteractionListener {

	/**
	 * Prefixed with the class name to keep the key apart from other classes' extras; createIntent
	 * writes it and onCreate reads it.
	 */
	private static final String EXTRA_NUDGE_ID = NudgeDetailActivity.class.getName() + ".nudge_id";

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyletec_activity_view_nudge_detail);

		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on first creation.
		if (savedInstanceState == null) {
			final String nudgeId = getIntent().getStringExtra(EXTRA_NUDGE_ID);

			// Without an id there is nothing to show, so the activity reports a failure and
			// finishes before any fragment is added.
			if (nudgeId == null) {
				onFailedToLoad("No id provided");
				return;
			}

			final NudgeDetailFragment fragment = new NudgeDetailFragment();
			final Bundle bundle = new Bundle();
			// This key must match the argument the fragment reads in its onCreate.
			bundle.putString("nudge_id", nudgeId);
			fragment.setArguments(bundle);

			getSupportFragmentManager().beginTransaction().replace(R.id.content_placeholder, fragment).commit();
		}
	}

	/**
	 * Creates the intent for displaying the given nudge.
	 *
	 * @param pContext context required for creating the intent.
	 * @param nudgeId  identifier of the nudge to be showed
	 * @return the intent used for launching
	 */
	public static Intent createIntent(final Context pContext, final String nudgeId) {
		final Intent intent = new Intent(pContext, NudgeDetailActivity.class);
		intent.putExtra(EXTRA_NUDGE_ID, nudgeId);
		return intent;
	}

	@Override
	public final void didRequestNewJourney() {
		final Intent intent = new Intent();
		intent.putExtra(NudgeDetailActivityResult.EXTRA_DID_REQUEST_NEW_JOURNEY, true);
		// Each interaction callback sets RESULT_OK with one extra naming the action, then closes
		// the activity.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public final void didSelectJourney(final String pJourneyId) {
		final Intent intent = new Intent();
		intent.putExtra(NudgeDetailActivityResult.EXTRA_DID_SELECT_JOURNEY, pJourneyId);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public final void didSubscribeToCommunity(final String pCommunityId) {
		final Intent intent = new Intent();
		intent.putExtra(NudgeDetailActivityResult.EXTRA_DID_SUBSCRIBE_TO_COMMUNITY, pCommunityId);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public final void didUnsubscribeFromCommunity(final String pCommunityId) {
		final Intent intent = new Intent();
		intent.putExtra(NudgeDetailActivityResult.EXTRA_DID_UNSUBSCRIBE_FROM_COMMUNITY, pCommunityId);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public final void onDismiss() {
		finish();
	}

	@Override
	public final void onFailedToLoad(final String pErrorDescription) {
		final Intent intent = new Intent();
		intent.putExtra(NudgeDetailActivityResult.EXTRA_ERROR_DESCRIPTION, pErrorDescription);
		// Failures use result code 666 instead of RESULT_OK, with the error description as the
		// only extra; onDismiss, by contrast, sets no result.
		setResult(666, intent);
		finish();
	}
}
