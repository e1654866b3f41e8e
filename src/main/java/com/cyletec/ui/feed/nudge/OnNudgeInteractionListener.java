package com.cyletec.ui.feed.nudge;

/**
 * Receives the interactions of the user with the nudge details page.
 */
@Deprecated(forRemoval = true)
public interface OnNudgeInteractionListener {

    void didRequestNewJourney();

    void didSelectJourney(String journeyId);

    void didSubscribeToCommunity(String communityId);

    void didUnsubscribeFromCommunity(String communityId);

    void onDismiss();

    void onFailedToLoad(String errorDescription);
}
