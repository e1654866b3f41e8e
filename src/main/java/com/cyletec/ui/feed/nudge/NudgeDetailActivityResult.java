package com.cyletec.ui.feed.nudge;

/**
 * Extras of the Nudge Detail Activity's result
 */
@Deprecated(forRemoval = true)
public final class NudgeDetailActivityResult {

    /**
     * Holds constants only; the private constructor keeps the class from being instantiated.
     */
    private NudgeDetailActivityResult() {
    }

    public static final int RESULT_FAILED_TO_LOAD = 666;

    /**
     * Each extra key is the fully qualified class name, a dot and a suffix, e.g.
     * "com.cyletec.ui.feed.nudge.NudgeDetailActivityResult.didSelectJourney", so renaming or
     * moving the class changes every key.
     */
    private static final String PREFIX =
        NudgeDetailActivityResult.class.getName().concat(".");

    public static final String EXTRA_DID_SUBSCRIBE_TO_COMMUNITY =
        PREFIX + "didSubscribeToCommunity";

    public static final String EXTRA_DID_UNSUBSCRIBE_FROM_COMMUNITY =
        PREFIX + "didUnsubscribeFromCommunity";

    public static final String EXTRA_DID_SELECT_JOURNEY =
        PREFIX + "didSelectJourney";

    public static final String EXTRA_DID_REQUEST_NEW_JOURNEY =
        PREFIX + "didRequestNewJourney";

    public static final String EXTRA_ERROR_DESCRIPTION =
        PREFIX + "error";
}
